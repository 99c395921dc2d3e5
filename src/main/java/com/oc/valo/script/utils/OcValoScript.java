/*
 * Selects prices for a wallet operation. execute takes the WalletOperation from the script context
 * and builds one or more periods from the context or EDR dates. It narrows them with two
 * configured rules and matches each against rate rows, all through OcValoScriptHelper. Every
 * period must be covered up to its end by a rate overlap, otherwise the call fails; the matches
 * are stored in the context under VALO_RESULT. The other methods are helpers that read custom
 * field values, set tax and dates, query fee and spot price tables, and shift dates.
 */
package com.oc.valo.script.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import javax.persistence.NoResultException;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.billing.impl.RatingService;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.billing.impl.article.AccountingArticleService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;
import org.cyberix.service.tax.TaxMappingService;

public class OcValoScript extends Script {

	private static final long serialVersionUID = 1L;
	protected WalletOperationService walletOperationService = (WalletOperationService) getServiceInterface("WalletOperationService");
	protected RatingService ratingService = (RatingService) getServiceInterface("RatingService");
	protected CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface("CustomFieldInstanceService");
	private final transient TaxMappingService taxMappingService = (TaxMappingService) getServiceInterface(
			TaxMappingService.class.getSimpleName());
	private final transient CustomTableService customTableService = (CustomTableService) getServiceInterface(
			CustomTableService.class.getSimpleName());
	private final transient AccountingArticleService accountingArticleService = (AccountingArticleService) getServiceInterface(
			AccountingArticleService.class.getSimpleName());

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		List<ValoDto> valoResult = new ArrayList<>();
		try {
			// Both checks run before the context entity is read, so their failures surface first.
			OcValoScriptHelper.validateContextParams(methodContext);

			ValoConfigDto valoConfig = OcValoScriptHelper.validateAndInitializeValoConfig();

			WalletOperation walletOperation = (WalletOperation) methodContext.get(Script.CONTEXT_ENTITY);

			EDR edr = walletOperation.getEdr();

			// A key present in the context wins even when its value is null; only an absent key
			// falls back to the EDR date parameter.
			Date dateParam1 = methodContext.containsKey("WO_START_DATE")
					? (Date) methodContext.get("WO_START_DATE")
					: edr.getDateParam1();

			Date dateParam2 = methodContext.containsKey("WO_END_DATE")
					? (Date) methodContext.get("WO_END_DATE")
					: edr.getDateParam2();

			PeriodDto startPeriod = new PeriodDto(dateParam1, dateParam2);
			List<PeriodDto> subPeriods = new ArrayList<>();
			// Only codes with this prefix are split through divideByLeapOrNonLeapYears; every
			// other operation is priced over the single period.
			if (walletOperation.getCode().startsWith("CH_OC_USG_ABO")) {
				subPeriods = startPeriod.divideByLeapOrNonLeapYears();
			} else {
				subPeriods.add(startPeriod);
			}

			// The rules run in this order, each taking the periods the previous step returned.
			subPeriods = OcValoScriptHelper.checkRule(valoConfig, walletOperation, subPeriods,
					"ONE_VALUE_RULE");
			subPeriods = OcValoScriptHelper.checkRule(valoConfig, walletOperation, subPeriods,
					"MANY_VALUES_RULE");

			List<Map<String, Object>> correspondingRates =
					OcValoScriptHelper.loadCorrespondingRates(valoConfig, walletOperation, subPeriods);
			// With no rate rows at all no period could be priced, so the call fails before the
			// loop.
			if (CollectionUtils.isEmpty(correspondingRates)) {
				throw new BusinessException("ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
			}

			// A period may gather several results, one per matching rate with a non-null overlap.
			for (PeriodDto period : subPeriods) {
				boolean atLeastOnePriceFound = false;
				for (Map<String, Object> rate : correspondingRates) {
					if (OcValoScriptHelper.isCorrespondingLine(period, rate, valoConfig, walletOperation)) {
						Interval overlap =
								OcValoScriptHelper.calculateOverlappingInterval(period, rate, valoConfig);
						if (overlap != null) {
							valoResult.add(new ValoDto(period, rate, overlap, valoConfig));
							atLeastOnePriceFound = true;
						}
					}
				}
				// The latest end is taken over every result gathered so far, including those of
				// earlier periods, not just the matches for this period.
				Optional<DateTime> lastOverlapDateEnd =
						valoResult.stream().map(valo -> valo.getOverlap().getEnd()).max((d1, d2) -> d1.compareTo(d2));
				if (lastOverlapDateEnd.isPresent()) {
					// The period counts as covered only if its end is on or before that latest
					// end; e.g. a period ending on the 31st whose latest overlap ends on the 30th
					// resets the flag and raises ERR_VAL_206 even though a price matched.
					if (period.getEndDate().before(lastOverlapDateEnd.get().toDate())
							|| period.getEndDate().equals(lastOverlapDateEnd.get().toDate())) {
						//Continue for next period
					} else {
						atLeastOnePriceFound = false;
					}
				}

				if (!atLeastOnePriceFound) {
					throw new BusinessException("ERR_VAL_206-Aucun Prix déterminé pour : " + period);
				}
			}

			// Stored only after every period passed the coverage check.
			methodContext.put("VALO_RESULT", valoResult);
		} catch (Exception e) {
			// Every exception, BusinessException included, is rewrapped with its own message, so
			// callers see one exception type.
			throw new BusinessException(e.getMessage(), e);

		}
	}

	/**
	 * Replaces any list already under the key, leaving exactly one value.
	 */
	protected void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String cfK, Object cfv) {
		valuesByCode.put(cfK, new ArrayList<>());
		CustomFieldValue cfValue = new CustomFieldValue(cfv);
		valuesByCode.get(cfK).add(cfValue);
	}

	protected CustomFieldValue getCfValue(Subscription entity, String codeCfValue) {

		CustomFieldValue cfValue = null;

		CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
		List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
		if (CollectionUtils.isNotEmpty(values)) {
			// Picks the version with the greatest period as ordered by DatePeriod; orElseThrow
			// cannot fire because the list is non-empty.
			cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod))
					.orElseThrow(NoSuchElementException::new);
		}

		return cfValue;
	}

	/**
	 * Returns null only when the subscription has no entry for the code; an entry with no version
	 * covering the EDR event date, or an empty list, throws.
	 */
	protected CustomFieldValue getCfValueByVersion(Subscription subscription, String customFieldCode, EDR edr)
			throws BusinessException {
		CustomFieldValue cfValue = null;
		List<CustomFieldValue> customFieldValues =
				subscription.getCfValuesNullSafe().getValuesByCode().get(customFieldCode);
		if (customFieldValues == null) {
			return null;
		}
		for (CustomFieldValue customFieldValue : customFieldValues) {
			DatePeriod versionPeriod = customFieldValue.getPeriod();
			if (versionPeriod.isCorrespondsToPeriod(edr.getEventDate())) {
				// There is no break: when versions overlap, the last matching one in list order
				// wins.
				cfValue = customFieldValue;
			}
		}
		if (cfValue != null) {
			return cfValue;
		}
		throw new BusinessException("L'event date de l'edr " + edr.getId() + " n'est pas comprise sur aucune version du coef " + customFieldCode);
	}

	/**
	 * Does nothing once the operation already has a tax, so its dates are also left untouched in
	 * that case.
	 */
	protected void includeTaxes(WalletOperation walletOperation) {
		if (walletOperation.getTax() == null) {
			TaxMappingService.TaxInfo taxInfo = taxMappingService.determineTax(walletOperation);
			if (taxInfo == null) {
				throw new BusinessException(
						"No tax found for the chargeInstance " + walletOperation.getChargeInstance().getCode());
			}
			walletOperation.setTaxClass(taxInfo.taxClass);
			walletOperation.setTax(taxInfo.tax);
			walletOperation.setTaxPercent(taxInfo.tax.getPercent());
			EDR edr = walletOperation.getEdr();
			if(edr != null) {
			// For GAZ in any case the operation spans the EDR's two date parameters; otherwise it
			// spans one hour from the event date, e.g. 10:00 to 11:00.
			if("GAZ".equalsIgnoreCase(edr.getParameter1())) {
				walletOperation.setStartDate(edr.getDateParam1());
				walletOperation.setEndDate(edr.getDateParam2());
			}else {
				walletOperation.setStartDate(edr.getEventDate());
				walletOperation.setEndDate(OcValoScript.addDate(edr.getEventDate(), 1, "HH"));
			}}
		}
	}

	/**
	 * Returns the enabled value with the latest valid_from not after dateParam1 for the given fee
	 * type, profile and energy type; no row gives ERROR_MISSED_ followed by typeFee.
	 */
	protected BigDecimal getFeegValue(String param1, String profile, Date dateParam1, String typeFee) {

		String query =
				"select value from VET_COEF_FEE where enable = true and type_fee = :typeFee and type_profil = :profile and type_energie = :param1 and valid_from <= :dateParam1 order by valid_from DESC limit 1";

		try {

			// limit 1 keeps getSingleResult from seeing several rows; an empty result raises
			// NoResultException, mapped below.
			return (BigDecimal) customTableService.getEntityManager().createNativeQuery(query)
					.setParameter("dateParam1", dateParam1).setParameter("param1", param1)
					.setParameter("typeFee", typeFee).setParameter("profile", profile).getSingleResult();
		} catch (NoResultException e) {
			throw new BusinessException("ERROR_MISSED_" + typeFee);
		}

	}

	/**
	 * Returns the enabled value whose valid_from to valid_to range holds eventDate, with valid_to
	 * excluded and the latest valid_from first.
	 */
	protected BigDecimal getPrixSpotG(Date eventDate) {
		String query =
				"select value from VET_Prix_SPOTG where enable = true and valid_from <= :eventDate and :eventDate < valid_to " +
						"order by valid_from desc limit 1 ";

		// getResultList reports no row as an empty list rather than an exception, which the check
		// below turns into a ValidationException.
		List coefList = customTableService.getEntityManager().createNativeQuery(query)
				.setParameter("eventDate", eventDate).getResultList();

		if (coefList.isEmpty()) {
			throw new ValidationException("ERROR_MISSED_PRIX_SPOTG");
		}

		return (BigDecimal) coefList.get(0);
	}

	/**
	 * Check if CustomFieldValue is null or empytString
	 * 
	 * @param cfValue customFieldValue return by method getCfValue
	 * @return boolean true or false
	 */
	public boolean verifyIfCfIsNullOrEmpty(CustomFieldValue cfValue) {

		// A null value or number counts as empty; otherwise the number's text must parse as
		// BigDecimal, so NaN or infinite doubles raise a ValidationException.
		if (cfValue == null || cfValue.getDoubleValue() == null) {
			return true;
		}
		try {
			new BigDecimal(cfValue.getDoubleValue().toString());

			return false;
		} catch (Exception e) {
			throw new ValidationException("can not cast customFieldValue : '" + cfValue.getDoubleValue().toString()
					+ "' to BigDecimal");
		}
	}

	/**
	 * Add @int date to @Date
	 * 
	 * @param date     date to add
	 * @param nb       integer
	 * @param dateType : dd for (Day field) of calendar MM for (month field) of
	 *                 calendar yyyy for (year field) of calendar HH for (hour field)
	 *                 of calendar mm for (minute field) of calendar SSS for
	 *                 millisecond of calendar
	 * 
	 * @return Date add date of date by type;
	 */
	public static Date addDate(Date date, int nb, String dateType) {

		if (date == null || dateType == null) {
			return null;
		}

		// Uses the default time zone and calendar; adding months clamps the day, so the 31st plus
		// one "MM" lands on the last day of a shorter month, and a negative nb subtracts.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		// yyyy, dd, ss and SSS match in any case, but MM, HH and mm must match exactly because MM
		// (months) and mm (minutes) differ only by case; e.g. "hh" matches nothing and returns
		// null, while "SS" means seconds.
		if (dateType.equalsIgnoreCase("yyyy")) {
			c1.add(Calendar.YEAR, nb);
		} else if (dateType.equals("MM")) {
			c1.add(Calendar.MONTH, nb);
		} else if (dateType.equalsIgnoreCase("dd")) {
			c1.add(Calendar.DATE, nb);
		} else if (dateType.equals("HH")) {
			c1.add(Calendar.HOUR, nb);
		} else if (dateType.equals("mm")) {
			c1.add(Calendar.MINUTE, nb);
		} else if (dateType.equalsIgnoreCase("ss")) {
			c1.add(Calendar.SECOND, nb);
		} else if (dateType.equalsIgnoreCase("SSS")) {
			c1.add(Calendar.MILLISECOND, nb);
		} else {
			return null;
		}
		return c1.getTime();
	}

}
