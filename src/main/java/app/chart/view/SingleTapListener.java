package app.chart.view;

/**
 * Told of a single tap on the chart view that did not hit a pane's remove mark.
 */
public interface SingleTapListener {
	void onSingleTap();
}
