/*
 * Shows a Street View panorama at a latitude and longitude passed in the intent extras. onCreate
 * applies the stored language, reads the coordinates, inflates the layout that holds the panorama
 * fragment, and then sets up the panorama. Because of this order, both the fragment and the
 * coordinates exist when setup runs. Only the back button stays in the nav bar, and it leaves
 * through onBackPressed.
 */
package com.valrorel.directory;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.valrorel.common.Singleton;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class ActivityPanorama extends FragmentActivity {

	public static final String BUNDLE_KEY_GEO_LATITUDE = "BUNDLE_KEY_GEO_LATITUDE", BUNDLE_KEY_GEO_LONGITUDE = "BUNDLE_KEY_GEO_LONGITUDE";
	
	private final int[] visigone = {R.id.nav_button_left_layout,R.id.nav_button_right_layout};
	private final int[] visivisi = {R.id.nav_button_back_layout};

	private StreetViewPanorama svp;
	private double lat, lng;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		if(Singleton.instance(this).prefGetCurrentLanguage().equals("zh_CN"))
			conf.locale = Locale.SIMPLIFIED_CHINESE;
		else if(Singleton.instance( ).prefGetCurrentLanguage().equals("zh_TW"))
			conf.locale = Locale.TRADITIONAL_CHINESE;
		else if(Singleton.instance( ).prefGetCurrentLanguage().equals("en"))
			conf.locale = Locale.ENGLISH;
		res.updateConfiguration(conf, dm);

		
		// Bundle.getDouble returns 0.0 for a missing key, so absent extras place the panorama at
		// 0,0.
		lat = bundle.getDouble(BUNDLE_KEY_GEO_LATITUDE);
		lng = bundle.getDouble(BUNDLE_KEY_GEO_LONGITUDE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.panorama);
		// This must follow setContentView, because the fragment it looks up is declared in that
		// layout.
		setUpStreetViewPanoramaIfNeeded(savedInstanceState);
		

		for (int x = 0; x < visigone.length; x++) 
			findViewById(visigone[x]).setVisibility(View.GONE);

		for (int x = 0; x < visivisi.length; x++) 
			findViewById(visivisi[x]).setVisibility(View.VISIBLE);

		findViewById(R.id.nav_button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		((TextView)findViewById(R.id.nav_button_back_title)).setText(R.string.back);

		Singleton.instance( ).track("Loaded", "Panorama", null);
		Singleton.instance( ).screen("Panorama", null);
	}

	/**
	 * Gets the panorama from the layout's fragment, but only while svp is null. The position is
	 * set only on a fresh start and is skipped when savedInstanceState is present. Street names
	 * are turned on whenever a panorama is obtained.
	 */
	private void setUpStreetViewPanoramaIfNeeded(Bundle savedInstanceState) {
		if (svp == null) {
			svp = ((SupportStreetViewPanoramaFragment) getSupportFragmentManager().findFragmentById(R.id.streetview)).getStreetViewPanorama();
			if (svp != null && savedInstanceState == null) {
				svp.setPosition(new LatLng(lat, lng));
			}
			if (svp != null) {
				svp.setStreetNamesEnabled(true);
			}
		}
	}

}
