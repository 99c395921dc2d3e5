// Stands in for the host platform: a tax class of charges.
package org.cyberix.model.tax;

import org.cyberix.model.BusinessEntity;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "billing_tax_class")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "billing_tax_class_seq") })
public class TaxClass extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
