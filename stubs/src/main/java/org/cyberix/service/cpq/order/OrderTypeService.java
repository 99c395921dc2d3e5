// Stands in for the host platform: order types; nothing of it is called here.
package org.cyberix.service.cpq.order;

import javax.ejb.Stateless;


@Stateless
public class OrderTypeService {
}
