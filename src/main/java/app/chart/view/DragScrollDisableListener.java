package app.chart.view;

/**
 * Told when a drag on the chart view starts panning the chart and when it ends.
 */
public interface DragScrollDisableListener {
	void onDragScrollDisable(boolean disable);
}
