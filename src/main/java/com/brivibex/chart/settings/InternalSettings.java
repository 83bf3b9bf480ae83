/*
 * Mutable, serializable bag of chart state shared between drawing classes: drawing bounds and
 * margins, the dataset and axis values, the visible index range, colours, flags, and four overlay
 * lists of trend lines, Fibonacci lines, pattern lines and event points. Nothing is computed here;
 * setters store the given value or reference and getters return the stored object, so arrays and
 * lists are shared with whoever passed or read them. Overlay lists are created up front and grow
 * through the add methods until a delete or remove method clears them.
 */
package com.brivibex.chart.settings;

import android.graphics.Color;

import com.brivibex.chart.dataset.XYMultipleSeriesDataset;
import com.brivibex.chart.draw.ChartConstants;
import com.brivibex.chart.pattern.EventPoint;
import com.brivibex.chart.pattern.PatternLines;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.rating.model.RatingItem;

/**
 * <p>
 * This class is used for passing information about the chart to the chart
 * classes.
 * </p>
 * 
 */
public class InternalSettings implements Serializable {

	private float left;
	private float right;
	private float bottom;
	private float width;
	private int gradientHeight;
	private String indicatorLabel = "";
	/**
	 * Starts empty and only grows inside this class, since setIndicatorKeyValue appends rather
	 * than replaces; callers can still change it through the list that getIndicatorKeyValue
	 * returns.
	 */
	private ArrayList<String> indicatorKeyValue = new ArrayList<String>();
	/**
	 * This field, like the label lists and arrays, the dataset and colors below, stays null until
	 * its setter runs.
	 */
	private List<double[]> yAxisValue;
	private ChartConstants.ChartType chartType;
	private ArrayList<Date> xLabelValue;
	private ArrayList<Date> updatedXLabelValue;
	private double[] yLabelValue;
	/**
	 * startIndex and endIndex default to 0 and are never checked against each other or against the
	 * data length here.
	 */
	private int startIndex;
	private int endIndex;
	private XYMultipleSeriesDataset dataset;
	private String intraDate;
	private int colors[];
	private int candlePositiveColor;
	private int candleNegativeColor;
	private double yPixelsPerUnit;
	/**
	 * Default colours are blue for lines, green for color1 and red for color2, each replaced only
	 * through its own setter.
	 */
	private int lineColor = Color.BLUE;
	private int color1 = Color.GREEN;
	private int color2 = Color.RED;
	private boolean isTrendline = false;
	private boolean isDeleteTrendline = false;
	private double maxX;
	/**
	 * The overlay lists are built at construction so the add, delete and remove methods work
	 * before any setter; setEventPoint and setPatternLines swap in the caller's list, which must
	 * be non-null for later add calls to succeed.
	 */
	private List<RatingItem> trendSeries = new ArrayList<RatingItem>();
	private boolean isFiboLine = false;
	private boolean isDeleteFiboLine = false;
	private List<RatingItem> FiboLineSeries = new ArrayList<RatingItem>();
	private List<PatternLines> patternLines = new ArrayList<PatternLines>();
	private List<EventPoint> eventPoint = new ArrayList<EventPoint>();
	/**
	 * Zero until set; nothing in this class computes it.
	 */
	private float baseIntervalBtwPoints = 0.0F;
	private List<Double> xAxisPositions = new ArrayList<Double>();
	private String textWidthCalculateText = "44444444";
	private float endPointSpace = 5.0F;
	/**
	 * Margins default to 5; rightMargin is a float while the other three are ints.
	 */
	private int leftMargin = 5;
	private int topMargin = 5;
	private float rightMargin = 5.0F;
	private int bottomMargin = 5;
	private boolean isMainChart = false;
	private boolean mFillBelowLine = false;
	/**
	 * Alpha 125 out of 255 makes the default fill roughly half transparent, over a blue of 200
	 * with no red or green.
	 */
	private int mFillColor = Color.argb(125, 0, 0, 200);
	private ChartConstants.ChartIndicatorType indicatorType;
	private double[] volumeValues;
	/**
	 * Both default to 0.0 and are read and written through getYAxisMax, getYAxisMin, setYAxisMax
	 * and setYAxisMin; no check keeps the minimum below the maximum.
	 */
	private double mMaxY;
	private double mMinY;
	private boolean mApplyBackgroundColor;

	/**
	 * The defaults add to 95 percent; the setters accept any int and nothing here ties the two
	 * together.
	 */
	private int mainChartHeightinPercentage = 65;
	private int otherChartsHeightinPercentage = 30;

	/**
	 * Adds an event point to the chart
	 */
	public void addEventPoint(EventPoint eventPoint) {
		// Appends without checking for duplicates or null, so adding the same point twice stores
		// it twice.
		this.eventPoint.add(eventPoint);
	}

	/**
	 * Adds a Fibonacci line to the chart
	 */
	public void addFiboLineSeries(RatingItem ratingItem) {
		this.FiboLineSeries.add(ratingItem);
	}

	/**
	 * Adds a pattern line to the chart
	 */

	public void addPatternLineSeries(PatternLines patternLines) {
		this.patternLines.add(patternLines);
	}

	/**
	 * Adds a trend line to the chart
	 */
	public void addTrendSeries(RatingItem ratingItem) {
		this.trendSeries.add(ratingItem);
	}

	/**
	 * This method clears all the previous Fibonacci lines
	 */
	public void deleteFiboLineSeries() {
		// Only empties the list; the isDeleteFiboLine flag is separate and changes only through
		// setDeleteFiboLine.
		this.FiboLineSeries.clear();
	}

	/**
	 * This method clears all the previous trend lines
	 */

	public void deleteTrendSeries() {
		// As with the Fibonacci lines, isDeleteTrendline is left as it was.
		this.trendSeries.clear();
	}

	public float getBaseIntervalBtwPoints() {
		return baseIntervalBtwPoints;
	}

	public float getBottom() {
		return bottom;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public int getCandleNegativeColor() {
		return candleNegativeColor;
	}

	public int getCandlePositiveColor() {
		return candlePositiveColor;
	}

	public ChartConstants.ChartType getChartType() {
		return chartType;
	}

	public int getColor1() {
		return color1;
	}

	public int getColor2() {
		return color2;
	}

	public int[] getColors() {
		// Returns the stored array itself, so writing into it changes the colours these settings
		// hold.
		return colors;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public float getEndPointSpace() {
		return endPointSpace;
	}

	/**
	 * Event Point
	 * 
	 * 
	 */
	public List<EventPoint> getEventPoint() {
		// The live list is returned; adding to or clearing it acts on these settings directly.
		return this.eventPoint;
	}

	public List<RatingItem> getFiboLineSeries() {
		return FiboLineSeries;
	}

	public int getFillBelowLineColor() {
		return mFillColor;
	}

	public int getGradientHeight() {
		return gradientHeight;
	}

	public ArrayList<String> getIndicatorKeyValue() {
		return indicatorKeyValue;
	}

	public String getIndicatorLabel() {
		return indicatorLabel;
	}

	public ChartConstants.ChartIndicatorType getIndicatorType() {
		return indicatorType;
	}

	public String getIntraDate() {
		return intraDate;
	}

	public float getLeft() {
		return left;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public int getLineColor() {
		return lineColor;
	}

	public int getMainChartHeightinPercentage() {
		return mainChartHeightinPercentage;
	}

	public double getMaxX() {
		return maxX;
	}

	public int getOtherChartsHeightinPercentage() {
		return otherChartsHeightinPercentage;
	}
	
	/**
	 * Pattern markers
	 * 
	 * 
	 */
	public List<PatternLines> getPatternLines() {
		return patternLines;
	}
	
	public float getRight() {
		return right;
	}
	
	public float getRightMargin() {
		return rightMargin;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public String getTextWidthCalculateText() {
		return textWidthCalculateText;
	}
	
	public int getTopMargin() {
		return topMargin;
	}
	
	public List<RatingItem> getTrendSeries() {
		return trendSeries;
	}
	
	public ArrayList<Date> getUpdatedXLabelValue() {
		return updatedXLabelValue;
	}
	
	public double[] getVolumeValues() {
		return volumeValues;
	}
	
	public float getWidth() {
		return width;
	}
	
	public double getYAxisMax() {
		return mMaxY;
	}
	
	public double getYAxisMin() {
		return mMinY;
	}

	public List<double[]> getYAxisValue() {
		return yAxisValue;
	}

	public List<Double> getxAxisPositions() {
		return xAxisPositions;
	}

	public ArrayList<Date> getxLabelValue() {
		return xLabelValue;
	}

	public double[] getyLabelValue() {
		return yLabelValue;
	}
	
	public double getyPixelsPerUnit() {
		return yPixelsPerUnit;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public boolean isDeleteFiboLine() {
		return isDeleteFiboLine;
	}

	public boolean isDeleteTrendline() {
		return isDeleteTrendline;
	}

	public boolean isFiboLine() {
		return isFiboLine;
	}

	public boolean isFillBelowLine() {
		return mFillBelowLine;
	}

	public boolean isMainChart() {
		return isMainChart;
	}

	public boolean isTrendline() {
		return isTrendline;
	}

	/**
	 * This method clears all the event markups
	 */
	public void removeEventMarkups() {
		// Clears the list in place, so when setEventPoint was given a caller's list, that list is
		// emptied as well.
		this.eventPoint.clear();
	}

	/**
	 * This method clears all the pattern lines
	 */

	public void removePatternLineSeries() {
		// Same in-place clear as removeEventMarkups, here for the list passed to setPatternLines,
		// if any.
		this.patternLines.clear();

	}

	public void setApplyBackgroundColor(boolean mApplyBackgroundColor) {
		this.mApplyBackgroundColor = mApplyBackgroundColor;
	}

	public void setBaseIntervalBtwPoints(float baseIntervalBtwPoints) {
		this.baseIntervalBtwPoints = baseIntervalBtwPoints;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public void setCandleNegativeColor(int candleNegativeColor) {
		this.candleNegativeColor = candleNegativeColor;
	}

	public void setCandlePositiveColor(int candlePositiveColor) {
		this.candlePositiveColor = candlePositiveColor;
	}

	public void setChartType(ChartConstants.ChartType chartType) {
		this.chartType = chartType;
	}

	public void setColor1(int color1) {
		this.color1 = color1;
	}

	public void setColor2(int color2) {
		this.color2 = color2;
	}

	public void setColors(int colors[]) {
		// Keeps the caller's array, not a copy.
		this.colors = colors;
	}

	public void setDataset(XYMultipleSeriesDataset dataset) {
		this.dataset = dataset;
	}

	public void setDeleteFiboLine(boolean isDeleteFiboLine) {
		this.isDeleteFiboLine = isDeleteFiboLine;
	}

	public void setDeleteTrendline(boolean isDeleteTrendline) {
		this.isDeleteTrendline = isDeleteTrendline;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public void setEndPointSpace(float endPointSpace) {
		this.endPointSpace = endPointSpace;
	}

	public void setEventPoint(List<EventPoint> eventPoint) {
		// Replaces the list reference; earlier points stay in the old list and are no longer seen
		// here.
		this.eventPoint = eventPoint;
	}

	public void setFiboLine(boolean isFiboLine) {
		this.isFiboLine = isFiboLine;
	}

	public void setFillBelowLine(boolean b) {
		mFillBelowLine = b;
	}

	public void setFillBelowLineColor(int color) {
		mFillColor = color;
	}

	public void setGradientHeight(int gradientHeight) {
		this.gradientHeight = gradientHeight;
	}

	/**
	 * Adds a key to the indicator key values.
	 * 
	 * @param indicatorKeyValue
	 */
	public void setIndicatorKeyValue(String indicatorKeyValue) {
		// Despite the setter name this appends, so two calls with the same key leave two entries
		// and nothing here removes them.
		this.indicatorKeyValue.add(indicatorKeyValue);
	}

	public void setIndicatorLabel(String indicatorLabel) {
		this.indicatorLabel = indicatorLabel;
	}

	public void setIndicatorType(ChartConstants.ChartIndicatorType indicatorType) {
		this.indicatorType = indicatorType;
	}

	public void setIntraDate(String intraDate) {
		this.intraDate = intraDate;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public void setMainChart(boolean isMainChart) {
		this.isMainChart = isMainChart;
	}

	public void setMainChartHeightinPercentage(int mainChartHeightinPercentage) {
		this.mainChartHeightinPercentage = mainChartHeightinPercentage;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public void setOtherChartsHeightinPercentage(
			int otherChartsHeightinPercentage) {
		this.otherChartsHeightinPercentage = otherChartsHeightinPercentage;
	}

	public void setPatternLines(List<PatternLines> patternLines) {
		// As with setEventPoint, later addPatternLineSeries and removePatternLineSeries calls act
		// on this passed list.
		this.patternLines = patternLines;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public void setRightMargin(float rightMargin) {
		this.rightMargin = rightMargin;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setTextWidthCalculateText(String textWidthCalculateText) {
		this.textWidthCalculateText = textWidthCalculateText;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	public void setTrendline(boolean isTrendline) {
		this.isTrendline = isTrendline;
	}

	public void setUpdatedXLabelValue(ArrayList<Date> updatedXLabelValue) {
		this.updatedXLabelValue = updatedXLabelValue;
	}

	public void setVolumeValues(double[] volumeValues) {
		this.volumeValues = volumeValues;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setYAxisMax(double maxY) {
		mMaxY = maxY;
	}

	public void setYAxisMin(double minY) {
		mMinY = minY;
	}

	public void setYAxisValue(List<double[]> yAxisValue) {
		this.yAxisValue = yAxisValue;
	}

	public void setxAxisPositions(List<Double> xAxisPositions) {
		// Replaces the default empty list; passing null makes getxAxisPositions return null.
		this.xAxisPositions = xAxisPositions;
	}

	public void setxLabelValue(ArrayList<Date> xLabelValue) {
		this.xLabelValue = xLabelValue;
	}

	public void setyLabelValue(double[] yLabelValue) {
		this.yLabelValue = yLabelValue;
	}

	public void setyPixelsPerUnit(double yPixelsPerUnit) {
		// Stored as given; nothing here derives it from the axis range or the chart height.
		this.yPixelsPerUnit = yPixelsPerUnit;
	}

}
