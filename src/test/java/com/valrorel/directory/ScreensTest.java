/*
 * Starts the list, district, result and language screens directly, with the extras and stored
 * preferences their callers would supply, and checks what each shows and hands back. Pickers
 * finish with RESULT_OK and return the tapped row as a JSON string under one extra, which
 * returned() parses. The result screen is built from a doctor array and a total only, so its
 * footer and map markers follow from those two extras alone. None of these tests waits on the
 * looper.
 */
package com.valrorel.directory;

import static com.valrorel.directory.AppTestSupport.rows;
import static com.valrorel.directory.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.valrorel.common.Constants.Type;
import com.valrorel.common.Singleton;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

/** The screens the first commit holds, started with the extras and preferences their callers give. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The shared app object, used to seed the stored feeds and read back saved choices.
	 */
	private Singleton app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		app = Singleton.instance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds the row at position and clicks it, passing position as the id too. It returns the row
	 * so its views can be checked after the click.
	 */
	private static View tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	private static JSONObject returned(Activity a) throws Exception {
		// A picker must both set RESULT_OK and finish; the row comes back as JSON text under
		// INTENT_RESULT_BUNDLE_JSONOBJ_KEY.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		return new JSONObject(shadowOf(a).getResultIntent().getStringExtra("INTENT_RESULT_BUNDLE_JSONOBJ_KEY"));
	}

	@Test
	public void specialtyListShowsTheFeedOrTheGivenArrayAndReturnsTheTappedRow() throws Exception {
		// With no BUNDLE_KEY_DATA extra, the specialty list shows this stored feed.
		app.prefPutFeedSpecialty(new JSONArray("[{\"spid\":1,\"spn\":\"General Practice\"},{\"spid\":2,\"spn\":\"Paediatrics\"}]"));
		Intent i = new Intent().putExtra(ActivityList.BUNDLE_KEY_DATA_TYPE, Type.Specialty.name()).putExtra(ActivityList.BUNDLE_KEY_NAV_TITLE, "Specialty");
		ActivityList a = Robolectric.buildActivity(ActivityList.class, i).setup().get();
		ListView list = a.findViewById(R.id.List);
		assertEquals(Arrays.asList("General Practice\n", "Paediatrics\n"), rows(list));
		// The tapped row shows an icon after the click.
		assertNotNull(((ImageView) tap(list, 1).findViewById(R.id.list_icon)).getDrawable());
		// Tapping index 1 returns the second entry, spid 2.
		assertEquals(2, returned(a).getInt("spid"));

		// Adding BUNDLE_KEY_DATA to the same intent makes the list show the given array in place
		// of the stored feed.
		i.putExtra(ActivityList.BUNDLE_KEY_DATA, "[{\"spid\":4,\"spn\":\"Cardiology\"}]");
		a = Robolectric.buildActivity(ActivityList.class, i).setup().get();
		assertEquals(Arrays.asList("Cardiology\n"), rows((ListView) a.findViewById(R.id.List)));
	}

	@Test
	public void districtListPutsEachDistrictUnderItsRegionsTab() throws Exception {
		// Three regions, where "Empty" has no district under it.
		app.prefPutFeedDistrictParent(new JSONArray("[{\"district_id\":1,\"district_name\":\"Island\"},{\"district_id\":2,\"district_name\":\"Kowloon\"},{\"district_id\":3,\"district_name\":\"Empty\"}]"));
		// "Hidden" has parent_id -1, which matches no region, so it appears under no tab.
		app.prefPutFeedDistrict(new JSONArray("[{\"district_id\":11,\"district_name\":\"Central\",\"parent_id\":1},{\"district_id\":21,\"district_name\":\"Mong Kok\",\"parent_id\":2},"
				+ "{\"district_id\":12,\"district_name\":\"Wan Chai\",\"parent_id\":1},{\"district_id\":9,\"district_name\":\"Hidden\",\"parent_id\":-1}]"));
		ActivityListDistrict a = Robolectric.buildActivity(ActivityListDistrict.class, new Intent().putExtra(ActivityListDistrict.BUNDLE_KEY_NAV_TITLE, "District")).setup().get();
		ShadowTabHost tabs = shadowOf((TabHost) a.findViewById(android.R.id.tabhost));
		ListView island = (ListView) shadowOf(tabs.getSpecByTag("Island")).getContentView();
		// Central (11) and Wan Chai (12) keep their feed order, even though Mong Kok sits between
		// them in the feed.
		assertEquals(Arrays.asList("Central\n", "Wan Chai\n"), rows(island));
		assertEquals(Arrays.asList("Mong Kok\n"), rows((ListView) shadowOf(tabs.getSpecByTag("Kowloon")).getContentView()));
		// A region with no districts gets no tab.
		assertEquals(null, tabs.getSpecByTag("Empty"));
		tap(island, 1);
		// Index 1 in the Island tab is Wan Chai, id 12.
		assertEquals(12, returned(a).getInt("district_id"));
	}

	private ActivityResult result(String doctors, int total) {
		// Sends no hour extra, unlike a real search.
		Intent i = new Intent().putExtra(ActivityResult.BUNDLE_KEY_DATA_DOCLIST, doctors).putExtra(ActivityResult.BUNDLE_KEY_DATA_DOCTOTAL, total);
		return Robolectric.buildActivity(ActivityResult.class, i).setup().get();
	}

	@Test
	public void resultListsOnePageWithPinsAndNoFooter() {
		// Dr B has an empty lat, Dr C has numbers instead of strings, and Dr A has numeric
		// strings.
		ActivityResult a = result("[{\"drn\":\"Dr A\",\"ptadd\":\"1 Road\",\"lat\":\"22.28\",\"lng\":\"114.15\"},"
				+ "{\"drn\":\"Dr B\",\"ptadd\":\"2 Road\",\"lat\":\"\",\"lng\":\"114.2\"},{\"drn\":\"Dr C\",\"ptadd\":\"3 Road\",\"lat\":22.3,\"lng\":114.17}]", 3);
		// A total of 3 fits on one page, so the last item is a footer with no text.
		assertEquals(Arrays.asList("Dr A\n1 Road\n", "Dr B\n2 Road\n", "Dr C\n3 Road\n", ""), rows((ListView) a.findViewById(R.id.ListDoc)));
		// Dr B gets no marker, and the camera centres on the first marker at zoom 14.
		assertEquals("Dr A lat/lng: (22.28,114.15)\nDr C lat/lng: (22.3,114.17)\ncamera lat/lng: (22.28,114.15) zoom 14.0\n", text(a.findViewById(R.id.map)));
		// Even an empty result keeps the footer item.
		assertEquals(Arrays.asList(""), rows((ListView) result("[]", 0).findViewById(R.id.ListDoc)));
	}

	@Test
	public void resultOfThreePagesShowsNextButNotPrevious() {
		// One row with a total of 25, on the first page.
		ActivityResult a = result("[{\"drn\":\"Dr A\",\"ptadd\":\"1 Road\",\"lat\":\"22.28\",\"lng\":\"114.15\"}]", 25);
		ListView list = a.findViewById(R.id.ListDoc);
		// With one row, the footer is at index 1.
		View footer = list.getAdapter().getView(1, null, list);
		// There is no page before the first, so previous is hidden.
		assertEquals(View.GONE, footer.findViewById(R.id.footer_button_left_layout).getVisibility());
		assertEquals("下10個\n", text(footer.findViewById(R.id.footer_button_right_layout)));
	}

	@Test
	public void languageDoneSavesThePickAndCancelDoesNot() {
		// Cancel runs first, so the language is still the starting one when the done run follows.
		for (boolean done : new boolean[] {false, true}) {
			ActivityLang a = Robolectric.buildActivity(ActivityLang.class).setup().get();
			a.findViewById(R.id.button_lang).performClick();
			// Item 0 of the dialog is English.
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertEquals("English\n", text(a.findViewById(R.id.text_lang)));
			a.findViewById(done ? R.id.nav_button_right : R.id.nav_button_left).performClick();
			assertTrue(a.isFinishing());
			// Only Done stores the pick, both as the screen language and as the code sent to the
			// API.
			assertEquals(done ? "en" : "zh_TW", app.prefGetCurrentLanguage());
			assertEquals(done ? "en" : "tc", app.prefGetCurrentLangHTTP());
		}
	}
}
