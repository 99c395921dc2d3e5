/*
 * Carries one provision detail line as mutable properties with plain getters and setters and no
 * validation. equals and hashCode use the same eight fields, so two lines with equal
 * subscriptionCode, posteComptCode, tax, clientAccount, offerVersion, priceLevel, ps and monthly
 * act as one key in a HashMap or HashSet.
 */
package org.cyberix.compta;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * A line of the custom table ct_accounting_provision_detail. Equality covers the fields that the
 * detailed report groups lines by, not the amount, id or dates.
 */
public class CtAccountingProvisionDetailDto {

    private Long id;
    private String subscriptionCode;
    private Date startReportDate;
    private Date endReportDate;
    /**
     * Because amount is outside equality, adding a second equal line to a HashSet keeps the first
     * line and its amount, and the second amount is dropped.
     */
    private BigDecimal amount;
    /**
     * posteComptCode is compared but posteComptLabel is not, so two lines with the same code and
     * different labels are equal.
     */
    private Long posteComptCode;
    private String posteComptLabel;
    private String tax;
    private Long clientAccount;
    private String offerVersion;
    private String priceLevel;
    private Long ps;
    /**
     * monthly is compared as an exact String, so two spellings of the same flag form separate
     * groups.
     */
    private String monthly;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public Date getStartReportDate() {
        return startReportDate;
    }

    public void setStartReportDate(Date startReportDate) {
        this.startReportDate = startReportDate;
    }

    public Date getEndReportDate() {
        return endReportDate;
    }

    public void setEndReportDate(Date endReportDate) {
        this.endReportDate = endReportDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Long getPosteComptCode() {
        return posteComptCode;
    }

    public void setPosteComptCode(Long posteComptCode) {
        this.posteComptCode = posteComptCode;
    }

    public String getPosteComptLabel() {
        return posteComptLabel;
    }

    public void setPosteComptLabel(String posteComptLabel) {
        this.posteComptLabel = posteComptLabel;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public Long getClientAccount() {
        return clientAccount;
    }

    public void setClientAccount(Long clientAccount) {
        this.clientAccount = clientAccount;
    }

    public String getOfferVersion() {
        return offerVersion;
    }

    public void setOfferVersion(String offerVersion) {
        this.offerVersion = offerVersion;
    }

    public String getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(String priceLevel) {
        this.priceLevel = priceLevel;
    }

    public Long getPs() {
        return ps;
    }

    public void setPs(Long ps) {
        this.ps = ps;
    }

    public String getMonthly() {
        return monthly;
    }

    public void setMonthly(String monthly) {
        this.monthly = monthly;
    }

    /**
     * The instanceof test lets an instance of a subclass equal an instance of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CtAccountingProvisionDetailDto)) return false;
        CtAccountingProvisionDetailDto that = (CtAccountingProvisionDetailDto) o;
        // Objects.equals treats two nulls as equal, so lines that leave the same fields unset
        // still group together.
        return Objects.equals(subscriptionCode, that.subscriptionCode) && Objects.equals(posteComptCode, that.posteComptCode)
                && Objects.equals(tax, that.tax) && Objects.equals(clientAccount, that.clientAccount)
                && Objects.equals(offerVersion, that.offerVersion) && Objects.equals(priceLevel, that.priceLevel)
                && Objects.equals(ps, that.ps) && Objects.equals(monthly, that.monthly);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal lines share a hash. Changing one of
        // these fields while the line is a key in a hash map or set leaves the entry under its old
        // hash, where lookups no longer find it.
        return Objects.hash(subscriptionCode, posteComptCode, tax, clientAccount, offerVersion, priceLevel, ps, monthly);
    }
}
