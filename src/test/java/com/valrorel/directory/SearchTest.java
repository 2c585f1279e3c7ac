/*
 * Drives the launcher as a user would. setUp builds it and waits until the three lists it fetches
 * on start are stored in preferences. Tests then pick from the picker screens, type keywords and
 * press Search. Each started activity is taken from the launcher's shadow and built by hand, and
 * picker answers are fed back with receiveResult, giving the launcher the same round trip a device
 * does. The result screen is checked for rows, section headers and map text. The language tests
 * pause and stop the launcher's controller, then see whether it gets recreated.
 */
package com.valrorel.directory;

import static com.valrorel.directory.AppTestSupport.idleUntil;
import static com.valrorel.directory.AppTestSupport.rows;
import static com.valrorel.directory.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.valrorel.common.Singleton;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, its lists, the doctor search and the language, as a user taps through them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private Singleton app;
	/**
	 * Kept so tests can drive the launcher's lifecycle and notice when it holds a new activity.
	 */
	private ActivityController<ActivitySearch> controller;
	private ActivitySearch search;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		app = Singleton.instance(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(ActivitySearch.class).setup();
		search = controller.get();
		// The launcher fetches the specialty, district and region lists asynchronously; tests rely
		// on all three being stored.
		idleUntil(() -> app.prefGetFeedDistrictParent().length() > 0 && app.prefGetFeedDistrict().length() > 0 && app.prefGetFeedSpecialty().length() > 0);
	}

	/** Taps Search and opens the results it starts. */
	private ActivityResult searchFor(String keywords) throws Exception {
		((EditText) search.findViewById(R.id.search_keywords)).setText(keywords);
		search.findViewById(R.id.search_button).performClick();
		// The search request is asynchronous, so the next activity starts only after its reply;
		// peek leaves that activity in the queue for getNextStartedActivity.
		idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ActivityResult.class, shadowOf(search).getNextStartedActivity()).setup().get();
	}

	/** Taps a row of the picker that a launcher row starts and hands its answer back. */
	private void pick(int row, Class<? extends Activity> picker, String tab, int position) {
		search.findViewById(row).performClick();
		// getNextStartedActivity consumes the intent, so each pick call sees only the picker it
		// opened.
		Intent started = shadowOf(search).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(picker, started).setup().get();
		// With no tab given, the plain list picker is used; otherwise the list comes from the
		// named tab of the district screen.
		ListView list = tab == null ? (ListView) a.findViewById(R.id.List)
				: (ListView) shadowOf(shadowOf((TabHost) a.findViewById(android.R.id.tabhost)).getSpecByTag(tab)).getContentView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Hands the picker's code and intent to the launcher as though it had returned.
		shadowOf(search).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	private static String headers(ActivityResult a) {
		// Both section headers joined, each ending in a newline.
		return text(a.findViewById(R.id.section_header_specialty)) + text(a.findViewById(R.id.section_header_district));
	}

	@Test
	public void startLoadsTheThreeListsInTheStoredLanguage() throws Exception {
		// The stored names are in the starting language, not English.
		assertEquals("{\"spid\":1,\"spn\":\"普通科\"}", app.prefGetFeedSpecialty().get(0).toString());
		// Six districts, against two regions.
		assertEquals(6, app.prefGetFeedDistrict().length());
		assertEquals("[{\"district_id\":1,\"district_name\":\"香港島\"},{\"district_id\":2,\"district_name\":\"九龍\"}]", app.prefGetFeedDistrictParent().toString());
		assertEquals("所有專科\n", text(search.findViewById(R.id.search_specialty_name)));
	}

	@Test
	public void pickedSpecialtyAndDistrictNarrowTheSearch() throws Exception {
		// Position 2 in the specialty list is spid 3, as asserted below.
		pick(R.id.search_specialty, ActivityList.class, null, 2);
		// The first district in that tab, id 21.
		pick(R.id.search_district, ActivityListDistrict.class, "九龍", 0);
		assertEquals(3, app.prefGetCheckedSpecialty());
		assertEquals(21, app.prefGetCheckedDistrict());
		assertEquals("皮膚科\n油尖旺\n", text(search.findViewById(R.id.search_specialty_name)) + text(search.findViewById(R.id.search_district_name)));

		ActivityResult a = searchFor("");
		// Two matching doctors plus an empty footer.
		assertEquals(Arrays.asList("Dr Lee Ka Fai\n88 Nathan Road\n", "Dr Yip Chi Keung\n50 Canton Road\n", ""), rows((ListView) a.findViewById(R.id.ListDoc)));
		assertEquals("皮膚科\n油尖旺\n", headers(a));
	}

	@Test
	public void keywordSearchListsTheMatchesWithTheirPins() throws Exception {
		ActivityResult a = searchFor("SKIN");
		// 3 rows plus the footer.
		assertEquals(4, a.<ListView>findViewById(R.id.ListDoc).getAdapter().getCount());
		assertEquals("關鍵字\nSKIN\n", headers(a));
		// Dr Yip Chi Keung has two practices, so he gets two markers; the camera goes to the first
		// marker at zoom 12.
		assertEquals("Dr Lee Ka Fai lat/lng: (22.2988,114.1722)\nDr Yip Chi Keung lat/lng: (22.286,114.142)\nDr Yip Chi Keung lat/lng: (22.297,114.169)\n"
				+ "camera lat/lng: (22.2988,114.1722) zoom 12.0\n", text(a.findViewById(R.id.map)));
	}

	@Test
	public void currentLocationSearchPutsTheNearestPracticeFirst() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.3349);
		here.setLongitude(114.1561);
		// A simulated GPS fix that the launcher reads when current location is chosen.
		shadowOf((LocationManager) search.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		search.findViewById(R.id.search_location).performClick();
		assertEquals("目前位置\n", text(search.findViewById(R.id.search_district_name)));

		ActivityResult a = searchFor("");
		List<String> rows = rows((ListView) a.findViewById(R.id.ListDoc));
		// The rows are sorted by distance from the simulated point, nearest first.
		assertEquals(Arrays.asList("Dr Kwok Hoi\n60 Tai Po Road\n", "Dr Ho Yuen\n120 Cheung Sha Wan Road\n"), rows.subList(0, 2));
		assertEquals("所有專科\n目前位置\n", headers(a));
	}

	@Test
	public void openNowSendsTheHourAndDropsClosedPractices() throws Exception {
		search.findViewById(R.id.search_open_now).performClick();
		((EditText) search.findViewById(R.id.search_keywords)).setText("Dr Lam");
		search.findViewById(R.id.search_button).performClick();
		idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent started = shadowOf(search).getNextStartedActivity();
		// Reading with -1 as the default makes a missing hour fail the range check below.
		long hour = started.getLongExtra(ActivityResult.BUNDLE_KEY_SEARCH_OHR, -1);
		assertTrue(hour >= 0 && hour < 24);
		ActivityResult a = Robolectric.buildActivity(ActivityResult.class, started).setup().get();
		// The expected practice depends on whether the sent hour is before noon, so the assertion
		// holds at any time of day.
		assertEquals(Arrays.asList(hour < 12 ? "Dr Lam Siu Ming\n15 King's Road\n" : "Dr Lam Siu Ming\n30 Shau Kei Wan Road\n", ""),
				rows((ListView) a.findViewById(R.id.ListDoc)));
	}

	@Test
	public void refusedSearchShowsTheServersCode() throws Exception {
		((EditText) search.findViewById(R.id.search_keywords)).setText("nobody");
		search.findViewById(R.id.search_button).performClick();
		// No doctor matches, and the toast shows the server's code as it is.
		idleUntil(() -> "NO_RESULT".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the language screen from the launcher and picks English there. */
	private ActivityLang pickEnglish() {
		search.findViewById(R.id.nav_button_right).performClick();
		// Pauses and stops the launcher, as a device does when the language screen covers it.
		controller.pause().stop();
		ActivityLang lang = Robolectric.buildActivity(ActivityLang.class, shadowOf(search).getNextStartedActivity()).setup().get();
		lang.findViewById(R.id.button_lang).performClick();
		// Item 0 is English.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return lang;
	}

	@Test
	public void englishWithDoneReloadsTheLauncherInEnglish() throws Exception {
		pickEnglish().findViewById(R.id.nav_button_right).performClick();
		// Done recreates the launcher, so the controller soon holds a new activity instance.
		idleUntil(() -> controller.get() != search);
		search = controller.get();
		assertEquals("Health TV\nLanguage\n", text(search.findViewById(R.id.nav_button_left)) + text(search.findViewById(R.id.nav_button_right)));
		// The recreated launcher fetches the specialty feed again, now in English.
		idleUntil(() -> app.prefGetFeedSpecialty().optJSONObject(0).optString("spn").equals("General Practice"));
	}

	@Test
	public void englishWithCancelKeepsTheLanguageOfScreenAndApi() throws Exception {
		pickEnglish().findViewById(R.id.nav_button_left).performClick();
		// Returning without a recreate keeps the same launcher instance and its text.
		controller.start().resume();
		assertEquals("搜尋", search.<android.widget.Button>findViewById(R.id.search_button).getText().toString());
		JSONArray[] specialties = new JSONArray[1];
		// A direct API call shows that the request language stayed unchanged as well.
		app.getAPIHelper().getFindDocSpecialty(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				specialties[0] = (JSONArray) msg.obj;
			}
		}, 1, 0);
		idleUntil(() -> specialties[0] != null);
		assertEquals("普通科", specialties[0].getJSONObject(0).getString("spn"));
	}
}
