package app.chart.view;

import android.view.MotionEvent;

/**
 * Counts the fingers of a touch event.
 */
public class PointerCounter {
	public static int countPointers(MotionEvent ev) {
		return ev.getPointerCount();
	}
}
