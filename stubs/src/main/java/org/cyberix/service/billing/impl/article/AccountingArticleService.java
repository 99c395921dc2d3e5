// Stands in for the host platform: accounting articles; nothing of it is called here.
package org.cyberix.service.billing.impl.article;

import javax.ejb.Stateless;


@Stateless
public class AccountingArticleService {
}
