// Stands in for the host platform: a billing account.
package org.cyberix.model.billing;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.crm.CustomerAccount;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "billing_billing_account")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "billing_billing_account_seq") })
public class BillingAccount extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "customer_account_id")
    private CustomerAccount customerAccount;

    public CustomerAccount getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(CustomerAccount customerAccount) {
        this.customerAccount = customerAccount;
    }
}
