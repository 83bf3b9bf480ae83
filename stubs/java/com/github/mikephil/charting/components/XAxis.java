/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (MPAndroidChart is
 * published on JitPack only, not on Maven Central): only the members this app calls. The base is
 * the app's own copy of the library's AxisBase.
 */
package com.github.mikephil.charting.components;

import app.chart.components.AxisBase;

public class XAxis extends AxisBase {

	/** Where the x labels go. */
	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition position = XAxisPosition.TOP;

	public XAxisPosition getPosition() {
		return position;
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}
}
