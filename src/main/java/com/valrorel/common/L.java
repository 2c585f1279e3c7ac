package com.valrorel.common;

import android.util.Log;

/**
 * Logging shorthand: the tag is a class's simple name, a string as it is, or any other object's
 * class name.
 */
public class L {

	public static void l(Object tag, Object msg) {
		// A null tag throws here, while a null message is logged as "null".
		String t = tag instanceof Class ? ((Class<?>)tag).getSimpleName()
				: tag instanceof String ? (String)tag : tag.getClass().getSimpleName();
		Log.d(t, String.valueOf(msg));
	}
}
