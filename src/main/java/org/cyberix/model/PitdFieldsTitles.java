package org.cyberix.model;

import java.util.List;

/**
 * Holds field titles in list order; the setter keeps the caller's list, so later changes to it
 * show here.
 */
public class PitdFieldsTitles {

    private List<String> fields;

    /**
     * @return list of Pitd fields titles.
     */
    public List<String> getFields() {
        return fields;
    }

    /**
     * @param headerFields The fields titles.
     */
    public void setFields(List<String> headerFields) {
        this.fields = headerFields;
    }

}
