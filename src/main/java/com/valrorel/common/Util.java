package com.valrorel.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Util {

	public static int dpToPx(int dp, Context context) {
		return dpToPx(dp, context.getResources().getDisplayMetrics());
	}

	/** Uses the system display metrics, for callers without a context. */
	public static int dpToPx(int dp) {
		return dpToPx(dp, Resources.getSystem().getDisplayMetrics());
	}

	private static int dpToPx(int dp, DisplayMetrics dm) {
		// Rounds to the nearest pixel. At density 1.5, 10 dp gives 15 px and 3 dp gives 5 (4.5
		// rounds up).
		return Math.round(dp * dm.density);
	}
}
