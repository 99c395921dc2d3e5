/*
 * Runs the pod event jobs end to end on a test host. PodEventSynchronizeJob loads event CSV files
 * from the provider's folder into ct_pod_event and copies their values onto the order offer, the
 * POD and the home info. PodEventSynchronizePSJob then completes events left waiting, using the
 * power rows of PS files. Every test follows the same order: setUp empties ct_pod_event and points
 * the provider at a fresh folder, order persists the fixtures, file drops CSV files into the in
 * folder, and run executes a job. Each test then checks where the files were moved and what was
 * stored.
 */
package com.oc.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.host.Host;
import org.cyberix.host.TestHost;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.HomeInfo;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.cpq.commercial.CommercialOrder;
import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.custom.CustomTableService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PodEventSynchronizeJobTest {

    /**
     * The column order matches the values c12Row writes. The header test uses a shorter header to
     * get a file rejected.
     */
    private static final String C12_HEADER = "EVENT_ID,EXT_ID,EVENT_DATE,ID_AFFAIRE,FTA,SEGMENT_PRM,PROFIL,CODE_INSEE,CAT_CLIENT,CAL_FOUR,"
            + "PUISS_SOUSCRITE,CAR,BORNE_FIXE,GPS_LATITUDE,DATE_COUP";
    /**
     * ID_HEADER holds the EVENT_ID of the loaded event that a PS row completes; for example, row
     * 1,2001,6,HP completes event 2001.
     */
    private static final String PS_HEADER = "ID,ID_HEADER,PS,CLASSE_TEMPORELLE";

    /**
     * A temporary folder under the chroot, created fresh for each test, so files left by earlier
     * tests are never read.
     */
    private Path root;
    private String prm;
    private OrderOffer offer;
    private HomeInfo homeInfo;

    @BeforeEach
    void setUp() throws Exception {
        // Only ct_pod_event is emptied between tests. Other persisted entities remain, which is
        // why their codes are built from the per-test prm.
        TestHost.sql("delete from ct_pod_event");
        // The event folder must lie under the chroot directory, because the provider setting holds
        // it as a path from the chroot root ("/" plus the folder name).
        Path chroot = Files.createDirectories(Path.of(System.getProperty("cyberix.chrootDir")));
        root = Files.createTempDirectory(chroot, "pod_event");
        Provider provider = TestHost.bean(Provider.class);
        provider.setCfValue("cf_prv_pod_event_folder_path", "/" + root.getFileName());
        // The merge is committed in its own transaction so the jobs, which run later, read the new
        // folder.
        TestHost.inTransaction(() -> TestHost.em().merge(provider));
        // nanoTime makes the PRM, and every code built from it, different in each test.
        prm = "PRM" + System.nanoTime();
    }

    /** The order offer of the POD as modify order stores it, its subscription, the POD and its home info. */
    private void order(String status) throws Exception {
        // The status passed in decides where PS power ends up: a VALIDATED order puts it on the
        // subscription, and a FINALIZED one leaves it on the order offer, as the second and last
        // tests check.
        Subscription subscription = new Subscription();
        subscription.setCode("SUB_" + prm);
        CommercialOrder order = new CommercialOrder();
        order.setCode("ORD_" + prm);
        order.setStatus(status);
        offer = new OrderOffer();
        offer.setOrder(order);
        offer.setSubscription(subscription);
        // The offer's POD custom field holds the PRM from now on with no end and priority -1. The
        // jobs reach the offer through it, matching the EXT_ID of each row.
        offer.setCfValue("ve_orderoffer_POD", new DatePeriod(new Date(), null), -1, prm);
        UserAccount userAccount = new UserAccount();
        userAccount.setCode("UA_" + prm);
        PointOfDeliveryElec pod = new PointOfDeliveryElec();
        pod.setCode(prm);
        homeInfo = new HomeInfo();
        homeInfo.setUserAccount(userAccount);
        homeInfo.setPointOfDelivery(pod);
        // Starts the home info with a car map that the CAR column later replaces in car_updated.
        homeInfo.setCar(Map.of("a", 3));
        TestHost.persist(subscription, order, offer, userAccount, pod, homeInfo);
    }

    private void file(String name, String header, String... rows) throws Exception {
        Files.createDirectories(root.resolve("in"));
        // Writes the header, then one line per row, each ending with a newline.
        Files.writeString(root.resolve("in").resolve(name), header + "\n" + String.join("\n", rows) + "\n");
    }

    private String c12Row(long eventId, String caseNumber, String ps) {
        // Dates are written day first, and the test expects them back in ISO form. CAR holds
        // key:value pairs separated by #, and the ps argument fills PUISS_SOUSCRITE.
        return eventId + "," + prm + ",15/03/2024," + caseNumber + ",BTINFCU4,C5,RES1,75056,RES,CF1," + ps + ",a:1#b:2,true,48.85,01/02/2024";
    }

    /**
     * Persists a job instance with a unique code; following makes the host chain another job after
     * it.
     */
    private static JobInstance job(String template, JobInstance following) throws Exception {
        JobInstance job = new JobInstance();
        job.setCode(template + System.nanoTime());
        job.setJobTemplate(template);
        job.setFollowingJob(following);
        return TestHost.persist(job);
    }

    private static JobExecutionResultImpl run(String template) throws Exception {
        return Host.runJob(job(template, null).getCode());
    }

    /**
     * Sorted by cf_pevent_id ascending, so index 0 is the lowest event id loaded.
     */
    private static List<Map<String, Object>> events() {
        return TestHost.bean(CustomTableService.class).list("ct_pod_event", new PaginationConfiguration(null, null, Map.of(), null, null,
                "cf_pevent_id", org.primefaces.model.SortOrder.ASCENDING));
    }

    private boolean isIn(String folder, String name) {
        return Files.exists(root.resolve(folder).resolve(name));
    }

    private <T> T reload(Class<T> type, Long id) throws Exception {
        return TestHost.inTransaction(() -> TestHost.em().find(type, id));
    }

    @Test
    void c12FileLoadsEventsWaitingForPsAndUpdatesOfferPodAndHomeInfo() throws Exception {
        order("FINALIZED");
        file("C12_POD_EVENT_1.csv", C12_HEADER, c12Row(1001, "AFF1", "6"), c12Row(1002, "AFF2", "9"));

        JobExecutionResultImpl result = run("PodEventSynchronizeJob");

        // Counts files rather than rows: one file with two rows gives one processed item.
        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.toString());
        assertTrue(isIn("processed", "C12_POD_EVENT_1.csv"));
        // Index 1 is event 1002, the second row, and the offer asserts below show the values of
        // that last row.
        Map<String, Object> event = events().get(1);
        assertEquals(1002L, event.get("cf_pevent_id"));
        assertEquals("Attente_PS", event.get("cf_pevent_statut_core"));
        assertEquals("C12", event.get("cf_pevent_type_flux_core"));
        assertEquals(9L, event.get("cf_pevent_puiss_souscrite"));
        assertEquals(Boolean.TRUE, event.get("cf_pevent_borne_fixe"));
        assertEquals(48.85, event.get("cf_pevent_gps_latitude"));
        assertEquals("2024-03-15", event.get("cf_pevent_event_date").toString());
        assertEquals("2024-02-01", event.get("cf_pevent_date_coup").toString());

        OrderOffer updated = reload(OrderOffer.class, offer.getId());
        assertEquals("1002", updated.getCfValue("ve_orderoffer_podevent"));
        assertEquals("AFF2", updated.getCfValue("ve_orderoffer_podevent_case_number"));
        assertEquals("BTINFCU4", updated.getCfValue("ve_orderoffer_requested_fta"));
        assertEquals("RES1", updated.getCfValue("ve_orderoffer_profil"));
        // Two rows for the same PRM leave two versions of the requested FTA on the offer.
        assertEquals(2, updated.getCfValuesNullSafe().getValuesByCode().get("ve_orderoffer_requested_fta").size());
        PointOfDeliveryElec pod = reload(PointOfDeliveryElec.class, homeInfo.getPointOfDelivery().getId());
        assertEquals("75056", pod.getCfValue("ve_pod_code_insee"));
        assertEquals("9", pod.getCfValue("ve_pod_puiss_souscrite").toString());
        // The CAR text is parsed into a map with Long values.
        assertEquals(Map.of("a", 1L, "b", 2L), reload(HomeInfo.class, homeInfo.getId()).getCfValue("car_updated"));
    }

    @Test
    void psFileCompletesTheWaitingEventAndPutsThePowerOnTheValidatedSubscription() throws Exception {
        order("VALIDATED");
        // Both events share case number AFF1, yet the PS file completes only 2001; the test
        // expects 2002 to stay waiting.
        file("C12_POD_EVENT_2.csv", C12_HEADER, c12Row(2001, "AFF1", "6"), c12Row(2002, "AFF1", "6"));
        run("PodEventSynchronizeJob");
        file("B2B_PS_POD_EVENT_2.csv", PS_HEADER, "1,2001,6,HP", "2,2001,3,HC");

        JobExecutionResultImpl result = run("PodEventSynchronizePSJob");

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.toString());
        assertTrue(isIn("processed", "B2B_PS_POD_EVENT_2.csv"));
        Map<String, Object> event = events().get(0);
        // Event 2001 leaves the waiting status, and its first PS slot takes the first row's value,
        // 6.
        assertEquals("Cr\u00e9e", event.get("cf_pevent_statut_core"));
        assertEquals(6L, event.get("cf_pevent_ps_1"));
        assertTrue(event.get("cf_pevent_ps_load_date") instanceof Date);
        assertEquals("Attente_PS", events().get(1).get("cf_pevent_statut_core"));
        Subscription subscription = reload(Subscription.class, offer.getSubscription().getId());
        assertEquals("BTINFCU4", subscription.getCfValue("ve_sub_requested_fta"));
        // The power map is keyed by CLASSE_TEMPORELLE, one entry per PS row: HP 6 and HC 3.
        assertEquals(Map.of("HP", 6L, "HC", 3L), subscription.getCfValue("ve_sub_requested_puissance_souscrite"));
        // Once the subscription receives the values, the test expects the offer's requested FTA to
        // be empty.
        assertEquals(null, reload(OrderOffer.class, offer.getId()).getCfValue("ve_orderoffer_requested_fta"));
    }

    @Test
    void eventIdAlreadyLoadedRejectsTheFile() throws Exception {
        order("FINALIZED");
        file("C12_POD_EVENT_3.csv", C12_HEADER, c12Row(3001, "AFF1", "6"));
        run("PodEventSynchronizeJob");
        // The second file repeats event 3001, which is already stored, so the whole file is
        // rejected and its new event 3002 is not loaded either.
        file("C15_POD_EVENT_3.csv", C12_HEADER, c12Row(3002, "AFF1", "6"), c12Row(3001, "AFF1", "6"));

        JobExecutionResultImpl result = run("PodEventSynchronizeJob");

        assertEquals(1, result.getNbItemsProcessedWithError());
        assertTrue(result.getReport().contains("Fichier PoD_Event C15_POD_EVENT_3.csv avec Event_ID en doublon"), result.getReport());
        assertTrue(isIn("rejected", "C15_POD_EVENT_3.csv"));
        assertEquals(1, events().size());
    }

    @Test
    void psFileWithAnEventNotWaitingForPsIsRejected() throws Exception {
        order("FINALIZED");
        file("C12_POD_EVENT_4.csv", C12_HEADER, c12Row(4001, "AFF1", "6"));
        // The ADIF file stores its event without waiting for PS, as the last asserts show, so a PS
        // row for 4002 finds no waiting event.
        file("ADIF_POD_EVENT_4.csv", C12_HEADER, c12Row(4002, "AFF1", "6"));
        run("PodEventSynchronizeJob");
        // The rows for 4002 and the unknown 4003 reject the whole file, so 4001 stays waiting
        // despite its valid row.
        file("B2B_PS_POD_EVENT_4.csv", PS_HEADER, "1,4001,6,BASE", "2,4002,6,BASE", "3,4003,6,BASE");

        JobExecutionResultImpl result = run("PodEventSynchronizePSJob");

        assertEquals(1, result.getNbItemsProcessedWithError());
        assertTrue(result.getReport().contains("B2B_PS_POD_EVENT_4.csv avec Event_ID non present en base"), result.getReport());
        assertTrue(isIn("rejected", "B2B_PS_POD_EVENT_4.csv"));
        assertEquals("Attente_PS", events().get(0).get("cf_pevent_statut_core"));
        assertEquals("Cr\u00e9e", events().get(1).get("cf_pevent_statut_core"));
        assertEquals("ADIF", events().get(1).get("cf_pevent_type_flux_core"));
    }

    @Test
    void psFileWhoseOrderOfferIsNotFoundLeavesTheEventWaitingForPs() throws Exception {
        order("FINALIZED");
        file("C12_POD_EVENT_9.csv", C12_HEADER, c12Row(9001, "AFF1", "6"));
        run("PodEventSynchronizeJob");
        // Clearing the offer's custom fields removes the POD value the jobs use to find the offer.
        TestHost.sql("update cpq_order_offer set cf_values = null where id = " + offer.getId());
        file("B2B_PS_POD_EVENT_9.csv", PS_HEADER, "1,9001,6,BASE");

        // A follower job is chained here so the test can check that the failing run leaves the job
        // instance in the result with no following job.
        JobExecutionResultImpl result = Host.runJob(job("PodEventSynchronizePSJob", job("PodUpdateFromPodEventJob", null)).getCode());

        assertEquals(1, result.getNbItemsProcessedWithError());
        assertTrue(isIn("rejected", "B2B_PS_POD_EVENT_9.csv"));
        assertEquals("Attente_PS", events().get(0).get("cf_pevent_statut_core"));
        assertEquals(null, result.getJobInstance().getFollowingJob());
    }

    @Test
    void filesWithoutTheRequiredHeadersOrNameAreRejected() throws Exception {
        // No order fixture is needed because none of these files gets past validation. The rejects
        // are a header missing columns, a name outside the expected pattern, a PS header without
        // ID_HEADER, and a non-numeric ID_HEADER.
        file("C12_POD_EVENT_5.csv", "EVENT_ID,EVENT_DATE", "5001,15/03/2024");
        file("C12_EVENTS_5.csv", C12_HEADER, c12Row(5002, "AFF1", "6"));
        file("B2B_PS_POD_EVENT_5.csv", "ID,PS,CLASSE_TEMPORELLE", "1,6,BASE");
        file("B2B_PS_POD_EVENT_6.csv", PS_HEADER, "1,abc,6,BASE");

        JobExecutionResultImpl result = run("PodEventSynchronizeJob");
        JobExecutionResultImpl psResult = run("PodEventSynchronizePSJob");

        assertEquals(2, result.getNbItemsProcessedWithError());
        assertTrue(result.getReport().contains("not in valid format"), result.getReport());
        assertTrue(isIn("rejected", "C12_POD_EVENT_5.csv") && isIn("rejected", "C12_EVENTS_5.csv"));
        assertEquals(2, psResult.getNbItemsProcessedWithError());
        assertTrue(isIn("rejected", "B2B_PS_POD_EVENT_5.csv") && isIn("rejected", "B2B_PS_POD_EVENT_6.csv"));
        assertTrue(events().isEmpty());
    }

    @Test
    void rowWithABadNumberRejectsTheWholeFile() throws Exception {
        order("FINALIZED");
        // The second row's power carries a unit suffix. The test expects the valid first row to be
        // discarded too, leaving no event and an untouched offer, so loading a file is all or
        // nothing.
        file("C12_POD_EVENT_6.csv", C12_HEADER, c12Row(6001, "AFF1", "6"), c12Row(6002, "AFF1", "6kVA"));

        JobExecutionResultImpl result = run("PodEventSynchronizeJob");

        assertEquals(1, result.getNbItemsProcessedWithError());
        assertTrue(result.getReport().contains("C12_POD_EVENT_6.csv probl\u00e8me"), result.getReport());
        assertTrue(isIn("rejected", "C12_POD_EVENT_6.csv"));
        assertTrue(events().isEmpty());
        assertEquals(null, reload(OrderOffer.class, offer.getId()).getCfValue("ve_orderoffer_podevent"));
    }

    @Test
    void followingJobRunsOnlyAfterAPersistedFile() throws Exception {
        order("FINALIZED");
        // The PS job runs as the follower of the event job under one instance code, reused for
        // both runs below.
        String chained = job("PodEventSynchronizeJob", job("PodEventSynchronizePSJob", null)).getCode();
        // The event id repeats inside this file, so the file is rejected.
        file("C12_POD_EVENT_7.csv", C12_HEADER, c12Row(7001, "AFF1", "6"), c12Row(7001, "AFF1", "6"));
        file("B2B_PS_POD_EVENT_7.csv", PS_HEADER, "1,7001,12,BASE");

        Host.runJob(chained);

        assertTrue(isIn("rejected", "C12_POD_EVENT_7.csv"));
        // The PS file is still in the in folder, because the follower did not process it after the
        // rejected file.
        assertTrue(isIn("in", "B2B_PS_POD_EVENT_7.csv"));
        file("C12_POD_EVENT_8.csv", C12_HEADER, c12Row(7001, "AFF1", "6"));

        Host.runJob(chained);

        assertTrue(isIn("processed", "C12_POD_EVENT_8.csv") && isIn("processed", "B2B_PS_POD_EVENT_7.csv"));
        assertEquals("Cr\u00e9e", events().get(0).get("cf_pevent_statut_core"));
        // The order is FINALIZED, so the PS power lands on the order offer, keyed by its class,
        // BASE with 12.
        assertEquals(Map.of("BASE", 12L), reload(OrderOffer.class, offer.getId()).getCfValue("ve_orderoffer_requested_puissance_souscrite"));
    }
}
