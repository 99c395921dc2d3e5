// Stands in for the host platform: commercial orders.
package org.cyberix.service.cpq.order;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.commercial.CommercialOrder;
import org.cyberix.service.base.BusinessService;

@Stateless
public class CommercialOrderService extends BusinessService<CommercialOrder> {
}
