package com.valrorel.directory;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorel.common.APIHelper;
import com.valrorel.common.Singleton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the stub server, fresh app singletons, and waiting for answers. */
final class AppTestSupport {
	/**
	 * Shared by all tests: started once and left running.
	 */
	static StubServer server;

	/**
	 * Starts the stub server once, points the API at it and drops the singletons that outlive a
	 * test in Robolectric's sandbox.
	 */
	static StubServer start() throws Exception {
		if (server == null) server = new StubServer("stubs/server/data.json", "stubs/server/thumb.png");
		// %s takes the language code in the path.
		System.setProperty("directory.api", "http://127.0.0.1:" + server.port() + "/%s/api_mobile_v2/");
		clear(Singleton.class, "mInstance");
		clear(APIHelper.class, "mAPIHelper");
		return server;
	}

	/** Rebuilds the API helper on the given base URL (one %s for the language) and returns it. */
	static APIHelper api(String base) throws Exception {
		System.setProperty("directory.api", base);
		clear(APIHelper.class, "mAPIHelper");
		// Relies on a Singleton made by instance(Context) after start() cleared it; otherwise
		// instance() is null here.
		return Singleton.instance().getAPIHelper();
	}

	static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds, as the HTTP answers arrive on it. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds, before failing.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle so a message posted during the final sleep is delivered before the check.
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}

	/** Waits until a TV row's thumbnail has loaded: its bitmap is set and it is laid out as loaded. */
	static void awaitThumbnail(View row) throws InterruptedException {
		ImageView thumbnail = row.findViewById(R.id.tv_thumbnail);
		idleUntil(() -> thumbnail.getScaleType() == ImageView.ScaleType.CENTER_CROP);
		if (((BitmapDrawable) thumbnail.getDrawable()).getBitmap() == null) throw new AssertionError("no thumbnail");
	}

	/** The text of each row a list view shows (laid out by the adapter), its text views joined. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/** The shown text of a view and its visible children, one text view a line. */
	static String text(View v) {
		// A hidden view adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}
}
