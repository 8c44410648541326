// Stand-in for the Google Maps v1 add-on, which no registry serves: only what the app calls.
// It draws no map tiles; it keeps its overlays, centre and zoom-control setting.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private boolean builtInZoomControls;
	GeoPoint center;

	/**
	 * Works in any Context; the add-on's MapView throws when created outside a MapActivity.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Only stored; no zoom buttons ever appear, unlike the add-on.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}
}
