/*
 * Persists app data and user choices in one private SharedPreferences file, with a put and a get
 * method for each key. Arrays are stored as JSON text and parsed back on read. Ids, paging,
 * coordinates, search input, language codes, a push token and two flags are stored as primitives
 * or strings. Every put opens an editor, writes one key and commits synchronously, and every get
 * falls back to a fixed default when the key was never written.
 */
package com.valrorel.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class AppPreferences {

	private SharedPreferences pref;
	/**
	 * All keys below live in this one file, so renaming it leaves earlier saved values unread.
	 */
	private final static String PREFERENCE_STORENAME = "FINDDOC_INDEX";

	private static final String FINDDOC_FEED_DISTRICT = "FINDDOC_FEED_DISTRICT";
	private static final String FINDDOC_FEED_DISTRICT_P = "FINDDOC_FEED_DISTRICT_P";
	private static final String FINDDOC_FEED_SPECIALTY = "FINDDOC_FEED_SPECIALTY";

	private static final String FINDDOC_CHECKED_DISTRICT = "FINDDOC_CHECKED_DISTRICT";
	private static final String FINDDOC_CHECKED_SPECIALTY = "FINDDOC_CHECKED_SPECIALTY";

	private static final String FINDDOC_CURR_PAGINATION = "FINDDOC_CURR_PAGINATION";
	private static final String FINDDOC_CURR_PAGINATION_TV = "FINDDOC_CURR_PAGINATION_TV";
	private static final String FINDDOC_CURR_LATITUDE = "FINDDOC_CURR_LATITUDE";
	private static final String FINDDOC_CURR_LONGITUDE = "FINDDOC_CURR_LONGITUDE";
	private static final String FINDDOC_CURR_SEARCHTXT = "FINDDOC_CURR_SEARCHTXT";
	private static final String FINDDOC_CURR_SEARCHOPENHR = "FINDDOC_CURR_SEARCHOPENHR";

	private static final String FINDDOC_CURR_LANGUAGE = "FINDDOC_CURR_LANGUAGE";
	private static final String FINDDOC_CURR_LANGHTTP = "FINDDOC_CURR_LANGHTTP";

	private static final String FINDDOC_AWS_GCM_TOKEN = "FINDDOC_AWS_GCM_TOKEN";
	private static final String FINDDOC_FLAG_SLIDING_ENABLE = "FINDDOC_FLAG_SLIDING_ENABLE";
	private static final String FINDDOC_FLAG_WIFI_TV_ENABLE = "FINDDOC_FLAG_WIFI_TV_ENABLE";

	public AppPreferences(Context ctx) {
		// MODE_PRIVATE keeps the file private to this app; every AppPreferences instance opens the
		// same file, whatever context it is given.
		pref = ctx.getSharedPreferences(PREFERENCE_STORENAME, Context.MODE_PRIVATE);
	}

	public void putFeedDistrict(JSONArray array) {
		SharedPreferences.Editor prefEditor = pref.edit();
		// array.toString() needs a non-null array; a null argument throws before anything is
		// written.
		prefEditor.putString(FINDDOC_FEED_DISTRICT, array.toString());
		// commit() writes to disk before returning, and its boolean result is dropped; every
		// setter below repeats this editor, put, commit pattern.
		prefEditor.commit();
	}

	public JSONArray getFeedDistrict() {
		JSONArray json;
		try {
			// The default is the text of an empty array, so a missing key and stored text that
			// fails to parse both give an empty JSONArray, never null.
			json = new JSONArray(pref.getString(FINDDOC_FEED_DISTRICT, new JSONArray().toString()));
		} catch (JSONException e) {
			json = new JSONArray();
		}
		return json;
	}

	public void putFeedDistrictParent(JSONArray array) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString(FINDDOC_FEED_DISTRICT_P, array.toString());
		prefEditor.commit();
	}

	public JSONArray getFeedDistrictParent() {
		JSONArray json;
		try {
			// Same fallback as getFeedDistrict: missing or unparsable text gives an empty array.
			json = new JSONArray(pref.getString(FINDDOC_FEED_DISTRICT_P, new JSONArray().toString()));
		} catch (JSONException e) {
			json = new JSONArray();
		}
		return json;
	}

	public void putFeedSpecialty(JSONArray array) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString(FINDDOC_FEED_SPECIALTY, array.toString());
		prefEditor.commit();
	}

	public JSONArray getFeedSpecialty() {
		JSONArray json;
		try {
			json = new JSONArray(pref.getString(FINDDOC_FEED_SPECIALTY, new JSONArray().toString()));
		} catch (JSONException e) {
			json = new JSONArray();
		}
		return json;
	}

	public void putCheckedDistrict(int id) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt(FINDDOC_CHECKED_DISTRICT, id);
		prefEditor.commit();
	}

	public int getCheckedDistrict() {
		// Returns 0 until an id has been stored. As with every typed getter here, reading a key
		// saved under another type throws ClassCastException.
		return pref.getInt(FINDDOC_CHECKED_DISTRICT, 0);
	}

	public void putCheckedSpecialty(int id) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt(FINDDOC_CHECKED_SPECIALTY, id);
		prefEditor.commit();
	}

	public int getCheckedSpecialty() {
		return pref.getInt(FINDDOC_CHECKED_SPECIALTY, 0);
	}

	public void putCurrentPagination(int pagination) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt(FINDDOC_CURR_PAGINATION, pagination);
		prefEditor.commit();
	}

	public int getCurrentPagination() {
		return pref.getInt(FINDDOC_CURR_PAGINATION, 0);
	}

	public void putCurrentPaginationTV(int pagination) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt(FINDDOC_CURR_PAGINATION_TV, pagination);
		prefEditor.commit();
	}

	public int getCurrentPaginationTV() {
		// Kept apart from the plain pagination value so the two counters change independently;
		// both start at 0.
		return pref.getInt(FINDDOC_CURR_PAGINATION_TV, 0);
	}

	public void putCurrentLatitude(double latitude) {
		SharedPreferences.Editor prefEditor = pref.edit();
		// Narrowed to float, which holds about seven significant digits, so 12.34567891 is read
		// back near 12.345679 rather than exactly.
		prefEditor.putFloat(FINDDOC_CURR_LATITUDE, (float)latitude);
		prefEditor.commit();
	}

	public double getCurrentLatitude() {
		// The default coordinate is also cast to float, so stored and default values have the same
		// precision; the float widens back to double on return.
		return pref.getFloat(FINDDOC_CURR_LATITUDE, (float)Constants.DEFAULT_GEO_COORDINATES[0]);
	}

	public void putCurrentLongitude(double longitude) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putFloat(FINDDOC_CURR_LONGITUDE, (float)longitude);
		prefEditor.commit();
	}

	public double getCurrentLongitude() {
		return pref.getFloat(FINDDOC_CURR_LONGITUDE, (float)Constants.DEFAULT_GEO_COORDINATES[1]);
	}

	public void putCurrentSearchTxt(String txt) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString(FINDDOC_CURR_SEARCHTXT, txt);
		prefEditor.commit();
	}

	public String getCurrentSearchTxt() {
		// Empty string, not null, when nothing was saved.
		return pref.getString(FINDDOC_CURR_SEARCHTXT, "");
	}

	public void putCurrentSearchOpenHr(long hr) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putLong(FINDDOC_CURR_SEARCHOPENHR, hr);
		prefEditor.commit();
	}

	public long getCurrentSearchOpenHr() {
		// Returns -1 until a value has been saved.
		return pref.getLong(FINDDOC_CURR_SEARCHOPENHR, -1);
	}

	public void putCurrentLanguage(String lang) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString(FINDDOC_CURR_LANGUAGE, lang);
		prefEditor.commit();
	}

	public String getCurrentLanguage() {
		// The default is the enum constant's name, the text zh_TW.
		return pref.getString(FINDDOC_CURR_LANGUAGE, Constants.LANG.zh_TW.name());
	}

	public void putCurrentLangHTTP(String lang) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString(FINDDOC_CURR_LANGHTTP, lang);
		prefEditor.commit();
	}

	public String getCurrentLangHTTP() {
		// The default is the enum constant's name, tc.
		return pref.getString(FINDDOC_CURR_LANGHTTP, Constants.HTTPLANG.tc.name());
	}

	public void putAWSPushToken(String token) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString(FINDDOC_AWS_GCM_TOKEN, token);
		prefEditor.commit();
	}

	public String getAWSPushToken() {
		// Returns null, not an empty string, when no token was saved, so callers need a null
		// check.
		return pref.getString(FINDDOC_AWS_GCM_TOKEN, null);
	}

	public void putFlagSlidingEnable(boolean isEnable) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putBoolean(FINDDOC_FLAG_SLIDING_ENABLE, isEnable);
		prefEditor.commit();
	}

	public boolean getFlagSlidingEnable() {
		return pref.getBoolean(FINDDOC_FLAG_SLIDING_ENABLE, false);
	}

	public void putFlagWiFiTVEnable(boolean isEnable) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putBoolean(FINDDOC_FLAG_WIFI_TV_ENABLE, isEnable);
		prefEditor.commit();
	}

	public boolean getFlagWiFiTVEnable() {
		// Both flags read false until set.
		return pref.getBoolean(FINDDOC_FLAG_WIFI_TV_ENABLE, false);
	}
}
