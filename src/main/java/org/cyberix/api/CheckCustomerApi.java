/*
 * Answers whether any Customer has exactly the given email, using a JPQL count.
 */
package org.cyberix.api;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

/**
 * CheckCustomerApi: is there a customer with this email.
 */
@Stateless
public class CheckCustomerApi extends BaseApi {

	@Inject
	private EntityManager entityManager;

	public boolean checkCustomer(String email) {
		// A null email binds as SQL NULL, which equals no row, so the count is 0 and the result is
		// false.
		return entityManager.createQuery("select count(c) from Customer c where c.email = :email", Long.class)
				.setParameter("email", email).getSingleResult() > 0;
	}
}
