// Stands in for the host platform: ordered attributes.
package org.cyberix.service.cpq.order;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.commercial.OrderAttribute;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class OrderAttributeService extends PersistenceService<OrderAttribute> {
}
