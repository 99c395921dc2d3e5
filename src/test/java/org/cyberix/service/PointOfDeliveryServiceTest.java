/*
 * Exercises the lookups of PointOfDeliveryService against persisted points of delivery. Points are
 * found by code and grid, and by code and grid at a date inside their validity window. A point is
 * also found by code alone, an order offer through its POD custom field, and an active
 * subscription through a medina_access row. Each instance uses a fresh code, PRM- plus 8
 * characters of a UUID, so rows from other runs never match. The helper pod persists an ENEDIS
 * point with optional validity bounds, and at turns a dated lookup into an id or null.
 */
package org.cyberix.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.cyberix.model.PointOfDeliveryGridEnum.ENEDIS;
import static org.cyberix.model.PointOfDeliveryGridEnum.GRDF;

import java.sql.Date;
import java.util.UUID;

import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.host.TestHost;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.cpq.commercial.OrderOffer;
import org.junit.jupiter.api.Test;

class PointOfDeliveryServiceTest {

    private final PointOfDeliveryService service = TestHost.bean(PointOfDeliveryService.class);
    private final String code = "PRM-" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * A null from or to is stored as a null bound, which the second test shows to be open on that
     * side.
     */
    private PointOfDeliveryElec pod(String podCode, String from, String to) throws Exception {
        PointOfDeliveryElec pod = new PointOfDeliveryElec();
        pod.setCode(podCode);
        pod.setGrid(ENEDIS);
        pod.setValidityStartDate(from == null ? null : Date.valueOf(from));
        pod.setValidityEndDate(to == null ? null : Date.valueOf(to));
        return TestHost.persist(pod);
    }

    /**
     * Returns the id, or null when nothing is found, so tests compare ids rather than entity
     * instances.
     */
    private Long at(String podCode, String date) {
        PointOfDelivery pod = service.findByPrmIdAndGridAndDate(podCode, ENEDIS, Date.valueOf(date));
        return pod == null ? null : pod.getId();
    }

    @Test
    void findsAPointByCodeAndGrid() throws Exception {
        PointOfDeliveryElec pod = pod(code, null, null);

        assertEquals(pod.getId(), service.findByPrmIdAndGrid(code, ENEDIS).getId());
        // A wrong grid, a blank code or a null grid each give null, not an exception.
        assertNull(service.findByPrmIdAndGrid(code, GRDF));
        assertNull(service.findByPrmIdAndGrid(" ", ENEDIS));
        assertNull(service.findByPrmIdAndGrid(code, null));
        assertEquals(pod.getId(), service.findPointOfDeliveryByPodEvent(code).getId());
        // Unlike findByPrmIdAndGrid, this lookup throws NoResultException for an unknown code
        // instead of returning null.
        assertThrows(NoResultException.class, () -> service.findPointOfDeliveryByPodEvent(code + "-none"));
    }

    @Test
    void validityStartIsInclusiveEndExclusiveAndNullIsOpen() throws Exception {
        // first covers 2024-01-01 up to 2024-07-01, and second starts on 2024-07-01 with no end.
        // openStart, under another code, has no start and ends on 2024-01-01.
        PointOfDeliveryElec first = pod(code, "2024-01-01", "2024-07-01");
        PointOfDeliveryElec second = pod(code, "2024-07-01", null);
        PointOfDeliveryElec openStart = pod(code + "-B", null, "2024-01-01");

        // The day before first starts matches nothing.
        assertNull(at(code, "2023-12-31"));
        assertEquals(first.getId(), at(code, "2024-01-01"));
        assertEquals(first.getId(), at(code, "2024-06-30"));
        // 2024-07-01 is both first's end and second's start, and second is found, so the start is
        // inclusive and the end exclusive.
        assertEquals(second.getId(), at(code, "2024-07-01"));
        assertEquals(second.getId(), at(code, "2099-01-01"));
        // A null start matches any earlier date, here 1990, while the end date 2024-01-01 itself
        // is excluded.
        assertEquals(openStart.getId(), at(code + "-B", "1990-01-01"));
        assertNull(at(code + "-B", "2024-01-01"));
        assertNull(service.findByPrmIdAndGridAndDate(code, GRDF, Date.valueOf("2024-03-01")));
        // An empty code gives null, as a blank one does in findByPrmIdAndGrid.
        assertNull(service.findByPrmIdAndGridAndDate("", ENEDIS, Date.valueOf("2024-03-01")));
    }

    @Test
    void orderOfferAndActiveSubscriptionOfAPoint() throws Exception {
        OrderOffer older = new OrderOffer();
        older.setCfValue("ve_orderoffer_POD", code);
        TestHost.persist(older);
        // Persists newer at least 5 ms after older, so the two offers differ in creation time and
        // the lookup is expected to return newer.
        Thread.sleep(5);
        OrderOffer newer = new OrderOffer();
        newer.setCfValue("ve_orderoffer_POD", code);
        TestHost.persist(newer);
        assertEquals(newer.getId(), service.findOrderOfferByPodEvent(code, null).getId());
        // An unknown code throws BusinessException here, where findPointOfDeliveryByPodEvent
        // throws NoResultException.
        assertThrows(BusinessException.class, () -> service.findOrderOfferByPodEvent(code + "-none", null));

        Subscription subscription = new Subscription();
        subscription.setCode("SUB-" + code);
        subscription.setStatus(SubscriptionStatusEnum.ACTIVE);
        TestHost.persist(subscription);
        // Links the ACTIVE subscription to the code through medina_access. The true result below
        // relies on this row, and a code with no such row gives false.
        TestHost.inTransaction(() -> TestHost.em().createNativeQuery("insert into medina_access (subscription_id, acces_user_id) values (:id, :pod)")
                .setParameter("id", subscription.getId()).setParameter("pod", code).executeUpdate());
        assertTrue(service.isExistantSubscriptionActive(code));
        assertFalse(service.isExistantSubscriptionActive(code + "-none"));
    }
}
