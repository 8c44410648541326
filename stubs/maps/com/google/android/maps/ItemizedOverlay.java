// Stand-in for the Google Maps v1 add-on, which no registry serves: only what the app calls.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of markers. populate() reads the items from the subclass through size() and
 * createItem(int); the map calls onTap(index) when a marker is tapped.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre lies on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Only collects the items here; nothing draws them or hit-tests taps, while the add-on draws
	 * each item, with defaultMarker when it has none.
	 */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	/**
	 * Nothing in this stub ever calls onTap; in the add-on a tap on a marker reaches it.
	 */
	protected boolean onTap(int index) {
		return false;
	}
}
