/*
 * Tests TerminationPodEventProcessingJob, which attaches pending ct_pod_event rows to termination
 * order items of the same point of delivery. Each test builds events and points with the helpers
 * of PodUpdateFromPodEventJobTest, and order items sharing one JSON source. It then runs the job
 * and checks the event status, the item's cf_orderit_podevent reference, planned date and source,
 * and the job's error list. Only the event table is cleared before each test; points and order
 * items use random codes instead.
 */
package com.oc.pod;

import static com.oc.pod.PodUpdateFromPodEventJobTest.event;
import static com.oc.pod.PodUpdateFromPodEventJobTest.pod;
import static com.oc.pod.PodUpdateFromPodEventJobTest.row;
import static com.oc.pod.PodUpdateFromPodEventJobTest.runJob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cyberix.host.TestHost;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
import org.cyberix.model.order.OrderStatusEnum;
import org.cyberix.service.order.OrderItemService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TerminationPodEventProcessingJobTest {

    /**
     * Starting source of every order item; comparing an item against it shows the job left that
     * source untouched.
     */
    private static final String SOURCE = "{\"id\":\"1\",\"product\":{\"id\":\"P1\",\"productCharacteristic\":[{\"name\":\"podCode\",\"value\":\"x\"}]}}";

    @BeforeEach
    void clean() throws Exception {
        TestHost.sql("delete from ct_pod_event");
    }

    @Test
    void theOnlyPendingTerminationOrderGetsTheEvent() throws Exception {
        String code = pod(null);
        // "A traiter" is the status the update job leaves, and the one this job picks up.
        Long id = event(code, "A traiter", "2024-07-01", Map.of());
        // The target is a DELETE item, in progress, with no event linked; each of the next three
        // differs in exactly one of these: completed status, ADD action, or an existing link.
        String target = orderItem(code, OrderItemActionEnum.DELETE, OrderStatusEnum.IN_PROGRESS, false);
        String completed = orderItem(code, OrderItemActionEnum.DELETE, OrderStatusEnum.COMPLETED, false);
        String added = orderItem(code, OrderItemActionEnum.ADD, OrderStatusEnum.IN_PROGRESS, false);
        String linked = orderItem(code, OrderItemActionEnum.DELETE, OrderStatusEnum.IN_PROGRESS, true);
        Long otherNature = event(code, "A traiter", "2024-07-01", Map.of("cf_pevent_event_nature", "MES"));

        runJob("TerminationPodEventProcessingJob");

        assertEquals("Traité", row(id).get("cf_pevent_statut_core"));
        // This second event remains "A traiter" while the first becomes "Traité".
        assertEquals("A traiter", row(otherNature).get("cf_pevent_statut_core"));
        OrderItem item = find(target);
        // The link stores the event id as the reference code.
        assertEquals(id.toString(), ((EntityReferenceWrapper) item.getCfValue("cf_orderit_podevent")).getCode());
        // The event date 2024-07-01 becomes the planned date and is added to the JSON source as a
        // terminationDate characteristic.
        assertEquals(Date.valueOf("2024-07-01"), item.getCfValue("cf_orderit_planned_date"));
        assertTrue(item.getSource().contains("{\"name\":\"terminationDate\",\"value\":\"2024-07-01\"}"), item.getSource());
        assertNull(find(completed).getCfValue("cf_orderit_podevent"));
        assertEquals(SOURCE, find(added).getSource());
        // An item already linked keeps its "0" reference and is not reassigned.
        assertEquals("0", ((EntityReferenceWrapper) find(linked).getCfValue("cf_orderit_podevent")).getCode());
    }

    @Test
    void severalPendingOrdersRejectTheEvent() throws Exception {
        String code = pod(null);
        Long id = event(code, "A traiter", "2024-07-01", Map.of("cf_pevent_event_nature", "CFNS"));
        String first = orderItem(code, OrderItemActionEnum.DELETE, OrderStatusEnum.IN_PROGRESS, false);
        // Two matching items make the choice ambiguous.
        String second = orderItem(code, OrderItemActionEnum.DELETE, OrderStatusEnum.IN_PROGRESS, false);

        JobExecutionResultImpl result = runJob("TerminationPodEventProcessingJob");

        assertEquals("En rejet", row(id).get("cf_pevent_statut_core"));
        // The event is rejected with ERR_PODEVENT_301 in the job errors, and neither item is
        // linked or rewritten.
        assertTrue(result.getErrors().contains("ERR_PODEVENT_301"));
        assertNull(find(first).getCfValue("cf_orderit_podevent"));
        assertEquals(SOURCE, find(second).getSource());
    }

    @Test
    void withoutOrderTheEventWaitsWhenNoScriptOrNoPointOfDelivery() throws Exception {
        // No order item exists for either event in this test.
        Long withPod = event(pod(null), "A traiter", "2024-07-01", Map.of());
        String missing = "PDL-NONE-" + UUID.randomUUID();
        Long withoutPod = event(missing, "A traiter", "2024-07-01", Map.of());

        JobExecutionResultImpl result = runJob("TerminationPodEventProcessingJob");

        assertEquals("A traiter", row(withPod).get("cf_pevent_statut_core"));
        assertEquals("A traiter", row(withoutPod).get("cf_pevent_statut_core"));
        // Both events stay "A traiter"; the list is compared exactly, so both the order of the
        // errors and their wording must match.
        assertEquals(List.of("there was an error during orderItem Processing phase for pod event " + withPod
                + " : Script com.oc.pod.TerminationPodEventProcessingJob is not deployed", "point of delevery not found " + missing), result.getErrors());
    }

    /**
     * Builds an order item referring to its point by class name and code, with a null id; when
     * linked is true it already refers to a CustomEntityInstance coded "0".
     */
    private static String orderItem(String podCode, OrderItemActionEnum action, OrderStatusEnum status, boolean linked) throws Exception {
        OrderItem item = new OrderItem();
        item.setCode("OI-" + UUID.randomUUID());
        item.setAction(action);
        item.setStatus(status);
        item.setSource(SOURCE);
        item.setCfValue("cf_orderit_pod_id", new EntityReferenceWrapper(PointOfDeliveryElec.class.getName(), null, podCode));
        if (linked) {
            item.setCfValue("cf_orderit_podevent", new EntityReferenceWrapper("CustomEntityInstance", null, "0"));
        }
        return TestHost.persist(item).getCode();
    }

    private static OrderItem find(String code) {
        return TestHost.bean(OrderItemService.class).findByCode(code);
    }
}
