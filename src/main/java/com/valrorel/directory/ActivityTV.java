/*
 * Lists health-TV clips ten at a time, with previous and next pages driven by broadcasts and an
 * optional TV-specialty filter. onCreate resets the stored TV page to 0 and asks for offset 0;
 * answers come back on the static handler, which reaches the screen through the static field at.
 * The two receivers, registered only while the screen is resumed, request the neighbouring page,
 * and the handler moves the stored page only when that page arrives, so a failed request leaves it
 * unchanged. The right button fetches the TV specialties and opens ActivityList with them; a pick
 * restarts at page 0.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorel.common.APIHelper;
import com.valrorel.common.Constants.Type;
import com.valrorel.common.L;
import com.valrorel.common.Singleton;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The health-TV list, ten clips a page, optionally of one TV specialty.
 */
public class ActivityTV extends Activity {

	/**
	 * The latest instance, on which the handler and the receivers act.
	 */
	public static ActivityTV at;

	private ListTVAdapter la;
	private APIHelper apiHelper;
	private Receiver rcvp;
	private Receiver rcvn;
	/**
	 * Timestamp of the last page broadcast acted on; 0 until one arrives.
	 */
	private long timestamp;
	// -1 leaves the specialty out of the request, so every clip is listed.
	private int spid = -1;

	/**
	 * The title, back and specialty buttons show; the logo and left button are hidden.
	 */
	private final int[] visigone = {R.id.nav_finddoc_logo,R.id.nav_button_left_layout};
	private final int[] visivisi = {R.id.nav_title,R.id.nav_button_back_layout,R.id.nav_button_right_layout};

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

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.tv);

		at = this;
		apiHelper = Singleton.instance(this).getAPIHelper();

		for (int x = 0; x < visigone.length; x++) 
			findViewById(visigone[x]).setVisibility(View.GONE);

		for (int x = 0; x < visivisi.length; x++) 
			findViewById(visivisi[x]).setVisibility(View.VISIBLE);

		((TextView)findViewById(R.id.nav_title)).setText(R.string.tv);
		((TextView)findViewById(R.id.nav_button_right_title)).setText(R.string.specialty);

		findViewById(R.id.nav_button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.nav_button_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens only once the specialties arrive, in handler case 3.
				apiHelper.getFindDocTVSpecialties(handler, 3, 13);
			}
		});

		la = new ListTVAdapter(this);
		((ListView)findViewById(R.id.tv_list)).setAdapter(la);

		// The stored page must match the offset asked for, as the receivers compute the next
		// offset from it.
		Singleton.instance( ).prefPutCurrentPaginationTV(0);
		apiHelper.postFindDocTVList(spid, 0, 10, handler, 1, 11);

		Singleton.instance( ).track("Loaded", "TV", null);
		Singleton.instance( ).screen("TV", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Two instances of one class, one per action; onReceive tells them apart by the intent's
		// action.
		rcvp = new Receiver();
		registerReceiver(rcvp, new IntentFilter("com.valrorel.directory.PAGINATION_TV_PREV"));
		rcvn = new Receiver();
		registerReceiver(rcvn, new IntentFilter("com.valrorel.directory.PAGINATION_TV_NEXT"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page broadcasts sent while another screen is in front are not received.
		unregisterReceiver(rcvp);
		unregisterReceiver(rcvn);
	}

	/**
	 * The TV specialty picked in ActivityList; its first page replaces the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) return;
		try {
			// A result without spid gives -1, listing every clip; unparsable data keeps the
			// previous filter but still restarts at page 0.
			spid = new JSONObject(data.getStringExtra("INTENT_RESULT_BUNDLE_JSONOBJ_KEY")).optInt("spid", -1);
		} catch (JSONException e) {
			L.l(getClass(), e);
		}
		Singleton.instance( ).prefPutCurrentPaginationTV(0);
		apiHelper.postFindDocTVList(spid, 0, 10, handler, 1, 11);
	}

	/**
	 * Only a reply holding a tv array changes the list; a missing total counts as 0.
	 */
	public void handleTVListCallBack(JSONObject JOb) {
		JSONArray JArr = JOb.optJSONArray("tv");
		if (JArr != null)
			la.setData(JArr, JOb.optInt("total", 0), JOb.optString("cdn"));
	}

	private static JSONObject json(Object o) {
		return o instanceof JSONObject ? (JSONObject)o : null;
	}

	/**
	 * Code 1 is a first page, 112 and 113 the previous and next page, 3 the TV specialties; 11 and
	 * 13 are failures, shown with the server's code.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				at.handleTVListCallBack((JSONObject)msg.obj);
				break;
			// Example: on page 2 a next broadcast asks for offset 30, and only this case 113 then
			// stores page 3.
			case 112:
				Singleton.instance( ).prefPutCurrentPaginationTV(Singleton.instance( ).prefGetCurrentPaginationTV()-1);
				at.handleTVListCallBack((JSONObject)msg.obj);
				break;
			case 113:
				Singleton.instance( ).prefPutCurrentPaginationTV(Singleton.instance( ).prefGetCurrentPaginationTV()+1);
				at.handleTVListCallBack((JSONObject)msg.obj);
				break;
			case 3:
				Intent i = new Intent(at, ActivityList.class);
				i.putExtra(ActivityList.BUNDLE_KEY_DATA_TYPE, Type.Specialty.name());
				i.putExtra(ActivityList.BUNDLE_KEY_NAV_TITLE, at.getString(R.string.specialty));
				// The fetched specialty list is handed to ActivityList as JSON text under
				// BUNDLE_KEY_DATA.
				i.putExtra(ActivityList.BUNDLE_KEY_DATA, msg.obj.toString());
				at.startActivityForResult(i, 1);
				break;
			case 11:
				// Page requests share failure code 11 with the first page, so both show the same
				// toast.
				Toast.makeText(at, at.apiHelper.exceptionFindDocTVList(json(msg.obj)), Toast.LENGTH_LONG).show();
				break;
			case 13:
				Toast.makeText(at, at.apiHelper.exceptionFindDocTVSpecialties(json(msg.obj)), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Works as ActivityResult.Receiver: a timestamp already seen is ignored, and the page moves
	 * only when the answer arrives.
	 */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a timestamp reads as 0, which equals the starting value and is
			// dropped.
			if (at.timestamp == intent.getExtras().getLong(ActivityResult.BUNDLE_KEY_TIMESTAMP)) return;
			at.timestamp = intent.getExtras().getLong(ActivityResult.BUNDLE_KEY_TIMESTAMP);
			// Offsets are pages times ten: on page 1 previous asks for offset 0 with code 112 and
			// next for 20 with code 113.
			final int page = Singleton.instance( ).prefGetCurrentPaginationTV();
			if (intent.getAction().equals("com.valrorel.directory.PAGINATION_TV_PREV"))
				at.apiHelper.postFindDocTVList(at.spid, (page-1)*10, 10, handler, 112, 11);
			if (intent.getAction().equals("com.valrorel.directory.PAGINATION_TV_NEXT"))
				at.apiHelper.postFindDocTVList(at.spid, (page+1)*10, 10, handler, 113, 11);
		}
	}
}
