// Stands in for the host platform: one record of a custom table, its values by column.
package org.cyberix.api.dto.custom;

import java.util.LinkedHashMap;

public class CustomTableRecordDto {

    private String tableName;
    private LinkedHashMap<String, Object> values;

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public LinkedHashMap<String, Object> getValues() {
        return values;
    }

    public void setValues(LinkedHashMap<String, Object> values) {
        this.values = values;
    }
}
