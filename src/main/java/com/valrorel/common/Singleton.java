/*
 * Keeps one process-wide object that wraps the preferences store, hands out the API helper and
 * logs analytics events. instance() with no arguments returns null until instance(Context) has run
 * once, so each screen calls instance(this) first in onCreate and later no-argument calls find the
 * stored object. Every prefGet and prefPut pair forwards straight to AppPreferences, so the
 * screens share the chosen specialty and district, page numbers, position, search text and
 * language through it.
 */
package com.valrorel.common;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * The app-wide instance: the preferences store, the API helper and the analytics calls.
 * track and screen stand in for the analytics service: they only log.
 */
public class Singleton {
	/**
	 * Set by the first instance(Context) call; the tests clear it through reflection to get a
	 * fresh one.
	 */
	private static Singleton mInstance;
	private final Context ctx;
	private final AppPreferences pref;

	/**
	 * Private, so only instance(Context) builds it.
	 */
	private Singleton(Context context) {
		ctx = context;
		pref = new AppPreferences(context);
	}

	/**
	 * Stores the application context rather than the passed activity, and later calls with another
	 * context get the first instance unchanged.
	 */
	public static Singleton instance(Context context) {
		if (mInstance == null) mInstance = new Singleton(context.getApplicationContext());
		return mInstance;
	}

	public static Singleton instance() {
		return mInstance;
	}

	/**
	 * Builds no helper itself: each call asks APIHelper.instance with the stored context and a new
	 * empty map.
	 */
	public APIHelper getAPIHelper() {
		return APIHelper.instance(ctx, new HashMap<String, String>());
	}

	/**
	 * data may be null, as the search and TV screens pass it; string concatenation then prints
	 * null.
	 */
	public void track(String category, String action, HashMap<String, String> data) {
		L.l(this, "track " + category + " " + action + " " + data);
	}

	public void screen(String name, HashMap<String, String> data) {
		L.l(this, "screen " + name + " " + data);
	}

	public JSONArray prefGetFeedDistrict() { return pref.getFeedDistrict(); }
	public void prefPutFeedDistrict(JSONArray array) { pref.putFeedDistrict(array); }
	public JSONArray prefGetFeedDistrictParent() { return pref.getFeedDistrictParent(); }
	public void prefPutFeedDistrictParent(JSONArray array) { pref.putFeedDistrictParent(array); }
	public JSONArray prefGetFeedSpecialty() { return pref.getFeedSpecialty(); }
	public void prefPutFeedSpecialty(JSONArray array) { pref.putFeedSpecialty(array); }
	public int prefGetCheckedDistrict() { return pref.getCheckedDistrict(); }
	public void prefPutCheckedDistrict(int id) { pref.putCheckedDistrict(id); }
	public int prefGetCheckedSpecialty() { return pref.getCheckedSpecialty(); }
	public void prefPutCheckedSpecialty(int id) { pref.putCheckedSpecialty(id); }
	public int prefGetCurrentPagination() { return pref.getCurrentPagination(); }
	public void prefPutCurrentPagination(int pagination) { pref.putCurrentPagination(pagination); }
	public int prefGetCurrentPaginationTV() { return pref.getCurrentPaginationTV(); }
	public void prefPutCurrentPaginationTV(int pagination) { pref.putCurrentPaginationTV(pagination); }
	public double prefGetCurrentLatitude() { return pref.getCurrentLatitude(); }
	public void prefPutCurrentLatitude(double latitude) { pref.putCurrentLatitude(latitude); }
	public double prefGetCurrentLongitude() { return pref.getCurrentLongitude(); }
	public void prefPutCurrentLongitude(double longitude) { pref.putCurrentLongitude(longitude); }
	public String prefGetCurrentSearchTxt() { return pref.getCurrentSearchTxt(); }
	public void prefPutCurrentSearchTxt(String txt) { pref.putCurrentSearchTxt(txt); }
	public void prefPutCurrentSearchOpenHr(long hr) { pref.putCurrentSearchOpenHr(hr); }
	public String prefGetCurrentLanguage() { return pref.getCurrentLanguage(); }
	public void prefPutCurrentLanguage(String lang) { pref.putCurrentLanguage(lang); }
	public String prefGetCurrentLangHTTP() { return pref.getCurrentLangHTTP(); }
	public void prefPutCurrentLangHTTP(String lang) { pref.putCurrentLangHTTP(lang); }
}
