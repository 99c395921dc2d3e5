// Stands in for the host platform: a period from a date (inclusive) to a date (exclusive), open where null.
package org.cyberix.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

public class DatePeriod implements Comparable<DatePeriod>, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Comparator<DatePeriod> ORDER = Comparator
            .comparing(DatePeriod::getFrom, Comparator.nullsFirst(Comparator.<Date>naturalOrder()))
            .thenComparing(DatePeriod::getTo, Comparator.nullsLast(Comparator.<Date>naturalOrder()));

    private Date from;
    private Date to;

    public DatePeriod() {
    }

    public DatePeriod(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public boolean isCorrespondsToPeriod(Date date) {
        return (from == null || !date.before(from)) && (to == null || date.before(to));
    }

    @Override
    public int compareTo(DatePeriod other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatePeriod && compareTo((DatePeriod) o) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(from == null ? null : from.getTime(), to == null ? null : to.getTime());
    }

    @Override
    public String toString() {
        return from + " - " + to;
    }
}
