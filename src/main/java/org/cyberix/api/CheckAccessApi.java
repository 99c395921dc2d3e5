package org.cyberix.api;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.service.PointOfDeliveryService;

/**
 * CheckAccessApi: is the pod the access of an active subscription.
 */
@Stateless
public class CheckAccessApi extends BaseApi {

	@Inject
	private PointOfDeliveryService pointOfDeliveryService;

	/**
	 * Returns the service's answer unchanged; this bean adds no check of its own on pod.
	 */
	public boolean checkAccess(String pod) {
		return pointOfDeliveryService.isExistantSubscriptionActive(pod);
	}
}
