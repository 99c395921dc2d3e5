package com.oc.valo.script.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The valuation settings read from vet_valo_config: the rate table, its columns, and per rule the
 * rate columns matched against subscription custom fields.
 */
public class ValoConfigDto {

	private final String rateTable;
	private final String validFromColumn;
	private final String validToColumn;
	private final String priceColumn;
	private final String chargeCodeColumn;
	// rule -> rate column -> subscription custom field code
	private final Map<String, Map<String, String>> criteria = new HashMap<>();

	/**
	 * Column names are stored as given. Nothing here checks them for null.
	 */
	public ValoConfigDto(String rateTable, String validFromColumn, String validToColumn, String priceColumn,
			String chargeCodeColumn) {
		this.rateTable = rateTable;
		this.validFromColumn = validFromColumn;
		this.validToColumn = validToColumn;
		this.priceColumn = priceColumn;
		this.chargeCodeColumn = chargeCodeColumn;
	}

	public String getRateTable() {
		return rateTable;
	}

	public String getValidFromColumn() {
		return validFromColumn;
	}

	public String getValidToColumn() {
		return validToColumn;
	}

	public String getPriceColumn() {
		return priceColumn;
	}

	public String getChargeCodeColumn() {
		return chargeCodeColumn;
	}

	/**
	 * Rate columns keep the order in which they were first added for a rule. Adding the same
	 * column again replaces its field code without moving it.
	 */
	public void addCriterion(String rule, String rateColumn, String cfCode) {
		criteria.computeIfAbsent(rule, k -> new LinkedHashMap<>()).put(rateColumn, cfCode);
	}

	public Map<String, String> getCriteria(String rule) {
		// An unknown rule gives an empty, unmodifiable map rather than null.
		return criteria.getOrDefault(rule, Map.of());
	}
}
