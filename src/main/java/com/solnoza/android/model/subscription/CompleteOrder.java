/*
 * Holds what is known about a finished order: its confirmation number, a total already formatted
 * as text, an epiration string and the confirmed products. Each setter stores its argument as
 * given, with no checks, so a field stays null until it is set.
 */
package com.solnoza.android.model.subscription;

import java.io.Serializable;
import java.util.Vector;

/**
 * The model that holds information surrounding completed orders
 */
public class CompleteOrder implements Serializable {

	private static final long serialVersionUID = -8068226781607123608L;
	
	private String epiration;
	private String confirmationNumber;
	private String formattedTotalCharges;
	/**
	 * Null until setProducts is called, because the constructor creates no vector.
	 */
	private Vector<ConfirmedProduct> products;
	
	public CompleteOrder(){
		
	}

	public String getEpiration() {
		return epiration;
	}

	public void setEpiration(String epiration) {
		this.epiration = epiration;
	}

	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;
	}

	public String getFormattedTotalCharges() {
		return formattedTotalCharges;
	}

	public void setFormattedTotalCharges(String totalCharges) {
		this.formattedTotalCharges = totalCharges;
	}
	
	public Vector<ConfirmedProduct> getProducts() {
		return products;
	}

	public void setProducts(Vector<ConfirmedProduct> products) {
		this.products = products;
	}
}
