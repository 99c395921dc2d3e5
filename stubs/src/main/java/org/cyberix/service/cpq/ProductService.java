// Stands in for the host platform: products.
package org.cyberix.service.cpq;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.Product;
import org.cyberix.service.base.BusinessService;

@Stateless
public class ProductService extends BusinessService<Product> {
}
