// Stands in for the host platform: user accounts.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.UserAccount;
import org.cyberix.service.base.BusinessService;

@Stateless
public class UserAccountService extends BusinessService<UserAccount> {
}
