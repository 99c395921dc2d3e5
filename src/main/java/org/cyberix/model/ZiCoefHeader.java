package org.cyberix.model;

import java.util.List;

/**
 * Holds two independent lists. Nothing here checks that codesLabels and profileCodes have equal
 * length or matching order.
 */
public class ZiCoefHeader {

    private List<String> codesLabels;
    private List<String> profileCodes;

    /**
     * @return list of meteo code label
     */
    public List<String> getCodesLabels() {
        return codesLabels;
    }

    /**
     * @param codesLabels meteo code label
     */
    public void setCodesLabels(List<String> codesLabels) {
        this.codesLabels = codesLabels;
    }

    /**
     * @return list of profile code
     */
    public List<String> getProfileCodes() {
        return profileCodes;
    }

    /**
     * @param profileCodes profileCodes
     */
    public void setProfileCodes(List<String> profileCodes) {
        this.profileCodes = profileCodes;
    }

}
