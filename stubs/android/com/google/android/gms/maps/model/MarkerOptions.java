/* Stand-in for the Google Maps Android API, which no registry here serves: it draws no map and
 * keeps only what the app calls, shown as text so that a run can read it. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private String title;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
	public MarkerOptions title(String text) { title = text; return this; }
	public MarkerOptions icon(BitmapDescriptor descriptor) { icon = descriptor; return this; }

	public LatLng getPosition() { return position; }
	public String getTitle() { return title; }
}
