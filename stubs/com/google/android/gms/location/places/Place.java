package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for a place picked in the place picker (an outside app, not rebuilt): its name and
 * position.
 */
public interface Place {

	CharSequence getName();

	LatLng getLatLng();
}
