/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (MPAndroidChart is
 * published on JitPack only, not on Maven Central): only the members this app calls. The base is
 * the app's own copy of the library's ComponentBase.
 */
package com.github.mikephil.charting.components;

import app.chart.components.ComponentBase;

public class Legend extends ComponentBase {

	/** The mark drawn before each data set's label; NONE draws no legend. */
	public enum LegendForm {
		NONE, SQUARE
	}

	private LegendForm form = LegendForm.SQUARE;

	public LegendForm getForm() {
		return form;
	}

	public void setForm(LegendForm form) {
		this.form = form;
	}
}
