// Stands in for the host platform: the products of offers (table cpq_offer_component), queried in SQL.
package org.cyberix.service.cpq;

import javax.ejb.Stateless;

import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.service.base.BusinessService;

@Stateless
public class OfferComponentService extends BusinessService<OfferTemplate> {
}
