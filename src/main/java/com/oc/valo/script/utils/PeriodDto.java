package com.oc.valo.script.utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.cyberix.admin.exception.BusinessException;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * A period from its start date (inclusive) to its end date (exclusive).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PeriodDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date startDate;
	private Date endDate;

	/**
	 * JAXB needs a no-argument constructor. It leaves both dates null and skips the checks below,
	 * which is why format accepts null.
	 */
	public PeriodDto() {
	}

	public PeriodDto(Date startDate, Date endDate) {
		// Equal start and end dates pass, giving an empty period.
		if (startDate == null || endDate == null || endDate.before(startDate)) {
			throw new BusinessException("Période invalide : du " + startDate + " au " + endDate);
		}
		// Plain dates: a Timestamp (as JPA loads the EDR dates) never equals the Date that
		// OcValoScript compares the end date with.
		this.startDate = new Date(startDate.getTime());
		this.endDate = new Date(endDate.getTime());
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Splits the period on each 1 January inside it where a leap year and a non-leap year meet.
	 */
	public List<PeriodDto> divideByLeapOrNonLeapYears() {
		List<Date> boundaries = new ArrayList<>();
		int lastYear = new DateTime(endDate).getYear();
		// The loop starts at the year after the start year, so a 1 January equal to startDate is
		// never a boundary. For 01/06/2023 to 01/03/2025, both 2024 (leap after non-leap) and 2025
		// (non-leap after leap) split the period, giving three parts.
		for (int year = new DateTime(startDate).getYear() + 1; year <= lastYear; year++) {
			if (Year.isLeap(year) != Year.isLeap(year - 1)) {
				boundaries.add(new LocalDate(year, 1, 1).toDate());
			}
		}
		return splitAt(boundaries);
	}

	/**
	 * Splits the period at the given dates that lie strictly inside it.
	 */
	List<PeriodDto> splitAt(Collection<Date> dates) {
		List<PeriodDto> periods = new ArrayList<>();
		Date start = startDate;
		// TreeSet sorts the dates and drops duplicates. Dates on or outside either end are
		// skipped, so the result always holds at least one period.
		for (Date date : new TreeSet<>(dates)) {
			if (date.after(start) && date.before(endDate)) {
				periods.add(new PeriodDto(start, new Date(date.getTime())));
				start = new Date(date.getTime());
			}
		}
		periods.add(new PeriodDto(start, endDate));
		return periods;
	}

	@Override
	public String toString() {
		return "du " + format(startDate) + " au " + format(endDate);
	}

	private static String format(Date date) {
		return date == null ? "null" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
	}
}
