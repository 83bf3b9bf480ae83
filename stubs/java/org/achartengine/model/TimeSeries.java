/*
 * Stand-in for AChartEngine's org.achartengine.model.TimeSeries (AChartEngine is not served by
 * Maven Central): only the members this app calls. An XYSeries whose x values are dates (epoch
 * milliseconds).
 */
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		super(title, 0);
	}

	public TimeSeries(String title, int scaleNumber) {
		super(title, scaleNumber);
	}

	public synchronized void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
