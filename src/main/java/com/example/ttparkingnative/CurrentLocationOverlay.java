package com.example.ttparkingnative;

import android.graphics.drawable.Drawable;

import com.google.android.maps.Overlay;

/**
 * Map overlay that marks the current position.
 */
public class CurrentLocationOverlay extends Overlay {

	Drawable marker;

	public CurrentLocationOverlay(Drawable marker) {
		this.marker = marker;
	}
}
