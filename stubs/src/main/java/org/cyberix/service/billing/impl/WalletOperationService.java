// Stands in for the host platform: wallet operations.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.WalletOperation;
import org.cyberix.service.base.BusinessService;

@Stateless
public class WalletOperationService extends BusinessService<WalletOperation> {
}
