/*
 * Shows one page of doctor search results as a list and as map pins, and pages through further
 * results. The first page arrives in the launching intent. Later pages are requested when a
 * PAGINATION_PREV or PAGINATION_NEXT broadcast reaches a Receiver, which calls APIHelper with the
 * static handler as its callback. The handler moves the stored page number, then passes the
 * response to handlePostDoctorSearchCallBack, which refreshes the adapter and the pins. The
 * activity, the receivers and the handler share the static ar reference and the static
 * feedConnCount counter; the counter gates touches from the moment a request is sent until its
 * success or failure message arrives.
 */
package com.valrorel.directory;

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
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorel.common.APIHelper;
import com.valrorel.common.L;
import com.valrorel.common.Singleton;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResult extends FragmentActivity 
{
	private ListDocAdapter la;
	private APIHelper apiHelper;
	/**
	 * Holds the doctors now shown. Each page response replaces it, and list clicks index into it
	 * by position.
	 */
	private JSONArray JArr;
	/**
	 * Total result count from the intent, passed to the adapter with the first page.
	 */
	private int todr;
	private Receiver rcvp;
	private Receiver rcvn;
	/**
	 * Read from BUNDLE_KEY_SEARCH_OHR and sent unchanged with every later page request.
	 */
	private long time;
	/**
	 * Timestamp of the last pagination broadcast handled; it starts at 0.
	 */
	private long timestamp;
	
	private GoogleMap googleMap;
	/**
	 * Set in onCreate. The static handler and the receivers reach the live activity only through
	 * this.
	 */
	public static ActivityResult ar;
	
	public static final String BUNDLE_KEY_DATA_DOCLIST="BUNDLE_KEY_DATA_DOCLIST";
	public static final String BUNDLE_KEY_SEARCH_KEY="BUNDLE_KEY_SEARCH_KEY";
	public static final String BUNDLE_KEY_DATA_DOCTOTAL="BUNDLE_KEY_DATA_DOCTOTAL";
	public static final String BUNDLE_KEY_SEARCH_OHR="BUNDLE_KEY_SEARCH_OHR";
	public static final String BUNDLE_KEY_TIMESTAMP="BUNDLE_KEY_TIMESTAMP";
	
	/**
	 * Static so that the static handler can change it. It drops to 0 when a page request is sent
	 * and returns to 1 on success or failure; a value of at least feedConnRequired lets touches
	 * through.
	 */
	private static int feedConnCount=1;
	private static final int feedConnRequired=1;
	
	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);
		 
		 Resources res = getResources();
	     DisplayMetrics dm = res.getDisplayMetrics();
	     Configuration conf = res.getConfiguration();
	   
	    // The locale is chosen from the stored language before setContentView, so the layout and
	    // getString use it. Any other stored value keeps the current locale.
	    if(Singleton.instance(this).prefGetCurrentLanguage().equals("zh_CN"))
	  	conf.locale = Locale.SIMPLIFIED_CHINESE;
	    else
	    	if(Singleton.instance().prefGetCurrentLanguage().equals("zh_TW"))
	    	conf.locale = Locale.TRADITIONAL_CHINESE;
	    	else
	    		if(Singleton.instance().prefGetCurrentLanguage().equals("en"))
	    		conf.locale = Locale.ENGLISH;
	 
	     res.updateConfiguration(conf, dm);
	     
		 final Bundle bundle=getIntent().getExtras();
		 
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 setContentView(R.layout.result);
		 
		 ar=this;
		 
		 apiHelper=Singleton.instance(this).getAPIHelper();
		 
		 // Field initializers for visigone and visivisi run before onCreate, so both arrays are
		 // already filled here.
		 for(int x=0;x<visigone.length;x++)
		 { 
			 final View v=this.findViewById(visigone[x]);
			 v.setVisibility(View.GONE);
		}
	
		 for(int x=0;x<visivisi.length;x++)
		 {
			final View v=this.findViewById(visivisi[x]);
			v.setVisibility(View.VISIBLE);
		}
	
		// A missing total reads as 0 from the bundle.
		todr=bundle.getInt(BUNDLE_KEY_DATA_DOCTOTAL);
	
		time=bundle.getLong(BUNDLE_KEY_SEARCH_OHR);
	
		try {
			JArr=new JSONArray(bundle.getString(BUNDLE_KEY_DATA_DOCLIST));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		la=new ListDocAdapter(this);
		
		la.setData(JArr,todr);
	
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		
		updatePins(JArr);
		
		ListView lt=(ListView) findViewById(R.id.ListDoc);	
		lt.setAdapter(la);
		lt.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
	    		// optJSONObject returns null for an out-of-range position or a non-object entry,
	    		// and then the click does nothing.
	    		JSONObject JOb=JArr.optJSONObject(position);
	    		if(JOb!=null)
	    		{
	    			final Intent i=new Intent(ActivityResult.this,ActivityDoc.class);
	    			// The whole doctor object is passed to ActivityDoc as a JSON string.
	    			i.putExtra("BUNDLE_KEY_DATA_DOCDATA", JOb.toString());
	    			startActivity(i);
	    		}
	    	}
		});
	
	findViewById(R.id.nav_button_back).setOnClickListener(new View.OnClickListener()
	{
		@Override public void onClick(View v) 
		{
			onBackPressed();
		}
	});
	
	// The counter is static, so a value left by an earlier instance is reset here to reopen
	// touches. Pagination restarts at page 0.
	feedConnCount=1;
	Singleton.instance().prefPutCurrentPagination(0);
	
	String txt= Singleton.instance().prefGetCurrentSearchTxt();
	
	// Header writes run in order and later ones win. The keyword text is written first, then the
	// current-location label when the district is -1, then a matching district name, but only when
	// there is no search text.
	if(Singleton.instance().prefGetCurrentSearchTxt().length()>0)
    	((TextView) findViewById(R.id.section_header_district)).setText(getString(R.string.keywords)+" : "+ txt);
	
	if(Singleton.instance().prefGetCheckedDistrict()==-1)
		((TextView) findViewById(R.id.section_header_district)).setText(getString(R.string.current_location));
		
	// This local array shadows the JArr field; the field still holds the doctor list.
	JSONArray JArr=Singleton.instance().prefGetFeedDistrict();
	for(int x=0;x<JArr.length();x++) 
		if(Singleton.instance().prefGetCurrentSearchTxt().length()<1)
		if(JArr.optJSONObject(x)!=null)
		if(Integer.parseInt(JArr.optJSONObject(x).optString("district_id","-1"))==Singleton.instance().prefGetCheckedDistrict()) 
			((TextView) findViewById(R.id.section_header_district)).setText(JArr.optJSONObject(x).optString("district_name"));
	
	JArr=Singleton.instance().prefGetFeedSpecialty();
	for(int x=0;x<JArr.length();x++) 
		if(JArr.optJSONObject(x)!=null)
		if(Integer.parseInt(JArr.optJSONObject(x).optString("spid","-1"))==Singleton.instance().prefGetCheckedSpecialty()) 
			((TextView) findViewById(R.id.section_header_specialty)).setText(JArr.optJSONObject(x).optString("spn"));
	
	// With search text, both headers are overwritten. The specialty header shows the keywords
	// label and the district header shows the text itself.
	if(Singleton.instance().prefGetCurrentSearchTxt().length()>0)
	{
		((TextView) findViewById(R.id.section_header_specialty)).setText(getResources().getString(R.string.keywords));
		((TextView) findViewById(R.id.section_header_district)).setText( Singleton.instance().prefGetCurrentSearchTxt());
	}
	
	HashMap <String, String>Data=new HashMap<String, String>();
    // The page is 0 here, because it was reset above.
    Data.put("Page",Integer.toString(Singleton.instance().prefGetCurrentPagination()));
    Singleton.instance().track("Loaded","Doctor List",Data);
    Singleton.instance().screen("Doctor List",Data);
    }
	
	@Override protected void onResume()
	{
		super.onResume();
		// Receivers are created and registered on each resume and removed on each pause, so page
		// broadcasts are acted on only while the activity is in the foreground.
		rcvp=new Receiver();
		registerReceiver(rcvp,
		new IntentFilter("com.valrorel.directory.PAGINATION_PREV"));
	
		rcvn=new Receiver();
		registerReceiver(rcvn,
		new IntentFilter("com.valrorel.directory.PAGINATION_NEXT"));

	}
	
	@Override protected void onPause()
	{
	 super.onPause();
	 unregisterReceiver(rcvp);
	 unregisterReceiver(rcvn);

	}
	
	@Override protected void onDestroy()
	{
	super.onDestroy();
	// Leaves the stored page at 0 for the next search.
	Singleton.instance().prefPutCurrentPagination(0);

	}
	
	// Touches are swallowed while a page request is pending.
	@Override public boolean dispatchTouchEvent(MotionEvent ev) 
	{
	// With the gate open, the event is dispatched to the views. With it closed, the event is
	// reported as consumed and is never dispatched.
	if(feedConnCount>=feedConnRequired){super.dispatchTouchEvent(ev);return(false);}else return(true);

	}
	
	/**
	 * The handler calls this after it has moved the stored page, so the analytics below report the
	 * new page.
	 */
	public synchronized void handlePostDoctorSearchCallBack(Object o)
	{
		// Reopens the touch gate before the data is applied.
		feedConnCount++;
		
		// Hiding the progress and scrolling to the top are posted to the UI thread. The adapter
		// and the pins are updated on the calling thread.
		runOnUiThread(new Runnable(){public void run()
		{
			final View v=findViewById(R.id.progress);
			v.setVisibility(View.GONE);
			final ListView lv=((ListView) findViewById(R.id.ListDoc));
			lv.smoothScrollToPosition(0);
		}
		});
	
		final JSONObject JOb=(JSONObject)o;
	
		final int todr=JOb.optInt("todr",0);
		JArr=JOb.optJSONArray("dr");
	
		// When the response has no dr array, the adapter and the pins stay as they were.
		if(JArr!=null)
		{
			updatePins(JArr);
			la.setData(JArr,todr);
			
			HashMap <String, String>Data=new HashMap<String, String>();
	        Data.put("Page",Integer.toString(Singleton.instance().prefGetCurrentPagination()));
	        Singleton.instance().track("Loaded","Doctor List",Data);
	        Singleton.instance().screen("Doctor List",Data);

		}
	}
	
	 /**
	  * Request code 112 is for the previous page and 113 for the next page. The stored page number
	  * changes only when the response arrives, so a request that never answers leaves the page
	  * unchanged. Code 111 is a failed page request: it reopens the touch gate and hides the
	  * progress, and the page and list stay as they were.
	  */
	 static Handler handler = new Handler() 
	 {
		 @Override public void handleMessage(Message msg) 
		 {
			 switch (msg.what) 
			 {
			 case 112:
					// For example, on page 2 a 112 response stores page 1 before the list is
					// refreshed.
					Singleton.instance().prefPutCurrentPagination(Singleton.instance().prefGetCurrentPagination()-1);
					ar.handlePostDoctorSearchCallBack(msg.obj); 
					break; 
			 
			 case 113:
					Singleton.instance().prefPutCurrentPagination(Singleton.instance().prefGetCurrentPagination()+1);
					ar.handlePostDoctorSearchCallBack(msg.obj); 
					break;

			 case 111:
					// Raises the counter from 0 back to 1, which reopens the gate.
					feedConnCount++;
					ar.findViewById(R.id.progress).setVisibility(View.GONE);
					break;
			 } 
		}
	};
	
	/**
	 * IDs of the left and right navigation layouts, which are hidden on this screen. visivisi
	 * lists the back-button layout, which is shown instead.
	 */
	private final int visigone[]= 					
	{
		 R.id.nav_button_left_layout,
		 R.id.nav_button_right_layout
	};	 
		 
	private final int visivisi[]=					 
	{
		 R.id.nav_button_back_layout,
	};

	 public void updatePins(JSONArray JArr)
	 {
		 // Clearing first keeps pins from the previous page off the map.
		 googleMap.clear();
	
		 CameraUpdate Cam=null;
		 // Zoom is 14 for district or location searches and 12 for keyword searches.
		 int Zoom=14;
		 
		 if(Singleton.instance().prefGetCurrentSearchTxt().length()>0)
			 Zoom=12;
	
			 for(int x=0;x<JArr.length();x++) 
			 {
				 final JSONObject Op=JArr.optJSONObject(x);
				 LatLng Ll=null;
			 try
			 {
				 // optString returns an empty string for a missing coordinate, and parseDouble
				 // then throws NumberFormatException, so that entry is logged and skipped.
				 Ll=new LatLng(Double.parseDouble(Op.optString("lat")),Double.parseDouble(Op.optString("lng")));
			 }catch(NumberFormatException e){L.l(this.getClass().getName(), e);continue;}
			 
			 googleMap.addMarker(new MarkerOptions().position(Ll).title(Op.optString("drn")).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_selected)));
			 // The camera centres on the first entry with valid coordinates. If no entry has them,
			 // the camera stays where it was.
			 if(Cam==null) {Cam = CameraUpdateFactory.newLatLngZoom(Ll, Zoom);}
			}
			 if(Cam!=null)
			 googleMap.moveCamera(Cam);
	 }
	
		public static class Receiver extends BroadcastReceiver 
		{
			@Override public void onReceive(final Context context,final Intent intent) 
			{
	   
				// A broadcast whose timestamp equals the last one handled is ignored, so a
				// repeated broadcast sends no second request. While timestamp is still 0, a
				// broadcast without a timestamp also reads as 0 and is ignored.
				if(ar.timestamp!=intent.getExtras().getLong(BUNDLE_KEY_TIMESTAMP))
				{
					ar.timestamp=intent.getExtras().getLong(BUNDLE_KEY_TIMESTAMP);
      
					if(intent.getAction().equals("com.valrorel.directory.PAGINATION_PREV"))
					{
						// Closes the touch gate before the request goes out.
						feedConnCount=0;
						ar.runOnUiThread(new Runnable(){public void run()
						{
							final View v=ar.findViewById(R.id.progress);
							v.setVisibility(View.VISIBLE);
						}});
					
						final int Page=Singleton.instance().prefGetCurrentPagination();
						// District -1 means a location search: the district argument is sent as -1
						// along with the stored longitude and latitude. Otherwise the district is
						// sent and both coordinates are -1.
						final boolean gps=Singleton.instance().prefGetCheckedDistrict()==-1;
						// The offset uses the page number from before the move, with 10 results
						// per page. For example, on page 2 the previous page is requested at
						// offset 10, and the next page at offset 30.
						ar.apiHelper.postFindDocDoctorSearch(Singleton.instance().prefGetCurrentSearchTxt(),ar.time,Singleton.instance().prefGetCheckedSpecialty(),gps ? -1 :Singleton.instance().prefGetCheckedDistrict(),-1,(float) (gps ? Singleton.instance().prefGetCurrentLongitude():-1),(float) (gps ? Singleton.instance().prefGetCurrentLatitude():-1),(Page-1)*10,10,handler,112,111);
						L.l(this.getClass(),String.format("postFindDocDoctorSearch %d %d ",(Page-1)*10,10));
					}
					if(intent.getAction().equals("com.valrorel.directory.PAGINATION_NEXT"))
					{
						feedConnCount=0;
						ar.runOnUiThread(new Runnable(){public void run()
						{
							final View v=ar.findViewById(R.id.progress);
							v.setVisibility(View.VISIBLE);
						}});
						
						final int Page=Singleton.instance().prefGetCurrentPagination();
						final boolean gps=Singleton.instance().prefGetCheckedDistrict()==-1;
						// Same request as the previous branch, except success reports code 113.
						// For example, from page 0 this asks for offset 10, and the page becomes 1
						// only when the 113 response arrives.
						ar.apiHelper.postFindDocDoctorSearch(Singleton.instance().prefGetCurrentSearchTxt(),ar.time,Singleton.instance().prefGetCheckedSpecialty(),gps ? -1 :Singleton.instance().prefGetCheckedDistrict(),-1,(float) (gps ? Singleton.instance().prefGetCurrentLongitude():-1),(float) (gps ? Singleton.instance().prefGetCurrentLatitude():-1),(Page+1)*10,10,handler,113,111);
						L.l(this.getClass(),String.format("postFindDocDoctorSearch %d %d ",(Page+1)*10,10));
					}
				}
			}
		}
}
