package app.chart.view;

/**
 * Told the total height the chart view needs once its panes are laid out.
 */
public interface HeightChangeListener {
	void onHeightChanged(int newHeight);
}
