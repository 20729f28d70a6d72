package com.google.android.gms.maps.model;

/**
 * Stand-in for a map position in degrees.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
