// Stands in for the host platform: an ordered product sent to the API.
package org.cyberix.api.dto.cpq;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cyberix.model.cpq.commercial.ProductActionTypeEnum;

public class OrderProductDto {

    private String productCode;
    private BigDecimal quantity;
    private Date deliveryDate;
    private ProductActionTypeEnum actionType;
    private List<OrderAttributeDto> orderAttributes = new ArrayList<>();

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public ProductActionTypeEnum getActionType() {
        return actionType;
    }

    public void setActionType(ProductActionTypeEnum actionType) {
        this.actionType = actionType;
    }

    public List<OrderAttributeDto> getOrderAttributes() {
        return orderAttributes;
    }

    public void setOrderAttributes(List<OrderAttributeDto> orderAttributes) {
        this.orderAttributes = orderAttributes;
    }
}
