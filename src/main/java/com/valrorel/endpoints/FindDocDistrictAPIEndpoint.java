/*
 * Requests a list through a GET to a path taken from a string resource, passing an empty map so
 * only the constructor's extras go in the query. Its fields are static: the newest instance's
 * values serve all instances.
 */
package com.valrorel.endpoints;

import android.content.Context;
import android.os.Handler;

import com.valrorel.common.R;

import java.util.HashMap;

public class FindDocDistrictAPIEndpoint extends APIEndpoint {
	
	private static String endpoint;
	private static HashMap<String, String> extraparams; 
	private static String l10nlang;
	
	public FindDocDistrictAPIEndpoint(Context context, String base, HashMap<String, String> extras, String lang) {
		super(context, base);
		endpoint = context.getString(R.string.api_getdistrict);
		extraparams = extras;
		l10nlang = lang;
	}
	
	public void get(Handler handler, int success, int failure) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		super.get(endpoint, params, extraparams, handler, success, failure, l10nlang);
	}
	
}
