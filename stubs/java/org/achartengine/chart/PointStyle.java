/*
 * Stand-in for AChartEngine's org.achartengine.chart.PointStyle (AChartEngine is not served by
 * Maven Central): only the members this app calls.
 */
package org.achartengine.chart;

/** The mark drawn at a line's points; POINT is a plain dot. */
public enum PointStyle {
	POINT
}
