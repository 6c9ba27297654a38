/*
 * A mutable, serializable holder for an order through checkout: its server identifiers and items,
 * its total, the billing and card details the member enters, and the ConfirmedOrder once billing
 * is accepted. Each setter stores its argument unchanged and each getter returns the field. No
 * field is checked or derived from another, so totalAmount is not computed from orderItems.
 */
package com.solnoza.android.model.subscription;

import java.io.Serializable;
import java.util.Vector;

/**
 * An order for a plan, with the billing details the member enters for it; the country is held as
 * its code, and the name shown beside it as the display country.
 */
public class Order implements Serializable {

	/**
	 * Serializing an Order also writes its orderItems and confirmedOrder, since both types are
	 * Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String billingURL;
	private String status;
	private String currency;
	private String uri;
	private String accountUri;
	private String id;
	/**
	 * The Vector is kept as passed, not copied, so later changes to the caller's list show here.
	 */
	private Vector<OrderItem> orderItems;
	/**
	 * A double as given; it is stored apart from currency and from the item amounts.
	 */
	private double totalAmount;
	private String firstName;
	private String lastName;
	private String email;
	private String address1;
	private String city;
	/**
	 * country and displayCountry are set separately, so a caller that changes one must also set
	 * the other to keep them matching.
	 */
	private String country;
	private String displayCountry;
	private String postalCode;
	private String phoneNumber;
	private String creditCardNumber;
	private String creditCardType;
	/**
	 * Expiration month and year are plain ints, 0 until set; no range check keeps the month within
	 * 1 to 12.
	 */
	private int creditCardExpirationMonth;
	private int creditCardExpirationYear;
	/**
	 * cvn is a String, so any leading zeros are kept.
	 */
	private String cvn;
	/**
	 * Stays null until setConfirmedOrder is called.
	 */
	private ConfirmedOrder confirmedOrder;

	public String getBillingURL() {
		return billingURL;
	}

	public void setBillingURL(String billingURL) {
		this.billingURL = billingURL;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setAccountUri(String accountUri) {
		this.accountUri = accountUri;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrderItems(Vector<OrderItem> orderItems) {
		this.orderItems = orderItems;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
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

	public String getDisplayCountry() {
		return displayCountry;
	}

	public void setDisplayCountry(String displayCountry) {
		this.displayCountry = displayCountry;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	public void setCreditCardNumber(String creditCardNumber) {
		this.creditCardNumber = creditCardNumber;
	}

	public String getCreditCardType() {
		return creditCardType;
	}

	public void setCreditCardType(String creditCardType) {
		this.creditCardType = creditCardType;
	}

	public int getCreditCardExpirationMonth() {
		return creditCardExpirationMonth;
	}

	public void setCreditCardExpirationMonth(int creditCardExpirationMonth) {
		this.creditCardExpirationMonth = creditCardExpirationMonth;
	}

	public int getCreditCardExpirationYear() {
		return creditCardExpirationYear;
	}

	public void setCreditCardExpirationYear(int creditCardExpirationYear) {
		this.creditCardExpirationYear = creditCardExpirationYear;
	}

	public String getCvn() {
		return cvn;
	}

	public void setCvn(String cvn) {
		this.cvn = cvn;
	}

	public ConfirmedOrder getConfirmedOrder() {
		return confirmedOrder;
	}

	public void setConfirmedOrder(ConfirmedOrder confirmedOrder) {
		this.confirmedOrder = confirmedOrder;
	}
}
