// Stands in for the host platform: ordered products.
package org.cyberix.service.cpq.order;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.commercial.OrderProduct;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class OrderProductService extends PersistenceService<OrderProduct> {
}
