/*
 * A mutable, serializable holder for an accepted order: setters store values as given and getters
 * return them, with no checks or formatting of its own. Serializing it also writes the products
 * Vector, since ConfirmedProduct is Serializable too.
 */
package com.solnoza.android.model.subscription;

import java.io.Serializable;
import java.util.Vector;

/**
 * An order after its billing information was accepted, waiting for the member to confirm it.
 */
public class ConfirmedOrder implements Serializable {

	/**
	 * A fixed serialVersionUID; changing it stops instances serialized with the old value from
	 * deserializing.
	 */
	private static final long serialVersionUID = 1L;

	private String confirmationNumber;
	private String confirmationUrl;
	private String installmentPlan;
	/**
	 * Charges and tax are kept only as formatted strings, ready to show; no numeric amount is kept
	 * beside them.
	 */
	private String formattedTotalCharges;
	private String formattedTax;
	private String state;
	private String city;
	private String postalCode;
	private String address1;
	/**
	 * The card number is held as whatever string the caller sets; nothing here masks or checks it.
	 */
	private String creditCardNumber;
	/**
	 * setProducts keeps the Vector it is given and getProducts returns that same Vector, so
	 * changes made through either show in this order.
	 */
	private Vector<ConfirmedProduct> products;

	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;
	}

	public String getConfirmationUrl() {
		return confirmationUrl;
	}

	public void setConfirmationUrl(String confirmationUrl) {
		this.confirmationUrl = confirmationUrl;
	}

	public String getInstallmentPlan() {
		return installmentPlan;
	}

	public void setInstallmentPlan(String installmentPlan) {
		this.installmentPlan = installmentPlan;
	}

	public String getFormattedTotalCharges() {
		return formattedTotalCharges;
	}

	public void setFormattedTotalCharges(String formattedTotalCharges) {
		this.formattedTotalCharges = formattedTotalCharges;
	}

	public String getFormattedTax() {
		return formattedTax;
	}

	public void setFormattedTax(String formattedTax) {
		this.formattedTax = formattedTax;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	public void setCreditCardNumber(String creditCardNumber) {
		this.creditCardNumber = creditCardNumber;
	}

	public Vector<ConfirmedProduct> getProducts() {
		return products;
	}

	public void setProducts(Vector<ConfirmedProduct> products) {
		this.products = products;
	}
}
