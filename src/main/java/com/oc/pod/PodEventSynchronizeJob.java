/*
 * Imports point-of-delivery event files and spreads their data to other records. execute walks an
 * "in" folder under the provider's root folder for regular files whose names start with C15, C12
 * or ADIF. Each file is wrapped in a PodEventFile, moved to ongoing and validated. Its entries are
 * then checked for repeated event ids, written to the ct_pod_event custom table, and used to
 * update order offers, subscriptions and points of delivery before the file moves to processed.
 * The following job is detached at the start and put back only after a file's events are
 * persisted, so the chain runs on only if at least one file got that far.
 */
package com.oc.pod;

import com.oc.utils.OcJobHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableDataDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.HomeInfo;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.cpq.commercial.CommercialOrder;
import org.cyberix.model.cpq.commercial.CommercialOrderEnum;
import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.HomeInfoService;
import org.cyberix.service.PointOfDeliveryService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.cpq.order.CommercialOrderService;
import org.cyberix.service.cpq.order.OrderOfferService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

@Stateless
public class PodEventSynchronizeJob extends Job {

	/**
	 * Code of the custom table that both receives the records and is queried for existing event
	 * ids.
	 */
	public static final String CT_POD_EVENT = "ct_pod_event";
	
	/**
	 * Column used for the duplicate lookup, and the key that the event id is stored under after
	 * renaming.
	 */
	public static final String CF_PEVENT_ID = "cf_pevent_id";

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
	@Inject
	private HomeInfoService homeInfoService;

	/**
	 * Set at the start of each execute so that persistPodEvents can reach the job instance and put
	 * back the following job.
	 */
	private JobExecutionResultImpl jobExecutionResult;
	
	/**
	 * Holds the following job while it is detached from the instance.
	 */
	private JobInstance followingJob;

	@Override
	protected JobExecutionResultImpl execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance)
			throws BusinessException {
		this.jobExecutionResult = jobExecutionResult;
		followingJob = jobInstance.getFollowingJob();
		jobInstance.setFollowingJob(null);
		// Each file counts as one item in the processed and error counters.
		long incr = 1;
		String rootPodEventFolderPath = OcJobHelper.retrieveFolderPathOrCreateIt(super.appProvider,
				paramBeanFactory.getChrootDir());
		// A blank root path skips all work, and the result is returned with no items counted.
		if (StringUtils.isNotBlank(rootPodEventFolderPath)) {
			Path inDir = Paths.get(rootPodEventFolderPath).resolve(Path.of("in"));
			
			try (Stream<Path> paths= Files.walk(inDir)) {
				// With NOFOLLOW_LINKS a symbolic link is not a regular file, so links are skipped
				// along with files lacking one of the three prefixes.
				paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) && isTakesTheFile(path))
				.map(csvFilePath -> new PodEventFile(jobExecutionResult, csvFilePath))
				.filter(podEventFile -> validateFile(jobExecutionResult, incr, podEventFile))
				.forEach(
						podEventFile -> {
							List<Map<String, Object>> podEventsEntries = podEventFile.toPodEvents();
							
							try {
								// An empty file is neither persisted, counted nor moved again. The
								// duplicate check never returns true; it signals duplicates by
								// throwing.
								if (!podEventsEntries.isEmpty() && !isPodEventEntriesDuplicated(podEventsEntries)) {
									persistPodEvents(podEventFile, podEventsEntries);
									podEventFile.moveToProcessed();
									jobExecutionResult.addNbItemsCorrectlyProcessed(incr);
								}
							} catch (NoSuchFieldException e) {
								String message = String.format("%n Fichier PoD_Event %s avec Event_ID en doublon",
										podEventFile.getFileName());
								registerError(jobExecutionResult, incr, podEventFile, message);
							} catch (Exception e) {
								String message = String.format("%n Fichier PoD_Event %s probl\u00e8me %s",
										podEventFile.getFileName(), e.getMessage());
								registerError(jobExecutionResult, incr, podEventFile, message);
								log.error(e.getMessage(), e);
							} 
						});
			} catch (IOException e) {
				jobExecutionResult.registerError("there was a problem during files reading " + e.getMessage());
				log.error("there was a problem during files reading", e);
			}

		}
		return jobExecutionResult;
	}

	/**
	 * Returns whether the file may go on to parsing, after the ongoing move and, for an invalid
	 * file, the rejected move and one error count.
	 */
	private boolean validateFile(JobExecutionResultImpl jobExecutionResult, long incr, PodEventFile podEventFile) {
		podEventFile.moveToOngoing();
		boolean validPodFile = podEventFile.isValidPodFile();
		if(!validPodFile) {
			podEventFile.moveToRejected();
			jobExecutionResult.addReport("\n the pod event file(s) is not in valid format, it will be moved to rejected directory");
			log.warn("the pod event file(s) is not in valid format, it will be moved to rejected directory");
			jobExecutionResult.addNbItemsProcessedWithError(incr);
		}
		return validPodFile;
	}

	/**
	 * Tests the prefix in order C12, then C15. Every other name falls back to ADIF, which is the
	 * only other prefix isTakesTheFile admits, so "C15_a.csv" gives "C15".
	 */
	private String getTypeFileLoad(PodEventFile podEventFile) {
		String fileName = podEventFile.getFileName();
		
		if(fileName.startsWith("C12")) {
			return "C12";
		}
		
		if(fileName.startsWith("C15")) {
			return "C15";
		}
		
		return "ADIF";
	}

	private boolean isTakesTheFile(Path path) {
		String fileName = path.getFileName().toString();
		
		return fileName.startsWith("C15") || fileName.startsWith("C12") || fileName.startsWith("ADIF");
	}

	/**
	 * Collects every EVENT_ID into a set: ids 5, 5, 7 give a set of size 2 against 3 entries, so
	 * it throws. Two entries lacking EVENT_ID both add null, which also shrinks the set.
	 */
	private boolean isPodEventEntriesDuplicated(List<Map<String, Object>> podEventsEntries) throws NoSuchFieldException {
		final Set<Object> eventIds = new HashSet<>();
		podEventsEntries.forEach(entries -> eventIds.add(entries.get("EVENT_ID")));

		// The table lookup runs only when in-file sizes match, and skips a null id. Long.valueOf
		// throws NumberFormatException on a non-numeric id.
		if (podEventsEntries.size() != eventIds.size() || eventIds.stream()
				.anyMatch(eventId -> Objects.nonNull(eventId)
				&& customTableService.containsRecordOfTableByColumn(CT_POD_EVENT, CF_PEVENT_ID, Long.valueOf(eventId.toString())))) {
			throw new NoSuchFieldException();
		}

		return false;
	}

	
	private void persistPodEvents(PodEventFile podEventFile, List<Map<String, Object>> podEventsEntries) {
		String typeFile = getTypeFileLoad(podEventFile);
		// C12 events start in status "Attente_PS", all other flow types in "Crée", the status that
		// PodEventSynchronizePSJob sets and PodUpdateFromPodEventJob reads.
		String statut = typeFile.equals("C12")?"Attente_PS":"Cr\u00e9e";
		// Overwrite is false, so this adds new rows to ct_pod_event.
		CustomTableDataDto customTableDataDto = new CustomTableDataDto();
		customTableDataDto.setOverwrite(false);
		customTableDataDto.setCustomTableCode(CT_POD_EVENT);
		customTableDataDto.setValues(
				podEventsEntries.stream().map( stringMap ->  toPodEventCustomEntityInstance(typeFile, statut, stringMap))
				.collect(Collectors.toList()));
		customTableApi.create(customTableDataDto);
		// The updates read the mapped cf_pevent_* keys, so they must run on the built values and
		// not on the raw entries. If either throws, the following job stays detached.
		updateOrderOffer(customTableDataDto.getValues());
		updatePointOfDelivery(customTableDataDto.getValues());
		jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
	}

	/**
	 * Builds one table row from a parsed entry. Each key gets the cf_pevent_ prefix and is
	 * lowercased, so "EVENT_ID" becomes "cf_pevent_event_id".
	 */
	private CustomTableRecordDto toPodEventCustomEntityInstance(String typeFile, String statut, Map<String, Object> stringMap) {
		CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
		customTableRecordDto.setTableName(CT_POD_EVENT);
		customTableRecordDto.setValues(new LinkedHashMap<String, Object>());
		// One timestamp serves both load-date columns of this row.
		Date loadingDateTime = new Date();
		LinkedHashMap<String, Object> values = customTableRecordDto.getValues();
		stringMap.keySet().forEach(
			key ->{
				// ID_STRUCTURE_HOROSAISONNIERE, in any case, is shortened to id_struct_horos
				// before prefixing.
				values.put(("cf_pevent_" + (key.equalsIgnoreCase("ID_STRUCTURE_HOROSAISONNIERE")?"id_struct_horos":key)).toLowerCase(), stringMap.get(key));
				// These four fixed values are written again on every key with the same values. An
				// empty entry gets none of them and only a null cf_pevent_id.
				values.put("cf_pevent_statut_core", statut);
				values.put("cf_pevent_type_flux_core", typeFile);
				values.put("cf_pevent_ps_load_date", loadingDateTime);
				values.put("cf_prod_event_load_date", loadingDateTime);				
			}
		);
		//rename event id to id
		values.put("cf_pevent_id", values.remove("cf_pevent_event_id"));
		return customTableRecordDto;
	}

	@Override
	public JobCategoryEnum getJobCategory() {
		return CyberixJobCategoryEnum.MEDIATION;
	}

	/**
	 * Runs after updateOrderOffer, on the same records.
	 */
	private void updatePointOfDelivery(List<CustomTableRecordDto> ctRecordsDto) {
		for(CustomTableRecordDto ctRecordDto : ctRecordsDto) {
			// A record without cf_pevent_ext_id throws NullPointerException here, outside the try,
			// which rejects the file in execute.
			String extId = ctRecordDto.getValues().get("cf_pevent_ext_id").toString();
			
			if(!extId.isBlank()) {			
				Object codeInsee = ctRecordDto.getValues().get("cf_pevent_code_insee");
				Object catClient = ctRecordDto.getValues().get("cf_pevent_cat_client");
				Object calFour = ctRecordDto.getValues().get("cf_pevent_cal_four");
				Object ps = ctRecordDto.getValues().get("cf_pevent_puiss_souscrite");
				Object adjustedCar = ctRecordDto.getValues().get("cf_pevent_car");
				
				try {
					PointOfDelivery pointOfDelivery = pointOfDeliveryService.findPointOfDeliveryByPodEvent(extId);
					
					// When no point of delivery matches, the record is silently skipped.
					if(pointOfDelivery != null) {
						//Update POINT_OF_DELIVERY if found
						pointOfDelivery.setCfValue("ve_pod_code_insee", codeInsee);
						pointOfDelivery.setCfValue("ve_pod_cat_client", catClient);
						pointOfDelivery.setCfValue("ve_pod_cal_four", calFour);
						pointOfDelivery.setCfValue("ve_pod_puiss_souscrite", ps);
						
						pointOfDeliveryService.update(pointOfDelivery);
						
						if(adjustedCar != null) {
							//Update last created HOME_INFO of POINT_OF_DELIVERY if adjustedCar exists 
							Optional<HomeInfo> lastByPod = homeInfoService.findLastByPod(pointOfDelivery.getId());
							lastByPod.ifPresent(h -> {
								// The car value must be a String, or the cast throws
								// ClassCastException. The map goes onto the newest HomeInfo only
								// when one exists.
								Map<String, Long> carMap = OcJobHelper.convertStringToMap((String)adjustedCar);
								h.setCfValue("car_updated", carMap);
								homeInfoService.update(h);
							});
						}
					}
				}catch(Exception e) {
					log.error("Error while updating point of delivery with external id {} Message : {}", extId, e.getMessage());
					log.error(e.getMessage(), e);
					// Rethrown so that execute rejects the whole file after this log.
					throw e;
				}
			}
		}
	}
	
	/**
	 * Links each event to the order offer active for its external id and event date, then copies
	 * tariff data to the subscription or to the offer.
	 */
	private void updateOrderOffer(List<CustomTableRecordDto> ctRecordsDto) {
		for(CustomTableRecordDto ctRecordDto : ctRecordsDto) {
			String extId = ctRecordDto.getValues().get("cf_pevent_ext_id").toString();
			
			if(!extId.isBlank()) {
				Date currentDate = new Date();
				
				Object eventDate = ctRecordDto.getValues().get("cf_pevent_event_date");
				
				try {
					// The event date must read as day/month/year. The result is used without a
					// null check, so a missing offer ends in the catch below.
					OrderOffer orderOffer = pointOfDeliveryService.findOrderOfferByPodEvent(extId, DateUtils.parseDateWithPattern(eventDate.toString(), "dd/MM/yyyy"));
					
					// Stores the renamed event id on the offer, linking the two records.
					orderOffer.setCfValue("ve_orderoffer_podevent",ctRecordDto.getValues().get("cf_pevent_id"));
					
					Object segmentPrm = ctRecordDto.getValues().get("cf_pevent_segment_prm");
					Object profile = ctRecordDto.getValues().get("cf_pevent_profil");
					Object fta = ctRecordDto.getValues().get("cf_pevent_fta");
					Object caseNumber = ctRecordDto.getValues().get("cf_pevent_id_affaire");
					
					CommercialOrder order = commercialOrderService.findById(orderOffer.getOrder().getId());
					
					// For a validated order the values go to the subscription; otherwise they stay
					// on the offer, and only the offer also gets the case number.
					if(CommercialOrderEnum.VALIDATED.name().equals(order.getStatus())) {
						Subscription subscription =  subscriptionService.findById(orderOffer.getSubscription().getId(),true);
						
						OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_requested_fta", fta, currentDate);
						OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_option_tarifaire", segmentPrm, currentDate);
						OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_profil", profile, currentDate);
						
						subscription = subscriptionService.updateNoCheck(subscription);
						
						// Swaps in the instance returned by updateNoCheck so the offer update
						// below refers to it.
						orderOffer.setSubscription(subscription);
					}else {
						OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_requested_fta", fta, currentDate);
						OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_option_tarifaire", segmentPrm, currentDate);
						OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_profil", profile, currentDate);
						OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_podevent_case_number", caseNumber, currentDate);
					}
					
					// Runs in both branches, so the event link set above is always saved.
					orderOfferService.update(orderOffer);
				}catch(Exception e) {
					log.error("Error while updating order offer with external id {} and event date {}. Message : {}", extId, eventDate, e.getMessage());
					throw e;
				}
			}		
		}   
	}

	/**
	 * Does for a failed file what validateFile does for an invalid one: rejected move, report
	 * line, warning and one error count.
	 */
	private void registerError(JobExecutionResultImpl jobExecutionResult, long incr, PodEventFile podEventFile,
			String message) {
		podEventFile.moveToRejected();
		jobExecutionResult.addReport(message);
		log.warn(message);
		jobExecutionResult.addNbItemsProcessedWithError(incr);
	}

	
}
