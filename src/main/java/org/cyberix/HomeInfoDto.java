/*
 * Holds a home's car entries, four consent flags and three text descriptors in one mutable Jackson
 * bean. Each field is tied to its JSON key by @JsonProperty and is read or written through a plain
 * getter and setter, with no checks or conversion. VeOrderOfferDto nests it under the "homeInfo"
 * key.
 */
package org.cyberix;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class HomeInfoDto {

    /**
     * Values are boxed Integer, so an entry may be null. The field is null when the key is absent,
     * and the setter keeps the caller's map itself, so later changes to that map show here.
     */
    @JsonProperty("car")
    private Map<String, Integer> car;
    /**
     * These are primitive booleans, so a missing key leaves false and an absent flag cannot be
     * told apart from false.
     */
    @JsonProperty("consentHourly")
    private boolean consentHourly;
    @JsonProperty("consentDaily")
    private boolean consentDaily;
    @JsonProperty("consentMonthly")
    private boolean consentMonthly;
    @JsonProperty("consentMaxpower")
    private boolean consentMaxpower;
    /**
     * These are kept as text and never parsed here, so callers that need numbers must convert them
     * and handle bad input themselves.
     */
    @JsonProperty("budgetCalculated")
    private String budgetCalculated;
    @JsonProperty("nbRooms")
    private String nbRooms;
    @JsonProperty("heatInsulation")
    private String heatInsulation;
    @JsonProperty("carUsable")
    private boolean carUsable;


    /**
     * The annotation keeps the JSON key "car"; without it, the getter's name would give the key
     * "carUpdated".
     */
    @JsonProperty("car")
    public Map<String, Integer> getCarUpdated() {
        return car;
    }

    public void setCarUpdated(Map<String, Integer> carUpdated) {
        this.car = carUpdated;
    }

    public boolean isConsentHourly() {
        return consentHourly;
    }

    public void setConsentHourly(boolean consentHourly) {
        this.consentHourly = consentHourly;
    }

    public boolean isConsentDaily() {
        return consentDaily;
    }

    public void setConsentDaily(boolean consentDaily) {
        this.consentDaily = consentDaily;
    }

    public boolean isConsentMonthly() {
        return consentMonthly;
    }

    public void setConsentMonthly(boolean consentMonthly) {
        this.consentMonthly = consentMonthly;
    }

    public boolean isConsentMaxpower() {
        return consentMaxpower;
    }

    public void setConsentMaxpower(boolean consentMaxpower) {
        this.consentMaxpower = consentMaxpower;
    }

    public String getBudgetCalculated() {
        return budgetCalculated;
    }

    public void setBudgetCalculated(String budgetCalculated) {
        this.budgetCalculated = budgetCalculated;
    }

    public String getNbRooms() {
        return nbRooms;
    }

    public void setNbRooms(String nbRooms) {
        this.nbRooms = nbRooms;
    }

    public String getHeatInsulation() {
        return heatInsulation;
    }

    public void setHeatInsulation(String heatInsulation) {
        this.heatInsulation = heatInsulation;
    }

    public boolean isCarUsable() {
        return carUsable;
    }

    public void setCarUsable(boolean carUsable) {
        this.carUsable = carUsable;
    }
}
