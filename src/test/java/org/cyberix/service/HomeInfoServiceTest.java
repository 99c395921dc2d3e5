/*
 * Tests HomeInfoService lookups and the code it derives for a home info. Helpers build a customer
 * account, billing account and user account chain, plus electricity points of delivery, with codes
 * carrying a suffix. JUnit creates a new instance for each test method by default, so each test
 * gets its own suffix and service lookup.
 */
package org.cyberix.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.cyberix.host.TestHost;
import org.cyberix.model.HomeInfo;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.CustomerAccount;
import org.junit.jupiter.api.Test;

class HomeInfoServiceTest {

    private final HomeInfoService service = TestHost.bean(HomeInfoService.class);
    private final String suffix = UUID.randomUUID().toString().substring(0, 8);

    private UserAccount userAccount(String customerAccountCode) throws Exception {
        CustomerAccount customerAccount = new CustomerAccount();
        customerAccount.setCode(customerAccountCode);
        BillingAccount billingAccount = new BillingAccount();
        billingAccount.setCode("BA-" + suffix);
        billingAccount.setCustomerAccount(customerAccount);
        UserAccount userAccount = new UserAccount();
        userAccount.setCode("UA-" + suffix);
        userAccount.setBillingAccount(billingAccount);
        // Persists the three entities in one transaction and returns the user account, listed
        // first.
        return TestHost.persist(userAccount, customerAccount, billingAccount);
    }

    private HomeInfo create(UserAccount userAccount, PointOfDeliveryElec pod) throws Exception {
        HomeInfo homeInfo = new HomeInfo();
        // A placeholder: create replaces it with userAccountId-podId, as the second test shows.
        homeInfo.setCode("set-by-caller");
        homeInfo.setUserAccount(userAccount);
        homeInfo.setPointOfDelivery(pod);
        // Read back through findLastByPod to show the map is stored and loaded intact.
        homeInfo.setCar(Map.of("2024", 3));
        service.create(homeInfo);
        Thread.sleep(5);
        return homeInfo;
    }

    private PointOfDeliveryElec pod() throws Exception {
        PointOfDeliveryElec pod = new PointOfDeliveryElec();
        pod.setCode("PRM-" + suffix);
        return TestHost.persist(pod);
    }

    @Test
    void lookupsFindTheHomeInfosOfAPoint() throws Exception {
        UserAccount first = userAccount("CA1-" + suffix);
        UserAccount second = userAccount("CA2-" + suffix);
        PointOfDeliveryElec pod = pod();
        PointOfDeliveryElec otherPod = pod();
        create(first, pod);
        HomeInfo last = create(second, pod);

        // Lookup by point and user account returns the entity, or null when that pair has none.
        assertEquals(last.getId(), service.findByPodAndUsAcct(pod.getId(), second.getId()).getId());
        assertNull(service.findByPodAndUsAcct(otherPod.getId(), second.getId()));
        // Lookup by point and customer account code answers a boolean, false for an unknown code
        // or for a point without home info.
        assertTrue(service.findByPodAndCustAcct(pod.getId(), "CA1-" + suffix));
        assertFalse(service.findByPodAndCustAcct(pod.getId(), "CA3-" + suffix));
        assertFalse(service.findByPodAndCustAcct(otherPod.getId(), "CA1-" + suffix));
        // With two home infos on one point, the one created second is returned, inside an Optional
        // that is empty for a point without any.
        HomeInfo found = service.findLastByPod(pod.getId()).orElseThrow();
        assertEquals(last.getId(), found.getId());
        assertEquals(Map.of("2024", 3), found.getCar());
        assertTrue(service.findLastByPod(otherPod.getId()).isEmpty());
    }

    @Test
    void createAndUpdateDeriveTheCodeFromBothIds() throws Exception {
        UserAccount userAccount = userAccount("CA-" + suffix);
        PointOfDeliveryElec pod = pod();
        PointOfDeliveryElec otherPod = pod();
        HomeInfo homeInfo = create(userAccount, pod);
        assertEquals(userAccount.getId() + "-" + pod.getId(), homeInfo.getCode());

        HomeInfo loaded = service.findById(homeInfo.getId());
        loaded.setPointOfDelivery(otherPod);
        // The manual rename is discarded: update derives the code again from the new point, giving
        // userAccountId-otherPodId.
        loaded.setCode("renamed");
        service.update(loaded);
        assertEquals(userAccount.getId() + "-" + otherPod.getId(), service.findById(homeInfo.getId()).getCode());
    }
}
