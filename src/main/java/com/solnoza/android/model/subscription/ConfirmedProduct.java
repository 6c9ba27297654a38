/*
 * A serializable holder for one product's first term and renewal term, each with a price, a
 * duration and a unit, as numbers and as formatted strings. Setters store values as given and
 * getters return them, with no arithmetic between the fields.
 */
package com.solnoza.android.model.subscription;

import java.io.Serializable;

/**
 * A product of a billed order, with its first term and its renewal term.
 */
public class ConfirmedProduct implements Serializable {

	/**
	 * A fixed serialVersionUID; changing it stops instances serialized with the old value from
	 * deserializing.
	 */
	private static final long serialVersionUID = 1L;

	private String key;
	private String id;
	private String type;
	/**
	 * value and the prices are doubles, so they carry binary floating-point rounding; the
	 * formatted strings hold what is shown.
	 */
	private double value;
	private String currency;
	/**
	 * duration is a count in durationUnit; the two are set separately, and nothing checks them
	 * against each other.
	 */
	private int duration;
	private double pricePerDuration;
	private String durationUnit;
	private String formattedBasePrice;
	/**
	 * The renewal term has its own fields, so a product can renew on terms other than its first
	 * term.
	 */
	private double renewalPerDurationValue;
	private int renewalDuration;
	private String renewalDurationUnit;
	/**
	 * The renewal's formatted price per duration unit, as the screens show it.
	 */
	private String renewalFormattedBasePrice;

	public void setKey(String key) {
		this.key = key;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public double getPricePerDuration() {
		return pricePerDuration;
	}

	public void setPricePerDuration(double pricePerDuration) {
		this.pricePerDuration = pricePerDuration;
	}

	public String getDurationUnit() {
		return durationUnit;
	}

	public void setDurationUnit(String durationUnit) {
		this.durationUnit = durationUnit;
	}

	public void setFormattedBasePrice(String formattedBasePrice) {
		this.formattedBasePrice = formattedBasePrice;
	}

	public void setRenewalPerDurationVaule(double renewalPerDurationValue) {
		this.renewalPerDurationValue = renewalPerDurationValue;
	}

	public int getRenewalDuration() {
		return renewalDuration;
	}

	public void setRenewalDuration(int renewalDuration) {
		this.renewalDuration = renewalDuration;
	}

	public String getRenewalDurationUnit() {
		return renewalDurationUnit;
	}

	public void setRenewalDurationUnit(String renewalDurationUnit) {
		this.renewalDurationUnit = renewalDurationUnit;
	}

	public String getRenewalFormattedBasePrice() {
		return renewalFormattedBasePrice;
	}

	/**
	 * Writes renewalFormattedBasePrice, the field that getRenewalFormattedBasePrice reads, under a
	 * setter with a different name.
	 */
	public void setRenewalFormattedPerDurationPrice(String renewalFormattedPerDurationPrice) {
		this.renewalFormattedBasePrice = renewalFormattedPerDurationPrice;
	}
}
