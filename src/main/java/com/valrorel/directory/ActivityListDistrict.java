/*
 * Shows districts as tabs, one per parent district, each listing its child districts, and returns
 * the tapped district to the caller. The districts come from the intent's JSON array extra or,
 * without it, from the cached district feed. They are grouped by parent id into a SparseArray.
 * Each parent in the cached parent feed whose id has a group then gets a tab built by
 * MyTabContentFactory. All tabs share one item listener that returns RESULT_OK with the row's JSON
 * object and position, and Back returns RESULT_CANCELED.
 */
package com.valrorel.directory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valrorel.common.Constants.Type;
import com.valrorel.common.L;
import com.valrorel.common.Singleton;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListDistrict extends Activity {

	/**
	 * The most recently created instance. onCreate sets it, and MyTabContentFactory uses it as the
	 * ListView's context, so it must be set before any tab is added.
	 */
	public static ActivityListDistrict ald;
	
	public static final String BUNDLE_KEY_DATA_TYPE = "BUNDLE_KEY_DATA_TYPE";
	public static final String BUNDLE_KEY_NAV_TITLE = "BUNDLE_KEY_NAV_TITLE";
	public static final String BUNDLE_KEY_DATA = "BUNDLE_KEY_DATA";

	private final int[] visigone = {R.id.nav_finddoc_logo,R.id.nav_button_left_layout,R.id.nav_button_right_layout};
	private final int[] visivisi = {R.id.nav_title,R.id.nav_button_back_layout};
	
	
	/**
	 * Builds the content of one tab: a full-size ListView of child districts, tagged with the
	 * parent's JSON object. setup must run before the TabHost asks for content, because
	 * createTabContent only returns the view made there.
	 */
	public class MyTabContentFactory implements TabHost.TabContentFactory {

		ListView Lv;

		@Override
		public View createTabContent(String tag){return Lv;}

		public MyTabContentFactory setup(final Context Ctx, JSONObject Info, final JSONArray Data , AdapterView.OnItemClickListener Lsn){
			ListAdapter La = new ListAdapter(Ctx, Type.District);
			La.setData(Data);
			Lv = new ListView(ald);
			Lv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			Lv.setTag(Info);
			Lv.setAdapter(La);
			Lv.setOnItemClickListener(Lsn);
			return this;
		}
	} 

	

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
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.list_district);



		for (int x = 0; x < visigone.length; x++) 
			findViewById(visigone[x]).setVisibility(View.GONE);

		for (int x = 0; x < visivisi.length; x++) 
			findViewById(visivisi[x]).setVisibility(View.VISIBLE);

		ald = this;
		((TextView)findViewById(R.id.nav_title)).setText(bundle.getString(BUNDLE_KEY_NAV_TITLE));

		// Passed-in data takes precedence over the cached district feed. A parse failure is only
		// logged.
		boolean HasData = bundle.containsKey(BUNDLE_KEY_DATA);
		JSONArray Feed = null;
		
		if(HasData)
			try {
				Feed = new JSONArray(bundle.getString(BUNDLE_KEY_DATA));
			} catch (JSONException e) {
				L.l(getClass(), e);
			}
			
		
		HashMap<String,String> Data = new HashMap<String,String>();
		JSONArray JArr;
		JArr = HasData ? Feed : Singleton.instance(this).prefGetFeedDistrict();
		Data.put("List", "District");
		Singleton.instance( ).track("Loaded", "List - District", Data);
		Singleton.instance( ).screen("List - District", Data);
		
		// Group districts by their parent id
		SJArr = new SparseArray<JSONArray>();
		for(int x =0; x < JArr.length(); x++){
			JSONObject JOb = JArr.optJSONObject(x);
			// Entries with parent_id -1 go into no tab. A missing parent_id reads as an empty
			// string here, so it passes this test and then defaults to 1 below.
			if(JOb != null && !JOb.optString("parent_id").equals("-1")){
				int p = Integer.parseInt(JOb.optString("parent_id","1"));
				// Ids below 1 go into group 1. For example, parent_id 0 or -5 lands in group 1,
				// while 7 gets its own group 7.
				if(p < 1) p = 1;
				if(SJArr.get(p) == null){
					SJArr.put(p, new JSONArray()); 
				}
				JSONArray Ar = SJArr.get(p);
				Ar.put(JOb);
			}
		}

		TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();

		 // This is assigned before the tab loop because setTab passes this field to each tab's
		 // factory.
		 Lsn = new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		        {
		                Intent result = new Intent();
		                result.putExtra("INTENT_RESULT_BUNDLE_JSONOBJ_KEY", ((JSONObject)view.getTag()).toString());
		                result.putExtra("INTENT_RESULT_BUNDLE_POSITION_KEY", position);
		                setResult(RESULT_OK,result);
		                finish();
		        }
		    };
		JSONArray Parents = Singleton.instance( ).prefGetFeedDistrictParent();
		for(int x =0;x < Parents.length();x++){
			JSONObject Info = Parents.optJSONObject(x);
			if(Info != null){
				// The parent's district_id selects its group. A missing id reads as 0, and since
				// groups start at 1, that parent gets no tab. Parents without children get no tab
				// either, and tabs follow the order of the parent feed.
				JSONArray J = SJArr.get(Integer.parseInt(Info.optString("district_id","0")));
				if(J != null){
					setTab(this, tabHost, Info.optString("district_name",""), Info.optString("district_name",""),  android.R.drawable.star_on, Info, J);
				}
			}
		}
		
		// This runs after all tabs exist, so every indicator title is turned white.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
		{
		    TextView textView = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
		        textView.setTextColor(Color.WHITE);
		}
		
		


		findViewById(R.id.nav_button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});


	}

	private AdapterView.OnItemClickListener Lsn;
	/**
	 * Child districts keyed by parent id, filled in onCreate before any tab is made.
	 */
	private SparseArray<JSONArray> SJArr;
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

	/**
	 * The tag and title are both the parent's district name, and the indicator shows the star_on
	 * drawable.
	 */
	public void setTab(Context context, TabHost tabHost, String tag, String title, int icon, JSONObject Info, JSONArray Data)
	{
	  TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
	  tabSpec.setIndicator(title, context.getResources().getDrawable(android.R.drawable.star_on));
	  tabSpec.setContent(new MyTabContentFactory().setup(this,Info,Data,Lsn));
	  tabHost.addTab(tabSpec);
	}


}
