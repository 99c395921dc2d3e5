/*
 * Exercises PodUpdateFromPodEventJob against a test host. Each test creates points of delivery and
 * rows in the ct_pod_event custom table, runs the job through a freshly persisted job instance,
 * then reads back each event's status and the point's custom field values. Before each test the
 * event table and the PointOfDeliveryElec field templates are wiped and recreated, so the
 * versionable flags the job depends on are known. The static helpers pod, event, row and runJob
 * are also imported by the termination job test.
 */
package com.oc.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.host.Host;
import org.cyberix.host.TestHost;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.custom.CustomTableService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PodUpdateFromPodEventJobTest {

    /**
     * Open upper bound for every versioned period created by these helpers and expected back from
     * the job.
     */
    static final Date END = Date.valueOf("9999-12-31");

    @BeforeEach
    void clean() throws Exception {
        // Templates are deleted before the three below are persisted, so each test starts with
        // exactly these fields for PointOfDeliveryElec.
        TestHost.sql("delete from ct_pod_event");
        TestHost.sql("delete from crm_custom_field_template where applies_to = 'PointOfDeliveryElec'");
        // The subscribed power and FTA fields are versionable, so the job must write them as dated
        // values; the INSEE code field is not, so its value carries no period.
        template("cf_pod_elec_puiss_souscrite", true);
        template("cf_pod_elec_fta", true);
        template("cf_pod_elec_code_insee", false);
    }

    @Test
    void eventUpdatesItsPointOfDelivery() throws Exception {
        // A null map gives a point with no custom values at all.
        String code = pod(null);
        // The event refers to its point through cf_pevent_ext_id, holding the point code; status
        // "Crée" marks input the job has not handled yet.
        Long id = event(code, "Crée", "2024-03-01", Map.of("cf_pevent_borne_fixe", true, "cf_pevent_calibre_disjoncteur", "60A",
                "cf_pevent_puiss_raccord", 12, "cf_pevent_segment_prm", "C5", "cf_pevent_code_insee", "75056"));

        runJob("PodUpdateFromPodEventJob");

        // After a successful update the event moves from "Crée" to "A traiter".
        assertEquals("A traiter", row(id).get("cf_pevent_statut_core"));
        PointOfDeliveryElec pod = find(code);
        assertTrue(pod.isFixedBollard());
        assertEquals("60A", pod.getCircuitBreakerCaliber());
        // The event held the integer 12; the point returns it as a Long.
        assertEquals(12L, pod.getConnectPower());
        assertEquals("C5", pod.getPrmSegment());
        // The expected description is the point code followed by "_0".
        assertEquals(code + "_0", pod.getDescription());
        assertEquals("75056", pod.getCfValue("cf_pod_elec_code_insee"));
        // The non-versionable INSEE field ends up with a single value whose period is null.
        assertEquals(null, pod.getCfValuesNullSafe().getValuesByCode().get("cf_pod_elec_code_insee").get(0).getPeriod());
    }

    @Test
    void versionedFieldsFollowTheEventDatesInOrder() throws Exception {
        // Both fields start with one version from 2024-01-01 to END at priority 1, as set by
        // pod().
        String code = pod(Map.of("cf_pod_elec_puiss_souscrite", 6L, "cf_pod_elec_fta", "BTINFCU4"));
        // The later-dated event is inserted first, so the result shows the job applies events by
        // event date rather than by insertion order.
        Long later = event(code, "Crée", "2024-04-15", Map.of("cf_pevent_puiss_souscrite", 12));
        // This event starts on the same day as the existing versions.
        Long sameDay = event(code, "Crée", "2024-01-01", Map.of("cf_pevent_puiss_souscrite", 9, "cf_pevent_fta", "BTINFMU4"));

        runJob("PodUpdateFromPodEventJob");

        assertEquals("A traiter", row(later).get("cf_pevent_statut_core"));
        assertEquals("A traiter", row(sameDay).get("cf_pevent_statut_core"));
        PointOfDeliveryElec pod = find(code);
        List<CustomFieldValue> fta = pod.getCfValuesNullSafe().getValuesByCode().get("cf_pod_elec_fta");
        // Worked: the FTA version starting 2024-01-01 is replaced rather than split, leaving one
        // entry BTINFMU4 over 2024-01-01 to END.
        assertEquals(1, fta.size());
        assertEquals("BTINFMU4", fta.get(0).getValue());
        assertEquals(new DatePeriod(Date.valueOf("2024-01-01"), END), fta.get(0).getPeriod());
        List<CustomFieldValue> power = pod.getCfValuesNullSafe().getValuesByCode().get("cf_pod_elec_puiss_souscrite");
        // Worked: power 9 runs from 2024-01-01 and is closed on 2024-04-14, the day before the
        // later event, then 12 starts on 2024-04-15.
        assertEquals(2, power.size());
        assertEquals(9L, power.get(0).getValue());
        assertEquals(new DatePeriod(Date.valueOf("2024-01-01"), Date.valueOf("2024-04-14")), power.get(0).getPeriod());
        assertEquals(12L, power.get(1).getValue());
        assertEquals(Date.valueOf("2024-04-15"), power.get(1).getPeriod().getFrom());
        assertEquals(1, power.get(1).getPriority());
    }

    @Test
    void eventsWithoutPointOrWithAnEarlierDateAreRejected() throws Exception {
        // A random code that no point carries, so this event has no point of delivery.
        Long orphan = event("PDL-NONE-" + UUID.randomUUID(), "Crée", "2024-03-01", Map.of());
        String code = pod(Map.of("cf_pod_elec_puiss_souscrite", 6L));
        // Dated 2023-12-01, before the point's existing version start of 2024-01-01.
        Long earlier = event(code, "Crée", "2023-12-01", Map.of("cf_pevent_puiss_souscrite", 9));
        // Already "Traité": expected to be left as is, with its power of 3 never applied.
        Long done = event(code, "Traité", "2024-05-01", Map.of("cf_pevent_puiss_souscrite", 3));

        runJob("PodUpdateFromPodEventJob");

        // The missing point and the earlier date give different error codes, ERR_PODEVENT_001 and
        // ERR_INTEGRATION, but the same rejected status.
        assertEquals("En rejet", row(orphan).get("cf_pevent_statut_core"));
        assertEquals("ERR_PODEVENT_001", row(orphan).get("cf_pevent_err_code"));
        assertEquals("En rejet", row(earlier).get("cf_pevent_statut_core"));
        assertEquals("ERR_INTEGRATION", row(earlier).get("cf_pevent_err_code"));
        assertEquals("Traité", row(done).get("cf_pevent_statut_core"));
        // Neither the rejected nor the already handled event changed the point: power keeps its
        // single value of 6.
        List<CustomFieldValue> power = find(code).getCfValuesNullSafe().getValuesByCode().get("cf_pod_elec_puiss_souscrite");
        assertEquals(1, power.size());
        assertEquals(6L, power.get(0).getValue());
    }

    /**
     * Persists one field template for PointOfDeliveryElec, with the given code and versionable
     * flag.
     */
    static void template(String code, boolean versionable) throws Exception {
        CustomFieldTemplate template = new CustomFieldTemplate();
        template.setCode(code);
        template.setAppliesTo("PointOfDeliveryElec");
        template.setVersionable(versionable);
        TestHost.persist(template);
    }

    /** A new point of delivery; the given values are versioned from 2024-01-01 on. */
    static String pod(Map<String, Object> versionedValues) throws Exception {
        PointOfDeliveryElec pod = new PointOfDeliveryElec();
        // A random code per point keeps tests apart in a shared database.
        pod.setCode("PDL-" + UUID.randomUUID());
        if (versionedValues != null) {
            // Every given value gets the same period, 2024-01-01 to END, at priority 1.
            versionedValues.forEach((cf, value) -> pod.setCfValue(cf, new DatePeriod(Date.valueOf("2024-01-01"), END), 1, value));
        }
        return TestHost.persist(pod).getCode();
    }

    static PointOfDeliveryElec find(String code) {
        return TestHost.bean(PointOfDeliveryElecService.class).findByCode(code);
    }

    static Long event(String extId, String status, String date, Map<String, Object> fields) {
        // The caller's map is copied because Map.of maps are immutable and the fixed columns are
        // added below.
        Map<String, Object> values = new HashMap<>(fields);
        values.put("cf_pevent_ext_id", extId);
        values.put("cf_pevent_statut_core", status);
        values.put("cf_pevent_event_date", date);
        values.put("cf_pevent_event_type", "CONTRAT");
        values.put("cf_pevent_event_nature", "RES");
        Long id = TestHost.bean(CustomTableService.class).create("ct_pod_event", values);
        // The row id is only known after create, so cf_pevent_id is written in a second call to
        // hold the row's own id.
        TestHost.bean(CustomTableService.class).updateValue("ct_pod_event", id, "cf_pevent_id", id);
        return id;
    }

    static Map<String, Object> row(Long id) {
        // Filters by id and takes the first row; get(0) throws if the row does not exist.
        return TestHost.bean(CustomTableService.class).list("ct_pod_event", new PaginationConfiguration(Map.of("id", id))).get(0);
    }

    static JobExecutionResultImpl runJob(String template) throws Exception {
        JobInstance jobInstance = new JobInstance();
        // A random suffix makes each run persist a new job instance; the template name selects
        // which job runs, and the returned result carries the error list tests inspect.
        jobInstance.setCode(template + "-" + UUID.randomUUID());
        jobInstance.setJobTemplate(template);
        return Host.runJob(TestHost.persist(jobInstance).getCode());
    }
}
