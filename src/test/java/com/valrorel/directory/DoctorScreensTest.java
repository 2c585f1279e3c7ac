/*
 * Drives the doctor result list, a doctor's detail screen and the street view screen under
 * Robolectric, against the server that AppTestSupport.start() prepares before each test. Screens
 * are built with Robolectric.buildActivity from the same intent extras their callers pass. Tests
 * then tap footer buttons or list rows and use idleUntil to wait for API replies delivered on the
 * main looper. Page changes are read back from the Singleton's stored pagination, and map and
 * street view content is read as text from their views.
 */
package com.valrorel.directory;

import static com.valrorel.directory.AppTestSupport.idleUntil;
import static com.valrorel.directory.AppTestSupport.rows;
import static com.valrorel.directory.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valrorel.common.Singleton;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Result pages, a doctor's details and street view, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DoctorScreensTest {
	/**
	 * The shared app object; tests read the stored pagination and the API helper from it.
	 */
	private Singleton app;

	@Before
	public void setUp() throws Exception {
		// Called before the Singleton is fetched, so every test begins from the state start() sets
		// up.
		AppTestSupport.start();
		app = Singleton.instance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Passes one doctor row as a JSON string, the way the result list hands it on; setup() runs
	 * create, start and resume, so the views are ready on return.
	 */
	private static ActivityDoc doctor(String row) {
		return Robolectric.buildActivity(ActivityDoc.class, new Intent().putExtra(ActivityDoc.BUNDLE_KEY_DATA_DOCDATA, row)).setup().get();
	}

	private static void tapFooter(ListView list, int button) {
		// The footer is the adapter's last item. A full page of 10 doctors gives 11 items, so the
		// footer sits at index 10. It is built fresh here instead of being found on screen.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(button).performClick();
		// The footer stamps its broadcast with the time; a repeated stamp is ignored.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	@Test
	public void footerPagesThroughAnUnfilteredSearch() throws Exception {
		// A one-slot array lets the anonymous handler store the reply from inside its callback.
		JSONObject[] page0 = new JSONObject[1];
		// Fetches the first page straight from the API helper, so the result screen gets the same
		// data a search would pass it.
		app.getAPIHelper().postFindDocDoctorSearch("", -1, 0, 0, -1, -1, -1, 0, 10, new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// The reply arrives as msg.obj on the main looper, which idleUntil keeps turning.
				page0[0] = (JSONObject) msg.obj;
			}
		}, 1, 0);
		idleUntil(() -> page0[0] != null);
		// Uses the "dr" array as the rows and "todr" as the total. The hour -1L lies outside the 0
		// to 23 range that the open-now search sends.
		Intent i = new Intent().putExtra(ActivityResult.BUNDLE_KEY_DATA_DOCLIST, page0[0].getJSONArray("dr").toString())
				.putExtra(ActivityResult.BUNDLE_KEY_DATA_DOCTOTAL, page0[0].getInt("todr")).putExtra(ActivityResult.BUNDLE_KEY_SEARCH_OHR, -1L);
		ActivityResult a = Robolectric.buildActivity(ActivityResult.class, i).setup().get();
		ListView list = a.findViewById(R.id.ListDoc);
		// 10 doctors plus the footer item.
		assertEquals(11, list.getAdapter().getCount());

		tapFooter(list, R.id.footer_button_right);
		// The second page holds 3 doctors plus the footer, so the wait ends at 4 items.
		idleUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(1, app.prefGetCurrentPagination());
		List<String> rows = rows(list);
		assertEquals("Dr Yip Chi Keung\n50 Canton Road\n", rows.get(0));
		// The lookbehind split keeps each newline, so index 2 is the third marker line exactly as
		// shown.
		assertEquals("Dr Tang Lok lat/lng: (22.285,114.159)\n", text(a.findViewById(R.id.map)).split("(?<=\n)")[2]);
		View footer = list.getAdapter().getView(3, null, list);
		// On the last page, only the previous button stays visible.
		assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_button_left_layout).getVisibility());
		assertEquals(View.GONE, footer.findViewById(R.id.footer_button_right_layout).getVisibility());

		tapFooter(list, R.id.footer_button_left);
		// Going back restores the 10-row first page and resets the stored page to 0.
		idleUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals(0, app.prefGetCurrentPagination());
		assertEquals("Dr Chan Tai Man\n10 Queen's Road Central\n", rows(list).get(0));
	}

	@Test
	public void failedPageHidesProgressKeepsThePageAndLetsTouchesThrough() throws Exception {
		// A single row with a total of 25 makes the footer offer a next page.
		Intent i = new Intent().putExtra(ActivityResult.BUNDLE_KEY_DATA_DOCLIST, "[{\"drn\":\"Dr A\",\"ptadd\":\"1 Road\"}]").putExtra(ActivityResult.BUNDLE_KEY_DATA_DOCTOTAL, 25);
		ActivityResult a = Robolectric.buildActivity(ActivityResult.class, i).setup().get();
		// Repoints the API at a no_such_api path after the screen is built, so only the next page
		// request is affected.
		AppTestSupport.api("http://127.0.0.1:" + AppTestSupport.server.port() + "/%s/no_such_api/");
		ListView list = a.findViewById(R.id.ListDoc);
		tapFooter(list, R.id.footer_button_right);
		// One idle pass shows the progress view before the failed reply comes in.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
		idleUntil(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);
		// false means the activity no longer swallows touches once progress is hidden.
		assertFalse(a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		// The failed load leaves both the stored page and the shown rows unchanged.
		assertEquals(0, app.prefGetCurrentPagination());
		assertEquals(Arrays.asList("Dr A\n1 Road\n"), rows(list).subList(0, 1));
	}

	@Test
	public void doctorShowsPracticesChosenFirstAndClipsWithThumbnails() throws Exception {
		// Doctor 8 is opened with practice 802; the practices and clips are then loaded from the
		// server.
		ActivityDoc a = doctor("{\"drid\":8,\"drn\":\"Dr Yip Chi Keung\",\"cnid\":802}");
		ListView practices = a.findViewById(R.id.doc_addr_list);
		// Both practices arrive asynchronously, so the test waits for two rows.
		idleUntil(() -> practices.getAdapter().getCount() == 2);
		assertEquals("皮膚科\n", text(a.findViewById(R.id.doc_specialty)));
		// Rows are numbered from 1, and the first row has no phone or hours lines where the second
		// has them.
		assertEquals(Arrays.asList("1\nTsim Sha Tsui Skin Clinic\n50 Canton Road\nTsim Sha Tsui\n",
				"2\nWestern Skin Clinic\n300 Des Voeux Road West\n2521 0801\nSai Ying Pun\n09:00-18:00\n"), rows(practices));
		ListView clips = a.findViewById(R.id.doc_tv_list);
		View clip = clips.getAdapter().getView(0, null, clips);
		assertEquals("Sun and skin\nChoosing a sunscreen\n主講：Dr Yip Chi Keung\n", text(clip));
		// The thumbnail loads separately from the text, so it gets its own wait.
		AppTestSupport.awaitThumbnail(clip);
	}

	@Test
	public void unknownDoctorShowsTheServersCode() throws Exception {
		// No doctor 99 exists on the server.
		doctor("{\"drid\":99}");
		// The toast shows the server's error code as it is.
		idleUntil(() -> "NO_DOCTOR".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void practiceRowOpensStreetViewThere() throws Exception {
		// The same doctor opened with practice 801.
		ActivityDoc a = doctor("{\"drid\":8,\"cnid\":801}");
		ListView practices = a.findViewById(R.id.doc_addr_list);
		idleUntil(() -> practices.getAdapter().getCount() == 2);
		// Tapping the first practice starts the street view screen; its intent is then taken from
		// the shadow.
		practices.performItemClick(practices.getAdapter().getView(0, null, practices), 0, 0);
		Intent street = shadowOf(a).getNextStartedActivity();
		ActivityPanorama p = Robolectric.buildActivity(ActivityPanorama.class, street).setup().get();
		// The panorama is placed at the tapped practice's coordinates, with street names turned
		// on.
		assertEquals("street view lat/lng: (22.286,114.142) street names on\n", text(p.findViewById(R.id.streetview)));
	}
}
