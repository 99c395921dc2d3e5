// Stands in for the host platform: one value inside a map or list custom field sent to the API.
package org.cyberix.api.dto;

public class CustomFieldValueDto {

    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
