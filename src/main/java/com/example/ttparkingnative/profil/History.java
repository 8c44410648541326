/*
 * Holds one past parking stay: street, city, date and price as text, and the time as an int read
 * through getTIme and setTIme.
 */
package com.example.ttparkingnative.profil;

/**
 * EIN PARKVORGANG DER HISTORY (time in Minuten)
 *
 */
public class History {

	private String street;
	private String city;
	private String date;
	private String price;
	/**
	 * A whole number. The tests read 120 for the second stay.
	 */
	private int time;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public int getTIme() {
		return time;
	}

	public void setTIme(int time) {
		this.time = time;
	}
}
