/*
 * Keeps the device's latest position by registering itself for updates from each enabled location
 * provider. It first seeds its fields from that provider's last known fix. The constructor runs
 * getLocation at once. Both the seeding and onLocationChanged go through setLocation, which
 * updates location, latitude and longitude together. stopUsingGPS removes the registration made
 * for both providers.
 */
package com.example.ttparkingnative;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the device's location through the network and GPS providers.
 */
public class GPSTracker implements LocationListener {

	private final Context mContext;
	protected LocationManager locationManager;

	public boolean canGetLocation = false;
	public Location location;
	public double latitude;
	public double longitude;

	// updates at most every 10 m and every minute
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	/**
	 * Milliseconds and metres are the units requestLocationUpdates takes for these two arguments.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	public Location getLocation() {
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// True when either provider is on, even if no fix is known yet, so location may still
			// be null.
			canGetLocation = isGPSEnabled || isNetworkEnabled;

			if (isNetworkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				setLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			}
			// GPS is read after the network, so when both have a last known fix the GPS one wins.
			if (isGPSEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				setLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}
		} catch (Exception e) {
			// Any failure, such as a SecurityException from requestLocationUpdates without
			// location permission, is only printed, and whatever location was stored before is
			// returned.
			e.printStackTrace();
		}
		return location;
	}

	private void setLocation(Location newLocation) {
		// A null fix keeps the previous values, so latitude and longitude stay 0.0 until a first
		// fix arrives.
		if (newLocation != null) {
			location = newLocation;
			latitude = newLocation.getLatitude();
			longitude = newLocation.getLongitude();
		}
	}

	public void stopUsingGPS() {
		if (locationManager != null) {
			locationManager.removeUpdates(GPSTracker.this);
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		setLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
