package com.valrorel.directory;

import static com.valrorel.directory.AppTestSupport.idleUntil;

import com.valrorel.common.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the launcher against the stub server under Robolectric,
 * printing what it shows once its lists have loaded. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		AppTestSupport.start();
		ActivitySearch a = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		// Waits for all three feeds so that the printout shows the loaded lists rather than empty
		// rows.
		idleUntil(() -> Singleton.instance().prefGetFeedSpecialty().length() > 0 && Singleton.instance().prefGetFeedDistrict().length() > 0
				&& Singleton.instance().prefGetFeedDistrictParent().length() > 0);
		System.out.print(AppTestSupport.text(a.getWindow().getDecorView()));
	}
}
