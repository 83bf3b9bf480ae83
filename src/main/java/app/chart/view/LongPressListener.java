package app.chart.view;

/**
 * Told of a long press on the chart view, at view coordinates.
 */
public interface LongPressListener {
	void onLongPress(float x, float y);
}
