/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (MPAndroidChart is
 * published on JitPack only, not on Maven Central): only the members this app calls. The data sets
 * of one LineChart (app.chart.data.LineStyleDataSet is the app's copy of the library's
 * ILineDataSet) and the range of their entries.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import app.chart.data.LineStyleDataSet;

public class LineData {

	private final List<LineStyleDataSet> dataSets = new ArrayList<LineStyleDataSet>();

	public LineData() {
	}

	public LineData(List<? extends LineStyleDataSet> dataSets) {
		if (dataSets != null) {
			this.dataSets.addAll(dataSets);
		}
	}

	public void addDataSet(LineStyleDataSet dataSet) {
		if (dataSet != null) {
			dataSets.add(dataSet);
		}
	}

	public List<LineStyleDataSet> getDataSets() {
		return dataSets;
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	/** The lowest y of all entries (0 without entries). */
	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (LineStyleDataSet set : dataSets) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				min = Math.min(min, set.getEntryAt(i).getY());
			}
		}
		return min == Float.MAX_VALUE ? 0f : min;
	}

	/** The highest y of all entries (0 without entries). */
	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (LineStyleDataSet set : dataSets) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				max = Math.max(max, set.getEntryAt(i).getY());
			}
		}
		return max == -Float.MAX_VALUE ? 0f : max;
	}
}
