/*
 * Shows one list of districts or specialties and returns the tapped entry to the caller. The
 * intent extras give the nav title, the list type and, optionally, a JSON array string. Without
 * that array, Singleton supplies the cached feed for the type. The type also sets the
 * ListAdapter's mode and the analytics events. A row tap returns RESULT_OK with the row's JSON
 * object as a string and its position, and Back returns RESULT_CANCELED.
 */
package com.valrorel.directory;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorel.common.Constants.Type;
import com.valrorel.common.L;
import com.valrorel.common.Singleton;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityList extends Activity {

	public static final String BUNDLE_KEY_DATA_TYPE = "BUNDLE_KEY_DATA_TYPE";
	public static final String BUNDLE_KEY_NAV_TITLE = "BUNDLE_KEY_NAV_TITLE";
	public static final String BUNDLE_KEY_DATA = "BUNDLE_KEY_DATA";

	/**
	 * Nav bar views that are hidden and shown on this screen. Only the title and the back button
	 * stay visible.
	 */
	private final int[] visigone = {R.id.nav_finddoc_logo,R.id.nav_button_left_layout,R.id.nav_button_right_layout};
	private final int[] visivisi = {R.id.nav_title,R.id.nav_button_back_layout};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

		final Bundle bundle = this.getIntent().getExtras();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.list);



		for (int x = 0; x < visigone.length; x++) 
			findViewById(visigone[x]).setVisibility(View.GONE);

		for (int x = 0; x < visivisi.length; x++) 
			findViewById(visivisi[x]).setVisibility(View.VISIBLE);

		((TextView)findViewById(R.id.nav_title)).setText(bundle.getString(BUNDLE_KEY_NAV_TITLE));


		// This name must match a Constants.Type constant, because Type.valueOf is applied to it
		// below.
		String ty = bundle.getString(BUNDLE_KEY_DATA_TYPE);
		boolean HasData = bundle.containsKey(BUNDLE_KEY_DATA);
		JSONArray Feed = null;
		
		// Passed-in data takes precedence over the cached feed. If parsing fails, the error is
		// logged and Feed stays null, and that null is used as the list data.
		if(HasData)
			try {
				Feed = new JSONArray(bundle.getString(BUNDLE_KEY_DATA));
			} catch (JSONException e) {
				L.l(getClass(), e);
			}
		
		JSONArray JArr;
		if (ty != null) {
			HashMap<String,String> Data = new HashMap<String,String>();
			
			// Only District and Specialty load data and send analytics. Any other type gets an
			// empty list.
			switch (Type.valueOf(ty)) {
			case District:
				JArr = HasData ? Feed : Singleton.instance(this).prefGetFeedDistrict();
				Data.put("List", "District");
				Singleton.instance( ).track("Loaded", "List - District", Data);
				Singleton.instance( ).screen("List - District", Data);
				break;
			case Specialty:
				JArr = HasData ? Feed : Singleton.instance(this).prefGetFeedSpecialty();
				Data.put("List", "Specialty");
				Singleton.instance( ).track("Loaded", "List - Specialty", Data);
				Singleton.instance( ).screen("List - Specialty", Data);
				break;
			default:
				JArr = new JSONArray();
				break;
			}
		}
		else
			JArr = new JSONArray();


		
		// The adapter is created in the mode of the same type that chose the data.
		final ListAdapter la = new ListAdapter(this, Type.valueOf(ty));
		la.setData(JArr);
		ListView lt = (ListView)findViewById(R.id.List);
		lt.setAdapter(la);
		lt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// The cast expects each row view's tag to hold its JSONObject. The caller reads
				// these two extras back by their keys.
				result.putExtra("INTENT_RESULT_BUNDLE_JSONOBJ_KEY", ((JSONObject)view.getTag()).toString());
				result.putExtra("INTENT_RESULT_BUNDLE_POSITION_KEY", position);
				// onBackPressed reports RESULT_CANCELED instead.
				setResult(RESULT_OK,result);
				finish();
			}

		});



		findViewById(R.id.nav_button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});


	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}



}
