// Stands in for the host platform: the statuses of a subscription.
package org.cyberix.model.billing;

public enum SubscriptionStatusEnum {
    ACTIVE, SUSPENDED, RESILIATED
}
