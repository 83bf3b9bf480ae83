package app.chart.view;

/**
 * Told of a double tap on the chart view.
 */
public interface DoubleTapListener {
	void onDoubleTap();
}
