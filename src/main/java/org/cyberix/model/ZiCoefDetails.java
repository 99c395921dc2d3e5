package org.cyberix.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * Holds one set of coefficients alongside three code fields. BigDecimal keeps each coefficient's
 * exact decimal value, so 0.1 stays 0.1 rather than a binary approximation.
 */
public class ZiCoefDetails {

    private String codeZc;
    private String stationMeteo;
    private String codeStation;

    /**
     * Stored by reference: the setter keeps the caller's list, not a copy.
     */
    private List<BigDecimal> ziCoefs;

    /**
     * @return code zc
     */
    public String getCodeZc() {
        return codeZc;
    }

    /**
     * @param codeZc code ZC
     */
    public void setCodeZc(String codeZc) {
        this.codeZc = codeZc;
    }

    /**
     * @return station meteo
     */
    public String getStationMeteo() {
        return stationMeteo;
    }

    /**
     * @param stationMeteo station meteo
     */
    public void setStationMeteo(String stationMeteo) {
        this.stationMeteo = stationMeteo;
    }

    /**
     * @return code station
     */
    public String getCodeStation() {
        return codeStation;
    }

    /**
     * @param codeStation code station
     */
    public void setCodeStation(String codeStation) {
        this.codeStation = codeStation;
    }

    /**
     * @return list of coefficients
     */
    public List<BigDecimal> getZiCoefs() {
        return ziCoefs;
    }

    /**
     * @param ziCoefs coefficients
     */
    public void setZiCoefs(List<BigDecimal> ziCoefs) {
        this.ziCoefs = ziCoefs;
    }

}
