package org.cyberix.model;

import java.util.List;

/**
 * Holds a list of empty field names; the setter keeps the caller's list itself, not a copy.
 */
public class EmptyRow {
    
    private List<String> emptyFields;

    /**
     * @return list of empty fields
     */
    public List<String> getEmptyFields() {
        return emptyFields;
    }

    /**
     * @param headerFields empty fields
     */
    public void setEmptyFields(List<String> headerFields) {
        this.emptyFields = headerFields;
    }

}
