// Stands in for the host platform: offers of the catalog.
package org.cyberix.service.catalog.impl;

import javax.ejb.Stateless;

import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.service.base.BusinessService;

@Stateless
public class OfferTemplateService extends BusinessService<OfferTemplate> {
}
