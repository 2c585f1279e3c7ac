/* Stand-in for the Google Maps Android API, which no registry here serves: it draws no map and
 * keeps only what the app calls, shown as text so that a run can read it. */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControls = true;

	/**
	 * This stub only stores the flag, whereas the Maps API shows or hides the zoom buttons.
	 */
	public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
}
