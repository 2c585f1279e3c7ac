/* Stand-in for the Google Maps Android API, which no registry here serves: it draws no map and
 * keeps only what the app calls, shown as text so that a run can read it. */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Holds the markers and the camera; its fragment's text lists them, one line a marker. */
public final class GoogleMap {
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraUpdate camera;
	private final TextView view;

	GoogleMap(TextView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() { return uiSettings; }

	public void clear() {
		markers.clear();
		show();
	}

	/**
	 * Returns nothing in this stub, whereas the Maps API returns the added Marker.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
		show();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		show();
	}

	private void show() {
		StringBuilder text = new StringBuilder();
		for (MarkerOptions m : markers) text.append(m.getTitle()).append(' ').append(m.getPosition()).append('\n');
		if (camera != null) text.append("camera ").append(camera.target).append(" zoom ").append(camera.zoom);
		view.setText(text);
	}
}
