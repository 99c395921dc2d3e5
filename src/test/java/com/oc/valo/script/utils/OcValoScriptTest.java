package com.oc.valo.script.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.host.Host;
import org.cyberix.host.TestHost;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.tax.Tax;
import org.cyberix.model.tax.TaxClass;
import org.cyberix.model.tax.TaxMapping;
import org.cyberix.service.custom.CustomTableService;
import org.joda.time.Interval;
import org.junit.jupiter.api.Test;

class OcValoScriptTest {

	static final String SCRIPT = OcValoScript.class.getName();

	/** A script derived from OcValoScript, calling its helpers as such scripts do. */
	public static class HelperScript extends OcValoScript {

		@Override
		public void execute(Map<String, Object> context) {
			WalletOperation wo = (WalletOperation) context.get(CONTEXT_ENTITY);
			EDR edr = wo.getEdr();
			Subscription subscription = wo.getSubscription();
			context.put("FEE", getFeegValue(edr.getParameter1(), "RES1", edr.getEventDate(),
					(String) context.getOrDefault("TYPE_FEE", "ACHEMINEMENT")));
			context.put("PRIX_SPOTG", getPrixSpotG(edr.getEventDate()));
			context.put("CF_BY_VERSION", getCfValueByVersion(subscription, "CF_OPTION", edr).getValue());
			context.put("CF_LAST", getCfValue(subscription, "CF_OPTION").getValue());
			context.put("CF_COEF_EMPTY", verifyIfCfIsNullOrEmpty(getCfValue(subscription, "CF_COEF")));
			context.put("CF_NONE_EMPTY", verifyIfCfIsNullOrEmpty(getCfValue(subscription, "CF_NONE")));
			setCfValue(subscription.getCfValuesNullSafe().getValuesByCode(), "CF_COEF", 2.5);
			context.put("CF_COEF_SET", getCfValue(subscription, "CF_COEF").getDoubleValue());
			includeTaxes(wo);
			context.put("TAX", wo.getTax().getCode() + " " + wo.getTaxPercent());
			context.put("WO_PERIOD", List.of(wo.getStartDate().getTime(), wo.getEndDate().getTime()));
			context.put("END_PLUS_1_MONTH", addDate(edr.getDateParam2(), 1, "MM"));
		}
	}

	static Date d(String date) {
		return new Date(Timestamp.valueOf(date.length() == 10 ? date + " 00:00:00" : date).getTime());
	}

	static Interval interval(String from, String to) {
		return new Interval(d(from).getTime(), d(to).getTime());
	}

	static void config() throws Exception {
		TestHost.sql("delete from vet_valo_config");
		String[][] rows = { { "RATE_TABLE", "vet_valo_rate", null }, { "VALID_FROM_COLUMN", "valid_from", null },
				{ "VALID_TO_COLUMN", "valid_to", null }, { "PRICE_COLUMN", "price", null },
				{ "CHARGE_CODE_COLUMN", "charge_code", null }, { "ONE_VALUE_RULE", "option_tarifaire", "CF_OPTION" },
				{ "MANY_VALUES_RULE", "ps_classe", "CF_PS" } };
		for (String[] row : rows) {
			Map<String, Object> values = new HashMap<>(Map.of("setting", row[0], "value", row[1]));
			values.put("cf_code", row[2]);
			TestHost.bean(CustomTableService.class).create("vet_valo_config", values);
		}
	}

	static void rate(String charge, String from, String to, String price, String option, String classe) {
		Map<String, Object> values = new HashMap<>(Map.of("charge_code", charge, "valid_from", from, "price", price,
				"option_tarifaire", option, "ps_classe", classe));
		values.put("valid_to", to);
		TestHost.bean(CustomTableService.class).create("vet_valo_rate", values);
	}

	/** An operation of that charge code over the period; options BASE until 1 March 2024, HPHC from then. */
	static WalletOperation wo(String code, String from, String to, Object classes) throws Exception {
		Subscription subscription = new Subscription();
		subscription.setCode("SUB_" + code);
		subscription.setCfValue("CF_OPTION", new DatePeriod(d("2023-01-01"), d("2024-03-01")), 0, "BASE");
		subscription.setCfValue("CF_OPTION", new DatePeriod(d("2024-03-01"), null), 0, "HPHC");
		if (classes != null) {
			subscription.setCfValue("CF_PS", classes);
		}
		subscription.setCfValue("CF_COEF", 1.5);
		EDR edr = new EDR();
		edr.setDateParam1(d(from));
		edr.setDateParam2(d(to));
		edr.setEventDate(d("2023-06-15 10:00:00"));
		edr.setParameter1("ELEC");
		WalletOperation wo = new WalletOperation();
		wo.setCode(code);
		wo.setEdr(edr);
		wo.setSubscription(subscription);
		Long id = TestHost.persist(wo, subscription, edr).getId();
		// as Host script finds it
		return TestHost.inTransaction(() -> TestHost.em().find(WalletOperation.class, id));
	}

	static String code() {
		return "CH_OC_USG_ABO_" + UUID.randomUUID().toString().substring(0, 8);
	}

	static String valuate(WalletOperation wo) {
		return Host.runScript(SCRIPT, new HashMap<>(Map.of(OcValoScript.CONTEXT_ENTITY, wo))).get("VALO_RESULT").toString();
	}

	@Test
	void valuationGivesOneEntryPerSubPeriod() throws Exception {
		config();
		String code = code();
		rate(code, "2023-01-01", null, "10.5", "BASE", "HP");
		rate(code, "2024-01-01", null, "12.25", "HPHC", "HC");
		rate(code, "2023-01-01", null, "99", "HPHC", "ZZ");
		rate("OTHER_" + code, "2023-01-01", null, "1", "BASE", "HP");
		WalletOperation wo = wo(code, "2023-11-01", "2024-06-01", Map.of("HP", 9L, "HC", 9L));

		Map<String, Object> context = Host.runScript(SCRIPT, new HashMap<>(Map.of(OcValoScript.CONTEXT_ENTITY, wo)));

		@SuppressWarnings("unchecked")
		List<ValoDto> result = (List<ValoDto>) context.get("VALO_RESULT");
		assertEquals(List.of(interval("2023-11-01", "2024-01-01"), interval("2024-01-01", "2024-03-01"),
				interval("2024-03-01", "2024-06-01")), result.stream().map(ValoDto::getOverlap).collect(Collectors.toList()));
		assertTrue(result.get(1).toString().contains("price=10.5"), result.toString());
		assertTrue(result.get(2).toString().contains("price=12.25"), result.toString());
	}

	@Test
	void periodsAreSplitAtLeapYearsAndVersionStarts() throws Exception {
		config();
		List<PeriodDto> years = new PeriodDto(d("2023-06-01"), d("2026-06-01")).divideByLeapOrNoneLeapYears2();
		assertEquals(List.of(d("2023-06-01"), d("2024-01-01"), d("2025-01-01")),
				years.stream().map(PeriodDto::getStartDate).collect(Collectors.toList()));
		assertEquals(1, new PeriodDto(d("2025-02-01"), d("2027-02-01")).divideByLeapOrNoneLeapYears2().size());

		// MANY_VALUES_RULE: a list of classes, versioned; the version starting inside the period splits it
		WalletOperation wo = wo(code(), "2024-01-15", "2024-02-15", null);
		wo.getSubscription().setCfValue("CF_PS", new DatePeriod(null, d("2024-02-01")), 0, List.of("HP", "HC"));
		wo.getSubscription().setCfValue("CF_PS", new DatePeriod(d("2024-02-01"), null), 0, List.of("BASE"));
		ValoConfigDto config = OcValoScriptHelper.validateAndInitializeValoConfig();
		List<PeriodDto> periods = OcValoScriptHelper.checkRule(config, wo,
				List.of(new PeriodDto(d("2024-01-15"), d("2024-02-15"))), OcValoScriptHelper.MANY_VALUES_RULE);
		assertEquals(List.of(d("2024-01-15"), d("2024-02-01")),
				periods.stream().map(PeriodDto::getStartDate).collect(Collectors.toList()));
		Map<String, Object> rate = Map.of("option_tarifaire", "BASE", "ps_classe", "HC");
		assertTrue(OcValoScriptHelper.isCorrespondingLine(periods.get(0), rate, config, wo));
		assertFalse(OcValoScriptHelper.isCorrespondingLine(periods.get(1), rate, config, wo));
	}

	@Test
	void valuationErrors() throws Exception {
		config();
		Map<String, Object> classes = Map.of("HP", 9L);
		String noRate = code();
		assertTrue(assertThrows(BusinessException.class, () -> valuate(wo(noRate, "2023-11-01", "2023-12-01", classes)))
				.getMessage().startsWith("ERR_VAL_001"));

		String notMatching = code();
		rate(notMatching, "2023-01-01", null, "10", "HPHC", "HP");
		assertTrue(assertThrows(BusinessException.class,
				() -> valuate(wo(notMatching, "2023-11-01", "2023-12-01", classes))).getMessage().startsWith("ERR_VAL_206"));

		// not split: the charge is no subscription usage charge
		String notCovered = "CH_OC_OTHER_" + UUID.randomUUID();
		rate(notCovered, "2023-01-01", "2024-01-15", "10", "BASE", "HP");
		assertEquals("ERR_VAL_206-Aucun Prix déterminé pour : du 01/11/2023 00:00:00 au 01/02/2024 00:00:00",
				assertThrows(BusinessException.class, () -> valuate(wo(notCovered, "2023-11-01", "2024-02-01", classes)))
						.getMessage());

		assertThrows(BusinessException.class, () -> Host.runScript(SCRIPT, new HashMap<>(Map.of("X", 1))));
		TestHost.sql("delete from vet_valo_config where setting = 'MANY_VALUES_RULE'");
		assertTrue(assertThrows(BusinessException.class, () -> valuate(wo(notMatching, "2023-11-01", "2023-12-01", classes)))
				.getMessage().contains("MANY_VALUES_RULE"));
	}

	@Test
	void helpersOfDerivedScripts() throws Exception {
		String type = "FEE_" + UUID.randomUUID();
		CustomTableService tables = TestHost.bean(CustomTableService.class);
		Object[][] fees = { { "0.5", true, "2023-01-01" }, { "0.7", true, "2023-06-01" }, { "0.9", false, "2023-06-10" },
				{ "1.1", true, "2023-07-01" } };
		for (Object[] fee : fees) {
			tables.create("vet_coef_fee", Map.of("value", fee[0], "enable", fee[1], "valid_from", fee[2], "type_fee", type,
					"type_profil", "RES1", "type_energie", "ELEC"));
		}
		TestHost.sql("delete from vet_prix_spotg");
		tables.create("vet_prix_spotg", Map.of("value", "40", "enable", true, "valid_from", "2023-06-01", "valid_to", "2023-07-01"));
		tables.create("vet_prix_spotg", Map.of("value", "55", "enable", true, "valid_from", "2023-06-15", "valid_to", "2023-06-16"));
		TaxClass taxClass = new TaxClass();
		Tax tax = new Tax();
		tax.setCode("TVA_20_" + type);
		tax.setPercent(new BigDecimal("20"));
		TaxMapping mapping = new TaxMapping();
		mapping.setTaxClass(taxClass);
		mapping.setTax(tax);
		ChargeInstance charge = new ChargeInstance();
		charge.setTaxClass(taxClass);
		TestHost.persist(taxClass, tax, mapping, charge);
		WalletOperation wo = wo(code(), "2023-06-01", "2023-07-01", null);
		wo.setChargeInstance(charge);

		Map<String, Object> context = Host.runScript(HelperScript.class.getName(),
				new HashMap<>(Map.of(OcValoScript.CONTEXT_ENTITY, wo, "TYPE_FEE", type)));

		assertEquals(0, new BigDecimal("0.7").compareTo((BigDecimal) context.get("FEE")));
		assertEquals(0, new BigDecimal("55").compareTo((BigDecimal) context.get("PRIX_SPOTG")));
		assertEquals("BASE", context.get("CF_BY_VERSION"));
		assertEquals("HPHC", context.get("CF_LAST"));
		assertEquals(false, context.get("CF_COEF_EMPTY"));
		assertEquals(true, context.get("CF_NONE_EMPTY"));
		assertEquals(2.5, context.get("CF_COEF_SET"));
		assertEquals("TVA_20_" + type + " 20.00", context.get("TAX"));
		assertEquals(List.of(d("2023-06-15 10:00:00").getTime(), d("2023-06-15 11:00:00").getTime()), context.get("WO_PERIOD"));
		assertEquals(d("2023-08-01").getTime(), ((Date) context.get("END_PLUS_1_MONTH")).getTime());
		assertEquals("ERROR_MISSED_X" + type, assertThrows(BusinessException.class, () -> Host.runScript(
				HelperScript.class.getName(), new HashMap<>(Map.of(OcValoScript.CONTEXT_ENTITY, wo, "TYPE_FEE", "X" + type))))
				.getMessage());
	}
}
