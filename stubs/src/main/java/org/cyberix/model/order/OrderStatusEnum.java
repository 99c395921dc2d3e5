// Stands in for the host platform: the statuses of an order item.
package org.cyberix.model.order;

public enum OrderStatusEnum {
    IN_PROGRESS, COMPLETED
}
