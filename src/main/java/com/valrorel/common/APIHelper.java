/*
 * Holds one process-wide set of nine endpoint objects and forwards each request, result check and
 * exception lookup to the matching one. instance() fills the static state once: the context, a
 * base URL from the directory.api system property or a default template, a caller-supplied extras
 * map and a language tag read through Singleton. It then builds every endpoint from those four
 * values and caches the helper. Callers must go through instance() first, because the endpoints
 * exist only after it runs. setL10NLanguage changes the language by rebuilding all endpoints,
 * while setEndpointsAccessToken writes into the shared extras map instead.
 */
package com.valrorel.common;

import android.content.Context;
import android.os.Handler;

import com.valrorel.endpoints.FindDocDistrict1APIEndpoint;
import com.valrorel.endpoints.FindDocDistrictAPIEndpoint;
import com.valrorel.endpoints.FindDocDoctorDetailAPIEndpoint;
import com.valrorel.endpoints.FindDocDoctorSearchAPIEndpoint;
import com.valrorel.endpoints.FindDocMedicalCardAPIEndpoint;
import com.valrorel.endpoints.FindDocSpecialtyAPIEndpoint;
import com.valrorel.endpoints.FindDocSyncGCMRegistrationAPIEndpoint;
import com.valrorel.endpoints.FindDocTVListAPIEndpoint;
import com.valrorel.endpoints.FindDocTVSpecialtiesAPIEndpoint;

import java.util.HashMap;

import org.json.JSONObject;

public class APIHelper {
	/**
	 * Cached helper; once it is non-null, instance() returns it at once and ignores the context
	 * and map passed in.
	 */
	private static APIHelper mAPIHelper;
	private static Context ctx;
	private static String baseUrl;
	/**
	 * The map object given to the first instance() call, handed unchanged to every endpoint
	 * constructor and later written by setEndpointsAccessToken; if it was null, that method
	 * throws.
	 */
	private static HashMap<String, String> extrasinfo;
	private static String l10nLang;

	private static FindDocSpecialtyAPIEndpoint finddocspecialty;
	private static FindDocMedicalCardAPIEndpoint finddocmedicalcard;
	private static FindDocDistrict1APIEndpoint finddocdistrict1;
	private static FindDocDistrictAPIEndpoint finddocdistrict;
	private static FindDocDoctorDetailAPIEndpoint finddocdoctordetail;
	private static FindDocDoctorSearchAPIEndpoint finddocdoctorsearch;
	private static FindDocSyncGCMRegistrationAPIEndpoint finddocsyncgcmregid;
	private static FindDocTVListAPIEndpoint finddoctvlist;
	private static FindDocTVSpecialtiesAPIEndpoint finddoctvspecialties;

	public static APIHelper instance(Context ctx_, HashMap<String, String> extrasinfo_) {
		if (mAPIHelper != null) return mAPIHelper;
		ctx = ctx_;
		// The default contains a %s placeholder that nothing in this class fills; the string goes
		// to every endpoint as is. Setting the directory.api system property before the first call
		// replaces it.
		baseUrl = System.getProperty("directory.api", "https://www.clinicsearch.example/%s/api_mobile_v2/");
		extrasinfo = extrasinfo_;
		// Underscores become hyphens, so a stored value such as en_US is sent as en-US; this
		// conversion happens only here, not in setL10NLanguage.
		l10nLang = Singleton.instance().prefGetCurrentLangHTTP().replace('_', '-');
		finddocspecialty = new FindDocSpecialtyAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocmedicalcard = new FindDocMedicalCardAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocdistrict1 = new FindDocDistrict1APIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocdistrict = new FindDocDistrictAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocdoctordetail = new FindDocDoctorDetailAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocdoctorsearch = new FindDocDoctorSearchAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocsyncgcmregid = new FindDocSyncGCMRegistrationAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddoctvlist = new FindDocTVListAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddoctvspecialties = new FindDocTVSpecialtiesAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);

		// Assigned only after all nine endpoints are built, so the early return above never hands
		// out a helper with unset endpoints; if a constructor throws, the next call starts over.
		mAPIHelper = new APIHelper();
		return mAPIHelper;
	}

	private APIHelper() {}

	public void setEndpointsAccessToken(String atoken) {
		// Adds or replaces the token key in the shared map without rebuilding any endpoint, so the
		// change reaches an endpoint only if it kept the map reference it was given.
		extrasinfo.put("token", atoken);
	}

	public void setL10NLanguage(String l10nLang_) {
		// Stored exactly as given, without the underscore-to-hyphen step used in instance().
		l10nLang = l10nLang_;

		// The language reaches each endpoint only through its constructor, so all nine are
		// recreated here with the current context, base URL and extras map.
		finddocspecialty = new FindDocSpecialtyAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocmedicalcard = new FindDocMedicalCardAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocdistrict1 = new FindDocDistrict1APIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocdistrict = new FindDocDistrictAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocdoctordetail = new FindDocDoctorDetailAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocdoctorsearch = new FindDocDoctorSearchAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddocsyncgcmregid = new FindDocSyncGCMRegistrationAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddoctvlist = new FindDocTVListAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
		finddoctvspecialties = new FindDocTVSpecialtiesAPIEndpoint(ctx, baseUrl, extrasinfo, l10nLang);
	}

	//FindDocSpecialty
	public void getFindDocSpecialty(Handler actHandler, int arg1, int failedArg1) { finddocspecialty.get(actHandler, arg1, failedArg1); }
	/**
	 * Each endpoint group follows the same pattern: a request method passes a Handler and two int
	 * codes through untouched, result() returns the endpoint's boolean for a JSON reply, and
	 * exception() returns its string for it.
	 */
	public boolean resultFindDocSpecialty(JSONObject jObj) { return finddocspecialty.result(jObj); }
	public String exceptionFindDocSpecialty(JSONObject jObj) { return finddocspecialty.exception(jObj); }

	//FindDocMedicalCard
	public void getFindDocMedicalCard(Handler actHandler, int arg1, int failedArg1) { finddocmedicalcard.get(actHandler, arg1, failedArg1); }
	public boolean resultFindDocMedicalCard(JSONObject jObj) { return finddocmedicalcard.result(jObj); }
	public String exceptionFindDocMedicalCard(JSONObject jObj) { return finddocmedicalcard.exception(jObj); }

	//FindDocDistrict1
	public void getFindDocDistrict1(Handler actHandler, int arg1, int failedArg1) { finddocdistrict1.get(actHandler, arg1, failedArg1); }
	public boolean resultFindDocDistrict1(JSONObject jObj) { return finddocdistrict1.result(jObj); }
	public String exceptionFindDocDistrict1(JSONObject jObj) { return finddocdistrict1.exception(jObj); }

	//FindDocDistrict
	public void getFindDocDistrict(Handler actHandler, int arg1, int failedArg1) { finddocdistrict.get(actHandler, arg1, failedArg1); }
	public boolean resultFindDocDistrict(JSONObject jObj) { return finddocdistrict.result(jObj); }
	public String exceptionFindDocDistrict(JSONObject jObj) { return finddocdistrict.exception(jObj); }

	//FindDocDoctorDetail
	public void getFindDocDoctorDetail(int did, int pid, Handler actHandler, int arg1, int failedArg1) { finddocdoctordetail.get(did, pid, actHandler, arg1, failedArg1); }
	public boolean resultFindDocDoctorDetail(JSONObject jObj) { return finddocdoctordetail.result(jObj); }
	public String exceptionFindDocDoctorDetail(JSONObject jObj) { return finddocdoctordetail.exception(jObj); }

	//FindDocDoctorSearch
	public void postFindDocDoctorSearch(final String keyword, final long opening, final int specialty, final int district, final int medicalcard,
			float lat, float lng, int offset, int count, Handler actHandler, int arg1, int failedArg1) {
		// All twelve arguments pass through unchanged; lat and lng are floats, the same precision
		// AppPreferences uses to store coordinates.
		finddocdoctorsearch.post(keyword, opening, specialty, district, medicalcard, lat, lng, offset, count, actHandler, arg1, failedArg1);
	}
	public boolean resultFindDocDoctorSearch(JSONObject jObj) { return finddocdoctorsearch.result(jObj); }
	public String exceptionFindDocDoctorSearch(JSONObject jObj) { return finddocdoctorsearch.exception(jObj); }

	//FindDocSyncGCMRegistration
	public void postFindDocSyncGCMRegistration(String udid, String regid, Handler actHandler, int arg1, int failedArg1) { finddocsyncgcmregid.post(udid, regid, actHandler, arg1, failedArg1); }
	public boolean resultFindDocSyncGCMRegistration(JSONObject jObj) { return finddocsyncgcmregid.result(jObj); }
	public String exceptionFindDocSyncGCMRegistration(JSONObject jObj) { return finddocsyncgcmregid.exception(jObj); }

	//FindDocTVList
	public void postFindDocTVList(int specialty, int offset, int count, Handler actHandler, int arg1, int failedArg1) {
		// offset and count are forwarded as given, so paging is up to the caller; AppPreferences
		// keeps a separate TV pagination value that can supply the offset.
		finddoctvlist.post(specialty, offset, count, actHandler, arg1, failedArg1);
	}
	public boolean resultFindDocTVList(JSONObject jObj) { return finddoctvlist.result(jObj); }
	public String exceptionFindDocTVList(JSONObject jObj) { return finddoctvlist.exception(jObj); }

	//FindDocTVSpecialties
	public void getFindDocTVSpecialties(Handler actHandler, int arg1, int failedArg1) { finddoctvspecialties.get(actHandler, arg1, failedArg1); }
	public boolean resultFindDocTVSpecialties(JSONObject jObj) { return finddoctvspecialties.result(jObj); }
	public String exceptionFindDocTVSpecialties(JSONObject jObj) { return finddoctvspecialties.exception(jObj); }
}
