/*
 * Checks, against the database, how PodHistoryService.executeInsertQueryFor writes pod_history
 * rows. A second call for the same point of delivery and subscription updates the existing row
 * instead of adding one. A null history still inserts a row. Each test instance draws its own
 * random user name, and rows() reads back only the rows whose creator or updater is that name, so
 * other runs' rows never match.
 */
package org.cyberix.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;
import java.util.UUID;

import org.cyberix.host.TestHost;
import org.cyberix.model.PodHistory;
import org.cyberix.model.PodHistoryStatusEnum;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.junit.jupiter.api.Test;

class PodHistoryServiceTest {

    private final PodHistoryService service = TestHost.bean(PodHistoryService.class);
    /**
     * JUnit builds a new instance for each test method by default, so each test gets a different
     * user and sees only its own rows.
     */
    private final String user = "user-" + UUID.randomUUID();

    /** The rows left by that user: version, pod, subscription, valid_from, valid_to, status, status_date, creator, updater. */
    @SuppressWarnings("unchecked")
    private List<Object[]> rows() throws Exception {
        // Ordered by id, so get(0) is this user's oldest row. A row matches on creator or updater,
        // so a row created under another name shows up once this user has updated it.
        return TestHost.inTransaction(() -> TestHost.em().createNativeQuery("select version, point_of_delivery_id, subscription_id, valid_from, valid_to,"
                + " status, status_date, creator, updater from pod_history where creator = :user or updater = :user order by id")
                .setParameter("user", user).getResultList());
    }

    @Test
    void secondCallOnTheSameKeysUpdatesTheRow() throws Exception {
        PointOfDeliveryElec pod = new PointOfDeliveryElec();
        Subscription subscription = new Subscription();
        Subscription otherSubscription = new Subscription();
        BillingAccount billingAccount = new BillingAccount();
        TestHost.persist(pod, subscription, otherSubscription, billingAccount);
        PodHistory history = new PodHistory();
        history.setPointOfDelivery(pod);
        history.setSubscription(subscription);
        history.setBillingAccount(billingAccount);
        history.setValidFrom(Date.valueOf("2024-01-01"));
        history.setStatus(PodHistoryStatusEnum.ENABLED);
        history.setStatusDate(Date.valueOf("2024-01-02"));
        // The creator passed here is not user itself, so rows() cannot see the row until the next
        // call records user as updater.
        assertEquals(1, service.executeInsertQueryFor(history, "creator-" + user));

        history.setValidTo(Date.valueOf("2024-07-01"));
        history.setStatus(PodHistoryStatusEnum.DISABLED);
        history.setStatusDate(Date.valueOf("2024-07-01"));
        // Same pod and subscription as before, so the row is updated. The assertions below expect
        // one row with the version raised from 1 to 2. valid_from is kept from the first call,
        // while valid_to, status and status_date come from this call. The creator stays from the
        // first call and the updater is this caller.
        assertEquals(1, service.executeInsertQueryFor(history, user));
        List<Object[]> rows = rows();
        assertEquals(1, rows.size());
        Object[] row = rows.get(0);
        assertEquals(2, ((Number) row[0]).intValue());
        assertEquals("2024-01-01 2024-07-01 DISABLED", row[3] + " " + row[4] + " " + row[5]);
        // Compared through getTime, so any java.util.Date subclass returned for status_date
        // passes.
        assertEquals(Date.valueOf("2024-07-01").getTime(), ((java.util.Date) row[6]).getTime());
        assertEquals("creator-" + user + " " + user, row[7] + " " + row[8]);

        // Only the subscription changes, yet that makes a new key, so this call inserts a second
        // row rather than touching the first.
        history.setSubscription(otherSubscription);
        service.executeInsertQueryFor(history, user);
        assertEquals(2, rows().size());
    }

    @Test
    void nullHistoryInsertsAnEnabledRowDatedNow() throws Exception {
        // The check below accepts a status date up to 1000 ms before this instant, so a value
        // stored rounded down to the second still passes.
        long before = System.currentTimeMillis();
        assertEquals(1, service.executeInsertQueryFor(null, user));

        Object[] row = rows().get(0);
        assertEquals(1, ((Number) row[0]).intValue());
        // With no history, the new row has no point of delivery and no subscription, and gets
        // version 1 and status ENABLED.
        assertNull(row[1]);
        assertNull(row[2]);
        assertEquals("ENABLED", row[5]);
        assertTrue(((java.util.Date) row[6]).getTime() >= before - 1000);
    }
}
