// Stands in for the host platform: a seller.
package org.cyberix.model.crm;

import org.cyberix.model.BusinessEntity;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "crm_seller")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "crm_seller_seq") })
public class Seller extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
