/*
 * Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset (AChartEngine is not
 * served by Maven Central): only the members this app and the stand-in's chart call.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries s) {
		series.add(s);
	}

	public synchronized XYSeries getSeriesAt(int index) {
		return series.get(index);
	}

	public synchronized int getSeriesCount() {
		return series.size();
	}
}
