package app.chart.view;

/**
 * Told when the trend or Fibonacci lines of the chart change.
 */
public interface TrendLineListener {
	void onTrendLineChanged();
}
