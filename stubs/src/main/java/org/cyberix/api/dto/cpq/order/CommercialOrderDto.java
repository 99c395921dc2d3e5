// Stands in for the host platform: a commercial order sent to or answered by the API.
package org.cyberix.api.dto.cpq.order;

import java.util.Date;

public class CommercialOrderDto {

    private Long id;
    private String userAccountCode;
    private String billingAccountCode;
    private String sellerCode;
    private String orderTypeCode;
    private Date orderDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserAccountCode() {
        return userAccountCode;
    }

    public void setUserAccountCode(String userAccountCode) {
        this.userAccountCode = userAccountCode;
    }

    public String getBillingAccountCode() {
        return billingAccountCode;
    }

    public void setBillingAccountCode(String billingAccountCode) {
        this.billingAccountCode = billingAccountCode;
    }

    public String getSellerCode() {
        return sellerCode;
    }

    public void setSellerCode(String sellerCode) {
        this.sellerCode = sellerCode;
    }

    public String getOrderTypeCode() {
        return orderTypeCode;
    }

    public void setOrderTypeCode(String orderTypeCode) {
        this.orderTypeCode = orderTypeCode;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }
}
