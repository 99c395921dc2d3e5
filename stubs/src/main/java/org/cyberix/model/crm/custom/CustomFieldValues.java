// Stands in for the host platform: the custom field values of an entity, by code.
package org.cyberix.model.crm.custom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonProcessingException;

import org.cyberix.host.Json;
import org.cyberix.model.DatePeriod;

public class CustomFieldValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, List<CustomFieldValue>> valuesByCode;

    public CustomFieldValues() {
        this(new HashMap<>());
    }

    @JsonCreator
    public CustomFieldValues(Map<String, List<CustomFieldValue>> valuesByCode) {
        this.valuesByCode = valuesByCode;
    }

    @JsonValue
    public Map<String, List<CustomFieldValue>> getValuesByCode() {
        return valuesByCode;
    }

    /**
     * The value in force now: one without a period or whose period holds now; the highest priority wins.
     */
    public Object getValue(String code) {
        Date now = new Date();
        return valuesByCode.getOrDefault(code, List.of()).stream()
                .filter(value -> value.getPeriod() == null || value.getPeriod().isCorrespondsToPeriod(now))
                .max(Comparator.comparingInt(CustomFieldValue::getPriority))
                .map(CustomFieldValue::getValue).orElse(null);
    }

    public void setValue(String code, Object value) {
        List<CustomFieldValue> values = new ArrayList<>();
        values.add(new CustomFieldValue(value));
        valuesByCode.put(code, values);
    }

    public void setValue(String code, DatePeriod period, Integer priority, Object value) {
        List<CustomFieldValue> values = valuesByCode.computeIfAbsent(code, k -> new ArrayList<>());
        for (CustomFieldValue existing : values) {
            if (period != null && period.equals(existing.getPeriod())) {
                existing.setValue(value);
                existing.setPriority(priority == null ? 0 : priority);
                return;
            }
        }
        values.add(new CustomFieldValue(period, priority == null ? 0 : priority, value));
    }

    public String asJson() {
        try {
            return Json.CUSTOM_FIELDS.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            return String.valueOf(valuesByCode);
        }
    }
}
