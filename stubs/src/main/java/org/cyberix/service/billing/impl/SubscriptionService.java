// Stands in for the host platform: subscriptions.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.Subscription;
import org.cyberix.service.base.BusinessService;

@Stateless
public class SubscriptionService extends BusinessService<Subscription> {

    /** Saves the subscription without the host's business checks on it. */
    public Subscription updateNoCheck(Subscription subscription) {
        return update(subscription);
    }
}
