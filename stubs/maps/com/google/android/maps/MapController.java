// Stand-in for the Google Maps v1 add-on, which no registry serves: only what the app calls.
package com.google.android.maps;

/** Moves the map of its MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Jumps at once like setCenter; the add-on's animateTo pans the map smoothly.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}
}
