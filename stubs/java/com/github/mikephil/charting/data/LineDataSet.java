/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (MPAndroidChart is
 * published on JitPack only, not on Maven Central): only the members this app calls, plus those of
 * app.chart.data.LineStyleDataSet, the app's copy of the library's ILineDataSet, which it
 * implements. One line of a LineChart: its entries and how the line, its circles, its fill and its
 * highlight are drawn. Sizes are in dp.
 */
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import java.util.List;

import app.chart.data.LineStyleDataSet;
import chart.format.FillCalculator;

public class LineDataSet extends DataSet<Entry> implements LineStyleDataSet {

	/** How the line runs from point to point. */
	public enum Mode {
		LINEAR, CUBIC_BEZIER
	}

	private Mode mode = Mode.LINEAR;
	private float lineWidth = 2.5f;
	private float circleRadius = 4f;
	private float circleHoleRadius = 2f;
	private int circleHoleColor = 0xFFFFFFFF;
	private boolean drawCircles = true;
	private boolean drawFilled = false;
	private int fillColor = 0xFF8CEAFF;
	private int fillAlpha = 85;
	private int highLightColor = 0xFFBBB3A1;
	private boolean drawHorizontalHighlightIndicator = true;
	private boolean drawVerticalHighlightIndicator = true;

	public LineDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public boolean isCubicCurve() {
		return mode == Mode.CUBIC_BEZIER;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	@Override
	public float getLineWidthSelected() {
		return lineWidth;
	}

	public void setCircleRadius(float radius) {
		this.circleRadius = radius;
	}

	@Override
	public float getCircleRadius() {
		return circleRadius;
	}

	@Override
	public float getCircleSize() {
		return circleRadius;
	}

	public void setCircleHoleRadius(float radius) {
		this.circleHoleRadius = radius;
	}

	@Override
	public int getCircleHoleRadius() {
		return Math.round(circleHoleRadius);
	}

	@Override
	public int getCircleHoleColor() {
		return circleHoleColor;
	}

	@Override
	public int getCircleColor(int index) {
		return getColorAt(index);
	}

	public void setDrawCircles(boolean enabled) {
		this.drawCircles = enabled;
	}

	@Override
	public boolean isDrawCircles() {
		return drawCircles;
	}

	/**
	 * Fixed at 0.2 in this stub with no setter; in the library 0.2 is only the default of a
	 * settable cubic intensity.
	 */
	@Override
	public float getCubicIntensity() {
		return 0.2f;
	}

	@Override
	public DashPathEffect getDashPathEffectLine() {
		return null;
	}

	public void setDrawFilled(boolean enabled) {
		this.drawFilled = enabled;
	}

	@Override
	public boolean isDrawFilled() {
		return drawFilled;
	}

	@Override
	public boolean isDrawFilledArea() {
		return drawFilled;
	}

	@Override
	public int getFillColor() {
		return fillColor;
	}

	@Override
	public int getFillAlpha() {
		return fillAlpha;
	}

	@Override
	public Drawable getFillDrawable() {
		return null;
	}

	@Override
	public float getFillLineWidth() {
		return lineWidth;
	}

	@Override
	public FillCalculator getStepLineMode() {
		return getFillFormatter();
	}

	/**
	 * The colour is stored, but nothing in this stub returns it, unlike the library, whose
	 * getHighLightColor gives it back.
	 */
	public void setHighLightColor(int color) {
		this.highLightColor = color;
	}

	@Override
	public float getHighlightAlpha() {
		return 1f;
	}

	@Override
	public float getHighlightLineWidth() {
		// Fixed at the library's default of 0.5, which the library lets setHighlightLineWidth
		// change.
		return 0.5f;
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
		this.drawHorizontalHighlightIndicator = enabled;
	}

	public void setDrawVerticalHighlightIndicator(boolean enabled) {
		this.drawVerticalHighlightIndicator = enabled;
	}

	@Override
	public boolean isDrawHighlightIndicators() {
		return drawHorizontalHighlightIndicator || drawVerticalHighlightIndicator;
	}

	@Override
	public boolean isVisibleInLegend() {
		return getLabel() != null && getLabel().length() > 0;
	}

	@Override
	public DashPathEffect getDashPathEffectFill() {
		return null;
	}

	@Override
	public boolean isDashed() {
		return false;
	}
}
