/*
 * Posts a paged list request, optionally filtered by specialty, with the filters packed into the
 * JSON "data" field and the constructor's extras sent beside it. Its static fields are shared, so
 * the last instance built decides endpoint, extras and language for every instance.
 */
package com.valrorel.endpoints;

import android.content.Context;
import android.os.Handler;

import com.valrorel.common.R;

import java.util.HashMap;

public class FindDocTVListAPIEndpoint extends APIEndpoint {
	
	private static String endpoint;
	private static HashMap<String, String> extraparams; 
	private static String l10nlang;
	
	public FindDocTVListAPIEndpoint(Context context, String base, HashMap<String, String> extras, String lang) {
		super(context, base);
		endpoint = context.getString(R.string.api_gettvlist);
		extraparams = extras;
		l10nlang = lang;
	}
	
	/**
	 * Any argument of -1 is left out. The offset and count use the same "lf" and "ln" keys as the
	 * doctor search.
	 */
	public void post(int specialty, int offset, int count, Handler handler, int success, int failure) {
		// With all three arguments at -1 the map stays empty and "data" is sent as "{}".
		HashMap<String, String> params = new HashMap<String, String>();
		
		if ( specialty != -1 ) {
			params.put("spid", Integer.toString(specialty));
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
