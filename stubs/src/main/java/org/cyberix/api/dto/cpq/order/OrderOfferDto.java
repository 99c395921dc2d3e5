// Stands in for the host platform: an order offer sent to the API.
package org.cyberix.api.dto.cpq.order;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.dto.cpq.OrderProductDto;
import org.cyberix.model.cpq.commercial.OfferLineTypeEnum;

public class OrderOfferDto {

    private String offerTemplateCode;
    private String subscriptionCode;
    private Date deliveryDate;
    private OfferLineTypeEnum orderLineType;
    private CustomFieldsDto customFields = new CustomFieldsDto();
    private List<OrderProductDto> orderProducts = new ArrayList<>();

    public String getOfferTemplateCode() {
        return offerTemplateCode;
    }

    public void setOfferTemplateCode(String offerTemplateCode) {
        this.offerTemplateCode = offerTemplateCode;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public OfferLineTypeEnum getOrderLineType() {
        return orderLineType;
    }

    public void setOrderLineType(OfferLineTypeEnum orderLineType) {
        this.orderLineType = orderLineType;
    }

    public CustomFieldsDto getCustomFields() {
        return customFields;
    }

    public void setCustomFields(CustomFieldsDto customFields) {
        this.customFields = customFields;
    }

    public List<OrderProductDto> getOrderProducts() {
        return orderProducts;
    }

    public void setOrderProducts(List<OrderProductDto> orderProducts) {
        this.orderProducts = orderProducts;
    }
}
