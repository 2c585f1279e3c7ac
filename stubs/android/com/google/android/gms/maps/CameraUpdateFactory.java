/* Stand-in for the Google Maps Android API, which no registry here serves: it draws no map and
 * keeps only what the app calls, shown as text so that a run can read it. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
