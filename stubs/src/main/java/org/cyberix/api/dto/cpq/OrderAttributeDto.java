// Stands in for the host platform: an attribute value of an ordered product, sent to the API.
package org.cyberix.api.dto.cpq;

public class OrderAttributeDto {

    private String orderAttributeCode;
    private String stringValue;
    private Double doubleValue;
    private Boolean booleanValue;

    public String getOrderAttributeCode() {
        return orderAttributeCode;
    }

    public void setOrderAttributeCode(String orderAttributeCode) {
        this.orderAttributeCode = orderAttributeCode;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public Double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(Double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public Boolean getBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(Boolean booleanValue) {
        this.booleanValue = booleanValue;
    }
}
