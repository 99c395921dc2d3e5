// Stands in for the host platform: persistence of an entity that has a code.
package org.cyberix.service.base;

import org.cyberix.model.BusinessEntity;

public abstract class BusinessService<P extends BusinessEntity> extends PersistenceService<P> {

    public P findByCode(String code) {
        return getEntityManager().createQuery("select e from " + getEntityClass().getSimpleName() + " e where e.code = :code order by e.id desc", getEntityClass())
                .setParameter("code", code).setMaxResults(1).getResultStream().findFirst().orElse(null);
    }
}
