/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (MPAndroidChart is
 * published on JitPack only, not on Maven Central): only the members this app calls. The base is
 * the app's own copy of the library's AxisBase.
 */
package com.github.mikephil.charting.components;

import app.chart.components.AxisBase;

public class YAxis extends AxisBase {

	/** The side of the chart an axis (and the data sets that use it) belongs to. */
	public enum AxisDependency {
		LEFT, RIGHT
	}

	private final AxisDependency axisDependency;
	private boolean drawZeroLine = false;

	public YAxis(AxisDependency axisDependency) {
		this.axisDependency = axisDependency;
	}

	public AxisDependency getAxisDependency() {
		return axisDependency;
	}

	/**
	 * Draws a line at 0 when 0 lies in the axis range.
	 */
	public void setDrawZeroLine(boolean enabled) {
		this.drawZeroLine = enabled;
	}

	public boolean isDrawZeroLineEnabled() {
		return drawZeroLine;
	}
}
