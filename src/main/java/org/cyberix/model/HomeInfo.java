/*
 * Persists a home_info row that links one user account to one point of delivery, with two JSON
 * maps of string keys to integer counts and four electricity consent flags. Ids come from the
 * home_info_seq sequence, and the two named queries look rows up by point of delivery id,
 * optionally narrowed by user account.
 */
package org.cyberix.model;

import java.util.Map;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.cyberix.model.billing.UserAccount;

/**
 * HomeInfo entity
 */
@Entity
@ObservableEntity
@Cacheable
@CustomFieldEntity(cftCodePrefix = "HomeInfo")
@Table(name = "home_info")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {@Parameter(name = "sequence_name", value = "home_info_seq")})
@NamedQueries({
	// The point of delivery is matched by its id, while the user account parameter is compared
	// against the association itself.
	@NamedQuery(name = "HomeInfo.findByPodAndUsAcct", query = "select homeInfo from HomeInfo homeInfo where homeInfo.pointOfDelivery.id = :podId and homeInfo.userAccount = :userAccountId"),
	@NamedQuery(name = "HomeInfo.findByPod", query = "select homeInfo from HomeInfo homeInfo where homeInfo.pointOfDelivery.id = :podId")
})
public class HomeInfo extends BusinessCFEntity {

	// Both associations are lazy and required, so the referenced account or point of delivery is
	// only loaded on first access, and a row cannot be validated or saved with either one null.
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "user_account_id")
	@NotNull
	private UserAccount userAccount;

	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "point_of_delivery_id")
	@NotNull
	private PointOfDelivery pointOfDelivery;

	// Stored through the custom "json" type in a PostgreSQL jsonb column; a null map is written
	// as-is.
	@Type(type = "json")
	@Column(name = "car", columnDefinition = "jsonb")
	private Map<String, Integer> car;
	
	// Kept in its own jsonb column with the same key-to-count shape as car, and set independently
	// of it.
	@Type(type = "json")
	@Column(name = "car_updated", columnDefinition = "jsonb")
	private Map<String, Integer> carUpdated;
	
	// Written as a number through the numeric_boolean type; as a primitive it starts false on a
	// new instance.
	@Type(type = "numeric_boolean")
	@Column(name = "consent_daily_elec")
	private boolean consentDailyElec;
	
	@Type(type = "numeric_boolean")
	@Column(name = "consent_monthly_elec")
	private boolean consentMonthlyElec;
	
	@Type(type = "numeric_boolean")
	@Column(name = "consent_maxpower_elec")
	private boolean consentMaxpowerElec;
	
	@Type(type = "numeric_boolean")
	@Column(name = "consent_hourly_elec")
	private boolean consentHourlyElec;

	public UserAccount getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}

	// Returns the stored map itself, so a caller's edits change this entity's state directly.
	public Map<String, Integer> getCar() {
		return car;
	}

	public void setCar(Map<String, Integer> car) {
		this.car = car;
	}
	
	public Map<String, Integer> getCarUpdated() {
		return carUpdated;
	}

	public void setCarUpdated(Map<String, Integer> carUpdated) {
		this.carUpdated = carUpdated;
	}

	public boolean isConsentDailyElec() {
		return consentDailyElec;
	}

	public void setConsentDailyElec(boolean consentDailyElec) {
		this.consentDailyElec = consentDailyElec;
	}

	public boolean isConsentMonthlyElec() {
		return consentMonthlyElec;
	}

	public void setConsentMonthlyElec(boolean consentMonthlyElec) {
		this.consentMonthlyElec = consentMonthlyElec;
	}

	public boolean isConsentMaxpowerElec() {
		return consentMaxpowerElec;
	}

	public void setConsentMaxpowerElec(boolean consentMaxpowerElec) {
		this.consentMaxpowerElec = consentMaxpowerElec;
	}

	public boolean isConsentHourlyElec() {
		return consentHourlyElec;
	}

	public void setConsentHourlyElec(boolean consentHourlyElec) {
		this.consentHourlyElec = consentHourlyElec;
	}

	public PointOfDelivery getPointOfDelivery() {
		return pointOfDelivery;
	}

	public void setPointOfDelivery(PointOfDelivery pointOfDelivery) {
		this.pointOfDelivery = pointOfDelivery;
	}
}
