/*
 * Carries the outcome for one period: its id, the min and max simulated operation dates, a
 * quantity, amounts with and without tax, a status and a creation date. The constructor turns its
 * three Date arguments into yyyy-MM-dd strings through a per-thread formatter, so the object only
 * ever holds and exposes dates as text. The setters take strings and store them as given.
 */
package org.cyberix.api.dto.simulation;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cyberix.api.dto.BaseEntityDto;

public class SimulatedBillingResponseDto extends BaseEntityDto {
    private static final long serialVersionUID = 1L;
    /**
     * One formatter per thread, as SimpleDateFormat is not thread-safe, so all date fields of every
     * response use the same pattern.
     */
    private static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    private Long periodId;
    /**
     * Holds the formatted day only. A Date at any time of day becomes that day's yyyy-MM-dd text
     * in the JVM default time zone, so the time of day is lost.
     */
    private String minSimulatedOpeartionDate;
    private String maxSimulatedOpeartionDate;
    /**
     * The three numbers are stored exactly as passed. No rounding is applied, and no relation is
     * enforced between the amounts with and without tax.
     */
    private BigDecimal quantity;
    private BigDecimal amountWithTax;
    private BigDecimal amountWithoutTax;
    private String status;
    private String creationDate;

    /**
     * Each Date argument is checked for null first. A null date leaves its field null instead of
     * being handed to the formatter.
     */
    public SimulatedBillingResponseDto(Long periodId, Date minSimulatedOpeartionDate,
            Date maxSimulatedOpeartionDate, BigDecimal quantity, BigDecimal amountWithTax,
            BigDecimal amountWithoutTax, String status, Date creationDate) {
        this.periodId = periodId;
        this.minSimulatedOpeartionDate =
                minSimulatedOpeartionDate != null ? sdf.get().format(minSimulatedOpeartionDate) : null;
        this.maxSimulatedOpeartionDate =
                maxSimulatedOpeartionDate != null ? sdf.get().format(maxSimulatedOpeartionDate) : null;
        this.quantity = quantity;
        this.amountWithTax = amountWithTax;
        this.amountWithoutTax = amountWithoutTax;
        this.status = status;
        this.creationDate = creationDate != null ? sdf.get().format(creationDate) : null;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public String getMinSimulatedOpeartionDate() {
        return minSimulatedOpeartionDate;
    }

    /**
     * The date setters do no formatting or checking, so a value set here need not follow the
     * yyyy-MM-dd pattern the constructor produces.
     */
    public void setMinSimulatedOpeartionDate(String minSimulatedOpeartionDate) {
        this.minSimulatedOpeartionDate = minSimulatedOpeartionDate;
    }

    public String getMaxSimulatedOpeartionDate() {
        return maxSimulatedOpeartionDate;
    }

    public void setMaxSimulatedOpeartionDate(String maxSimulatedOpeartionDate) {
        this.maxSimulatedOpeartionDate = maxSimulatedOpeartionDate;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getAmountWithTax() {
        return amountWithTax;
    }

    public void setAmountWithTax(BigDecimal amountWithTax) {
        this.amountWithTax = amountWithTax;
    }

    public BigDecimal getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public void setAmountWithoutTax(BigDecimal amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreationDate() {
        return creationDate;
    }

    /**
     * Like the other date setters, this stores the text unchanged. Only the constructor formats
     * dates.
     */
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }
}
