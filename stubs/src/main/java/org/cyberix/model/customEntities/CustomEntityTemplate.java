// Stands in for the host platform: the template of a custom table; its table is named by its code.
package org.cyberix.model.customEntities;

public class CustomEntityTemplate {

    private final String code;

    public CustomEntityTemplate(String code) {
        this.code = code;
    }

    public String getDbTablename() {
        return code.toLowerCase();
    }
}
