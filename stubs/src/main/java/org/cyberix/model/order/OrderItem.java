// Stands in for the host platform: an item of a product order, with its TMF source as JSON.
package org.cyberix.model.order;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.cyberix.model.BusinessCFEntity;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "ord_order_item")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ord_order_item_seq") })
public class OrderItem extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Enumerated(EnumType.STRING)
    @Column(name = "action")
    private OrderItemActionEnum action;

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private OrderStatusEnum status;

    @Column(name = "source", columnDefinition = "text")
    private String source;

    public void setAction(OrderItemActionEnum action) {
        this.action = action;
    }

    public void setStatus(OrderStatusEnum status) {
        this.status = status;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
