package app.chart.view;

/**
 * Told when the chart view takes the touch for itself (crosshair) and when it lets it go, so an
 * enclosing scroller can stop and resume scrolling.
 */
public interface ScrollDisableListener {
	void onScrollDisable(boolean disable);
}
