/*
 * Holds one account transaction's name, date and price as unchecked strings. The price keeps its
 * sign in the text, as -1.50 does in the tests.
 */
package com.example.ttparkingnative.profil;

/**
 * EINE TRANSAKTION DES KONTOS
 *
 */
public class Transactions {

	private String name;
	private String date;
	private String price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
