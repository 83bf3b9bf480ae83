/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (MPAndroidChart is
 * published on JitPack only, not on Maven Central): the app uses only its ValuePosition type (in
 * app.chart.data.PieChartDataSet).
 */
package com.github.mikephil.charting.data;

public class PieDataSet {

	/** Where a pie slice's value is written. */
	public enum ValuePosition {
		INSIDE_SLICE, OUTSIDE_SLICE
	}
}
