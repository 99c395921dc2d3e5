// Stands in for the host platform: a product instantiated on a subscription.
package org.cyberix.model.billing;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.cyberix.model.BusinessEntity;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "billing_service_instance")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "billing_service_instance_seq") })
public class ServiceInstance extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "subscription_id")
    private Subscription subscription;

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
