package org.cyberix.model;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.cyberix.model.crm.custom.CustomFieldValues;

/**
 * PointOfDelivery entity
 */
@Entity
@ObservableEntity
@Cacheable
@CustomFieldEntity(cftCodePrefix = "PointOfDelivery")
@Table(name = "point_of_delivery")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "energy_type")
@NamedQueries({
        // findByPodCode returns every row sharing a code, newest validity start first. The date
        // query treats the window as start inclusive and end exclusive, with a null bound meaning
        // open. For start S and end E, date S matches but date E does not, and a row with both
        // bounds null matches any date.
        @NamedQuery(name = "PointOfDelivery.findByPodCode", query = "select pod from PointOfDelivery pod where pod.code = :podCode order by pod.validityStartDate DESC"),
        @NamedQuery(name = "PointOfDelivery.findByPodCodeAndGrid", query = "select pod from PointOfDelivery pod where pod.code = :podCode and pod.grid = :grid"),
        @NamedQuery(name = "PointOfDelivery.findByPodCodeAndGridAndDate", query = "select pod from PointOfDelivery pod where pod.code = :podCode and pod.grid = :grid and (pod.validityEndDate > :date or pod.validityEndDate is null ) and (pod.validityStartDate <= :date or pod.validityStartDate is null)") })
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "point_of_delivery_seq") })
public abstract class PointOfDelivery extends BusinessEntity implements ICustomFieldEntity {

    private static final long serialVersionUID = 1L;

    // Read-only mapping of the discriminator. Because insertable and updatable are false, the
    // column is filled from the subclass's discriminator value, and setEnergyType only changes the
    // in-memory copy, never the stored one.
    @Enumerated(EnumType.STRING)
    @Column(name = "energy_type", nullable = false, insertable = false, updatable = false)
    protected PointOfDeliveryEnergyTypeEnum energyType;

    // Stored as the enum constant's name, so after renaming a constant, existing rows holding the
    // old name no longer map to it.
    @Enumerated(EnumType.STRING)
    @Column(name = "grid")
    protected PointOfDeliveryGridEnum grid;

    // A null start or end date leaves the window open on that side in findByPodCodeAndGridAndDate.
    @Column(name = "validity_start_date")
    protected Date validityStartDate;

    @Column(name = "validity_end_date")
    protected Date validityEndDate;

    @Column(name = "status")
    protected String status;

    // Required and at most 60 characters. Because updatable = false, changes made after the first
    // insert through setUuid or clearUuid are never written to the row.
    @Column(name = "uuid", nullable = false, updatable = false, length = 60)
    @Size(max = 60)
    @NotNull
    private String uuid;

    @Column(name = "grid_contract_status")
    private String gridContractStatus;

    // numeric_boolean stores 1 or 0. The primitive field defaults to false on new instances, and a
    // NULL in the column cannot be loaded into it.
    @Type(type = "numeric_boolean")
    @Column(name = "fixed_bollard")
    private boolean fixedBollard;

    @Column(name = "accommodation_type")
    private String accommodationType;

    // TIMESTAMP keeps the time of day as well as the date; the same applies to the two dates
    // below.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_fta_update")
    private Date lastFtaUpdate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_ps_augmentation")
    private Date lastPsAugmentation;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_ps_diminution")
    private Date lastPsDiminution;

    @Column(name = "prm_segment")
    private String prmSegment;

    @Column(name = "emergency_number")
    private String emergencyNumber;

    @Type(type = "numeric_boolean")
    @Column(name = "meter_access")
    private boolean meterAccess;

    // Boxed Long, so an unknown reading stays null instead of becoming 0; the same holds for the
    // other Long and Double fields below.
    @Column(name = "meter_reading")
    private Long meterReading;

    @Column(name = "circuit_breaker_current")
    private Long circuitBreakerCurrent;

    @Column(name = "circuit_breaker_caliber")
    private String circuitBreakerCaliber;

    @Column(name = "statement_periodicity")
    private String statementPeriodicity;

    @Column(name = "resid_client")
    private String residenceClient;

    @Column(name = "voltage_domain")
    private String voltageDomain;

    @Column(name = "delivery_voltage")
    private String deliveryVoltage;

    @Column(name = "connect_power")
    private Long connectPower;

    @Column(name = "gps_longitude")
    private Double gpsLongitude;

    @Column(name = "gps_latitude")
    private Double gpsLatitude;

    @Column(name = "gps_altitude_valeur")
    private Double gpsAltitudeValeur;

    @Column(name = "gps_altitude_unite")
    private String gpsAltitudeUnite;

    @Column(name = "gps_quality")
    private String gpsQuality;

    @Column(name = "address_street_num")
    private String addressStreetNum;

    @Column(name = "address_street")
    private String addressStreet;

    @Column(name = "address_staircase")
    private String addressStaircase;

    @Column(name = "address_floor")
    private String addressFloor;

    @Column(name = "locality")
    private String locality;

    @Column(name = "zip_code")
    private String zipCode;

    @Column(name = "city")
    private String city;

    @Column(name = "country")
    private String country;

    // Custom field values are serialized by the cfjson type into a text column;
    // cfAccumulatedValues has its own column below.
    @Type(type = "cfjson")
    @Column(name = "cf_values", columnDefinition = "text")
    private CustomFieldValues cfValues;

    @Type(type = "cfjson")
    @Column(name = "cf_values_accum", columnDefinition = "text")
    private CustomFieldValues cfAccumulatedValues;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * @return The energy type (GAZ or ELEC)
     */
    public PointOfDeliveryEnergyTypeEnum getEnergyType() {
        return energyType;
    }

    /**
     * @param energyType The energy type (GAZ or ELEC)
     */
    public void setEnergyType(PointOfDeliveryEnergyTypeEnum energyType) {
        this.energyType = energyType;
    }

    /**
     * @return The grid
     */
    public PointOfDeliveryGridEnum getGrid() {
        return grid;
    }

    /**
     * @param grid The grid
     */
    public void setGrid(PointOfDeliveryGridEnum grid) {
        this.grid = grid;
    }

    /**
     * Set the uuid if null.
     */
    @PrePersist
    public void setUUIDIfNull() {
        if (this.uuid == null) {
            // A random UUID string is 36 characters, well within the 60-character limit.
            this.uuid = UUID.randomUUID().toString();
        }
    }

    public String getUuid() {
        // Reading the uuid of a new instance assigns it on the spot, so the getter changes state.
        // That value is fixed from then on and is the one later persisted.
        setUUIDIfNull();
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    // Despite its name, this never leaves uuid null. It swaps in a fresh random UUID and returns
    // the previous value, which is null if none was assigned yet.
    public String clearUuid() {
        String oldUuid = uuid;
        uuid = UUID.randomUUID().toString();
        return oldUuid;
    }

    /**
     * @return grid contract status
     */
    public String getGridContractStatus() {
        return gridContractStatus;
    }

    /**
     * @param gridContractStatus grid contract status
     */
    public void setGridContractStatus(String gridContractStatus) {
        this.gridContractStatus = gridContractStatus;
    }

    /**
     * @return fixed bollard
     */
    public boolean isFixedBollard() {
        return fixedBollard;
    }

    /**
     * @param fixedBollard fixed bollard
     */
    public void setFixedBollard(boolean fixedBollard) {
        this.fixedBollard = fixedBollard;
    }

    /**
     * @return accommodation type
     */
    public String getAccommodationType() {
        return accommodationType;
    }

    /**
     * @param accommodationType accommodation type
     */
    public void setAccommodationType(String accommodationType) {
        this.accommodationType = accommodationType;
    }

    /**
     * @return date of the last FTA update.
     */
    public Date getLastFtaUpdate() {
        return lastFtaUpdate;
    }

    /**
     * @param lastFtaUpdate date of the last FTA update.
     */
    public void setLastFtaUpdate(Date lastFtaUpdate) {
        this.lastFtaUpdate = lastFtaUpdate;
    }

    /**
     * @return date of the last PS augmentation.
     */
    public Date getLastPsAugmentation() {
        return lastPsAugmentation;
    }

    /**
     * @param lastPsAugmentation date of the last PS augmentation.
     */
    public void setLastPsAugmentation(Date lastPsAugmentation) {
        this.lastPsAugmentation = lastPsAugmentation;
    }

    /**
     * @return date of the last PS diminution.
     */
    public Date getLastPsDiminution() {
        return lastPsDiminution;
    }

    /**
     * @param lastPsDiminution date of the last PS diminution.
     */
    public void setLastPsDiminution(Date lastPsDiminution) {
        this.lastPsDiminution = lastPsDiminution;
    }

    /**
     * @return prm segment.
     */
    public String getPrmSegment() {
        return prmSegment;
    }

    /**
     * @param prmSegment prm segment.
     */
    public void setPrmSegment(String prmSegment) {
        this.prmSegment = prmSegment;
    }

    /**
     * @return emergency phone number
     */
    public String getEmergencyNumber() {
        return emergencyNumber;
    }

    /**
     * @param emergencyNumber emergency phone number
     */
    public void setEmergencyNumber(String emergencyNumber) {
        this.emergencyNumber = emergencyNumber;
    }

    /**
     * @return meter access to indicate if there is access or not.
     */
    public boolean isMeterAccess() {
        return meterAccess;
    }

    /**
     * @param meterAccess meter access to indicate if there is access or not.
     */
    public void setMeterAccess(boolean meterAccess) {
        this.meterAccess = meterAccess;
    }

    /**
     * @return actual meter reading
     */
    public Long getMeterReading() {
        return meterReading;
    }

    /**
     * @param meterReading actual meter reading
     */
    public void setMeterReading(Long meterReading) {
        this.meterReading = meterReading;
    }

    /**
     * @return circuit breaker current
     */
    public Long getCircuitBreakerCurrent() {
        return circuitBreakerCurrent;
    }

    /**
     * @param circuitBreakerCurrent circuit breaker current
     */
    public void setCircuitBreakerCurrent(Long circuitBreakerCurrent) {
        this.circuitBreakerCurrent = circuitBreakerCurrent;
    }

    /**
     * @return circuit breaker caliber
     */
    public String getCircuitBreakerCaliber() {
        return circuitBreakerCaliber;
    }

    /**
     * @param circuitBreakerCaliber circuit breaker caliber
     */
    public void setCircuitBreakerCaliber(String circuitBreakerCaliber) {
        this.circuitBreakerCaliber = circuitBreakerCaliber;
    }

    /**
     * @return the statement periodicity
     */
    public String getStatementPeriodicity() {
        return statementPeriodicity;
    }

    /**
     * @param statementPeriodicity the statement periodicity
     */
    public void setStatementPeriodicity(String statementPeriodicity) {
        this.statementPeriodicity = statementPeriodicity;
    }

    /**
     * @return residence client
     */
    public String getResidenceClient() {
        return residenceClient;
    }

    /**
     * @param residenceClient residence client
     */
    public void setResidenceClient(String residenceClient) {
        this.residenceClient = residenceClient;
    }

    /**
     * @return voltage domain
     */
    public String getVoltageDomain() {
        return voltageDomain;
    }

    /**
     * @param voltageDomain voltage domain
     */
    public void setVoltageDomain(String voltageDomain) {
        this.voltageDomain = voltageDomain;
    }

    /**
     * @return voltage delivery
     */
    public String getDeliveryVoltage() {
        return deliveryVoltage;
    }

    /**
     * @param deliveryVoltage voltage delivery
     */
    public void setDeliveryVoltage(String deliveryVoltage) {
        this.deliveryVoltage = deliveryVoltage;
    }

    /**
     * @return connect power
     */
    public Long getConnectPower() {
        return connectPower;
    }

    /**
     * @param connectPower connect power
     */
    public void setConnectPower(Long connectPower) {
        this.connectPower = connectPower;
    }

    /**
     * @return GPS longitude
     */
    public Double getGpsLongitude() {
        return gpsLongitude;
    }

    /**
     * @param gpsLongitude GPS longitude
     */
    public void setGpsLongitude(Double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    /**
     * @return GPS latitude
     */
    public Double getGpsLatitude() {
        return gpsLatitude;
    }

    /**
     * @param gpsLatitude GPS latitude
     */
    public void setGpsLatitude(Double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    /**
     * @return GPS altitude valeur
     */
    public Double getGpsAltitudeValeur() {
        return gpsAltitudeValeur;
    }

    /**
     * @param gpsAltitudeValeur GPS altitude valeur
     */
    public void setGpsAltitudeValeur(Double gpsAltitudeValeur) {
        this.gpsAltitudeValeur = gpsAltitudeValeur;
    }

    /**
     * @return GPS altitude unite
     */
    public String getGpsAltitudeUnite() {
        return gpsAltitudeUnite;
    }

    /**
     * @param gpsAltitudeUnite GPS altitude unite
     */
    public void setGpsAltitudeUnite(String gpsAltitudeUnite) {
        this.gpsAltitudeUnite = gpsAltitudeUnite;
    }

    /**
     * @return GPS quality
     */
    public String getGpsQuality() {
        return gpsQuality;
    }

    /**
     * @param gpsQuality GPS quality
     */
    public void setGpsQuality(String gpsQuality) {
        this.gpsQuality = gpsQuality;
    }

    /**
     * @return number of the street
     */
    public String getAddressStreetNum() {
        return addressStreetNum;
    }

    /**
     * @param addressStreetNum number of the street
     */
    public void setAddressStreetNum(String addressStreetNum) {
        this.addressStreetNum = addressStreetNum;
    }

    /**
     * @return address of the pod
     */
    public String getAddressStreet() {
        return addressStreet;
    }

    /**
     * @param addressStreet address of the pod
     */
    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    /**
     * @return address staircase
     */
    public String getAddressStaircase() {
        return addressStaircase;
    }

    /**
     * @param addressStaircase address staircase
     */
    public void setAddressStaircase(String addressStaircase) {
        this.addressStaircase = addressStaircase;
    }

    /**
     * @return address floor
     */
    public String getAddressFloor() {
        return addressFloor;
    }

    /**
     * @param addressFloor address floor
     */
    public void setAddressFloor(String addressFloor) {
        this.addressFloor = addressFloor;
    }

    /**
     * @return address locality
     */
    public String getLocality() {
        return locality;
    }

    /**
     * @param locality address locality
     */
    public void setLocality(String locality) {
        this.locality = locality;
    }

    /**
     * @return address zip code
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * @param zipCode address zip code
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * @return address city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city address city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return address country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country address country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public ICustomFieldEntity[] getParentCFEntities() {
        // Returns a new empty array on every call, never null, so callers can loop over it without
        // a null check.
        return new ICustomFieldEntity[0];
    }

    public CustomFieldValues getCfValues() {
        return cfValues;
    }

    public void setCfValues(CustomFieldValues cfValues) {
        this.cfValues = cfValues;
    }

    public CustomFieldValues getCfAccumulatedValues() {
        return cfAccumulatedValues;
    }

    public void setCfAccumulatedValues(CustomFieldValues cfAccumulatedValues) {
        this.cfAccumulatedValues = cfAccumulatedValues;
    }

    public Date getValidityStartDate() {
        return validityStartDate;
    }

    public void setValidityStartDate(Date validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    public Date getValidityEndDate() {
        return validityEndDate;
    }

    public void setValidityEndDate(Date validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // Delegates entirely to the superclass, so none of the fields declared here, uuid included,
    // take part in equality or hashing.
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
