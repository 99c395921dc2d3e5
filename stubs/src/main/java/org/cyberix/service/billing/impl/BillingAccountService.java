// Stands in for the host platform: billing accounts.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.service.base.BusinessService;

@Stateless
public class BillingAccountService extends BusinessService<BillingAccount> {
}
