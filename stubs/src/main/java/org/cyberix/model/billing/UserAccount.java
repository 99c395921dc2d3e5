// Stands in for the host platform: a user account.
package org.cyberix.model.billing;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.cyberix.model.BusinessEntity;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "billing_user_account")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "billing_user_account_seq") })
public class UserAccount extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "billing_account_id")
    private BillingAccount billingAccount;

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }

    public void setBillingAccount(BillingAccount billingAccount) {
        this.billingAccount = billingAccount;
    }
}
