// Stands in for the host platform: items of product orders.
package org.cyberix.service.order;

import javax.ejb.Stateless;

import org.cyberix.model.order.OrderItem;
import org.cyberix.service.base.BusinessService;

@Stateless
public class OrderItemService extends BusinessService<OrderItem> {
}
