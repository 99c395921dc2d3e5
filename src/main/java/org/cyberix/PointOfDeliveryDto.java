/*
 * Holds one delivery point's data as a flat, mutable Jackson bean that VeOrderOfferDto nests under
 * the "pod" key. Each field is bound by @JsonProperty to a JSON key spelled exactly like the
 * field. It is read and written through one getter/setter pair per field, and nothing here parses,
 * checks or links fields, so each value stays as received. Three getters repeat the key in their
 * own annotation, because the key Jackson would derive from their method names differs from the
 * field's key.
 */
package org.cyberix;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * No constructor is declared, so the implicit no-argument constructor lets Jackson create an empty
 * instance and then fill it. Fields whose keys are missing keep Java defaults: null for String,
 * false for boolean, 0 for long.
 */
public class PointOfDeliveryDto {

    /**
     * String fields keep the exact text they were given. Nothing here trims, parses or checks it,
     * so a caller that needs a number or a fixed set of codes must convert it and deal with bad or
     * missing values itself.
     */
    @JsonProperty("pptCompteur")
    private String pptCompteur;
    @JsonProperty("typeCompteur")
    private String typeCompteur;
    /**
     * As a primitive boolean, this is false whenever the key is missing, so absence and an
     * explicit false look the same to callers.
     */
    @JsonProperty("borneFixe")
    private boolean borneFixe;
    @JsonProperty("typeHebergement")
    private String typeHebergement;
    @JsonProperty("teleoperabilite")
    private boolean teleoperabilite;
    @JsonProperty("numeroDepanage")
    private String numeroDepanage;
    /**
     * This is a long, not text like most fields, so a missing key reads as 0 and cannot be told
     * from a real 0. A JSON value outside the long range cannot be stored here.
     */
    @JsonProperty("lectureCompt")
    private long lectureCompt;
    /**
     * The long here and the String in calibreDisjoncteur are separate keys with different types;
     * writing one never changes the other.
     */
    @JsonProperty("intensiteDisjoncteur")
    private long intensiteDisjoncteur;
    @JsonProperty("calibreDisjoncteur")
    private String calibreDisjoncteur;
    @JsonProperty("periodiciteReleve")
    private String periodiciteReleve;
    @JsonProperty("codeInsee")
    private String codeInsee;
    /**
     * This is kept as text, unlike puissRaccord, which is a long; any arithmetic needs an explicit
     * parse first.
     */
    @JsonProperty("puissanceSouscrite")
    private String puissanceSouscrite;
    @JsonProperty("calendrierFournisseur")
    private String calendrierFournisseur;
    @JsonProperty("plageHeuresCreuses")
    private String plageHeuresCreuses;
    @JsonProperty("matriculeCompteur")
    private String matriculeCompteur;
    @JsonProperty("niveauOuvertureCompteur")
    private String niveauOuvertureCompteur;
    @JsonProperty("domaineTension")
    private String domaineTension;
    @JsonProperty("tensionLivraison")
    private String tensionLivraison;
    /**
     * As with the other long fields, 0 stands for both a missing key and a real zero.
     */
    @JsonProperty("puissRaccord")
    private long puissRaccord;
    @JsonProperty("energyType")
    private String energyType;
    @JsonProperty("autoConsoCollectif")
    private String autoConsoCollectif;
    @JsonProperty("categorieClient")
    private String categorieClient;
    /**
     * This is a plain String with no format rule applied here, so any text, including an empty
     * string, is accepted.
     */
    @JsonProperty("podNumber")
    private String podNumber;
    @JsonProperty("grid")
    private String grid;
    /**
     * The postal address is split into separate nullable strings. No combined address is built
     * here, and any part may be absent while the others are set.
     */
    @JsonProperty("addressStreetNum")
    private String addressStreetNum;
    @JsonProperty("addressStreet")
    private String addressStreet;
    @JsonProperty("addressStaircase")
    private String addressStaircase;
    @JsonProperty("addressFloor")
    private String addressFloor;
    @JsonProperty("locality")
    private String locality;
    @JsonProperty("zipCode")
    private String zipCode;
    @JsonProperty("city")
    private String city;
    @JsonProperty("country")
    private String country;
    @JsonProperty("etatContractuel")
    private String etatContractuel;
    @JsonProperty("residenceClient")
    private String residenceClient;
    /**
     * The field names are upper case. Their getters repeat the same key so that both field and
     * method map to "PITD" and "ZET".
     */
    @JsonProperty("PITD")
    private String PITD;
    @JsonProperty("ZET")
    private String ZET;
    /**
     * sensiblePrm and sensible are two independent keys; setting one leaves the other untouched.
     */
    @JsonProperty("sensiblePrm")
    private String sensiblePrm;
    @JsonProperty("sensible")
    private String sensible;


    public String getPptCompteur() {
        return pptCompteur;
    }

    public void setPptCompteur(String pptCompteur) {
        this.pptCompteur = pptCompteur;
    }

    public String getTypeCompteur() {
        return typeCompteur;
    }

    public void setTypeCompteur(String typeCompteur) {
        this.typeCompteur = typeCompteur;
    }

    /**
     * The getter uses the "get" prefix rather than "is". Jackson accepts either form for a
     * boolean, and the field annotation fixes the key as "borneFixe" anyway.
     */
    public boolean getBorneFixe() {
        return borneFixe;
    }

    public void setBorneFixe(boolean borneFixe) {
        this.borneFixe = borneFixe;
    }

    public String getTypeHebergement() {
        return typeHebergement;
    }

    public void setTypeHebergement(String typeHebergement) {
        this.typeHebergement = typeHebergement;
    }

    /**
     * The method name has a capital O, which would give the key "teleOperabilite". The annotation
     * keeps the key "teleoperabilite", matching the field.
     */
    @JsonProperty("teleoperabilite")
    public boolean isTeleOperabilite() {
        return teleoperabilite;
    }

    /**
     * The setter's name differs in case from the field, but it writes the same field that the
     * annotated getter reads.
     */
    public void setTeleOperabilite(boolean teleOperabilite) {
        this.teleoperabilite = teleOperabilite;
    }

    public String getNumeroDepanage() {
        return numeroDepanage;
    }

    public void setNumeroDepanage(String numeroDepanage) {
        this.numeroDepanage = numeroDepanage;
    }

    public long getLectureCompt() {
        return lectureCompt;
    }

    public void setLectureCompt(long lectureCompt) {
        this.lectureCompt = lectureCompt;
    }

    public long getIntensiteDisjoncteur() {
        return intensiteDisjoncteur;
    }

    public void setIntensiteDisjoncteur(long intensiteDisjoncteur) {
        this.intensiteDisjoncteur = intensiteDisjoncteur;
    }

    public String getCalibreDisjoncteur() {
        return calibreDisjoncteur;
    }

    public void setCalibreDisjoncteur(String calibreDisjoncteur) {
        this.calibreDisjoncteur = calibreDisjoncteur;
    }

    public String getPeriodiciteReleve() {
        return periodiciteReleve;
    }

    public void setPeriodiciteReleve(String periodiciteReleve) {
        this.periodiciteReleve = periodiciteReleve;
    }

    public String getCodeInsee() {
        return codeInsee;
    }

    public void setCodeInsee(String codeInsee) {
        this.codeInsee = codeInsee;
    }

    public String getPuissanceSouscrite() {
        return puissanceSouscrite;
    }

    public void setPuissanceSouscrite(String puissanceSouscrite) {
        this.puissanceSouscrite = puissanceSouscrite;
    }

    public String getCalendrierFournisseur() {
        return calendrierFournisseur;
    }

    public void setCalendrierFournisseur(String calendrierFournisseur) {
        this.calendrierFournisseur = calendrierFournisseur;
    }

    public String getPlageHeuresCreuses() {
        return plageHeuresCreuses;
    }

    public void setPlageHeuresCreuses(String plageHeuresCreuses) {
        this.plageHeuresCreuses = plageHeuresCreuses;
    }

    public String getMatriculeCompteur() {
        return matriculeCompteur;
    }

    public void setMatriculeCompteur(String matriculeCompteur) {
        this.matriculeCompteur = matriculeCompteur;
    }

    public String getNiveauOuvertureCompteur() {
        return niveauOuvertureCompteur;
    }

    public void setNiveauOuvertureCompteur(String niveauOuvertureCompteur) {
        this.niveauOuvertureCompteur = niveauOuvertureCompteur;
    }

    public String getDomaineTension() {
        return domaineTension;
    }

    public void setDomaineTension(String domaineTension) {
        this.domaineTension = domaineTension;
    }

    public String getTensionLivraison() {
        return tensionLivraison;
    }

    public void setTensionLivraison(String tensionLivraison) {
        this.tensionLivraison = tensionLivraison;
    }

    public long getPuissRaccord() {
        return puissRaccord;
    }

    public void setPuissRaccord(long puissRaccord) {
        this.puissRaccord = puissRaccord;
    }

    public String getEnergyType() {
        return energyType;
    }

    public void setEnergyType(String energyType) {
        this.energyType = energyType;
    }

    public String getAutoConsoCollectif() {
        return autoConsoCollectif;
    }

    public void setAutoConsoCollectif(String autoConsoCollectif) {
        this.autoConsoCollectif = autoConsoCollectif;
    }

    public String getCategorieClient() {
        return categorieClient;
    }

    public void setCategorieClient(String categorieClient) {
        this.categorieClient = categorieClient;
    }

    public String getPodNumber() {
        return podNumber;
    }

    public void setPodNumber(String podNumber) {
        this.podNumber = podNumber;
    }

    public String getGrid() {
        return grid;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }

    public String getAddressStreetNum() {
        return addressStreetNum;
    }

    public void setAddressStreetNum(String addressStreetNum) {
        this.addressStreetNum = addressStreetNum;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public String getAddressStaircase() {
        return addressStaircase;
    }

    public void setAddressStaircase(String addressStaircase) {
        this.addressStaircase = addressStaircase;
    }

    public String getAddressFloor() {
        return addressFloor;
    }

    public void setAddressFloor(String addressFloor) {
        this.addressFloor = addressFloor;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEtatContractuel() {
        return etatContractuel;
    }

    public void setEtatContractuel(String etatContractuel) {
        this.etatContractuel = etatContractuel;
    }

    public String getResidenceClient() {
        return residenceClient;
    }

    public void setResidenceClient(String residenceClient) {
        this.residenceClient = residenceClient;
    }

    /**
     * Jackson's default naming lowercases a run of leading capitals taken from a method name. The
     * annotation keeps the upper-case key "PITD".
     */
    @JsonProperty("PITD")
    public String getPITD() {
        return PITD;
    }

    public void setPITD(String PITD) {
        this.PITD = PITD;
    }

    /**
     * Same reason as getPITD: the annotation keeps the key "ZET" in upper case rather than letting
     * the method name decide it.
     */
    @JsonProperty("ZET")
    public String getZET() {
        return ZET;
    }

    public void setZET(String ZET) {
        this.ZET = ZET;
    }

    public String getSensiblePrm() {
        return sensiblePrm;
    }

    public void setSensiblePrm(String sensiblePrm) {
        this.sensiblePrm = sensiblePrm;
    }

    public String getSensible() {
        return sensible;
    }

    public void setSensible(String sensible) {
        this.sensible = sensible;
    }
}
