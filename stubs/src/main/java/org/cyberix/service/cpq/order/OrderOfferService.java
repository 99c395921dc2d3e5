// Stands in for the host platform: order offers.
package org.cyberix.service.cpq.order;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.service.base.BusinessService;

@Stateless
public class OrderOfferService extends BusinessService<OrderOffer> {
}
