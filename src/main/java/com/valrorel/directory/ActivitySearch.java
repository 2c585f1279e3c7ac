/*
 * Runs the start screen: it loads the specialty, district and region lists into the preferences,
 * lets the user pick a specialty, a district or the current GPS position, and sends page 0 of the
 * doctor search. The picks live in the preferences, so the pickers answer through onActivityResult
 * and showChecked redraws the names from the stored lists. Answers from APIHelper arrive on the
 * static handler, which reaches the screen through the static field as, set in onCreate before any
 * request. A RELOAD_ACTIVITY broadcast rebuilds the screen.
 */
package com.valrorel.directory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorel.common.APIHelper;
import com.valrorel.common.Constants.Type;
import com.valrorel.common.L;
import com.valrorel.common.Singleton;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: loads the specialty, district and region lists into the preferences, keeps the
 * search choices there, and starts the search.
 */
public class ActivitySearch extends Activity {

	/**
	 * The latest instance, used by the handler and by Receiver.
	 */
	public static ActivitySearch as;

	private APIHelper apiHelper;
	private Receiver rcv;
	/**
	 * Hour of day when open now is ticked, else -1; kept so handleSearchCallBack can pass it to
	 * the results.
	 */
	private long openHr;

	/**
	 * The logo and the TV and language buttons show; the title and back button are hidden.
	 */
	private final int[] visigone = {R.id.nav_title,R.id.nav_button_back_layout};
	private final int[] visivisi = {R.id.nav_finddoc_logo,R.id.nav_button_left_layout,R.id.nav_button_right_layout};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Same locale switch as the other screens, applied before setContentView.
		if(Singleton.instance(this).prefGetCurrentLanguage().equals("zh_CN"))
			conf.locale = Locale.SIMPLIFIED_CHINESE;
		else if(Singleton.instance( ).prefGetCurrentLanguage().equals("zh_TW"))
			conf.locale = Locale.TRADITIONAL_CHINESE;
		else if(Singleton.instance( ).prefGetCurrentLanguage().equals("en"))
			conf.locale = Locale.ENGLISH;
		res.updateConfiguration(conf, dm);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.search);

		as = this;
		// The handler's failure cases read as.apiHelper, so it is set before any request is sent.
		apiHelper = Singleton.instance(this).getAPIHelper();

		for (int x = 0; x < visigone.length; x++) 
			findViewById(visigone[x]).setVisibility(View.GONE);

		for (int x = 0; x < visivisi.length; x++) 
			findViewById(visivisi[x]).setVisibility(View.VISIBLE);

		((TextView)findViewById(R.id.nav_button_left_title)).setText(R.string.tv);
		((TextView)findViewById(R.id.nav_button_right_title)).setText(R.string.language);

		findViewById(R.id.nav_button_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivitySearch.this, ActivityTV.class));
			}
		});
		findViewById(R.id.nav_button_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivitySearch.this, ActivityLang.class));
			}
		});
		findViewById(R.id.search_specialty).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivitySearch.this, ActivityList.class);
				i.putExtra(ActivityList.BUNDLE_KEY_DATA_TYPE, Type.Specialty.name());
				i.putExtra(ActivityList.BUNDLE_KEY_NAV_TITLE, getString(R.string.specialty));
				// Request code 1 marks a specialty pick in onActivityResult; the district picker
				// below uses 2.
				startActivityForResult(i, 1);
			}
		});
		findViewById(R.id.search_district).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivitySearch.this, ActivityListDistrict.class);
				i.putExtra(ActivityListDistrict.BUNDLE_KEY_NAV_TITLE, getString(R.string.district));
				startActivityForResult(i, 2);
			}
		});
		findViewById(R.id.search_location).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// District -1 makes the search send the current position instead of a district.
				Singleton.instance( ).prefPutCheckedDistrict(-1);
				// Only the GPS provider's last fix is read; with none, the coordinates stored
				// earlier stay in use.
				Location loc = ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc != null) {
					Singleton.instance( ).prefPutCurrentLatitude(loc.getLatitude());
					Singleton.instance( ).prefPutCurrentLongitude(loc.getLongitude());
				}
				showChecked();
			}
		});
		findViewById(R.id.search_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		rcv = new Receiver();
		// Registered in onCreate and removed in onDestroy, so the broadcast also reaches this
		// screen while another screen is on top.
		registerReceiver(rcv, new IntentFilter("com.valrorel.directory.RELOAD_ACTIVITY"));

		// Drawn first from whatever lists are already stored, then again as fresh lists arrive in
		// handler cases 1 and 2.
		showChecked();
		// Each request names its success and failure codes: 1 and 11 specialties, 2 and 12
		// districts, 3 and 13 regions.
		apiHelper.getFindDocSpecialty(handler, 1, 11);
		apiHelper.getFindDocDistrict(handler, 2, 12);
		apiHelper.getFindDocDistrict1(handler, 3, 13);

		Singleton.instance( ).track("Loaded", "Search", null);
		Singleton.instance( ).screen("Search", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(rcv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing.
		if (resultCode != RESULT_OK) return;
		try {
			// Any request code other than 1 counts as a district pick; a missing spid or
			// district_id is stored as 0 through optInt.
			JSONObject JOb = new JSONObject(data.getStringExtra("INTENT_RESULT_BUNDLE_JSONOBJ_KEY"));
			if (requestCode == 1)
				Singleton.instance( ).prefPutCheckedSpecialty(JOb.optInt("spid"));
			else
				Singleton.instance( ).prefPutCheckedDistrict(JOb.optInt("district_id"));
		} catch (JSONException e) {
			L.l(getClass(), e);
		}
		showChecked();
	}

	/**
	 * Shows the chosen specialty and district by their names in the loaded lists.
	 */
	private void showChecked() {
		((TextView)findViewById(R.id.search_specialty_name)).setText(nameOf(Singleton.instance( ).prefGetFeedSpecialty(), "spid", "spn", Singleton.instance( ).prefGetCheckedSpecialty(), R.string.all_specialties));
		((TextView)findViewById(R.id.search_district_name)).setText(Singleton.instance( ).prefGetCheckedDistrict() == -1 ? getString(R.string.current_location)
				: nameOf(Singleton.instance( ).prefGetFeedDistrict(), "district_id", "district_name", Singleton.instance( ).prefGetCheckedDistrict(), R.string.all_districts));
	}

	/**
	 * Scans for the first entry whose id equals checked, skipping entries that are not objects and
	 * reading a missing id as -1. Example: with feed [{"spid":3,"spn":"Cardiology"}], checked 3
	 * gives Cardiology and checked 5 gives the none string, as does any empty feed.
	 */
	private String nameOf(JSONArray feed, String id, String name, int checked, int none) {
		for (int x = 0; x < feed.length(); x++)
			if (feed.optJSONObject(x) != null && feed.optJSONObject(x).optInt(id, -1) == checked)
				return feed.optJSONObject(x).optString(name);
		return getString(none);
	}

	/**
	 * Page 0 of the search, with the arguments ActivityResult's receivers send for later pages.
	 */
	private void search() {
		final String Key = ((EditText)findViewById(R.id.search_keywords)).getText().toString();
		// HOUR_OF_DAY runs 0 to 23, for example 14 at half past two in the afternoon.
		openHr = ((CheckBox)findViewById(R.id.search_open_now)).isChecked() ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : -1;
		Singleton.instance( ).prefPutCurrentSearchTxt(Key);
		Singleton.instance( ).prefPutCurrentSearchOpenHr(openHr);
		// With district -1 the request carries district -1 and the stored position narrowed to
		// float, longitude before latitude; otherwise the district id and -1 for both coordinates.
		final boolean gps = Singleton.instance( ).prefGetCheckedDistrict() == -1;
		apiHelper.postFindDocDoctorSearch(Key, openHr, Singleton.instance( ).prefGetCheckedSpecialty(), gps ? -1 : Singleton.instance( ).prefGetCheckedDistrict(), -1, (float) (gps ? Singleton.instance( ).prefGetCurrentLongitude() : -1), (float) (gps ? Singleton.instance( ).prefGetCurrentLatitude() : -1), 0, 10, handler, 4, 14);
	}

	/**
	 * The reply must hold the dr array, passed on as JSON text with the total todr and the open
	 * hour.
	 */
	public void handleSearchCallBack(JSONObject JOb) {
		Intent i = new Intent(this, ActivityResult.class);
		i.putExtra(ActivityResult.BUNDLE_KEY_DATA_DOCLIST, JOb.optJSONArray("dr").toString());
		i.putExtra(ActivityResult.BUNDLE_KEY_DATA_DOCTOTAL, JOb.optInt("todr"));
		i.putExtra(ActivityResult.BUNDLE_KEY_SEARCH_OHR, openHr);
		startActivity(i);
	}

	/**
	 * Failure messages may carry something other than a JSONObject; those become null for the
	 * message lookup.
	 */
	private static JSONObject json(Object o) {
		return o instanceof JSONObject ? (JSONObject)o : null;
	}

	/**
	 * Codes 1 to 3 store the specialty, district and region lists, 4 opens the results; 11 to 14
	 * are their failures, shown with the server's code.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cases 1 and 2 redraw because showChecked reads the lists just stored; the region
			// list in case 3 is not read by it, so it is stored without a redraw.
			switch (msg.what) {
			case 1:
				Singleton.instance( ).prefPutFeedSpecialty((JSONArray)msg.obj);
				as.showChecked();
				break;
			case 2:
				Singleton.instance( ).prefPutFeedDistrict((JSONArray)msg.obj);
				as.showChecked();
				break;
			case 3:
				Singleton.instance( ).prefPutFeedDistrictParent((JSONArray)msg.obj);
				break;
			case 4:
				as.handleSearchCallBack((JSONObject)msg.obj);
				break;
			case 11:
				Toast.makeText(as, as.apiHelper.exceptionFindDocSpecialty(json(msg.obj)), Toast.LENGTH_LONG).show();
				break;
			case 12:
				Toast.makeText(as, as.apiHelper.exceptionFindDocDistrict(json(msg.obj)), Toast.LENGTH_LONG).show();
				break;
			case 13:
				Toast.makeText(as, as.apiHelper.exceptionFindDocDistrict1(json(msg.obj)), Toast.LENGTH_LONG).show();
				break;
			case 14:
				Toast.makeText(as, as.apiHelper.exceptionFindDocDoctorSearch(json(msg.obj)), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Rebuilds the screen in the language ActivityLang saved.
	 */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// recreate runs onCreate again, which reapplies the stored language and reloads the
			// lists.
			as.recreate();
		}
	}
}
