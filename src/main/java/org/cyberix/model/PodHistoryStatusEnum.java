package org.cyberix.model;

/**
 * Each constant carries a display label: name() yields ENABLED while getLabel() yields Enabled.
 */
public enum PodHistoryStatusEnum {

    /**
     * ENABLED
     */
    ENABLED("Enabled"),

    /**
     * DISABLED
     */
    DISABLED("Disabled");

    /**
     * label
     */
    private String label;

    /**
     * @param label label of the status.
     */
    PodHistoryStatusEnum(String label) {
        this.label = label;
    }

    /**
     * @return label
     */
    public String getLabel() {
        return label;
    }

}
