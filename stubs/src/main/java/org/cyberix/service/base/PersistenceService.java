// Stands in for the host platform: persistence of one entity class through JPA.
package org.cyberix.service.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.StringJoiner;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.BaseEntity;
import org.slf4j.Logger;

public abstract class PersistenceService<E extends BaseEntity> {

    @Inject
    private EntityManager entityManager;

    @Inject
    protected Logger log;

    public EntityManager getEntityManager() {
        return entityManager;
    }

    @SuppressWarnings("unchecked")
    protected Class<E> getEntityClass() {
        Class<?> type = getClass();
        while (!(type.getGenericSuperclass() instanceof ParameterizedType)) {
            type = type.getSuperclass();
        }
        Type argument = ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        return (Class<E>) argument;
    }

    public void create(E entity) {
        getEntityManager().persist(entity);
    }

    public E update(E entity) {
        return getEntityManager().merge(entity);
    }

    public E findById(Long id) {
        return id == null ? null : getEntityManager().find(getEntityClass(), id);
    }

    public E findById(Long id, boolean refresh) {
        E entity = findById(id);
        if (refresh && entity != null) {
            getEntityManager().refresh(entity);
        }
        return entity;
    }

    /**
     * Filters: a plain key is equality on that attribute, "ne key" inequality and "inList key"
     * membership in a list.
     */
    public List<E> list(PaginationConfiguration configuration) {
        StringJoiner where = new StringJoiner(" and ", " where ", "").setEmptyValue("");
        Map<String, Object> parameters = new HashMap<>();
        Map<String, Object> filters = configuration.getFilters() == null ? Map.of() : configuration.getFilters();
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            String[] condition = filter.getKey().split(" ");
            String parameter = "p" + parameters.size();
            String attribute = "e." + condition[condition.length - 1];
            if (condition[0].equals("ne")) {
                where.add(attribute + " <> :" + parameter);
            } else if (condition[0].equals("inList")) {
                where.add(attribute + " in (:" + parameter + ")");
            } else {
                where.add(attribute + " = :" + parameter);
            }
            parameters.put(parameter, filter.getValue());
        }
        TypedQuery<E> query = getEntityManager().createQuery("select e from " + getEntityClass().getSimpleName() + " e" + where + " order by e.id",
                getEntityClass());
        parameters.forEach(query::setParameter);
        return query.getResultList();
    }
}
