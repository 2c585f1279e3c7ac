/*
 * Shows one doctor: the name from the passed search row at once, then the server's name,
 * specialty, practices and TV clips once the detail request answers. onCreate applies the stored
 * language before inflating the layout, reads the row JSON from the intent, wires each practice
 * row to open a panorama at its coordinates, and sends the request. The answer arrives on the
 * static handler, which reaches the screen through the static field ad, so ad is set before the
 * request goes out.
 */
package com.valrorel.directory;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorel.common.Singleton;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A doctor's details: the practices and the doctor's TV clips, fetched for the result row given in
 * BUNDLE_KEY_DATA_DOCDATA.
 */
public class ActivityDoc extends Activity {

	public static final String BUNDLE_KEY_DATA_DOCDATA = "BUNDLE_KEY_DATA_DOCDATA";

	/**
	 * The latest instance, through which the static handler delivers answers.
	 */
	public static ActivityDoc ad;

	private final int[] visigone = {R.id.nav_button_left_layout,R.id.nav_button_right_layout};
	private final int[] visivisi = {R.id.nav_button_back_layout};

	private ListAddrAdapter laa;
	private ListDocTVAdapter lta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Only the three stored codes change the locale; any other value leaves it as it is. It
		// runs before setContentView so the layout's strings come out in that language.
		if(Singleton.instance(this).prefGetCurrentLanguage().equals("zh_CN"))
			conf.locale = Locale.SIMPLIFIED_CHINESE;
		else if(Singleton.instance( ).prefGetCurrentLanguage().equals("zh_TW"))
			conf.locale = Locale.TRADITIONAL_CHINESE;
		else if(Singleton.instance( ).prefGetCurrentLanguage().equals("en"))
			conf.locale = Locale.ENGLISH;
		res.updateConfiguration(conf, dm);

		// Must come before setContentView, as the framework refuses window features once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.doc);

		ad = this;

		// On the shared navigation bar only the back button is shown here.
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

		JSONObject doc;
		// A row that is not valid JSON gives an empty object, so the name starts blank and drid
		// becomes 0 through optInt.
		try {
			doc = new JSONObject(getIntent().getExtras().getString(BUNDLE_KEY_DATA_DOCDATA));
		} catch (JSONException e) {
			doc = new JSONObject();
		}
		((TextView)findViewById(R.id.doc_name)).setText(doc.optString("drn"));

		laa = new ListAddrAdapter(this);
		ListView addr = (ListView)findViewById(R.id.doc_addr_list);
		addr.setAdapter(laa);
		addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag must be the practice's JSON object; a missing lat or lng
				// reaches the panorama as NaN, the default of optDouble.
				JSONObject practice = (JSONObject)view.getTag();
				Intent i = new Intent(ActivityDoc.this, ActivityPanorama.class);
				i.putExtra(ActivityPanorama.BUNDLE_KEY_GEO_LATITUDE, practice.optDouble("lat"));
				i.putExtra(ActivityPanorama.BUNDLE_KEY_GEO_LONGITUDE, practice.optDouble("lng"));
				startActivity(i);
			}
		});

		lta = new ListDocTVAdapter(this);
		((ListView)findViewById(R.id.doc_tv_list)).setAdapter(lta);

		// cnid becomes -1 when the row has none; code 1 sends the answer to
		// handleDoctorDetailCallBack, code 0 to the failure toast.
		Singleton.instance( ).getAPIHelper( ).getFindDocDoctorDetail(doc.optInt("drid"), doc.optInt("cnid", -1), handler, 1, 0);

		HashMap<String,String> Data = new HashMap<String,String>();
		Data.put("Doctor", doc.optString("drid"));
		Singleton.instance( ).track("Loaded", "Doctor", Data);
		Singleton.instance( ).screen("Doctor", Data);
	}

	/**
	 * Replaces the name taken from the row with the server's, and hands the pt array to the
	 * practice adapter and the tv array with the cdn string to the clip adapter; an absent array
	 * reaches them as null.
	 */
	public void handleDoctorDetailCallBack(JSONObject JOb) {
		((TextView)findViewById(R.id.doc_name)).setText(JOb.optString("drn"));
		((TextView)findViewById(R.id.doc_specialty)).setText(JOb.optString("spn"));
		laa.setData(JOb.optJSONArray("pt"));
		lta.setData(JOb.optJSONArray("tv"), JOb.optString("cdn"));
	}

	/**
	 * Code 1 is the doctor's details; 0 is a failed request, shown with the server's code.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 carries the parsed detail; for code 0 anything that is not a JSONObject is
			// passed on as null to the message lookup.
			switch (msg.what) {
			case 1:
				ad.handleDoctorDetailCallBack((JSONObject)msg.obj);
				break;
			case 0:
				Toast.makeText(ad, Singleton.instance( ).getAPIHelper( ).exceptionFindDocDoctorDetail(msg.obj instanceof JSONObject ? (JSONObject)msg.obj : null), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
