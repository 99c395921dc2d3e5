// Stands in for the host platform: the products instantiated on subscriptions.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.base.BusinessService;

@Stateless
public class ServiceInstanceService extends BusinessService<ServiceInstance> {

    public ServiceInstance findByCodeAndCodeSubscriptionId(String code, Subscription subscription) {
        return getEntityManager().createQuery("select s from ServiceInstance s where s.code = :code and s.subscription = :subscription", ServiceInstance.class)
                .setParameter("code", code).setParameter("subscription", subscription).getResultStream().findFirst().orElse(null);
    }
}
