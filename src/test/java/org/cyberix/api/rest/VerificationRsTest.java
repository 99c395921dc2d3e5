/*
 * Calls the access and customer check REST endpoints and compares whole JSON bodies. access
 * persists a subscription and then links a POD to it with a native insert into medina_access, and
 * only the ACTIVE one answers SUCCESS. A resiliated link and an unknown POD give the same
 * not-found body, and the customer check succeeds only for the email that was stored.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.cyberix.host.TestHost;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.crm.Customer;
import org.junit.jupiter.api.Test;

class VerificationRsTest {

    private static final String S = UUID.randomUUID().toString().substring(0, 8);
    private static final String OK = "{\"status\":\"SUCCESS\",\"errorCode\":null,\"message\":\"\"}";
    private static final String NOT_FOUND = "{\"status\":\"FAIL\",\"errorCode\":\"ENTITY_DOES_NOT_EXISTS_EXCEPTION\",\"message\":\"\"}";

    @Test
    void accessCheckNeedsAnActiveSubscriptionOnThePod() throws Exception {
        access("ACT" + S, SubscriptionStatusEnum.ACTIVE);
        access("RES" + S, SubscriptionStatusEnum.RESILIATED);

        assertEquals(OK, TestHost.get("/ve/access/check?pod=ACT" + S).body());
        assertEquals(NOT_FOUND, TestHost.get("/ve/access/check?pod=RES" + S).body());
        assertEquals(NOT_FOUND, TestHost.get("/ve/access/check?pod=NONE" + S).body());
    }

    @Test
    void customerCheckLooksForTheEmail() throws Exception {
        Customer customer = new Customer();
        customer.setCode("CUST" + S);
        customer.setEmail("jean." + S + "@example.org");
        TestHost.persist(customer);

        assertEquals(OK, TestHost.get("/ve/customer/check?email=jean." + S + "@example.org").body());
        assertEquals(NOT_FOUND, TestHost.get("/ve/customer/check?email=paul." + S + "@example.org").body());
    }

    private static void access(String pod, SubscriptionStatusEnum status) throws Exception {
        Subscription subscription = new Subscription();
        subscription.setCode("SUB" + pod);
        subscription.setStatus(status);
        // The id is read after persist has committed, and is held in a local so the lambda below
        // can capture it.
        long id = TestHost.persist(subscription).getId();
        TestHost.inTransaction(() -> TestHost.em().createNativeQuery("insert into medina_access (subscription_id, acces_user_id) values (?1, ?2)")
                .setParameter(1, id).setParameter(2, pod).executeUpdate());
    }
}
