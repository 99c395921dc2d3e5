// Stands in for the host platform: taxes.
package org.cyberix.service.catalog.impl;

import javax.ejb.Stateless;

import org.cyberix.model.tax.Tax;
import org.cyberix.service.base.BusinessService;

@Stateless
public class TaxService extends BusinessService<Tax> {
}
