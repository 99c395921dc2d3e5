/*
 * Finds points of delivery by pod code, optionally narrowed by grid and date, and resolves related
 * records for pod events. The grid lookups return null on a blank code, a null grid or no match.
 * The event lookups log and rethrow when nothing is found. The active subscription check runs a
 * native query through the subscription service's entity manager, and the order offer lookup reads
 * the pod from the offer's JSON custom field values.
 */
package org.cyberix.service;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.PointOfDeliveryGridEnum;
import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.service.base.BusinessService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.cpq.order.OrderOfferService;
import org.cyberix.service.custom.CustomTableService;

/**
 * Service for operations on {@link PointOfDelivery} entities.
 */
@Stateless
public class PointOfDeliveryService extends BusinessService<PointOfDelivery> {
    /**
     * Parameter name for the pod code in this class's named queries.
     */
    public static final String POD_CODE = "podCode";

    @Inject
    private SubscriptionService subscriptionService;
    @Inject
    private CustomTableService customTableService;
    @Inject
    private OrderOfferService orderOfferService;

    public PointOfDelivery findByPrmIdAndGrid(String podCode, PointOfDeliveryGridEnum grid) {
        PointOfDelivery res = null;
        try {
            // A blank code or null grid returns null without querying; no match also gives null,
            // but more than one match still propagates from getSingleResult.
            if (StringUtils.isNoneBlank(podCode) && grid != null) {
                EntityManager entityManager = getEntityManager();
                TypedQuery<PointOfDelivery> typedQuery = entityManager
                		.createNamedQuery("PointOfDelivery.findByPodCodeAndGrid", PointOfDelivery.class);
                typedQuery.setParameter(POD_CODE, podCode);
                typedQuery.setParameter("grid", grid);
                res = typedQuery.getSingleResult();
            }
        } catch (NoResultException e) {
            log.debug("no Point Of Delivery found with pod number {} and grid {}", podCode, grid);
        }
        return res;
    }

    public PointOfDelivery findByPrmIdAndGridAndDate(String podCode, PointOfDeliveryGridEnum grid, Date date) {
        PointOfDelivery res = null;
        try {
            // Same guards and null outcome as findByPrmIdAndGrid; the date is an extra query
            // parameter and is not checked for null.
            if (StringUtils.isNoneBlank(podCode) && grid != null) {
                EntityManager entityManager = getEntityManager();
                TypedQuery<PointOfDelivery> typedQuery = entityManager
                		.createNamedQuery("PointOfDelivery.findByPodCodeAndGridAndDate", PointOfDelivery.class);
                typedQuery.setParameter(POD_CODE, podCode);
                typedQuery.setParameter("grid", grid);
                typedQuery.setParameter("date", date);
                res = typedQuery.getSingleResult();
            }
        } catch (NoResultException e) {
            log.debug("no Point Of Delivery found with pod number {} and grid {} and date {}", podCode, grid, date);
        }
        return res;
    }

    /**
     * @param pod pod key
     * @return true if an active subscription exists for the given pod
     */
    public boolean isExistantSubscriptionActive(String pod) {
        boolean isExist = false;
        // True when at least one ACTIVE subscription has an access row whose acces_user_id equals
        // the given pod; the returned codes themselves are not used.
        String rquery = "SELECT sub.code FROM  billing_subscription sub, medina_access mac WHERE  mac.subscription_id = sub.id and sub.status ='ACTIVE' and acces_user_id = :pod";
        Query query = subscriptionService.getEntityManager().createNativeQuery(rquery);
        query.setParameter("pod", pod);
        List<String> list = query.getResultList();
        if (list != null && !list.isEmpty()) {
            isExist = true;
        }
        return isExist;
    }

    public OrderOffer findOrderOfferByPodEvent(String extId, Date eventDate) {
    	try {
            // Matches offers whose custom field ve_orderoffer_POD holds the external id at path 0,
            // string; the left join adds no filter, so offers without an order still match.
            String rQuery = "select oo.* from cpq_order_offer oo "
                    + "left join cpq_commercial_order ord on ord.id = oo.order_id "
                    + "where jsonb_extract_path_text(oo.cf_values, 've_orderoffer_POD', '0', 'string') = :extId "
                    + "order by oo.created desc";

            List<OrderOffer> list = getEntityManager()
    	 		.createNativeQuery(rQuery, OrderOffer.class)
    	 		.setParameter("extId", extId)
    	 		.getResultList();

            // No match is reported as a BusinessException, which the catch below logs with the
            // event date and rethrows; eventDate is used only in that log.
            if (list == null || list.isEmpty()) {
                throw new BusinessException(String.format("No order offer found for pod with external id %s ", extId));
            }
            if (list.size() > 1) {
                log.warn("More than one order offer found for pod with external id {}", extId);
            }
            // Duplicates only produce a warning, and the offer with the latest audit creation time
            // is returned.
            return list.stream().max(Comparator.comparing(o -> o.getAuditable().getCreated())).orElseThrow();
        } catch (Exception e) {
            log.error("Error while retrieving order offer with external id {} and event date {}", extId,
                    eventDate);
            throw e;
        }

    }

    /**
     * Unlike the grid lookups, a missing pod is an error here: NoResultException and any other
     * failure, such as more than one match, are logged and rethrown to the caller.
     */
    public PointOfDelivery findPointOfDeliveryByPodEvent(String podCode) {
        try {
            EntityManager entityManager = getEntityManager();
            TypedQuery<PointOfDelivery> typedQuery = entityManager.createNamedQuery("PointOfDelivery.findByPodCode", PointOfDelivery.class);
            typedQuery.setParameter("podCode", podCode);
            return typedQuery.getSingleResult();
        } catch (NoResultException e) {
            log.error("no Point Of Delivery found with pod number {}", podCode);
            throw e;
        } catch (Exception e){
            log.error("Error find Point Of Delivery by pod number {} ", podCode);
            throw e;
        }
    }
}
