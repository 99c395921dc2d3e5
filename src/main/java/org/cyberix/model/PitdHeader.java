package org.cyberix.model;

import java.util.List;

/**
 * Holds the random titles list; the setter keeps the caller's list reference rather than a copy.
 */
public class PitdHeader {

    private List<String> randomTitles;

    /**
     * @return list of Pitd random titles.
     */
    public List<String> getRandomTitles() {
        return randomTitles;
    }

    /**
     * @param headerFields The random titles.
     */
    public void setRandomTitles(List<String> headerFields) {
        this.randomTitles = headerFields;
    }
}
