// Stand-in for the Google Maps v1 add-on, which no registry serves: only what the app calls.
package com.google.android.maps;

/** Something drawn over the map. */
public abstract class Overlay {
}
