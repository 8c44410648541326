/*
 * Holds one user's profile values as strings, each with an unchecked getter and setter whose names
 * keep the field's case after get or set, such as getfirstName and getzIP. In the tests,
 * AboutMeHandler builds a list of these from the server's userInfo answer.
 */
package com.example.ttparkingnative.profil;

/**
 * DATEN DES BENUTZERS (ABOUT ME)
 *
 */
public class AboutUser {

	private String firstName;
	private String lastName;
	private String eMail;
	private String phoneNumber;
	private String state;
	private String zIP;
	private String city;
	private String street;
	private String houseNr;
	/**
	 * Free text. The tests read a value of the form d.M.yyyy back unchanged.
	 */
	private String birth;
	private String sex;

	public String getfirstName() {
		return firstName;
	}

	public void setfirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * The last name's getter has no get prefix and is called LastName, while its setter is
	 * setLastName.
	 */
	public String LastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String geteMail() {
		return eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	public String getphoneNumber() {
		return phoneNumber;
	}

	public void setphoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getstate() {
		return state;
	}

	public void setstate(String state) {
		this.state = state;
	}

	public String getzIP() {
		return zIP;
	}

	public void setzIP(String zIP) {
		this.zIP = zIP;
	}

	public String getcity() {
		return city;
	}

	public void setcity(String city) {
		this.city = city;
	}

	public String getstreet() {
		return street;
	}

	public void setstreet(String street) {
		this.street = street;
	}

	public String gethouseNr() {
		return houseNr;
	}

	public void sethouseNr(String houseNr) {
		this.houseNr = houseNr;
	}

	public String getbirth() {
		return birth;
	}

	public void setbirth(String birth) {
		this.birth = birth;
	}

	public String getsex() {
		return sex;
	}

	public void setsex(String sex) {
		this.sex = sex;
	}
}
