// Stands in for the host platform: filters, fetched fields and sorting of a list query.
package org.cyberix.admin.util.pagination;

import java.util.List;
import java.util.Map;

public class PaginationConfiguration {

    private final Integer numberOfRows;
    private final Map<String, Object> filters;
    private final List<String> fetchFields;
    private final Object[] sortFieldsAndOrder;

    public PaginationConfiguration(Map<String, Object> filters) {
        this(null, null, filters, null, null);
    }

    /**
     * @param sortFieldsAndOrder pairs of a field name and its org.primefaces.model.SortOrder
     */
    public PaginationConfiguration(Integer firstRow, Integer numberOfRows, Map<String, Object> filters, String fullTextFilter,
            List<String> fetchFields, Object... sortFieldsAndOrder) {
        this.numberOfRows = numberOfRows;
        this.filters = filters;
        this.fetchFields = fetchFields;
        this.sortFieldsAndOrder = sortFieldsAndOrder;
    }

    public Integer getNumberOfRows() {
        return numberOfRows;
    }

    public Map<String, Object> getFilters() {
        return filters;
    }

    public List<String> getFetchFields() {
        return fetchFields;
    }

    public Object[] getSortFieldsAndOrder() {
        return sortFieldsAndOrder;
    }
}
