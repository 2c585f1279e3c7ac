/* Stand-in for the Google Maps Android API, which no registry here serves: it draws no map and
 * keeps only what the app calls, shown as text so that a run can read it. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportStreetViewPanoramaFragment extends Fragment {
	private StreetViewPanorama panorama;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		panorama = new StreetViewPanorama(view);
		return view;
	}

	public StreetViewPanorama getStreetViewPanorama() { return panorama; }
}
