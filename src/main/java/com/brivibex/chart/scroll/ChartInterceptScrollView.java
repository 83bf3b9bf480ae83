/*
 * ScrollView that decides for each touch event whether to take it from its children: events with
 * more than one pointer, and single-pointer moves whose summed horizontal travel since the last
 * down exceeds the vertical, stay with the child; other events go to ScrollView's own interception
 * check. A set TouchListener hears each down and move that passes the pointer check.
 */
package com.brivibex.chart.scroll;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import app.chart.view.PointerCounter;

public class ChartInterceptScrollView extends ScrollView {

	private boolean multiTouchSupported;
	private float totalDeltaX;
	private float totalDeltaY;
	private float lastX;
	private float lastY;

	private TouchListener touchListener;

	public interface TouchListener {
		public void onTouchDown();

		public void onTouchMove();
	}

	public ChartInterceptScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		multiTouchSupported = Integer.parseInt(Build.VERSION.SDK) >= 5;
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
		multiTouchSupported = Integer.parseInt(Build.VERSION.SDK) >= 5;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean interceptEvent = false;
		int count = 1;
		if (multiTouchSupported) {
			count = PointerCounter.countPointers(ev);
		}

		if (count > 1) {
			// try and pass down to child
			return interceptEvent;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Totals reset on each down so the comparison covers only the current gesture.
			totalDeltaX = 0;
			totalDeltaY = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			if (touchListener != null) {
				touchListener.onTouchDown();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final float x = ev.getX();
			final float y = ev.getY();
			// Absolute steps are summed, so back-and-forth moves add up: steps of dx +3 then -3
			// with dy 2 each give 6 against 4, and the child keeps the event.
			totalDeltaX += Math.abs(x - lastX);
			totalDeltaY += Math.abs(y - lastY);
			lastX = x;
			lastY = y;

			if (touchListener != null) {
				touchListener.onTouchMove();
			}
			if (totalDeltaX > totalDeltaY) {
				return false;
			}
		}
		}
		// An exception thrown by ScrollView is printed and the event is not intercepted.
		try {
			interceptEvent = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return interceptEvent;
	}
}
