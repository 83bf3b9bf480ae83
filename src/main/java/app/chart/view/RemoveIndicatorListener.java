package app.chart.view;

/**
 * Told when the user removes an indicator pane; the key is the indicator as stored
 * ("NAME:inputs", e.g. "RSI:14").
 */
public interface RemoveIndicatorListener {
	void onRemoveIndicator(String indicatorKey);
}
