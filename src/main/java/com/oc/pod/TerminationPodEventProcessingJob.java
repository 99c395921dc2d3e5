/*
 * Processes pending rows of the ct_pod_event custom table that describe contract terminations,
 * matching each one to an open delete order item on the same point of delivery by its code.
 * execute lists the rows with status "A traiter", keeps those whose type is CONTRAT and whose
 * nature is RES or CFNS, and handles each in turn. With no matching order item, a script runs with
 * the pod and the event. With exactly one, the event and its date are written onto the order item.
 * With several, the event is rejected. The jobExecutionResult field is set first in execute, and
 * every later step registers its outcome on it.
 */
package com.oc.pod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.order.OrderProductCharacteristicEnum;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
import org.cyberix.model.order.OrderStatusEnum;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;
import org.cyberix.service.order.OrderItemService;
import org.cyberix.service.script.ScriptInstanceService;
import org.tmf.dsmapi.catalog.resource.order.ProductCharacteristic;
import org.tmf.dsmapi.catalog.resource.order.ProductOrderItem;

@Stateless
public class TerminationPodEventProcessingJob extends Job {

    /**
     * Table and column names shared by the status query and the status updates; an event moves
     * from "A traiter" to "Traité" or "En rejet".
     */
    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";

    /**
     * Services are looked up through EjbUtils when the instance is built, not injected.
     */
    private final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");
    private final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");
    private final OrderItemService orderItemService = (OrderItemService) EjbUtils.getServiceInterface("OrderItemService");

    private ScriptInstanceService scriptInstanceService = (ScriptInstanceService) EjbUtils.getServiceInterface(ScriptInstanceService.class.getSimpleName());

    /**
     * Holds the result passed to the current execute call, so the helper methods can register
     * errors and successes without a parameter.
     */
    private JobExecutionResultImpl jobExecutionResult;

    @Override
    protected JobExecutionResultImpl execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = result;
        List<Map<String, Object>> podEventsWithStatusToProcess = getPodEventWithStatusToProcess();
        podEventsWithStatusToProcess.stream()
                .filter(this::isTerminationType)
                .forEach(podEvent -> {
                    // Each event is isolated: a RuntimeException is logged and registered, and the
                    // loop moves on; a failure before the status update leaves the row at "A
                    // traiter", so the next run picks it up again.
                    try {
                        List<OrderItem> orderItemsToActivate = fetchOrderItems(podEvent);
                        processModificationOrderItem(podEvent, orderItemsToActivate);
                    }catch (RuntimeException e){
                        log.error("there was an error during orderItem Processing phase for pod event {}", podEvent.get("id"), e);
                        this.jobExecutionResult.registerError("there was an error during orderItem Processing phase for pod event " + podEvent.get("id") + " : " + e.getMessage());
                    }
        });
        return result;
    }

    private void processModificationOrderItem(Map<String, Object> podEvent, List<OrderItem> orderItemsToActivate) {
        // Converting through toString accepts an id stored either as a number or as text; a null
        // id throws here and is caught in execute.
        Long podEventId = Long.valueOf(podEvent.get("id").toString());

        if (orderItemsToActivate.isEmpty()) {
            // No pending termination order: hand the event over to the script
            PointOfDeliveryElec pointOfDeliveryElec = getPod(podEvent);
            // The status is not changed here, so an event whose pod code has no match is retried
            // on every run.
            if(Objects.isNull(pointOfDeliveryElec)){
                log.error("point of delevery not found "+podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                this.jobExecutionResult.registerError("point of delevery not found "+podEvent.get(CF_PEVENT_EXT_ID_FIELD));

                return;
            }
            Map<String, Object> initContext = new HashMap<>();
            initContext.put("pod", pointOfDeliveryElec);
            initContext.put("podevent", podEvent);
            scriptInstanceService.execute("com.oc.pod.TerminationPodEventProcessingJob",initContext);


            // The status changes only after the script returns; if the script throws, the row
            // stays pending.
            customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD , "Traité");

            this.jobExecutionResult.registerSucces();


        }else {
            // Several open terminations for one pod are ambiguous, so no order item is touched and
            // the event is marked rejected with two registered errors.
            if (orderItemsToActivate.size() > 1) {
                customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "En rejet");

                log.error("ERR_PODEVENT_301");
                this.jobExecutionResult.registerError("ERR_PODEVENT_301");

                log.error("Plusieurs commandes en attente pour la mise en service");
                this.jobExecutionResult.registerError("Plusieurs commandes en attente pour la resiliation");

            } else {
                OrderItem orderItem = orderItemsToActivate.get(0);
                // Once this reference is set, fetchOrderItems no longer matches this order item,
                // because its filter requires cf_orderit_podevent to be empty.
                orderItem.setCfValue("cf_orderit_podevent", new EntityReferenceWrapper(CustomEntityInstance.class.getName(), null, podEventId.toString()));
                orderItem.setCfValue("cf_orderit_planned_date", podEvent.get("cf_pevent_event_date"));
                // The source payload is deserialized, given a termination date characteristic
                // whose value is the event date's string form, and serialized back before the
                // update.
                ProductOrderItem productOrderItem = ProductOrderItem.deserializeOrderItem(orderItem.getSource());

                productOrderItem.getProduct().getProductCharacteristic().add(new ProductCharacteristic(OrderProductCharacteristicEnum.TERMINATION_DATE.getCharacteristicName(), podEvent.get("cf_pevent_event_date").toString()));

                orderItem.setSource(ProductOrderItem.serializeOrderItem(productOrderItem));

                // The event is set to "Traité" only once the order is updated; if that update
                // throws, execute registers an error and the event is processed again next run.
                orderItemService.update(orderItem);

                customTableService.updateValue(CT_POD_EVENT_TABLE, podEventId, CF_PEVENT_STATUT_CORE_FIELD, "Traité");

                this.jobExecutionResult.registerSucces();



            }
        }
    }

    /**
     * Lists every order item whose action is DELETE and whose status is not COMPLETED (the "ne"
     * prefix), then keeps in memory only those with no linked event whose pod reference code
     * equals the event's cf_pevent_ext_id.
     */
    private List<OrderItem> fetchOrderItems(Map<String, Object> podEvent) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("action", OrderItemActionEnum.DELETE);
        filter.put("ne status", OrderStatusEnum.COMPLETED);
        return orderItemService
                .list(new PaginationConfiguration(filter)).stream()
                .filter(orderItem -> {
                    EntityReferenceWrapper podReferenceWrapper = (EntityReferenceWrapper) orderItem.getCfValue("cf_orderit_pod_id");
                    // The nonNull check must come before getCode; short-circuiting skips order
                    // items that have no pod reference.
                    return Objects.isNull(orderItem.getCfValue("cf_orderit_podevent"))
                            && Objects.nonNull(podReferenceWrapper)  && podReferenceWrapper.getCode().equals(podEvent.get(CF_PEVENT_EXT_ID_FIELD));
                })
                .collect(Collectors.toList());
    }

    private boolean isTerminationType(Map<String, Object> podEventWithStatusToProcess) {
        // For example, type "CONTRAT" with nature "CFNS" gives true; nature "RES" with any other
        // type, or a missing nature, gives false.
        return "CONTRAT".equals(podEventWithStatusToProcess.get("cf_pevent_event_type")) && Arrays.asList("RES", "CFNS").contains(podEventWithStatusToProcess.get("cf_pevent_event_nature"));
    }


    private PointOfDeliveryElec getPod(Map<String, Object>  podEvent ) {

        // The external id is cast to String, so the column must hold text; the pod is looked up by
        // its code.
        return pointOfDeliveryElecService.findByCode((String)podEvent.get(CF_PEVENT_EXT_ID_FIELD));
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }


    /**
     * Only rows whose status is exactly "A traiter" are returned; the type and nature checks
     * happen later in execute.
     */
    private List<Map<String, Object>> getPodEventWithStatusToProcess() {
        Map<String, Object> filter = new HashMap<>();
        filter.put(CF_PEVENT_STATUT_CORE_FIELD, "A traiter");
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }
}
