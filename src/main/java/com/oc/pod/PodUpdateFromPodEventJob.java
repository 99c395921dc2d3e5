/*
 * Takes every ct_pod_event row in status "Crée", oldest event date first, finds the electric point
 * of delivery whose code equals the event's cf_pevent_ext_id, and copies the event's non-null
 * fields onto that point. Plain properties are set directly; custom fields are matched to event
 * columns by swapping the cf_pod_elec prefix for cf_pevent, and versionable ones get dated
 * versions starting at the event date. After the point is saved the event becomes "A traiter". It
 * becomes "En rejet", with an error code and message, when no point is found, when the save
 * returns null, or when a versioned field would start before its last version.
 */
package com.oc.pod;

import com.oc.utils.OcJobHelper;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.crm.impl.CustomFieldTemplateService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;
import org.primefaces.model.SortOrder;

/**
 *
 * <h1>PodUpdateFromPodEventJob</h1>
 * <p>
 * Récupérer un event , vérifier si un point est déjà affecté à ce meter. Si c'est le cas
 * mettre à jour le point en question en exploitant les autres champs de l'event et modifier le status de l'event à 'A traiter'. autrement,
 * mettre le statut à "en rejet" et enregistrer le code d'erreur ERR_PODEVENT_00X et le message d'erreur dans les champs err_code et err_message.
 * </p>
 */
@Stateless
public class PodUpdateFromPodEventJob extends Job {

    public static final String CF_PEVENT_EVENT_DATE = "cf_pevent_event_date";
    public static final String CF_POD_ELEC = "cf_pod_elec";
    private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
    private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
    private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";

    /**
     * These services are looked up by name through EjbUtils when the instance is built, not
     * injected.
     */
    private final PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");
    private final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");
    private final CustomFieldTemplateService customFieldTemplateService = (CustomFieldTemplateService) EjbUtils.getServiceInterface("CustomFieldTemplateService");
    /**
     * Custom field templates that apply to PointOfDeliveryElec, keyed by field code; reloaded on
     * every execute before any event is handled.
     */
    private Map<String, CustomFieldTemplate> pointOfDeliveryElecCustomFieldTemplate;
    private JobExecutionResultImpl jobExecutionResult;

    @Override
    protected JobExecutionResultImpl execute(JobExecutionResultImpl jobExecutionResult,
                                             JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        jobExecutionResult.addReport("****** PodUpdateFromPodEventScript started ******");

        // The sort order matters for versioned fields: an older event handled after a newer one
        // would start before the last version and be rejected with ERR_INTEGRATION.
        List<Map<String, Object>> podEventWithStatusCreate = getPodEventWithStatusCreate();

        pointOfDeliveryElecCustomFieldTemplate = customFieldTemplateService.findByAppliesTo("PointOfDeliveryElec");

        // Each event is paired with its point in a one-entry map whose key is the event;
        // isPodExist rejects events whose point is null and drops them before the update step.
        podEventWithStatusCreate.stream()
                .map(podEvent -> Collections.singletonMap(podEvent, getPod(podEvent)))
                .filter(this::isPodExist)
                .forEach(listPointOfDeliveryMap -> {
                    Map<String, Object> podEvent = listPointOfDeliveryMap.keySet().iterator().next();
                    PointOfDeliveryElec pointOfDelivery = listPointOfDeliveryMap.values().iterator().next();
                    // updateCFValue always returns true, so this branch depends only on the save
                    // returning a non-null point; the point is saved even when a versioned field
                    // rejected the event.
                    if (updatePodByPodEvent(pointOfDelivery, podEvent)) {
                        Long eventId = Long.valueOf(podEvent.get("id").toString());
                        // An event rejected while its versioned fields were applied stays rejected.
                        if (!"En rejet".equals(podEvent.get(CF_PEVENT_STATUT_CORE_FIELD))) {
                            customTableService.updateValue(CT_POD_EVENT_TABLE, eventId, CF_PEVENT_STATUT_CORE_FIELD, "A traiter");
                        }
                    } else {
                        rejectPodEvent(podEvent, "ERR_PODEVENT_001", "POD non trouvé ");
                    }
                });
        return jobExecutionResult;
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    private boolean updatePodByPodEvent(PointOfDeliveryElec pointOfDelivery, Map<String, Object> podEvent) {
        return updateCFValue(pointOfDelivery, podEvent) && Objects.nonNull(pointOfDeliveryElecService.update(pointOfDelivery));
    }

    /**
     * assignIfPresent skips absent or null keys, so an event can set these properties but never
     * clear them. Numeric fields parse the value's text form: 32 or "32" gives 32L, while text
     * that is not an integer throws NumberFormatException out of the run. The fixed-bollard value
     * must already be a Boolean.
     */
    private boolean updateCFValue(PointOfDeliveryElec pointOfDelivery, Map<String, Object> podEvent) {

        assignIfPresent(podEvent, "cf_pevent_borne_fixe", value -> pointOfDelivery.setFixedBollard((Boolean) value));
        assignIfPresent(podEvent, "cf_pevent_calibre_disjoncteur", value -> pointOfDelivery.setCircuitBreakerCaliber(value.toString()));
        assignIfPresent(podEvent, "cf_pevent_etat_contractuel_enedis", value -> pointOfDelivery.setGridContractStatus((String)value));
        assignIfPresent(podEvent, "cf_pevent_intensite_disjoncteur", value -> pointOfDelivery.setCircuitBreakerCurrent(Long.valueOf(value.toString())));
        assignIfPresent(podEvent, "cf_pevent_puiss_raccord", value -> pointOfDelivery.setConnectPower(Long.valueOf(value.toString())));
        assignIfPresent(podEvent, "cf_pevent_gps_altitudeunite", value -> pointOfDelivery.setGpsAltitudeUnite(value.toString()));
        assignIfPresent(podEvent, "cf_pevent_gps_altitudevaleur", value -> pointOfDelivery.setGpsAltitudeValeur(Double.valueOf(value.toString())));
        assignIfPresent(podEvent, "cf_pevent_gps_latitude", value -> pointOfDelivery.setGpsLatitude(Double.valueOf(value.toString())));
        assignIfPresent(podEvent, "cf_pevent_gps_longitude", value -> pointOfDelivery.setGpsLongitude(Double.valueOf(value.toString())));
        assignIfPresent(podEvent, "cf_pevent_gps_qualite", value -> pointOfDelivery.setGpsQuality(value.toString()));
        assignIfPresent(podEvent, "cf_pevent_residence_client", value -> pointOfDelivery.setResidenceClient(value.toString()));
        assignIfPresent(podEvent, "cf_pevent_domaine_tension", value -> pointOfDelivery.setVoltageDomain(value.toString()));
        assignIfPresent(podEvent, "cf_pevent_type_hebergement", value -> pointOfDelivery.setAccommodationType(value.toString()));
        assignIfPresent(podEvent, "cf_pevent_segment_prm", value -> pointOfDelivery.setPrmSegment(value.toString()));
        assignIfPresent(podEvent, "cf_pevent_num_depannage", value -> pointOfDelivery.setEmergencyNumber(value.toString()));
        assignIfPresent(podEvent, "cf_pevent_tension_livraison", value -> pointOfDelivery.setDeliveryVoltage(value.toString()));

        // The description is rebuilt from code and version, e.g. code 12345 at version 3 gives
        // "12345_3", and it is written only when it differs.
        String description = pointOfDelivery.getCode()+ "_" + pointOfDelivery.getVersion();
        if (!description.equals(pointOfDelivery.getDescription())){
            pointOfDelivery.setDescription(description);
        }

        updateCfValueOfPointOfDeliveryElec(pointOfDelivery, podEvent);
        return true;
    }

    /**
     * If the paired point is null, the event is rejected with ERR_PODEVENT_001 before returning
     * false, so this stream filter has a side effect on the database.
     */
    private boolean isPodExist(Map<Map<String, Object>, PointOfDeliveryElec> podEventAndPodTuple) {

        if (podEventAndPodTuple.values().iterator().hasNext() && podEventAndPodTuple.values().iterator().next() != null)
            return true;

        Optional<Map<String, Object>> first = podEventAndPodTuple.keySet().stream().findFirst();
        first.ifPresent(stringObjectMap -> rejectPodEvent(stringObjectMap, "ERR_PODEVENT_001", "POD non trouvé "));

        return false;
    }

    /**
     * The "En rejet" status is also written into the in-memory event map, which execute checks
     * before marking the event "A traiter". Two errors are registered: the code, then the message
     * followed by the event id, e.g. "POD non trouvé 1001".
     */
    private void rejectPodEvent(Map<String, Object> podEvent, String codeErreur, String messageErreur) {
        Long eventId = Long.valueOf(podEvent.get("id").toString());
        customTableService.updateValue(CT_POD_EVENT_TABLE, eventId, CF_PEVENT_STATUT_CORE_FIELD, "En rejet");
        podEvent.put(CF_PEVENT_STATUT_CORE_FIELD, "En rejet");
        customTableService.updateValue(CT_POD_EVENT_TABLE, eventId, "cf_pevent_err_code", codeErreur);
        customTableService.updateValue(CT_POD_EVENT_TABLE, eventId, "cf_pevent_err_message", messageErreur);
        log.error(codeErreur);
        jobExecutionResult.registerError(codeErreur);
        log.error("{} {}", messageErreur, eventId);
        jobExecutionResult.registerError(messageErreur+eventId);
    }

    private PointOfDeliveryElec getPod(Map<String, Object> podEvent) {
        return pointOfDeliveryElecService.findByCode((String) podEvent.get(CF_PEVENT_EXT_ID_FIELD));
    }

    /**
     * Only events in status "Crée" are read, sorted by event date and then by cf_pevent_id, both
     * ascending, with no further filter.
     */
    private List<Map<String, Object>> getPodEventWithStatusCreate() {
        Map<String, Object> filter = new HashMap<>();
        filter.put(CF_PEVENT_STATUT_CORE_FIELD, "Crée");

        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(null, null,
                filter, null, null, CF_PEVENT_EVENT_DATE, SortOrder.ASCENDING,
                "cf_pevent_id", SortOrder.ASCENDING);

        return customTableService.list(CT_POD_EVENT_TABLE, paginationConfiguration);
    }

    private void assignIfPresent(Map<String, Object> map, String key, Consumer<Object> action) {
        Object value = map.get(key);
        if (Objects.nonNull(value)) {
            action.accept(value);
        }
    }

    /**
     * Each template code is turned into an event column by replacing its first "cf_pod_elec" with
     * "cf_pevent", so cf_pod_elec_xyz reads cf_pevent_xyz; a code without that prefix reads the
     * event column of the same name. Only codes whose event column is non-null are processed.
     */
    private void updateCfValueOfPointOfDeliveryElec(PointOfDeliveryElec pointOfDelivery, Map<String, Object> podEvent) {
        pointOfDeliveryElecCustomFieldTemplate.keySet().stream()
                .filter(cfCode -> Objects.nonNull(podEvent.get(cfCode.replaceFirst(CF_POD_ELEC, "cf_pevent"))))
                .forEach(cfCode -> {
                    String podEventFieldName = cfCode.replaceFirst(CF_POD_ELEC, "cf_pevent");

                    // A BigInteger value is turned into a long, which boxes to Long; any other
                    // type is passed through unchanged.
                    final Object podNewValue = BigInteger.class.equals((podEvent.get(podEventFieldName)).getClass()) ?
                            ((BigInteger) podEvent.get(podEventFieldName)).longValue()
                            : podEvent.get(podEventFieldName);

                    // An empty string neither overwrites a plain field nor creates a version.
                    if (Objects.nonNull(podNewValue) && !"".equals(podNewValue)) {
                        boolean versionable = pointOfDeliveryElecCustomFieldTemplate.get(cfCode).isVersionable();
                        if (versionable) {
                            handleVersionableField(pointOfDelivery, podEvent, cfCode, podNewValue);
                        } else {
                            customFieldInstanceService.setCFValue(pointOfDelivery, cfCode, podNewValue);
                        }
                    }
                });
    }

    /**
     * With no earlier version, the new value starts at the event date with priority 1 and ends at
     * OcJobHelper.getEndDatePeriode(). An equal value, tested with equals so the type must match
     * too, changes nothing. Otherwise the event date is compared with the start of the last
     * version.
     */
    private void handleVersionableField(PointOfDeliveryElec pointOfDelivery, Map<String, Object> podEvent, String cfCode, Object podNewValue) {
        CustomFieldValue customFieldValue = OcJobHelper.getLastCfValue(pointOfDelivery, cfCode);

        if (Objects.nonNull(customFieldValue)) {
            Object podCFValue = customFieldValue.getValue();
            if (!podNewValue.equals(podCFValue)) {
                int dateComp = DateUtils.compare((Date) podEvent.get(CF_PEVENT_EVENT_DATE), customFieldValue.getPeriod().getFrom());
                // An event dated before the last version's start rejects the whole event; its
                // other fields have already been applied to the point.
                if (dateComp == -1) {
                    log.error("ERR_INTEGRATION");
                    jobExecutionResult.registerError("ERR_INTEGRATION : event date is before the last version from date");
                    rejectPodEvent(podEvent, "ERR_INTEGRATION", "event date is before the last version from date ");
                } else if (dateComp == 0) {
                    customFieldValue.setValue(podNewValue);
                } else {
                    // Later date: the last version is closed at OcJobHelper.addDaysOfMonth(-1,
                    // eventDate) and lowered to priority 0, then a new version with priority 1
                    // runs from the event date to OcJobHelper.getEndDatePeriode().
                    customFieldValue.setPeriod(new DatePeriod(customFieldValue.getPeriod().getFrom(),
                            OcJobHelper.addDaysOfMonth(-1, (Date) podEvent.get(CF_PEVENT_EVENT_DATE))));
                    customFieldValue.setPriority(0);
                    customFieldInstanceService.setCFValue(pointOfDelivery, cfCode, podNewValue, (Date) podEvent.get(CF_PEVENT_EVENT_DATE),
                            OcJobHelper.getEndDatePeriode(), 1);
                }
            }
        } else {
            customFieldInstanceService.setCFValue(pointOfDelivery, cfCode, podNewValue, (Date) podEvent.get(CF_PEVENT_EVENT_DATE),
                    OcJobHelper.getEndDatePeriode(), 1);
        }
    }
}
