// Stands in for the host platform: product templates.
package org.cyberix.service.catalog.impl;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.Product;
import org.cyberix.service.base.BusinessService;

@Stateless
public class ProductTemplateService extends BusinessService<Product> {
}
