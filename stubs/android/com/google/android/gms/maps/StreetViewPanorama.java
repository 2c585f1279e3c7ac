/* Stand-in for the Google Maps Android API, which no registry here serves: it draws no map and
 * keeps only what the app calls, shown as text so that a run can read it. */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

/** Shows where it stands and whether street names are on. */
public final class StreetViewPanorama {
	private final TextView view;
	private LatLng position;
	private boolean streetNames;

	StreetViewPanorama(TextView view) {
		this.view = view;
	}

	public void setPosition(LatLng latLng) {
		position = latLng;
		show();
	}

	public void setStreetNamesEnabled(boolean enabled) {
		streetNames = enabled;
		show();
	}

	private void show() {
		view.setText("street view " + position + (streetNames ? " street names on" : " street names off"));
	}
}
