/*
 * Maps the pod_history table. Each row links a point of delivery, a subscription and a billing
 * account. It has a validity window stored as dates, and a status stored by name with the time
 * that status was set. Ids come from the ID_GENERATOR generator declared here on the
 * pod_history_seq sequence. The fields have plain accessors that accept any value, null included.
 */
package org.cyberix.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;

/**
 * PodHistory entity: one row per point of delivery, subscription and billing account, kept by
 * PodHistoryService's upsert.
 */
@Entity
@Table(name = "pod_history")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {@Parameter(name = "sequence_name", value = "pod_history_seq")})
public class PodHistory extends AuditableEntity {

    private static final long serialVersionUID = 1L;

    // JPA fetches a ManyToOne eagerly by default, so loading a history row also loads its point of
    // delivery, subscription and billing account.
    @ManyToOne
    @JoinColumn(name = "point_of_delivery_id")
    private PointOfDelivery pointOfDelivery;

    @ManyToOne
    @JoinColumn(name = "subscription_id")
    private Subscription subscription;

    @ManyToOne
    @JoinColumn(name = "billing_account_id")
    private BillingAccount billingAccount;

    // TemporalType.DATE keeps only the day, so any time of day set on validFrom or validTo is lost
    // once the row is saved and reloaded.
    @Temporal(TemporalType.DATE)
    @Column(name = "valid_from")
    private Date validFrom;

    @Temporal(TemporalType.DATE)
    @Column(name = "valid_to")
    private Date validTo;

    // The enum is stored by its constant name. Renaming a PodHistoryStatusEnum constant leaves
    // existing rows unreadable, while reordering the constants does not.
    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private PodHistoryStatusEnum status;

    // Unlike the validity dates, statusDate is a TIMESTAMP and keeps the time of day.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "status_date")
    private Date statusDate;

    public PointOfDelivery getPointOfDelivery() {
        return pointOfDelivery;
    }

    public void setPointOfDelivery(PointOfDelivery pointOfDelivery) {
        this.pointOfDelivery = pointOfDelivery;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }

    public void setBillingAccount(BillingAccount billingAccount) {
        this.billingAccount = billingAccount;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public PodHistoryStatusEnum getStatus() {
        return status;
    }

    public void setStatus(PodHistoryStatusEnum status) {
        this.status = status;
    }

    public Date getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(Date statusDate) {
        this.statusDate = statusDate;
    }
}
