// Stands in for the host platform: the actions of an order item.
package org.cyberix.model.order;

public enum OrderItemActionEnum {
    ADD, DELETE
}
