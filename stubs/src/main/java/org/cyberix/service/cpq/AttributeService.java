// Stands in for the host platform: attributes of the catalog.
package org.cyberix.service.cpq;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.Attribute;
import org.cyberix.service.base.BusinessService;

@Stateless
public class AttributeService extends BusinessService<Attribute> {
}
