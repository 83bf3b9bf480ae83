package app.chart.view;

import com.brivibex.chart.ChartDimensions;

/**
 * Told when the visible part of the chart moves (onNotify) and when a streaming chart advances
 * (onDataUpdated).
 */
public interface NotifyListener {
	void onNotify(ChartDimensions dimensions);

	void onDataUpdated(ChartDimensions dimensions);
}
