// Stand-in for the Google Maps v1 add-on, which no registry serves: only what the app calls.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/** Follows the device's location while enabled; runs the first-fix runnables on the first fix. */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView mapView;
	private Runnable firstFix;
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	public boolean enableMyLocation() {
		try {
			// Only the network provider is asked, and true means merely that registering did not
			// throw. The add-on also registers GPS and returns true only if a provider could be
			// enabled.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper.getMainLooper());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public boolean runOnFirstFix(Runnable runnable) {
		if (lastFix != null) {
			runnable.run();
			return true;
		}
		// Only one runnable waits: a second call before the fix replaces the first, whereas the
		// add-on queues them all.
		firstFix = runnable;
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFix = location;
		if (firstFix != null) {
			firstFix.run();
			firstFix = null;
		}
		mapView.invalidate();
	}
}
