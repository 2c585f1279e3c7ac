/*
 * Sends form requests to a JSON web API through the instance's asynchronous HTTP client and
 * reports each outcome to an Android Handler as a Message. Every call fills the language into the
 * base URL pattern and appends the endpoint path. post packs its key/value map into one JSON
 * "data" field beside any files and extras, while get puts both maps in the query string.
 * Callbacks set what to the caller's success or failure code and obj to the body, which result,
 * extract and exception can then read.
 */
package com.valrorel.endpoints;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valrorel.common.L;
import com.valrorel.common.Singleton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIEndpoint {
	
	private boolean showLog = true;

	/**
	 * Shared by every call on this instance; the API key header added in post and get stays on the
	 * client for its later requests.
	 */
	private AsyncHttpClient asyncHttpClient;
	/**
	 * Format pattern with a slot for the language: a pattern "/%s/api/" with lang "en" gives
	 * "/en/api/", and the endpoint path is appended to that; a pattern without a slot is used
	 * unchanged, since String.format ignores extra arguments.
	 */
	private String baseUrl;
	
	public APIEndpoint(Context context, String base) {
	    // The client keeps the default certificate and host name checks
	    asyncHttpClient = new AsyncHttpClient();
        baseUrl = base;
	}
	
	/**
	 * Returns at once; the outcome arrives later as a Message on handler whose what is success or
	 * failure. hash becomes one JSON string under "data", files are attached under their map keys
	 * and extras are added as plain fields; any of the three may be null to skip it.
	 */
	public void post(final String endpoint, HashMap<String, String> hash, HashMap<String, File> files, HashMap<String, String> extras, final Handler handler, final int success, final int failure, String lang) {
        final String langUrl = String.format(baseUrl, lang);
        
		RequestParams params = new RequestParams();

        if ( hash != null ) {
        	// All hash entries share this object, so the server gets one "data" field rather than
        	// one field per key.
        	JSONObject json = new JSONObject();
        	
	        Iterator<Map.Entry<String, String>> it = hash.entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry<String, String> entry = it.next();

	            // Values that parse as a JSON array are sent as arrays, anything else as plain strings
	            try {
					// For example "[1,2]" is stored as a two-element array, while "abc" or "5"
					// throws here and is stored as a string instead.
					JSONArray jsonArray = new JSONArray(entry.getValue());
					json.put(entry.getKey(), jsonArray);
				} catch (JSONException e) {
					try {
						json.put(entry.getKey(), entry.getValue());
					} catch (JSONException e1) {
			            L.l(this, e);
					}
				}
	        }

            // A non-null but empty hash still sends "data" with the value "{}".
            params.put("data", json.toString());
        }
        
        if ( files != null ) {
        	Iterator<Map.Entry<String, File>> itfile = files.entrySet().iterator();
	        while (itfile.hasNext()) {
	            Map.Entry<String, File> entry = itfile.next();
	            
	            try {
					// A missing file posts failure and the request is not sent, so the handler
					// gets that one message.
					params.put(entry.getKey(), entry.getValue());
				} catch (FileNotFoundException e) {
		            L.l(this, e);
					Message msg = new Message();
					msg.what = failure;
					handler.sendMessage(msg);
					// Returning here also skips the tracking event and the request, so nothing
					// reaches the server; the message carries no obj.
					return;
				}
	        }
        }
        
        if ( extras != null ) {
        	Iterator<Map.Entry<String, String>> itextra = extras.entrySet().iterator();
	        while (itextra.hasNext()) {
	            Map.Entry<String, String> entry = itextra.next();
	            params.put(entry.getKey(), entry.getValue());
	        }
        }

        HashMap<String, String> Data = new HashMap<String, String>();
        Data.put("Endpoint", endpoint);
        Data.put("Method", "post");
        // Recorded before the request starts, so a tracked call says nothing about whether it
        // later succeeded.
        Singleton.instance().track("API", null, Data);
        
		asyncHttpClient.addHeader("X-API-KEY", "YOUR_API_KEY");
		L.l(this.getClass(), langUrl + endpoint + "?" + params.toString());
		asyncHttpClient.post(langUrl + endpoint, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    	if ( showLog ) {
                    		L.l(this, this.getClass().getName() + " " + result.toString());
                    	}
                    	// For example {"resp":true} and {"resp":0} give success, {"resp":false}
                    	// and {"resp":1} give failure, and a body with no "resp" gives success;
                    	// optInt is only the fallback used when "resp" is not a boolean.
                    	boolean succeeded = result.optBoolean("resp", result.optInt("resp", 0) == 0);
                    	
                		L.l(this.getClass(), "onSuccess(int statusCode, Header[] headers, JSONObject result) ");
						
						Message msg = new Message();
						msg.obj = result;
						// The whole body is attached either way, so a failure handler can still
						// read "code" through exception.
						msg.what = succeeded ? success : failure;
						handler.sendMessage(msg);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        L.l(this, e + "\nHTTP Response Code:" + statusCode);
						
						Message msg = new Message();
						// Across the failure callbacks obj is a JSONObject, a JSONArray or a
						// String, so handlers must check its type under the failure code.
						msg.obj = errorResponse;
						msg.what = failure;
						handler.sendMessage(msg);
                    }

                    
                    // An array body has no "resp" to check, so it always counts as success.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                    		JSONArray result) {
                    	if ( showLog ) {
                    		L.l(this, this.getClass().getSimpleName() + " " + result.toString());
                    	}
                    	
                		L.l(this.getClass(), "onSuccess(int statusCode, Header[] headers, JSONArray result)");
						
						Message msg = new Message();
						msg.obj = result;
						msg.what = success;
						handler.sendMessage(msg);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                    		Throwable e, JSONArray errorResponse) {
                		L.l(this, e + "\nHTTP Response Code:" + statusCode);
						
						Message msg = new Message();
						msg.obj = errorResponse;
						msg.what = failure;
						handler.sendMessage(msg);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                    		String responseString, Throwable e) {
                        L.l(this, e + "\nHTTP Response Code:" + statusCode);
                        L.l(this, e + "\nHTTP Response Body:" + responseString);
						
						Message msg = new Message();
						// Here obj is the raw body text rather than parsed JSON.
						msg.obj = responseString;
						msg.what = failure;
						handler.sendMessage(msg);
                    }

                });
		
        
	}
	
	/**
	 * Same flow as post without files: hash and extras are both written into the query string, and
	 * responses are judged by the same rules.
	 */
	public void get(final String endpoint, HashMap<String, String> hash, HashMap<String, String> extras, final Handler handler, final int success, final int failure, String lang) {
        final String langUrl = String.format(baseUrl, lang);
		
		RequestParams params = new RequestParams();

        if ( hash != null ) {
	        Iterator<Map.Entry<String, String>> it = hash.entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry<String, String> entry = it.next();
	            params.put(entry.getKey(), entry.getValue());
	        }
        }
        
        if ( extras != null ) {
        	Iterator<Map.Entry<String, String>> itextra = extras.entrySet().iterator();
	        while (itextra.hasNext()) {
	            Map.Entry<String, String> entry = itextra.next();
	            params.put(entry.getKey(), entry.getValue());
	        }
        }

        HashMap<String, String> Data = new HashMap<String, String>();
        Data.put("Endpoint", endpoint);
        Data.put("Method", "get");
        Singleton.instance().track("API", null, Data);
        
		asyncHttpClient.addHeader("X-API-KEY", "YOUR_API_KEY");
		// The query is built by hand from params, so with both maps empty the URL still ends in a
		// bare "?".
		asyncHttpClient.get(langUrl + endpoint + "?" + params.toString(), new JsonHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                		L.l(this, this.getClass().getSimpleName());
                    	if ( showLog ) {
                    		L.l(this, this.getClass().getSimpleName() + " " + result.toString());
                    	}
                    	// As in post, a boolean "resp" is used as is, and otherwise a numeric "resp"
                    	// of 0 counts as success, as does a missing "resp".
                    	boolean succeeded = result.optBoolean("resp", result.optInt("resp", 0) == 0); 
						
						Message msg = new Message();
						msg.obj = result;
						msg.what = succeeded ? success : failure;
						handler.sendMessage(msg);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                    		Throwable e, JSONObject errorResponse) {
                		L.l(this, e + "\nHTTP Response Code:" + statusCode);
						
						Message msg = new Message();
						msg.obj = errorResponse;
						msg.what = failure;
						handler.sendMessage(msg);
                    }
                    
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                    		JSONArray result) {
                    	if ( showLog ) {
                    		L.l(this, this.getClass().getSimpleName() + " " + result.toString());
                    	}
						
						Message msg = new Message();
						msg.obj = result;
						msg.what = success;
						handler.sendMessage(msg);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                    		Throwable e, JSONArray errorResponse) {
                		L.l(this, e + "\nHTTP Response Code:" + statusCode);
						
						Message msg = new Message();
						msg.obj = errorResponse;
						msg.what = failure;
						handler.sendMessage(msg);
                    }
                   
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                    		String responseString, Throwable e) {
                        L.l(this, e + "\nHTTP Response Code:" + statusCode);
                        L.l(this, e + "\nHTTP Response Body:" + responseString);
						
						Message msg = new Message();
						msg.obj = responseString;
						msg.what = failure;
						handler.sendMessage(msg);
                    }

                });
	}
	
	/**
	 * Stricter than the callbacks: only a "resp" that reads as boolean true gives true, so
	 * {"resp":0} or a body without "resp" returns false here though the callbacks count both as
	 * success.
	 */
	public boolean result(JSONObject json) {
		return json.optBoolean("resp", false);
	}
	
	/**
	 * Returns the "data" object, or null after logging when "data" is missing or is not an object,
	 * such as an array; callers must handle null.
	 */
	public JSONObject extract(JSONObject json) {
		JSONObject j = null;
		try {
			j = json.getJSONObject("data");
		} catch (JSONException e) {
            L.l(this, e);
		}
		return j;
	}
	
	/**
	 * Returns "code" as a string, such as "404" for a numeric code, or "ERROR" when json is null
	 * or has no "code"; it accepts the obj of a failure message when that obj is a JSONObject.
	 */
	public String exception(JSONObject json) {
		String retStr = "ERROR";
		if ( json != null ) {
			retStr = json.optString("code", retStr);
		}
		return retStr;
	}
	
}
