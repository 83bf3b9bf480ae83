package app.chart.view;

/**
 * Told which requested indicators could not be drawn (names joined by ", ").
 */
public interface IndicatorErrorListener {
	void onIndicatorError(String indicators);
}
