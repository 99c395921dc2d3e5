/*
 * Tests the valuation script OcValoScript and its helper classes. config() fills vet_valo_config
 * with the rate table, its validity, price and charge columns, and two matching rules:
 * ONE_VALUE_RULE ties column option_tarifaire to field CF_OPTION, and MANY_VALUES_RULE ties
 * ps_classe to CF_PS. wo() persists a wallet operation with its subscription and EDR, whose two
 * date parameters give the period to price. The script returns one ValoDto per sub-period under
 * VALO_RESULT and reports failures as BusinessException messages. A nested subclass calls the
 * helpers that derived scripts use.
 */
package com.oc.valo.script.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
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
import org.cyberix.model.rating.EDR;
import org.cyberix.model.tax.Tax;
import org.cyberix.model.tax.TaxClass;
import org.cyberix.model.tax.TaxMapping;
import org.cyberix.service.custom.CustomTableService;
import org.junit.jupiter.api.Test;

class OcValoScriptTest {

	/** A script derived from OcValoScript, calling its helpers as such scripts do. */
	public static class HelperScript extends OcValoScript {

		@Override
		public void execute(Map<String, Object> context) {
			WalletOperation wo = (WalletOperation) context.get(CONTEXT_ENTITY);
			EDR edr = wo.getEdr();
			Subscription sub = wo.getSubscription();
			// Fee lookup for ELEC and RES1 at the EDR event date; the fee type comes from the
			// context, defaulting to ACHEMINEMENT.
			context.put("FEE", getFeegValue("ELEC", "RES1", edr.getEventDate(), (String) context.getOrDefault("FEE", "ACHEMINEMENT")));
			context.put("PRIX_SPOTG", getPrixSpotG(edr.getEventDate()));
			// At the 2023-06-15 event date CF_OPTION is in its BASE version, while the plain read
			// returns the latest version, HPHC.
			context.put("CF_BY_VERSION", getCfValueByVersion(sub, "CF_OPTION", edr).getValue());
			context.put("CF_LAST", getCfValue(sub, "CF_OPTION").getValue());
			// CF_COEF was set to 1.5 and CF_NONE never set, so the expected result is false then
			// true.
			context.put("CF_EMPTY", List.of(verifyIfCfIsNullOrEmpty(getCfValue(sub, "CF_COEF")),
					verifyIfCfIsNullOrEmpty(getCfValue(sub, "CF_NONE"))));
			// Writes straight into the subscription's value map, so the next read returns 2.5.
			setCfValue(sub.getCfValuesNullSafe().getValuesByCode(), "CF_COEF", 2.5);
			context.put("CF_COEF_SET", getCfValue(sub, "CF_COEF").getDoubleValue());
			// Sets the operation's tax and percent from the tax class of its charge instance.
			includeTaxes(wo);
			context.put("TAX", wo.getTax().getCode() + " " + wo.getTaxPercent());
			context.put("WO_PERIOD", List.of(wo.getStartDate(), wo.getEndDate()));
			// Adds one month, unit "MM", to the EDR end date.
			context.put("END_PLUS_1_MONTH", addDate(edr.getDateParam2(), 1, "MM"));
		}
	}

	static Date d(String date) {
		// A date-only string is read as midnight local time; longer strings must already be in
		// timestamp form.
		return new Date(Timestamp.valueOf(date.length() == 10 ? date + " 00:00:00" : date).getTime());
	}

	static void insert(String table, String columns, Object... values) {
		Map<String, Object> row = new HashMap<>();
		String[] names = columns.split(" ");
		// Names and values pair up by position, so values must be at least as many as the
		// space-separated names.
		for (int i = 0; i < names.length; i++) {
			row.put(names[i], values[i]);
		}
		TestHost.bean(CustomTableService.class).create(table, row);
	}

	static void config() throws Exception {
		TestHost.sql("delete from vet_valo_config");
		// Each entry is "setting value" or "setting value cf_code".
		for (String setting : List.of("RATE_TABLE vet_valo_rate", "VALID_FROM_COLUMN valid_from", "VALID_TO_COLUMN valid_to",
				"PRICE_COLUMN price", "CHARGE_CODE_COLUMN charge_code", "ONE_VALUE_RULE option_tarifaire CF_OPTION",
				"MANY_VALUES_RULE ps_classe CF_PS")) {
			// copyOf to length 3 pads the two-word entries with a null cf_code.
			insert("vet_valo_config", "setting value cf_code", Arrays.copyOf(setting.split(" "), 3));
		}
	}

	static void rate(String charge, String to, String price, String option, String classe) {
		// A rate row valid from 2023-01-01 until the given end; null leaves it open.
		insert("vet_valo_rate", "charge_code valid_from valid_to price option_tarifaire ps_classe", charge, "2023-01-01", to,
				price, option, classe);
	}

	/** As Host script finds it: options BASE until 1 March 2024, HPHC from then. */
	static WalletOperation wo(String code, String from, String to, Object classes) throws Exception {
		Subscription sub = new Subscription();
		// CF_OPTION versions at priority 0: BASE from 2023-01-01 to 2024-03-01, then HPHC with no
		// end.
		sub.setCfValue("CF_OPTION", new DatePeriod(d("2023-01-01"), d("2024-03-01")), 0, "BASE");
		sub.setCfValue("CF_OPTION", new DatePeriod(d("2024-03-01"), null), 0, "HPHC");
		// When classes are given, CF_PS is set without a period.
		if (classes != null) {
			sub.setCfValue("CF_PS", classes);
		}
		sub.setCfValue("CF_COEF", 1.5);
		EDR edr = new EDR();
		edr.setDateParam1(d(from));
		edr.setDateParam2(d(to));
		// Fixed event time used by the fee and spot price lookups and by the wallet operation
		// period.
		edr.setEventDate(d("2023-06-15 10:00:00"));
		WalletOperation wo = new WalletOperation();
		wo.setCode(code);
		wo.setEdr(edr);
		wo.setSubscription(sub);
		Long id = TestHost.persist(wo, sub, edr).getId();
		// The operation is read back by id inside a transaction, so the script works on the stored
		// entity.
		return TestHost.inTransaction(() -> TestHost.em().find(WalletOperation.class, id));
	}

	static String code() {
		// The test with a CH_OC_OTHER_ code shows that the split at 1 January applies to codes
		// with this prefix.
		return "CH_OC_USG_ABO_" + UUID.randomUUID();
	}

	@SuppressWarnings("unchecked")
	static List<ValoDto> valuate(WalletOperation wo) {
		return (List<ValoDto>) Host.runScript(OcValoScript.class.getName(), new HashMap<>(Map.of(OcValoScript.CONTEXT_ENTITY, wo)))
				.get("VALO_RESULT");
	}

	static String error(WalletOperation wo) {
		// Runs the valuation, asserts it fails with BusinessException and returns the message for
		// checking.
		return assertThrows(BusinessException.class, () -> valuate(wo)).getMessage();
	}

	@Test
	void valuationGivesOneEntryPerSubPeriod() throws Exception {
		config();
		String code = code();
		// Three rates: BASE with HP at 10.5, open-ended; HPHC with HC at 12.25 from 2024-01-01;
		// HPHC with ZZ at 99, which matches no class the subscription has.
		rate(code, null, "10.5", "BASE", "HP");
		insert("vet_valo_rate", "charge_code valid_from price option_tarifaire ps_classe", code, "2024-01-01", "12.25", "HPHC", "HC");
		rate(code, null, "99", "HPHC", "ZZ");

		// Worked: 2023-11-01 to 2024-06-01 splits at 2024-01-01 (new year) and at 2024-03-01
		// (CF_OPTION turns to HPHC), giving three entries, the last ending 2024-06-01.
		List<ValoDto> result = valuate(wo(code, "2023-11-01", "2024-06-01", Map.of("HP", 9L, "HC", 9L)));

		assertEquals(List.of(d("2023-11-01"), d("2024-01-01"), d("2024-03-01")),
				result.stream().map(valo -> valo.getOverlap().getStart().toDate()).collect(Collectors.toList()));
		assertEquals(d("2024-06-01"), result.get(2).getOverlap().getEnd().toDate());
		// The second entry, 2024-01-01 to 2024-03-01, is still BASE and priced 10.5; the third is
		// HPHC with class HC and priced 12.25.
		assertTrue(result.get(1).toString().contains("price=10.5"), result.toString());
		assertTrue(result.get(2).toString().contains("price=12.25"), result.toString());
	}

	@Test
	void periodsAreSplitAtLeapYearsAndVersionStarts() throws Exception {
		config();
		// Worked: 2023-06-01 to 2026-06-01 gives pieces from 2023-06-01, 2024-01-01 (leap year)
		// and 2025-01-01; 2025 and 2026 are both non-leap and stay in one piece.
		List<PeriodDto> years = new PeriodDto(d("2023-06-01"), d("2026-06-01")).divideByLeapOrNonLeapYears();
		assertEquals(List.of(d("2023-06-01"), d("2024-01-01"), d("2025-01-01")),
				years.stream().map(PeriodDto::getStartDate).collect(Collectors.toList()));
		// 2025-02-01 to 2027-02-01 holds only non-leap years, so it is not split.
		assertEquals(1, new PeriodDto(d("2025-02-01"), d("2027-02-01")).divideByLeapOrNonLeapYears().size());

		// MANY_VALUES_RULE on a list of classes: the version starting inside the period splits it
		WalletOperation wo = wo(code(), "2024-01-15", "2024-02-15", null);
		// CF_PS versions: HP and HC until 2024-02-01, only BASE from then.
		wo.getSubscription().setCfValue("CF_PS", new DatePeriod(null, d("2024-02-01")), 0, List.of("HP", "HC"));
		wo.getSubscription().setCfValue("CF_PS", new DatePeriod(d("2024-02-01"), null), 0, List.of("BASE"));
		ValoConfigDto config = OcValoScriptHelper.validateAndInitializeValoConfig();
		// checkRule splits the period where a CF_PS version starts inside it, here on 2024-02-01.
		List<PeriodDto> periods = OcValoScriptHelper.checkRule(config, wo,
				List.of(new PeriodDto(d("2024-01-15"), d("2024-02-15"))), OcValoScriptHelper.MANY_VALUES_RULE);
		assertEquals(List.of(d("2024-01-15"), d("2024-02-01")),
				periods.stream().map(PeriodDto::getStartDate).collect(Collectors.toList()));
		Map<String, Object> rate = Map.of("option_tarifaire", "BASE", "ps_classe", "HC");
		// Class HC is in the first piece's list but not in the second's; option BASE matches both,
		// since CF_OPTION stays BASE until 2024-03-01.
		assertTrue(OcValoScriptHelper.isCorrespondingLine(periods.get(0), rate, config, wo));
		assertFalse(OcValoScriptHelper.isCorrespondingLine(periods.get(1), rate, config, wo));
	}

	@Test
	void valuationErrors() throws Exception {
		config();
		Map<String, Object> classes = Map.of("HP", 9L);
		// No rate row carries this charge code, giving ERR_VAL_001.
		assertTrue(error(wo(code(), "2023-11-01", "2023-12-01", classes)).startsWith("ERR_VAL_001"));

		String notMatching = code();
		rate(notMatching, null, "10", "HPHC", "HP");
		// A rate exists, but its option HPHC differs from BASE in 2023, giving ERR_VAL_206.
		assertTrue(error(wo(notMatching, "2023-11-01", "2023-12-01", classes)).startsWith("ERR_VAL_206"));

		// not split at 1 January 2024: no subscription usage charge
		String notCovered = "CH_OC_OTHER_" + UUID.randomUUID();
		// The only rate ends on 2024-01-15; without a split, the whole period 2023-11-01 to
		// 2024-02-01 is reported, with dates as dd/MM/yyyy HH:mm:ss.
		rate(notCovered, "2024-01-15", "10", "BASE", "HP");
		assertEquals("ERR_VAL_206-Aucun Prix déterminé pour : du 01/11/2023 00:00:00 au 01/02/2024 00:00:00",
				error(wo(notCovered, "2023-11-01", "2024-02-01", classes)));

		// A context without an entity also fails.
		assertThrows(BusinessException.class, () -> Host.runScript(OcValoScript.class.getName(), new HashMap<>()));
		// Without this rule the config check fails with a message naming the setting; config()
		// writes it back in the other tests.
		TestHost.sql("delete from vet_valo_config where setting = 'MANY_VALUES_RULE'");
		assertTrue(error(wo(notMatching, "2023-11-01", "2023-12-01", classes)).contains("MANY_VALUES_RULE"));
	}

	@Test
	void helpersOfDerivedScripts() throws Exception {
		String fee = "FEE_" + UUID.randomUUID();
		// Worked: at the 2023-06-15 event date the value expected is 0.7, from 2023-06-01; the 0.9
		// row is disabled and 1.1 only starts on 2023-07-01.
		for (String row : List.of("0.5 true 2023-01-01", "0.7 true 2023-06-01", "0.9 false 2023-06-10", "1.1 true 2023-07-01")) {
			insert("vet_coef_fee", "value enable valid_from type_fee type_profil type_energie", (row + " " + fee + " RES1 ELEC").split(" "));
		}
		TestHost.sql("delete from vet_prix_spotg");
		insert("vet_prix_spotg", "value enable valid_from valid_to", "40 true 2023-06-01 2023-07-01".split(" "));
		// Both spot rows cover the event time; 55, from the shorter range starting 2023-06-15, is
		// expected.
		insert("vet_prix_spotg", "value enable valid_from valid_to", "55 true 2023-06-15 2023-06-16".split(" "));
		TaxClass taxClass = new TaxClass();
		Tax tax = new Tax();
		tax.setCode(fee);
		tax.setPercent(new BigDecimal("20"));
		TaxMapping mapping = new TaxMapping();
		mapping.setTaxClass(taxClass);
		mapping.setTax(tax);
		ChargeInstance charge = new ChargeInstance();
		charge.setTaxClass(taxClass);
		// The mapping ties the tax class to the tax, and the charge carries that class, so
		// includeTaxes finds the tax coded with the fee name at 20%.
		TestHost.persist(taxClass, tax, mapping, charge);
		WalletOperation wo = wo(code(), "2023-06-01", "2023-07-01", null);
		// The charge is set on the reloaded operation after it was persisted.
		wo.setChargeInstance(charge);

		Map<String, Object> context = Host.runScript(HelperScript.class.getName(),
				new HashMap<>(Map.of(OcValoScript.CONTEXT_ENTITY, wo, "FEE", fee)));

		assertEquals(new BigDecimal("0.700000000000"), context.get("FEE"));
		assertEquals(new BigDecimal("55.000000000000"), context.get("PRIX_SPOTG"));
		assertEquals(List.of("BASE", "HPHC"), List.of(context.get("CF_BY_VERSION"), context.get("CF_LAST")));
		assertEquals(List.of(false, true), context.get("CF_EMPTY"));
		assertEquals(2.5, context.get("CF_COEF_SET"));
		assertEquals(fee + " 20.00", context.get("TAX"));
		// The operation runs from the event time to one hour later.
		assertEquals(List.of(d("2023-06-15 10:00:00"), d("2023-06-15 11:00:00")), context.get("WO_PERIOD"));
		// 2023-07-01 plus one month gives 2023-08-01.
		assertEquals(d("2023-08-01"), context.get("END_PLUS_1_MONTH"));
		// An unknown fee type X yields exactly the message ERROR_MISSED_X.
		assertEquals("ERROR_MISSED_X", assertThrows(BusinessException.class, () -> Host.runScript(HelperScript.class.getName(),
				new HashMap<>(Map.of(OcValoScript.CONTEXT_ENTITY, wo, "FEE", "X")))).getMessage());
	}
}
