/*
 * Posts a doctor search whose filters travel inside the single JSON "data" field that
 * APIEndpoint.post builds, with the constructor's extras as separate fields. Static fields hold
 * the endpoint, extras and language, so each new instance overwrites them for all instances.
 */
package com.valrorel.endpoints;

import android.content.Context;
import android.os.Handler;

import com.valrorel.common.R;

import java.util.HashMap;

public class FindDocDoctorSearchAPIEndpoint extends APIEndpoint {
	
	private static String endpoint;
	private static HashMap<String, String> extraparams; 
	private static String l10nlang;
	
	public FindDocDoctorSearchAPIEndpoint(Context context, String base, HashMap<String, String> extras, String lang) {
		super(context, base);
		endpoint = context.getString(R.string.api_searchdoctor);
		extraparams = extras;
		l10nlang = lang;
	}
	
	/**
	 * A null or empty keywords string and any numeric argument equal to -1 leave that filter out;
	 * for example count 20 with offset -1 sends "ln" but no "lf". Keyword text that parses as a
	 * JSON array, such as "[1,2]", is sent as an array.
	 */
	public void post(String keywords, long opening, int specialty, int district, int medicalcard, float latitude, float longitude, int offset, int count, Handler handler, int success, int failure) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		if ( keywords != null && keywords.length() > 0 ) {
			params.put("kw", keywords);
		}
		if ( opening != -1 ) {
			params.put("time", Long.toString(opening));
		}
		if ( specialty != -1 ) {
			params.put("spid", Integer.toString(specialty));
		}
		if ( district != -1 ) {
			params.put("dtid", Integer.toString(district));
		}
		if ( medicalcard != -1 ) {
			params.put("mcid", Integer.toString(medicalcard));
		}
		if ( latitude != -1 ) {
			params.put("lng", Float.toString(latitude));
		}
		if ( longitude != -1 ) {
			params.put("lat", Float.toString(longitude));
		}
		if ( offset != -1 ) {
			params.put("lf", Integer.toString(offset));
		}
		if ( count != -1 ) {
			params.put("ln", Integer.toString(count));
		}
		
		super.post(endpoint, params, null, extraparams, handler, success, failure, l10nlang);
	}
	
}
