/*
 * Bundles the data for changing an order: a list of VeOrderOfferDto entries plus order-level
 * codes, a label, custom fields and a delivery date. It is a mutable Jackson bean, with each field
 * bound to its JSON key by @JsonProperty and read or written through plain getters and setters
 * with no checks. Each offer in the list carries its own homeInfo and pod objects on top of the
 * inherited OrderOfferDto fields.
 */
package org.cyberix;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

import org.cyberix.api.dto.CustomFieldsDto;

public class VeModifyOrderDto {

    /**
     * Each entry is typed as VeOrderOfferDto, so every offer can carry home and delivery-point
     * data. The list is null when the key is absent, and an empty list or repeated offers are
     * stored as given.
     */
    @JsonProperty("orderOffers")
    private List<VeOrderOfferDto> orderOffers;
    @JsonProperty("commercialOrderCode")
    private String commercialOrderCode;
    @JsonProperty("billingAccountCode")
    private String billingAccountCode;
    @JsonProperty("customFields")
    private CustomFieldsDto customFields;
    /**
     * The getter returns this same Date instance, so a caller that changes it changes this
     * object's value too.
     */
    @JsonProperty("deliveryDate")
    private Date deliveryDate;
    @JsonProperty("label")
    private String label;
    @JsonProperty("salesPersonName")
    private String salesPersonName;
    @JsonProperty("sellerCode")
    private String sellerCode;
    @JsonProperty("userAccountCode")
    private String userAccountCode;

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    /**
     * The annotation keeps the JSON key "orderOffers" rather than the "veOrderOfferDtoList" that
     * the method name would give.
     */
    @JsonProperty("orderOffers")
    public List<VeOrderOfferDto> getVeOrderOfferDtoList() {
        return orderOffers;
    }

    /**
     * The setter stores the caller's list reference, so later changes made by the caller show up
     * here.
     */
    public void setVeOrderOfferDtoList(List<VeOrderOfferDto> veOrderOfferDtoList) {
        this.orderOffers = veOrderOfferDtoList;
    }

    public String getCommercialOrderCode() {
        return commercialOrderCode;
    }

    public void setCommercialOrderCode(String commercialOrderCode) {
        this.commercialOrderCode = commercialOrderCode;
    }

    public String getBillingAccountCode() {
        return billingAccountCode;
    }

    public void setBillingAccountCode(String billingAccountCode) {
        this.billingAccountCode = billingAccountCode;
    }

    public CustomFieldsDto getCustomFields() {
        return customFields;
    }

    public void setCustomFields(CustomFieldsDto customFields) {
        this.customFields = customFields;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSalesPersonName() {
        return salesPersonName;
    }

    public void setSalesPersonName(String salesPersonName) {
        this.salesPersonName = salesPersonName;
    }

    public String getSellerCode() {
        return sellerCode;
    }

    public void setSellerCode(String sellerCode) {
        this.sellerCode = sellerCode;
    }

    public String getUserAccountCode() {
        return userAccountCode;
    }

    public void setUserAccountCode(String userAccountCode) {
        this.userAccountCode = userAccountCode;
    }
}
