/*
 * Writes one pod history row per point of delivery, subscription and billing account combination
 * through a single PostgreSQL upsert. A new combination is inserted with version 1 and the caller
 * as creator and updater. An existing one has its validity dates, status and status date
 * overwritten, its version incremented and its updater set, so a repeat call updates that row
 * instead of adding another.
 */
package org.cyberix.service;

import java.util.Date;
import java.util.Optional;
import java.util.StringJoiner;

import javax.ejb.Stateless;
import javax.persistence.Query;
import javax.persistence.TemporalType;
import javax.transaction.Transactional;

import org.cyberix.model.BaseEntity;
import org.cyberix.model.PodHistory;
import org.cyberix.model.PodHistoryStatusEnum;
import org.cyberix.service.base.PersistenceService;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.StandardBasicTypes;

@Stateless
public class PodHistoryService extends PersistenceService<PodHistory> {

    @Transactional
    public int executeInsertQueryFor(PodHistory podHistory, String userName) {
        StringJoiner queryStr = new StringJoiner("\n");
        queryStr.add("INSERT INTO pod_history (version, created, updated, creator, updater, point_of_delivery_id, subscription_id, billing_account_id, valid_from, valid_to, status, status_date) ")
            .add("VALUES (1, now(), now(), :user, :user, :pod_id, :subscription_id, :billing_account_id, :valid_from, :valid_to, :status , :status_date) ");
        // PostgreSQL accepts this clause only if a unique constraint or index covers exactly these
        // three columns.
        queryStr.add("on conflict (point_of_delivery_id, subscription_id, billing_account_id) ");
        queryStr.add("do update set valid_from  = :valid_from, valid_to = :valid_to, status = :status, status_date = :status_date, ");
        // The version grows from the stored value, e.g. 3 becomes 4, while created and creator
        // keep their first values.
        queryStr.add("   version = pod_history.version + 1, updated = now(), updater = :user ");
        Query ql = getEntityManager().createNativeQuery(queryStr.toString());

        // A null podHistory still runs the insert, with null keys, status ENABLED and the current
        // time as status date. The ids are bound as bigint: an untyped null would be sent as bytea.
        Optional<PodHistory> optionalPodHistory = Optional.ofNullable(podHistory);
        ql.unwrap(NativeQuery.class).setParameter("pod_id", optionalPodHistory.map(PodHistory::getPointOfDelivery).map(BaseEntity::getId).orElse(null), StandardBasicTypes.LONG);
        ql.unwrap(NativeQuery.class).setParameter("subscription_id", optionalPodHistory.map(PodHistory::getSubscription).map(BaseEntity::getId).orElse(null), StandardBasicTypes.LONG);
        ql.unwrap(NativeQuery.class).setParameter("billing_account_id", optionalPodHistory.map(PodHistory::getBillingAccount).map(BaseEntity::getId).orElse(null), StandardBasicTypes.LONG);
        // Validity bounds are bound as dates, so any time of day on them is dropped.
        ql.setParameter("valid_from", optionalPodHistory.map(PodHistory::getValidFrom).orElse(null), TemporalType.DATE);
        ql.setParameter("valid_to", optionalPodHistory.map(PodHistory::getValidTo).orElse(null), TemporalType.DATE);
        // Status is stored as the enum constant's name; a history whose status is null also falls
        // back to ENABLED.
        ql.setParameter("status", optionalPodHistory.map(PodHistory::getStatus)
                .map(Enum::name)
                .orElse(PodHistoryStatusEnum.ENABLED.name()));
        ql.setParameter("status_date", optionalPodHistory.map(PodHistory::getStatusDate).orElse(new Date()), TemporalType.TIMESTAMP);
        // The one :user value fills creator and updater on insert and updater on conflict.
        ql.setParameter("user", userName);
        // The affected row count is 1 whether the row was inserted or updated.
        return ql.executeUpdate();
    }
}
