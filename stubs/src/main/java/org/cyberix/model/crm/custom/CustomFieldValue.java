// Stands in for the host platform: one version of a custom field value, kept in a typed slot.
package org.cyberix.model.crm.custom;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.crm.EntityReferenceWrapper;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class CustomFieldValue implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("period")
    private DatePeriod period;
    @JsonProperty("priority")
    private int priority;
    @JsonProperty("string")
    private String stringValue;
    @JsonProperty("long")
    private Long longValue;
    @JsonProperty("double")
    private Double doubleValue;
    @JsonProperty("boolean")
    private Boolean booleanValue;
    @JsonProperty("date")
    private Date dateValue;
    @JsonProperty("list")
    private List<Object> listValue;
    @JsonProperty("map")
    private Map<String, Object> mapValue;
    @JsonProperty("entity")
    private EntityReferenceWrapper entityReferenceValue;

    public CustomFieldValue() {
    }

    public CustomFieldValue(Object value) {
        setValue(value);
    }

    public CustomFieldValue(DatePeriod period, int priority, Object value) {
        this.period = period;
        this.priority = priority;
        setValue(value);
    }

    public Object getValue() {
        if (stringValue != null) {
            return stringValue;
        } else if (longValue != null) {
            return longValue;
        } else if (doubleValue != null) {
            return doubleValue;
        } else if (booleanValue != null) {
            return booleanValue;
        } else if (dateValue != null) {
            return dateValue;
        } else if (listValue != null) {
            return listValue;
        } else if (mapValue != null) {
            return mapValue;
        }
        return entityReferenceValue;
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        stringValue = null;
        longValue = null;
        doubleValue = null;
        booleanValue = null;
        dateValue = null;
        listValue = null;
        mapValue = null;
        entityReferenceValue = null;
        if (value instanceof Long || value instanceof Integer || value instanceof Short) {
            longValue = ((Number) value).longValue();
        } else if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            doubleValue = ((Number) value).doubleValue();
        } else if (value instanceof Boolean) {
            booleanValue = (Boolean) value;
        } else if (value instanceof Date) {
            dateValue = (Date) value;
        } else if (value instanceof List) {
            listValue = (List<Object>) value;
        } else if (value instanceof Map) {
            mapValue = (Map<String, Object>) value;
        } else if (value instanceof EntityReferenceWrapper) {
            entityReferenceValue = (EntityReferenceWrapper) value;
        } else if (value != null) {
            stringValue = value.toString();
        }
    }

    public boolean isValueEmpty() {
        Object value = getValue();
        return value == null || value.toString().isEmpty()
                || (value instanceof Collection && ((Collection<?>) value).isEmpty())
                || (value instanceof Map && ((Map<?, ?>) value).isEmpty());
    }

    public Double getDoubleValue() {
        return doubleValue;
    }

    public DatePeriod getPeriod() {
        return period;
    }

    public void setPeriod(DatePeriod period) {
        this.period = period;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return getValue() + (period == null ? "" : " " + period);
    }
}
