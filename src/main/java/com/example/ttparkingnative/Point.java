/*
 * Holds a named map point with its description, coordinates and icon address as plain public
 * fields, with no behaviour.
 */
package com.example.ttparkingnative;

public class Point {
	
	public String mName;
	public String mDescription;
	public double mLatitude;
	public double mLongitude;
	
	public String mIconUrl;
}
