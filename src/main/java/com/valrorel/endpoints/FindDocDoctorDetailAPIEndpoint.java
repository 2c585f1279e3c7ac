/*
 * Fetches one doctor's record with a GET whose query carries the doctor id and, optionally, a
 * practice id, plus the constructor's extras. Endpoint, extras and language live in static fields,
 * so the last constructed instance sets them for all.
 */
package com.valrorel.endpoints;

import android.content.Context;
import android.os.Handler;

import com.valrorel.common.R;

import java.util.HashMap;

public class FindDocDoctorDetailAPIEndpoint extends APIEndpoint {
	
	private static String endpoint;
	private static HashMap<String, String> extraparams; 
	private static String l10nlang;
	
	public FindDocDoctorDetailAPIEndpoint(Context context, String base, HashMap<String, String> extras, String lang) {
		super(context, base);
		endpoint = context.getString(R.string.api_getdoctordetail);
		extraparams = extras;
		l10nlang = lang;
	}
	
	public void get(int doctor, int practice, Handler handler, int success, int failure) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("drid", Integer.toString(doctor));
		// A practice of -1 means none: doctor 12 with practice -1 sends only drid=12.
		if ( practice != -1 ) {
			params.put("cnid", Integer.toString(practice));
		}
		
		super.get(endpoint, params, extraparams, handler, success, failure, l10nlang);
	}
	
}
