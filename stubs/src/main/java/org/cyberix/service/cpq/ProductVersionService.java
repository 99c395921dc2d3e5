// Stands in for the host platform: product versions.
package org.cyberix.service.cpq;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.ProductVersion;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ProductVersionService extends PersistenceService<ProductVersion> {
}
