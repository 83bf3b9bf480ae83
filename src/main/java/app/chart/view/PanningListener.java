package app.chart.view;

/**
 * Told the new x offset of the chart (in pixels of the x axis positions) after each pan step.
 */
public interface PanningListener {
	void onPanning(double virtualValues);
}
