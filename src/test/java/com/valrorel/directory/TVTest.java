/*
 * Opens the health-TV list from the launcher's left nav button, then checks its paging and its
 * specialty filter. setUp waits for the first page of clips to load. tapFooter clicks a button in
 * the footer, which it builds as the last adapter item, then moves the clock a second forward.
 * Page numbers are read from the Singleton's stored TV pagination, and the specialty picker's
 * answer is fed back to the TV screen with receiveResult.
 */
package com.valrorel.directory;

import static com.valrorel.directory.AppTestSupport.idleUntil;
import static com.valrorel.directory.AppTestSupport.rows;
import static com.valrorel.directory.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valrorel.common.Singleton;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The health-TV list from the launcher's TV button, page by page and by TV specialty. */
@RunWith(RobolectricTestRunner.class)
public class TVTest {
	private Singleton app;
	private ActivityTV tv;
	/**
	 * The clip list that every test reads and pages through.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		app = Singleton.instance(RuntimeEnvironment.getApplication());
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		search.findViewById(R.id.nav_button_left).performClick();
		tv = Robolectric.buildActivity(ActivityTV.class, shadowOf(search).getNextStartedActivity()).setup().get();
		list = tv.findViewById(R.id.tv_list);
		// Clips load asynchronously after the screen starts.
		idleUntil(() -> list.getAdapter().getCount() > 0);
	}

	private void tapFooter(int button) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(button).performClick();
		// A one-second clock step so that two footer taps in one test do not share a time stamp.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	@Test
	public void pagesThroughTheClipsWithTheirThumbnails() throws Exception {
		// 10 clips plus the footer.
		assertEquals(11, list.getAdapter().getCount());
		View clip = list.getAdapter().getView(0, null, list);
		assertEquals("Colds and flu\nWhen to see a doctor about a cold\n主講：Dr Chan Tai Man\n", text(clip));
		AppTestSupport.awaitThumbnail(clip);

		tapFooter(R.id.footer_button_right);
		// The second page holds 3 clips plus the footer.
		idleUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(1, app.prefGetCurrentPaginationTV());
		assertEquals("Chest pain\nSigns that need care now\n主講：Dr Cheung Wing\n", text(list.getAdapter().getView(1, null, list)));

		tapFooter(R.id.footer_button_left);
		idleUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals(0, app.prefGetCurrentPaginationTV());
	}

	@Test
	public void aPickedSpecialtyShowsOnlyItsClipsOnOnePage() throws Exception {
		// The right nav button opens the specialty picker, which may start only after a reply,
		// hence the wait.
		tv.findViewById(R.id.nav_button_right).performClick();
		idleUntil(() -> shadowOf(tv).peekNextStartedActivity() != null);
		Intent started = shadowOf(tv).getNextStartedActivity();
		ActivityList specialties = Robolectric.buildActivity(ActivityList.class, started).setup().get();
		ListView choices = specialties.findViewById(R.id.List);
		// The picker lists the four TV specialties.
		assertEquals(Arrays.asList("普通科\n", "兒科\n", "皮膚科\n", "心臟科\n"), rows(choices));
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		shadowOf(tv).receiveResult(started, shadowOf(specialties).getResultCode(), shadowOf(specialties).getResultIntent());

		// Three clips and no footer item, because the filtered result fits on one page.
		idleUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Fever in children\nWhat a parent can do\n主講：Dr Wong Mei Ling\n", "Growing up healthy\nCheck-ups by age\n主講：Dr Wong Mei Ling\n",
				"Childhood asthma\nInhalers explained\n主講：Dr Ng Pui Shan\n"), rows(list));
	}
}
