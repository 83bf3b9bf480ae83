/*
 * Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer, as the app's own
 * AChartEngine build had it (AChartEngine is not served by Maven Central): only the members this
 * app calls, including that build's consensus-chart setters. How one series is drawn: its colour,
 * line width and value labels.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	private int color = 0xFF0000FF;
	private PointStyle pointStyle = PointStyle.POINT;
	private float chartValuesTextSize = 10f;
	private boolean displayChartValues = false;
	private boolean displayOnlyLastChartValues = false;
	private BasicStroke stroke = BasicStroke.SOLID;
	private float lineWidth = 1f;
	private double[] additionalValues;
	private boolean consensusChart = false;
	private boolean legendTextColorWhite = false;
	private boolean showLegendItem = true;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setPointStyle(PointStyle style) {
		this.pointStyle = style;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextSize(float size) {
		this.chartValuesTextSize = size;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}

	public boolean isDisplayOnlyLastChartValues() {
		return displayOnlyLastChartValues;
	}

	/** With chart values on, only the last point's value is written. */
	public void setDisplayOnlyLastChartValues(boolean onlyLast) {
		this.displayOnlyLastChartValues = onlyLast;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public double[] getAdditioanlValForConsensus() {
		return additionalValues;
	}

	/**
	 * Values written over this series' bars instead of the bar values (the consensus chart puts
	 * the number of ratings over each date's bar).
	 */
	public void setAdditioanlValForConsensus(double[] values) {
		this.additionalValues = values;
	}

	public void setAsConsensusChart(boolean consensus) {
		this.consensusChart = consensus;
	}

	public void setLegendTextColorToWhite(boolean white) {
		this.legendTextColorWhite = white;
	}

	public void setShowLegendItem(boolean show) {
		this.showLegendItem = show;
	}
}
