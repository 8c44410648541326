// Stand-in for the Google Maps v1 add-on, which no registry serves: only what the app calls.
package com.google.android.maps;

import android.app.Activity;

/** An Activity that shows a MapView. */
public abstract class MapActivity extends Activity {
	/**
	 * Nothing here calls this, unlike the add-on's MapActivity.
	 */
	protected abstract boolean isRouteDisplayed();
}
