/*
 * Gets a list through a GET on the path from a string resource; its own parameter map is empty, so
 * only the extras and the language-filled base shape the URL. Static fields make the newest
 * instance's settings apply to all.
 */
package com.valrorel.endpoints;

import android.content.Context;
import android.os.Handler;

import com.valrorel.common.R;

import java.util.HashMap;

public class FindDocTVSpecialtiesAPIEndpoint extends APIEndpoint {
	
	private static String endpoint;
	private static HashMap<String, String> extraparams; 
	private static String l10nlang;
	
	public FindDocTVSpecialtiesAPIEndpoint(Context context, String base, HashMap<String, String> extras, String lang) {
		super(context, base);
		endpoint = context.getString(R.string.api_gettvspecialties);
		extraparams = extras;
		l10nlang = lang;
	}
	
	public void get(Handler handler, int success, int failure) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		super.get(endpoint, params, extraparams, handler, success, failure, l10nlang);
	}
	
}
