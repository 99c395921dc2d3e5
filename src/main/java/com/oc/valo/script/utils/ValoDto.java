/*
 * Holds one priced slice of a valuation period: the rate row that applies, its overlap with the
 * period, and the price read from the configured price column; of these only the overlap is
 * exposed.
 */
package com.oc.valo.script.utils;

import java.math.BigDecimal;
import java.util.Map;

import org.joda.time.Interval;

/**
 * One priced part of a period: the rate that applies and the interval where it applies.
 */
public class ValoDto {

	private final PeriodDto period;
	private final Map<String, Object> rate;
	private final Interval overlap;
	private final BigDecimal price;

	public ValoDto(PeriodDto period, Map<String, Object> rate, Interval overlap, ValoConfigDto config) {
		this.period = period;
		this.rate = rate;
		this.overlap = overlap;
		Object value = rate.get(config.getPriceColumn());
		// The cell's string form is parsed, so any numeric cell type becomes a BigDecimal, while a
		// missing cell leaves the price null.
		this.price = value == null ? null : new BigDecimal(value.toString());
	}

	public Interval getOverlap() {
		return overlap;
	}

	@Override
	public String toString() {
		return "ValoDto [period=" + period + ", overlap=" + overlap + ", price=" + price + ", rate=" + rate.get("id") + "]";
	}
}
