/*
 * Issues a GET to an endpoint path read from a string resource, sending no fields of its own
 * beyond the extras. The three fields are static, so constructing another instance replaces the
 * path, extras and language for every instance.
 */
package com.valrorel.endpoints;

import android.content.Context;
import android.os.Handler;

import com.valrorel.common.R;

import java.util.HashMap;

public class FindDocDistrict1APIEndpoint extends APIEndpoint {
	
	private static String endpoint;
	private static HashMap<String, String> extraparams; 
	private static String l10nlang;
	
	public FindDocDistrict1APIEndpoint(Context context, String base, HashMap<String, String> extras, String lang) {
		super(context, base);
		endpoint = context.getString(R.string.api_getdistrict1);
		extraparams = extras;
		l10nlang = lang;
	}
	
	public void get(Handler handler, int success, int failure) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		super.get(endpoint, params, extraparams, handler, success, failure, l10nlang);
	}
	
}
