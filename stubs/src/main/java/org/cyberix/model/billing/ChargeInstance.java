// Stands in for the host platform: a charge of a subscription, with its tax class.
package org.cyberix.model.billing;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.tax.TaxClass;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "billing_charge_instance")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "billing_charge_instance_seq") })
public class ChargeInstance extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "tax_class_id")
    private TaxClass taxClass;

    public TaxClass getTaxClass() {
        return taxClass;
    }

    public void setTaxClass(TaxClass taxClass) {
        this.taxClass = taxClass;
    }
}
