// Stands in for the host platform: an offer of the catalog.
package org.cyberix.model.catalog;

import org.cyberix.model.BusinessEntity;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "cat_offer_template")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "cat_offer_template_seq") })
public class OfferTemplate extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "OfferTemplate " + code;
    }
}
