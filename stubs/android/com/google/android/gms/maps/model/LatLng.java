/* Stand-in for the Google Maps Android API, which no registry here serves: it draws no map and
 * keeps only what the app calls, shown as text so that a run can read it. */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * This stub stores both values as given, whereas the Maps API clamps latitude and wraps
	 * longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
