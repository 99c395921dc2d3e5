/*
 * Loads power-class files whose names start with B2B_PS from the "in" folder under the path given
 * by OcJobHelper.retrieveFolderPathOrCreateIt, and matches each file's events to ct_pod_event rows
 * waiting in status Attente_PS. For each matched file it writes the parsed PS fields back to those
 * rows with status "Crée". Each file is moved to ongoing before validation, then to rejected or
 * processed, and counts as one item in the job result. persistPodEvents first pushes a
 * class-to-power map onto the related order offer or subscription, then updates the table rows,
 * and only then reattaches the following job that execute detached at the start. An exception
 * anywhere in that persist step rejects the file.
 */
package com.oc.pod;

import com.oc.utils.OcJobHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableDataDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.cpq.commercial.CommercialOrderEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.PointOfDeliveryService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.cpq.order.CommercialOrderService;
import org.cyberix.service.cpq.order.OrderOfferService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

/**
 * <h1>PodEventSynchronizePSJob</h1>
 * <p>
 * Récupérer les informations du fichier des synthèses des Pn intègre en base,
 * Rechercher le pod_event par l'event_ID ,
 * en cas de trouvé mettre à jour l'un des champs:
 * cf_pevent_ps_classe_1, cf_pevent_ps_1,
 * cf_pevent_ps_classe_2, cf_pevent_ps_2, cf_pevent_ps_classe_3,
 *  cf_pevent_ps_3, cf_pevent_ps_classe_4, cf_pevent_ps_4, cf_pevent_ps_classe_5, cf_pevent_ps_5,
 *  cf_pevent_ps_classe_6, cf_pevent_ps_6, cf_pevent_ps_classe_7, cf_pevent_ps_7,
 *  cf_pevent_ps_classe_8, cf_pevent_ps_8 et mettre statut à "Crée"
 * autrement rejeter le fichier </p>
 *
 **/
@Stateless
public class PodEventSynchronizePSJob extends Job {

  /**
   * Table and column codes shared by the lookup filters, the maps parsed from each file and the
   * records written back to ct_pod_event.
   */
  private static final String CT_POD_EVENT_TABLE = "ct_pod_event";
  private static final String CF_PEVENT_EXT_ID_FIELD = "cf_pevent_ext_id";
  private static final String CF_PEVENT_DATE_FIELD = "cf_pevent_event_date";

  private static final String CF_PEVENT_STATUT_CORE_FIELD = "cf_pevent_statut_core";

  private static final String CF_PEVENT_ID_FIELD = "cf_pevent_id";
  private static final String ID_FIELD = "id";

  private static final String CF_PEVENT_PS_LOAD_DATE = "cf_pevent_ps_load_date";
  @Inject
  protected ParamBeanFactory paramBeanFactory;

  @Inject
  private CustomTableApi customTableApi;

  @Inject
  private CustomTableService customTableService;

  @Inject
  private PointOfDeliveryService pointOfDeliveryService;

  @Inject
  private OrderOfferService orderOfferService;

  @Inject
  private CommercialOrderService commercialOrderService;

  @Inject
  private SubscriptionService subscriptionService;

  /**
   * Set at the start of each execute call so persistPodEvents and the validation helper report
   * into the same result as the file loop.
   */
  private JobExecutionResultImpl jobExecutionResult;

  /**
   * Holds the following job while it is detached from the instance; persistPodEvents puts it back,
   * so it stays attached only if at least one file was persisted in this run.
   */
  private JobInstance followingJob;

  @Override
  protected JobExecutionResultImpl execute(JobExecutionResultImpl jobExecutionResult,
                                           JobInstance jobInstance) throws BusinessException {
    this.jobExecutionResult = jobExecutionResult;
    this.followingJob = jobInstance.getFollowingJob();
    jobInstance.setFollowingJob(null);
    // Every counter below moves by this one unit, so each file counts once, either as processed or
    // as an error.
    long incr = 1L;


    String rootPodEventFolderPath = OcJobHelper.retrieveFolderPathOrCreateIt(appProvider, paramBeanFactory.getChrootDir());

    // A blank folder path skips all file handling, and the result is returned without any count or
    // report.
    if (!rootPodEventFolderPath.isBlank()) {
      // Files.walk also descends into sub-folders of "in"; try-with-resources closes the walk, and
      // an IOException while walking registers a single error for the whole run.
      try (Stream<Path> paths = Files.walk(Paths.get(rootPodEventFolderPath).resolve(Path.of("in")))) {
        // Symbolic links are not followed when testing for a regular file; validateFile runs as a
        // filter, so invalid files are moved and counted before the loop body sees them.
        paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) && isTakesTheFile(path))
            .map(csvFilePath -> new PodEventFile(jobExecutionResult, csvFilePath))
            .filter(podEventFile -> validateFile(jobExecutionResult, incr, podEventFile))
            .forEach((PodEventFile podEventFile) -> {
              // Filled by toPsPodEvents with the event ids read from the file; the database lookup
              // below uses these ids.
              List<Long> listIdEvent = new ArrayList<>();

              List<Map<String, Object>> podEventsEntries = podEventFile.toPsPodEvents(listIdEvent);

              // On a mismatch the entry list is replaced by an empty one, so the persist block
              // below is skipped and the file is counted only once as an error.
              if (!isPodEventEntriesExiste(listIdEvent, podEventsEntries)) {
                podEventFile.moveToRejected();
                jobExecutionResult.addReport("\n Fichier PoD_Event " + podEventFile.getFileName() + " avec Event_ID non present en base");
                log.warn("Fichier PoD_Event {} avec Event_ID  non present en base", podEventFile.getFileName());
                podEventsEntries = Collections.emptyList();
                jobExecutionResult.addNbItemsProcessedWithError(incr);
              }
              try {
                // Persisting, moving to processed and counting success happen only after every id
                // matched; if anything here throws, the file goes to rejected with the exception
                // message in the report.
                if (podEventsEntries != null && !podEventsEntries.isEmpty()) {
                  persistPodEvents(podEventsEntries);
                  podEventFile.moveToProcessed();
                  jobExecutionResult.addNbItemsCorrectlyProcessed(incr);
                }

              } catch (Exception e1) {
                podEventFile.moveToRejected();
                jobExecutionResult.addReport(
                    "\n Fichier PoD_Event " + podEventFile.getFileName() + " probleme " + e1.getMessage());
                log.warn("Fichier PoD_Event {} avec Event_ID ", podEventFile.getFileName());
                jobExecutionResult.addNbItemsProcessedWithError(incr);
              }

            });

      } catch (IOException e) {
        jobExecutionResult.registerError("there was a problem during files reading");
        log.error("there was a problem during files reading", e);
      }
    }
    return jobExecutionResult;
  }

  /**
   * Case-sensitive prefix test on the bare file name: B2B_PS_a.csv passes, b2b_ps_a.csv does not.
   */
  private boolean isTakesTheFile(Path path) {
    String fileName = path.getFileName().toString();
    return fileName.startsWith("B2B_PS");
  }

  /**
   * One record per parsed entry is built for ct_pod_event with overwrite off; each entry already
   * carries the row id that isPodEventEntriesExiste copied from the matching row.
   */
  private void persistPodEvents(List<Map<String, Object>> podEventsEntries) {
    CustomTableDataDto customTableDataDto = new CustomTableDataDto();
    customTableDataDto.setOverwrite(false);
    customTableDataDto.setCustomTableCode(CT_POD_EVENT_TABLE);

    List<CustomTableRecordDto> recordDtoList = podEventsEntries.stream()
        .map(this::toPodEventCustomEntityInstance).collect(Collectors.toList());
    customTableDataDto.setValues(recordDtoList);

    // The order offers or subscriptions are updated first, so a failure there leaves the rows
    // waiting for PS and the file can be loaded again.
    updateOrderOfferOrSubscription(podEventsEntries);
    customTableApi.update(customTableDataDto);
    // Reached only when both updates above returned without throwing, so a run in which every file
    // fails leaves the following job detached.
    jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
  }

  /**
   * Copies every key of the entry map, in its iteration order, into the record's fresh
   * LinkedHashMap.
   */
  private CustomTableRecordDto toPodEventCustomEntityInstance(Map<String, Object> stringMap) {
    CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
    customTableRecordDto.setTableName(CT_POD_EVENT_TABLE);
    customTableRecordDto.setValues(new LinkedHashMap<>());

    LinkedHashMap<String, Object> values = customTableRecordDto.getValues();
    values.putAll(stringMap);

    return customTableRecordDto;
  }

  @Override
  public JobCategoryEnum getJobCategory() {
    return CyberixJobCategoryEnum.MEDIATION;
  }

  /**
   * Returns true only when the number of rows found in status Attente_PS equals the number of ids
   * read from the file; an empty id list, an id with no such row, or a row already past Attente_PS
   * gives false. On success it enriches each entry in place with the row id, status "Crée" and the
   * load date.
   */
  private boolean isPodEventEntriesExiste(List<Long> idEvent, List<Map<String, Object>> podEventsEntries) {
    Map<String, Object> filters = new HashMap<>();
    filters.put(CF_PEVENT_STATUT_CORE_FIELD, "Attente_PS");
    // The whole id list goes under a key with the "inList " prefix; the field list passed next
    // names the two columns that the id map below reads.
    filters.put("inList " + CF_PEVENT_ID_FIELD, idEvent);

    PaginationConfiguration paginationConfiguration = new PaginationConfiguration(null, null,
        filters, null, Arrays.asList(ID_FIELD, CF_PEVENT_ID_FIELD));

    // Taken once, so all entries of the same file get the same load date.
    Date loadingDateTime = new Date();

    var cet = customTableService.getCET(CT_POD_EVENT_TABLE);
    List<Map<String, Object>> list = customTableService.list(cet.getDbTablename(), paginationConfiguration);
    if (CollectionUtils.isNotEmpty(list) && list.size() == idEvent.size()) {

      // Keys are built by string concatenation, so the numeric type of the stored id does not
      // matter: a row {id=42, cf_pevent_id=1001} gives "key_1001" -> 42, and an entry whose
      // cf_pevent_id is 1001L receives id 42.
      Map<String, Object> result = list.stream()
          .collect(Collectors.toMap(s -> "key_" + s.get(CF_PEVENT_ID_FIELD), s -> s.get(ID_FIELD)));
      for (Map<String, Object> map : podEventsEntries) {
        map.put(ID_FIELD, result.get("key_" + map.get(CF_PEVENT_ID_FIELD)));
        map.put(CF_PEVENT_STATUT_CORE_FIELD, "Crée");
        map.put(CF_PEVENT_PS_LOAD_DATE, loadingDateTime);
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Handles each event id of the file in turn; the first failure is logged and rethrown, which
   * stops the loop and makes execute reject the file, while events handled before it keep their
   * update.
   */
  private void updateOrderOfferOrSubscription(List<Map<String, Object>> psMapList) {
    log.info("updateOrderOfferOrSubscription for {}", psMapList);
    Map<Long, Map<String, Long>> psMap = buildPsMap(psMapList);

    for (var entry : psMap.entrySet()) {
      try {
        Map<String, Object> filters = new HashMap<>();
        filters.put(CF_PEVENT_ID_FIELD, entry.getKey());
        // The row's external id and event date are what locate the order offer for this event.
        Map<String, Object> values = customTableService.getValues(CT_POD_EVENT_TABLE, new String[]{CF_PEVENT_EXT_ID_FIELD, CF_PEVENT_DATE_FIELD}, filters);

        if (values != null && !values.isEmpty()) {
          var eventDate = (Date) values.get(CF_PEVENT_DATE_FIELD);
          var extId = (String) values.get(CF_PEVENT_EXT_ID_FIELD);

          log.info("Searching order offer with extId {} and evenDate {}", extId, eventDate);
          var orderOffer = pointOfDeliveryService.findOrderOfferByPodEvent(extId, eventDate);

          var order = commercialOrderService.findById(orderOffer.getOrder().getId());

          // A validated order gets the value on its subscription, which is saved and attached to
          // the offer; any other status stores it on the order offer itself, and the offer is
          // saved in both cases.
          if (CommercialOrderEnum.VALIDATED.name().equals(order.getStatus())) {
            var subscription = subscriptionService.findById(orderOffer.getSubscription().getId(), true);
            OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_requested_puissance_souscrite", entry.getValue(), new Date());
            subscription = subscriptionService.updateNoCheck(subscription);
            orderOffer.setSubscription(subscription);
          } else {
            OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_requested_puissance_souscrite", entry.getValue(), new Date());
          }

          orderOfferService.update(orderOffer);
        } else {
          // A missing row is turned into an exception here so that the catch below logs it and
          // rethrows it like any other failure.
          throw new NullPointerException("No order offer for this event_id " + entry.getKey());
        }
      } catch (Exception e) {
        log.error("Error while updating order offer with CF_PEVENT_ID  {}. Message : {}", entry.getKey(), e.getMessage());
        throw e;
      }
    }
  }

  /**
   * The file is moved to ongoing before it is checked, so every file that passes the name filter
   * leaves "in" whatever the outcome; an invalid file is moved again to rejected and counted as
   * one error.
   */
  private boolean validateFile(JobExecutionResultImpl jobExecutionResult, long incr, PodEventFile podEventFile) {
    podEventFile.moveToOngoing();
    boolean validPodFile = podEventFile.isValidPodFile();
    if (!validPodFile) {
      podEventFile.moveToRejected();
      jobExecutionResult.addReport("\n the pod event file(s) is not in valid format, it will be moved to rejected directory");
      log.warn("the pod event file(s) is not in valid format, it will be moved to rejected directory");
      jobExecutionResult.addNbItemsProcessedWithError(incr);
    }
    return validPodFile;
  }

  /**
   * Builds cf_pevent_id -> (class -> power) for each entry; a pair is kept only when both its
   * class and power keys exist, and the power text is parsed as a long. Example:
   * {cf_pevent_id=1001L, cf_pevent_ps_classe_1="A", cf_pevent_ps_1="9"} gives {1001 -> {A -> 9}};
   * a class repeated at a later index overwrites the earlier power, and entries without
   * cf_pevent_id are dropped.
   */
  private Map<Long, Map<String, Long>> buildPsMap(List<Map<String, Object>> mapList) {
    Map<Long, Map<String, Long>> finalMap = new HashMap<>();

    for (Map<String, Object> sourceMap : mapList) {
      Map<String, Long> targetMap = new HashMap<>();
      for (int i = 1; i <= 8; i++) {
        if (sourceMap.containsKey("cf_pevent_ps_classe_" + i) && sourceMap.containsKey("cf_pevent_ps_" + i)) {
          targetMap.put((String) sourceMap.get("cf_pevent_ps_classe_" + i), Long.valueOf((String) sourceMap.getOrDefault("cf_pevent_ps_" + i, "0")));
        }
      }
      if (sourceMap.containsKey("cf_pevent_id")) {
        finalMap.put((Long) sourceMap.get("cf_pevent_id"), targetMap);
      }
    }
    return finalMap;
  }
}
