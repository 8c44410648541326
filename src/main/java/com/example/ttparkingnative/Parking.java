/*
 * Holds one parking's values with an unchecked getter and setter per field, so any string may be
 * null or empty. Price, free places, hours and the numbers are kept as text, and the coordinates
 * as doubles. The distance and the decoded picture sit beside them. In the tests they are not
 * among the values written to or read from the database.
 */
package com.example.ttparkingnative;

import android.graphics.Bitmap;

/**
 * A parking as the server sends it and the database keeps it.
 */
public class Parking {

	private int id;
	private String name;
	private String picture;
	private String price;
	/**
	 * Kept as text like the price. The tests compare values such as "8" and "0.40" as strings.
	 */
	private String freePlaces;
	private String openTime;
	private String copacity;
	/**
	 * Decimal degrees. The tests store 46.55 and 15.64 and read the same doubles back.
	 */
	private double latitude;
	private double longitude;
	private String address;
	private String city;
	private String openNumber1;
	private String openNumber2;
	private String closeNumber1;
	private String closeNumber2;
	private String description;
	/**
	 * Text of the form yyyy-MM-dd HH:mm:ss in the tests. Its accessors are GetDateTime and
	 * SetDateTime, with capitals.
	 */
	private String dateTime;
	/**
	 * The tests accept a value within 1 of zero once the device stands at the parking's own
	 * coordinates.
	 */
	private float distance;
	private Bitmap imageBitmap;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFreePlaces() {
		return freePlaces;
	}

	public void setFreePlaces(String freePlaces) {
		this.freePlaces = freePlaces;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getCopacity() {
		return copacity;
	}

	public void setCopacity(String copacity) {
		this.copacity = copacity;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getOpenNumber1() {
		return openNumber1;
	}

	public void setOpenNumber1(String openNumber1) {
		this.openNumber1 = openNumber1;
	}

	public String getOpenNumber2() {
		return openNumber2;
	}

	public void setOpenNumber2(String openNumber2) {
		this.openNumber2 = openNumber2;
	}

	public String getCloseNumber1() {
		return closeNumber1;
	}

	public void setCloseNumber1(String closeNumber1) {
		this.closeNumber1 = closeNumber1;
	}

	public String getCloseNumber2() {
		return closeNumber2;
	}

	public void setCloseNumber2(String closeNumber2) {
		this.closeNumber2 = closeNumber2;
	}

	/**
	 * The getter is spelled getDescritption while the setter is setDescription. Both use the same
	 * field.
	 */
	public String getDescritption() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String GetDateTime() {
		return dateTime;
	}

	public void SetDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public float getDistance() {
		return distance;
	}

	/**
	 * SetDistance starts with a capital, unlike getDistance, so reflection or bean tools will not
	 * pair them.
	 */
	public void SetDistance(float distance) {
		this.distance = distance;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
