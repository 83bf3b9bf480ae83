/*
 * Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer (AChartEngine is
 * not served by Maven Central): only the members this app calls, and the getters the stand-in's
 * chart reads. How a multi-series chart is drawn: titles, text sizes, margins, the series
 * renderers, and per scale (one per y axis) the x and y ranges, the axis side and the y labels.
 * The zoom and pan settings are kept but not acted on: the stand-in draws a still chart.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

	private final int scales;
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

	private String chartTitle = "";
	private String xTitle = "";
	private final String[] yTitle;
	private float axisTitleTextSize = 12f;
	private float chartTitleTextSize = 15f;
	private float labelsTextSize = 10f;
	private float legendTextSize = 12f;
	private float pointSize = 3f;
	private float xLabelsPadding = 0f;
	private float yLabelsPadding = 0f;
	private int[] margins = { 20, 30, 10, 20 };

	private final double[] xMin;
	private final double[] xMax;
	private final double[] yMin;
	private final double[] yMax;
	private final Align[] yAxisAlign;
	private final Align[] yLabelsAlign;
	private final int[] yLabelsColor;
	private final int[] gridColor;
	private final List<TreeMap<Double, String>> yTextLabels = new ArrayList<TreeMap<Double, String>>();

	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private double barSpacing = 0;
	private float barWidth = -1;
	private int xLabels = 5;
	private int yLabels = 5;
	private boolean showGrid = false;
	private boolean showLabels = true;
	private Align xLabelsAlign = Align.CENTER;
	private boolean xRoundedLabels = true;
	private NumberFormat labelFormat;

	private boolean zoomButtonsVisible = false;
	private double[] zoomLimits;
	private double[] panLimits;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private float zoomRate = 1.5f;
	private boolean fitLegend = false;

	public XYMultipleSeriesRenderer() {
		this(1);
	}

	public XYMultipleSeriesRenderer(int scaleNumber) {
		scales = scaleNumber;
		yTitle = new String[scaleNumber];
		xMin = new double[scaleNumber];
		xMax = new double[scaleNumber];
		yMin = new double[scaleNumber];
		yMax = new double[scaleNumber];
		yAxisAlign = new Align[scaleNumber];
		yLabelsAlign = new Align[scaleNumber];
		yLabelsColor = new int[scaleNumber];
		gridColor = new int[scaleNumber];
		for (int i = 0; i < scaleNumber; i++) {
			yTitle[i] = "";
			xMin[i] = Double.MAX_VALUE;
			xMax[i] = -Double.MAX_VALUE;
			yMin[i] = Double.MAX_VALUE;
			yMax[i] = -Double.MAX_VALUE;
			yAxisAlign[i] = Align.LEFT;
			yLabelsAlign[i] = Align.CENTER;
			yLabelsColor[i] = Color.LTGRAY;
			gridColor[i] = Color.argb(75, 200, 200, 200);
			yTextLabels.add(new TreeMap<Double, String>());
		}
	}

	public int getScalesCount() {
		return scales;
	}

	// ---- series renderers

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	// ---- titles and text sizes

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String title) {
		this.xTitle = title;
	}

	public String getYTitle(int scale) {
		return yTitle[scale];
	}

	public void setYTitle(String title) {
		setYTitle(title, 0);
	}

	public void setYTitle(String title, int scale) {
		yTitle[scale] = title;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public void setChartTitleTextSize(float size) {
		this.chartTitleTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	/**
	 * The size is stored but nothing in this stub reads it back, unlike AChartEngine, where it
	 * sets the text size of the chart legend.
	 */
	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	/**
	 * Stored with no getter, so in this stub it sizes nothing, unlike AChartEngine, where it sets
	 * the size of the marks drawn at each point of a line series.
	 */
	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public float getXLabelsPadding() {
		return xLabelsPadding;
	}

	public void setXLabelsPadding(float padding) {
		this.xLabelsPadding = padding;
	}

	public float getYLabelsPadding() {
		return yLabelsPadding;
	}

	public void setYLabelsPadding(float padding) {
		this.yLabelsPadding = padding;
	}

	/** Top, left, bottom, right, in pixels. */
	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	// ---- ranges per scale (unset: MAX_VALUE / -MAX_VALUE)

	public double getXAxisMin(int scale) {
		return xMin[scale];
	}

	public void setXAxisMin(double min, int scale) {
		xMin[scale] = min;
	}

	public double getXAxisMax(int scale) {
		return xMax[scale];
	}

	public void setXAxisMax(double max, int scale) {
		xMax[scale] = max;
	}

	public double getYAxisMin(int scale) {
		return yMin[scale];
	}

	public void setYAxisMin(double min, int scale) {
		yMin[scale] = min;
	}

	public double getYAxisMax(int scale) {
		return yMax[scale];
	}

	public void setYAxisMax(double max, int scale) {
		yMax[scale] = max;
	}

	// ---- colours

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	public int getYLabelsColor(int scale) {
		return yLabelsColor[scale];
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColor[scale] = color;
	}

	public int getGridColor(int scale) {
		return gridColor[scale];
	}

	public void setGridColor(int color, int scale) {
		gridColor[scale] = color;
	}

	// ---- bars

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}

	public float getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(float width) {
		this.barWidth = width;
	}

	// ---- labels

	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int count) {
		this.xLabels = count;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int count) {
		this.yLabels = count;
	}

	/** Text written at a y value of a scale instead of the number. */
	public void addYTextLabel(double y, String text, int scale) {
		yTextLabels.get(scale).put(y, text);
	}

	public TreeMap<Double, String> getYTextLabels(int scale) {
		return yTextLabels.get(scale);
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean show) {
		this.showGrid = show;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowLabels(boolean show) {
		this.showLabels = show;
	}

	public Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setXLabelsAlign(Align align) {
		this.xLabelsAlign = align;
	}

	public Align getYLabelsAlign(int scale) {
		return yLabelsAlign[scale];
	}

	public void setYLabelsAlign(Align align, int scale) {
		yLabelsAlign[scale] = align;
	}

	public Align getYAxisAlign(int scale) {
		return yAxisAlign[scale];
	}

	/** The side of the plot the scale's y axis is on (LEFT or RIGHT). */
	public void setYAxisAlign(Align align, int scale) {
		yAxisAlign[scale] = align;
	}

	/**
	 * Stored with no getter, so the x labels are never rounded by it here, unlike AChartEngine,
	 * where true makes the chart round the x label values it writes.
	 */
	public void setXRoundedLabels(boolean rounded) {
		this.xRoundedLabels = rounded;
	}

	public NumberFormat getLabelFormat() {
		return labelFormat;
	}

	public void setLabelFormat(NumberFormat format) {
		this.labelFormat = format;
	}

	// ---- zoom, pan and legend (kept, not acted on)

	public void setZoomButtonsVisible(boolean visible) {
		this.zoomButtonsVisible = visible;
	}

	public void setZoomLimits(double[] limits) {
		this.zoomLimits = limits;
	}

	public void setPanLimits(double[] limits) {
		this.panLimits = limits;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		this.zoomXEnabled = x;
		this.zoomYEnabled = y;
	}

	public void setPanEnabled(boolean x, boolean y) {
		this.panXEnabled = x;
		this.panYEnabled = y;
	}

	public void setZoomRate(float rate) {
		this.zoomRate = rate;
	}

	public void setFitLegend(boolean fit) {
		this.fitLegend = fit;
	}
}
