package com.oc.valo.script.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;
import org.joda.time.Interval;

/**
 * Static helpers for OcValoScript: context checks, configuration loading, period splitting and
 * matching of rate rows.
 */
public final class OcValoScriptHelper {

	public static final String ONE_VALUE_RULE = "ONE_VALUE_RULE";
	public static final String MANY_VALUES_RULE = "MANY_VALUES_RULE";
	private static final String CONFIG_TABLE = "vet_valo_config";
	/**
	 * All five settings are mandatory. Missing or blank values fail
	 * validateAndInitializeValoConfig.
	 */
	private static final List<String> TABLE_SETTINGS =
			List.of("RATE_TABLE", "VALID_FROM_COLUMN", "VALID_TO_COLUMN", "PRICE_COLUMN", "CHARGE_CODE_COLUMN");

	private OcValoScriptHelper() {
	}

	public static void validateContextParams(Map<String, Object> methodContext) {
		// A null context is treated the same as a missing entity.
		Object entity = methodContext == null ? null : methodContext.get(Script.CONTEXT_ENTITY);
		if (!(entity instanceof WalletOperation)) {
			throw new BusinessException("Aucune WalletOperation dans le contexte sous " + Script.CONTEXT_ENTITY);
		}
		if (((WalletOperation) entity).getEdr() == null) {
			throw new BusinessException("La WalletOperation " + ((WalletOperation) entity).getId() + " n'a pas d'EDR");
		}
	}

	/**
	 * Reads vet_valo_config: one row per setting (setting, value) and one row per criterion
	 * (rule, rate column in value, subscription custom field in cf_code). The configured rate table
	 * and columns are checked to exist.
	 */
	public static ValoConfigDto validateAndInitializeValoConfig() {
		CustomTableService customTableService = customTableService();
		Map<String, String> settings = new HashMap<>();
		List<Map<String, Object>> criteria = new ArrayList<>();
		for (Map<String, Object> row : customTableService.list(CONFIG_TABLE, new PaginationConfiguration(new HashMap<>()))) {
			String setting = (String) row.get("setting");
			if (ONE_VALUE_RULE.equals(setting) || MANY_VALUES_RULE.equals(setting)) {
				criteria.add(row);
			} else {
				// If a setting appears in two rows, the value from the last row read is kept.
				settings.put(setting, (String) row.get("value"));
			}
		}
		for (String setting : TABLE_SETTINGS) {
			if (StringUtils.isBlank(settings.get(setting))) {
				throw new BusinessException("Paramètre de valorisation manquant dans " + CONFIG_TABLE + " : " + setting);
			}
		}
		ValoConfigDto config = new ValoConfigDto(settings.get("RATE_TABLE"), settings.get("VALID_FROM_COLUMN"),
				settings.get("VALID_TO_COLUMN"), settings.get("PRICE_COLUMN"), settings.get("CHARGE_CODE_COLUMN"));
		List<String> rateColumns = new ArrayList<>(List.of(config.getValidFromColumn(), config.getValidToColumn(),
				config.getPriceColumn(), config.getChargeCodeColumn()));
		for (Map<String, Object> row : criteria) {
			String rateColumn = (String) row.get("value");
			String cfCode = (String) row.get("cf_code");
			if (StringUtils.isAnyBlank(rateColumn, cfCode)) {
				throw new BusinessException("Critère de valorisation incomplet dans " + CONFIG_TABLE + " : " + row);
			}
			config.addCriterion((String) row.get("setting"), rateColumn, cfCode);
			rateColumns.add(rateColumn);
		}
		for (String rule : List.of(ONE_VALUE_RULE, MANY_VALUES_RULE)) {
			if (config.getCriteria(rule).isEmpty()) {
				throw new BusinessException("Critère de valorisation manquant dans " + CONFIG_TABLE + " : " + rule);
			}
		}
		// Fails on an unknown rate table or column.
		customTableService.list(config.getRateTable(), new PaginationConfiguration(null, 1, new HashMap<>(), null, rateColumns));
		return config;
	}

	/**
	 * Splits each period where a version of one of the rule's subscription custom fields starts
	 * strictly inside it.
	 */
	public static List<PeriodDto> checkRule(ValoConfigDto config, WalletOperation walletOperation, List<PeriodDto> periods,
			String rule) {
		Collection<String> cfCodes = config.getCriteria(rule).values();
		if (cfCodes.isEmpty()) {
			return periods;
		}
		Subscription subscription = subscription(walletOperation);
		List<Date> versionStarts = new ArrayList<>();
		for (String cfCode : cfCodes) {
			for (CustomFieldValue version : versions(subscription, cfCode)) {
				// Versions without a period or without a start date never split a period.
				if (version.getPeriod() != null && version.getPeriod().getFrom() != null) {
					versionStarts.add(version.getPeriod().getFrom());
				}
			}
		}
		List<PeriodDto> result = new ArrayList<>();
		for (PeriodDto period : periods) {
			result.addAll(period.splitAt(versionStarts));
		}
		return result;
	}

	/**
	 * The rates of the operation's charge (its code, as OcValoScript reads it) whose validity overlaps
	 * at least one of the periods.
	 */
	public static List<Map<String, Object>> loadCorrespondingRates(ValoConfigDto config, WalletOperation walletOperation,
			List<PeriodDto> periods) {
		Map<String, Object> filters = new HashMap<>();
		// The rate table is filtered on the charge code column, using the wallet operation code.
		filters.put(config.getChargeCodeColumn(), walletOperation.getCode());
		// All rates of the charge are loaded, then filtered in memory with the same overlap test
		// used later.
		return customTableService().list(config.getRateTable(), new PaginationConfiguration(filters)).stream()
				.filter(rate -> periods.stream().anyMatch(period -> calculateOverlappingInterval(period, rate, config) != null))
				.collect(Collectors.toList());
	}

	/**
	 * Every criterion holds at the start of the period: ONE_VALUE_RULE, the rate column equals the
	 * custom field value; MANY_VALUES_RULE, the rate column is one of the custom field's values (the
	 * keys of a map or the elements of a list).
	 */
	public static boolean isCorrespondingLine(PeriodDto period, Map<String, Object> rate, ValoConfigDto config,
			WalletOperation walletOperation) {
		for (Map.Entry<String, String> criterion : config.getCriteria(ONE_VALUE_RULE).entrySet()) {
			// Reading at the start date relies on checkRule having already split periods where a
			// version starts.
			Object value = valueAt(subscription(walletOperation), criterion.getValue(), period.getStartDate());
			Object rateValue = rate.get(criterion.getKey());
			// Values are compared by their string form, so a Long 5 matches a rate column holding
			// "5".
			if (value == null || rateValue == null || !value.toString().equals(rateValue.toString())) {
				return false;
			}
		}
		for (Map.Entry<String, String> criterion : config.getCriteria(MANY_VALUES_RULE).entrySet()) {
			Object value = valueAt(subscription(walletOperation), criterion.getValue(), period.getStartDate());
			Object rateValue = rate.get(criterion.getKey());
			// A value that is neither a map nor a collection, such as a single string, gives no
			// candidates, so the criterion fails.
			Collection<?> values = List.of();
			if (value instanceof Map) {
				values = ((Map<?, ?>) value).keySet();
			} else if (value instanceof Collection) {
				values = (Collection<?>) value;
			}
			if (rateValue == null || values.stream().noneMatch(v -> String.valueOf(v).equals(rateValue.toString()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Where the period and the rate's validity (from inclusive, to exclusive, open when null)
	 * overlap; null when they don't.
	 */
	public static Interval calculateOverlappingInterval(PeriodDto period, Map<String, Object> rate, ValoConfigDto config) {
		Date validFrom = (Date) rate.get(config.getValidFromColumn());
		Date validTo = (Date) rate.get(config.getValidToColumn());
		// Open ends use Long.MIN_VALUE and Long.MAX_VALUE. Example: a period from 10 to 20 and a
		// rate from 15 with no end overlap from 15 to 20.
		long start = Math.max(period.getStartDate().getTime(), validFrom == null ? Long.MIN_VALUE : validFrom.getTime());
		long end = Math.min(period.getEndDate().getTime(), validTo == null ? Long.MAX_VALUE : validTo.getTime());
		// Touching ranges do not overlap. A rate ending at 10 against a period starting at 10
		// gives start == end and returns null.
		return start < end ? new Interval(start, end) : null;
	}

	/**
	 * The value in force at the date: one without a period or whose period holds the date; the
	 * highest priority wins.
	 */
	private static Object valueAt(Subscription subscription, String cfCode, Date date) {
		return versions(subscription, cfCode).stream()
				.filter(version -> version.getPeriod() == null || version.getPeriod().isCorrespondsToPeriod(date))
				.max(Comparator.comparingInt(CustomFieldValue::getPriority))
				.map(CustomFieldValue::getValue).orElse(null);
	}

	private static List<CustomFieldValue> versions(Subscription subscription, String cfCode) {
		// A code with no values yields an empty list, never null.
		return subscription.getCfValuesNullSafe().getValuesByCode().getOrDefault(cfCode, List.of());
	}

	private static Subscription subscription(WalletOperation walletOperation) {
		// Checked on every call, so each criterion fails the same way when there is no
		// subscription.
		if (walletOperation.getSubscription() == null) {
			throw new BusinessException("La WalletOperation " + walletOperation.getId() + " n'a pas de souscription");
		}
		return walletOperation.getSubscription();
	}

	private static CustomTableService customTableService() {
		// The service is looked up again on every call.
		return (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());
	}
}
