/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.DataSet (MPAndroidChart is
 * published on JitPack only, not on Maven Central): the base of LineDataSet with only what the app
 * and app.chart.data (the app's copy of the library's data set interfaces) use. It holds the
 * entries, their label, colours and value text settings, and the y range of the entries.
 */
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

import app.chart.data.EntryDataSet;
import app.rating.model.ChartPoint;
import chart.format.DecimalValueFormatter;
import chart.format.FillCalculator;
import chart.format.ValueFormatter;

public abstract class DataSet<T extends Entry> implements EntryDataSet<T> {

	/** Which entry to take when a looked-up x falls between two entries. */
	public enum Rounding {
		UP, DOWN, CLOSEST
	}

	protected List<T> entries;
	private String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
	private boolean drawValues = true;
	private boolean highlightEnabled = true;
	private boolean visible = true;
	private float valueTextSize = 17f;
	private int valueTextColor = 0xFF000000;
	private ValueFormatter valueFormatter;
	private float yMin = Float.MAX_VALUE;
	private float yMax = -Float.MAX_VALUE;

	public DataSet(List<T> entries, String label) {
		this.entries = entries == null ? new ArrayList<T>() : entries;
		this.label = label;
		colors.add(0xFF8CEAFF);
		setRange(-Float.MAX_VALUE, Float.MAX_VALUE);
	}

	/** One colour for the whole data set. */
	public void setColor(int color) {
		colors.clear();
		colors.add(color);
	}

	public int getColor() {
		return colors.get(0);
	}

	@Override
	public int getColorAt(int index) {
		return colors.get(Math.abs(index) % colors.size());
	}

	@Override
	public int getColorAt2(int index) {
		return getColorAt(index);
	}

	@Override
	public List<Integer> getColors() {
		return colors;
	}

	/**
	 * Always SQUARE in this stub, whereas the library's data set returns its own form, which is
	 * DEFAULT unless set.
	 */
	@Override
	public Legend.LegendForm getLegendForm() {
		return Legend.LegendForm.SQUARE;
	}

	@Override
	public float getYMax() {
		return yMax;
	}

	@Override
	public float getYMin() {
		return yMin;
	}

	@Override
	public ChartPoint getHighlightColor() {
		return new ChartPoint(0f, 0f);
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * Gives null in this stub, whereas the library's LineDataSet holds a DefaultFillFormatter
	 * unless another one is set.
	 */
	@Override
	public FillCalculator getFillFormatter() {
		return null;
	}

	@Override
	public FillCalculator getFillFormatterAt(int index) {
		return getFillFormatter();
	}

	@Override
	public List<FillCalculator> getFillFormatters() {
		return new ArrayList<FillCalculator>();
	}

	public void setDrawValues(boolean enabled) {
		this.drawValues = enabled;
	}

	@Override
	public boolean isDrawValues() {
		return drawValues;
	}

	public void setValueTextSize(float size) {
		this.valueTextSize = size;
	}

	@Override
	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueTextColor(int color) {
		this.valueTextColor = color;
	}

	@Override
	public int getValueTextColor() {
		return valueTextColor;
	}

	@Override
	public int getEntryCount() {
		return entries.size();
	}

	@Override
	public int getEntryCount2() {
		return entries.size();
	}

	public List<T> getEntries() {
		return entries;
	}

	@Override
	public T getEntryAt(int index) {
		return entries.get(index);
	}

	@Override
	public T getEntryForXY(float xValue, float yValue) {
		for (T e : entries) {
			if (e.getX() == xValue && e.getY() == yValue) {
				return e;
			}
		}
		return null;
	}

	@Override
	public List<T> getEntriesForXValue(float xValue) {
		List<T> found = new ArrayList<T>();
		for (T e : entries) {
			if (e.getX() == xValue) {
				found.add(e);
			}
		}
		return found;
	}

	@Override
	public T getEntryForPixel(float xValue, float yValue, Rounding rounding) {
		T best = null;
		for (T e : entries) {
			boolean fits = rounding == Rounding.UP ? e.getX() >= xValue : rounding != Rounding.DOWN || e.getX() <= xValue;
			if (fits && (best == null || Math.abs(e.getX() - xValue) < Math.abs(best.getX() - xValue))) {
				best = e;
			}
		}
		return best;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		this.axisDependency = dependency;
	}

	@Override
	public YAxis.AxisDependency getAxisDependency() {
		return axisDependency;
	}

	@Override
	public int indexOfEntry(T entry) {
		return entries.indexOf(entry);
	}

	@Override
	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	@Override
	public ValueFormatter getValueFormatter() {
		return valueFormatter == null ? new DecimalValueFormatter(1) : valueFormatter;
	}

	@Override
	public Typeface getValueTypeface() {
		return null;
	}

	/**
	 * Recomputes the y range over the entries whose x lies between start and end.
	 */
	@Override
	public void setRange(float start, float end) {
		yMin = Float.MAX_VALUE;
		yMax = -Float.MAX_VALUE;
		for (T e : entries) {
			if (e.getX() >= start && e.getX() <= end) {
				yMin = Math.min(yMin, e.getY());
				yMax = Math.max(yMax, e.getY());
			}
		}
	}

	/**
	 * Always false in this stub, while the library draws icons unless they are turned off.
	 */
	@Override
	public boolean isDrawIcons() {
		return false;
	}

	@Override
	public float getYOffset() {
		return 0f;
	}

	@Override
	public DashPathEffect getDashPathEffect() {
		return null;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public void setHighlightEnabled(boolean enabled) {
		this.highlightEnabled = enabled;
	}

	@Override
	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}
}
