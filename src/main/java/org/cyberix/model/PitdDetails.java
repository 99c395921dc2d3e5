package org.cyberix.model;

import java.util.List;

/**
 * Coefficients are kept as strings; the setter stores the given list itself, not a copy.
 */
public class PitdDetails {
     
    private List<String> pitdCoefs;
   
    /**
     * @return list of coefficients
     */
    public List<String> getPitdCoefs() {
        return pitdCoefs;
    }
    /**
     * @param pitdCoefs The coefficients
     */
    public void setPitdCoefs(List<String> pitdCoefs) {
        this.pitdCoefs = pitdCoefs;
    }
 
}
