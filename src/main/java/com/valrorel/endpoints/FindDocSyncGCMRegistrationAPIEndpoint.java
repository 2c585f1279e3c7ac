/*
 * Posts a device's identifier and push registration id, with a fixed "provision" value of "1", all
 * inside the JSON "data" field, plus the constructor's extras as separate fields. The static
 * fields mean a new instance changes the endpoint, extras and language for all instances.
 */
package com.valrorel.endpoints;

import android.content.Context;
import android.os.Handler;

import com.valrorel.common.R;

import java.util.HashMap;

public class FindDocSyncGCMRegistrationAPIEndpoint extends APIEndpoint {
	
	private static String endpoint;
	private static HashMap<String, String> extraparams; 
	private static String l10nlang;
	
	public FindDocSyncGCMRegistrationAPIEndpoint(Context context, String base, HashMap<String, String> extras, String lang) {
		super(context, base);
		endpoint = context.getString(R.string.api_syncgcmregid);
		extraparams = extras;
		l10nlang = lang;
	}
	
	public void post(String udid, String regId, Handler handler, int success, int failure) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("universal", udid);
		params.put("registration", regId);
		params.put("provision", "1");
		
		super.post(endpoint, params, null, extraparams, handler, success, failure, l10nlang);
	}
	
}
