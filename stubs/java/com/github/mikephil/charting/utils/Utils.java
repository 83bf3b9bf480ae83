/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (MPAndroidChart is
 * published on JitPack only, not on Maven Central): only the members this app calls.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

	private Utils() {
	}

	/**
	 * dp to pixels with the screen density.
	 */
	public static float convertDpToPixel(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
}
