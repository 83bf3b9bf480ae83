/*
 * Holds every setting that the chart builder and the charts read, mostly as private fields with
 * getters and setters, plus a few public flags. parseXMLContent or parseIndicatorJSONContent fills
 * the indicator definitions, each one swapping in a new table keyed by indicator name, and the
 * charts read that table through getFullIndicatorData. deepClone makes independent per-chart
 * copies by serializing the whole object and reading it back, so every non-transient field value
 * must be serializable. Colours are ARGB ints and sizes are floats in dp.
 */
package com.brivibex.chart.settings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Xml;

import com.brivibex.chart.draw.ChartConstants;
import com.brivibex.chart.json.Indicator;
import com.brivibex.chart.json.IndicatorList;
import com.brivibex.chart.xml.IndicatorData;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import app.chart.view.ChartView;

/**
 * The settings a screen hands to the chart builder, and the per-chart settings the builder derives
 * from them (deepClone) for the price chart, the volume pane and each indicator pane: the chart
 * data (814 chart_values), the indicator definitions, colours, sizes (in dp, scaled by the
 * builder), what is shown, and the view state the charts share (virtual x offset, panned pixels,
 * point interval).
 */
public class ChartSettings extends InternalSettings {

	private static final long serialVersionUID = 1L;

	/**
	 * The Heikin-Ashi switch of the candle chart ("HA" when active). Shared by every chart.
	 */
	public static String haIndicator = "";

	/**
	 * View-state flags read as fields by the charts and the builder.
	 */
	public boolean isTechnicalInsight = false;
	/**
	 * Public fields, so callers set them directly, and deepClone copies them along with the
	 * private ones.
	 */
	public boolean isTechnicalInsightChart = false;
	public boolean isVolumeChartXLabel = false;
	/**
	 * True once the user has panned the chart (kept apart from the panned pixel count).
	 */
	public boolean isPannedPixels = false;

	// ---- data
	private Hashtable chartData;
	/**
	 * Null until one of the parse methods runs; after that it is a table, possibly empty, that the
	 * next parse replaces as a whole.
	 */
	private Hashtable<String, IndicatorData> fullIndicatorData;
	/**
	 * Kept as received; both parse methods take their text as an argument and never read these
	 * fields.
	 */
	private String indicatorXMLResponse;
	private String indicatorJSONResponse;
	/**
	 * Starts as an empty list, so the getter returns a list until a caller stores something else.
	 */
	private ArrayList<String> indicatorNameAndValues = new ArrayList<String>();

	// ---- technical insight forecast
	private String eventEndDate;
	private String duration;
	private String priceperiod;
	private Integer extravalues = 0;
	private Date targetDate;
	private String targetPrice;
	private String lowerpoint = "0";
	private double maxtrendBoundary;
	private double mintrendBoundary;

	// ---- sizes (dp) and layout
	private float chartWidth;
	private float chartHeight;
	/**
	 * Unscaled dp values; the builder scales them, so changing a default here changes every chart
	 * that does not set its own.
	 */
	private float chartTitleTextSize = 10f;
	private float chartLabelTextSize = 10f;
	private float dateFontSize = 12f;
	private float lineChartLineWidth = 2f;
	private float indicatorLineWidth = 1.5f;
	private float gridWidth = 1f;
	private float crossHairsWidth = 1.5f;
	private float prevCloseLinewidth = 1f;
	private float prevCloseTextFontSize = 10f;
	private float intervalBtwPoints = 8f;
	private float tickSize = -1f;
	private int indicatorYAxisRightMargin = 0;
	private int xGridCount = -1;
	private int yGridCount = -1;
	private int yLabelDecimalPoint = 3;
	private int magnifyRadius = 60;
	private int partialChartWidth = 0;
	private int partialValueCount = 0;

	// ---- view state shared by the charts of one view
	private double virtualValues;
	private double pannedPixels;

	// ---- texts and formats
	private String chartTitle = "";
	private String volumeTitle = "Volume";
	private String legend = "";
	/**
	 * Pattern strings in the same letter style as the ChartConstants enum comments, for example
	 * MM/dd and MMM dd, yyyy.
	 */
	private String dateFormat = "MM/dd";
	private String mainChartDateFormat = "MMM dd, yyyy";
	private String crossHairCustomDateFormat;
	/**
	 * Each enum field starts at its DEFAULT-named constant, so a chart that never sets one still
	 * has a non-null format.
	 */
	private ChartConstants.XLabelDateFormat xLabelDateFormat = ChartConstants.XLabelDateFormat.DEFAULT;
	private ChartConstants.CrossHairDateFormat crossHairDateFormat = ChartConstants.CrossHairDateFormat.DEFAULT_yyyyMMdd;
	private ChartConstants.CrossHairMainChartDateFormat crossHairMainChartDateFormat = ChartConstants.CrossHairMainChartDateFormat.DEFAULT_MMMddyyyy_HHmmss;
	/**
	 * Not serializable: deepClone drops it and the builder sets it again on each copy.
	 */
	private transient Typeface typeface;

	// ---- colours
	private int backgroundColor = Color.WHITE;
	/**
	 * ARGB ints with alpha in the top byte, so 0xFF333333 is a fully opaque dark grey.
	 */
	private int textColor = 0xFF333333;
	private int dateTextColor = 0xFF333333;
	private int gridColor = 0xFFDDDDDD;
	private int chartTitleColor = 0xFF333333;
	private int crossHairsColor = 0xFF555555;
	private int crossHairsMeasureTextColor = Color.WHITE;
	private int lastPriceBG = 0xFF555555;
	private int lastPriceTextColor = Color.WHITE;
	private int volumeBarColor = Color.GRAY;
	private int indicatorFillColor = 0xFF9B664B;
	private int indicatorPositiveColor = 0xFF2E9E48;
	private int indicatorNegativeColor = 0xFFD93025;
	private int outlineIndPositiveColor = 0xFF1E88E5;
	private int outlineMACDColor = 0xFF1E88E5;
	private int outlineMACDSignalColor = 0xFFFF8F00;
	private int positiveLineColor = 0xFF2E9E48;
	private int negativeLineColor = 0xFFD93025;
	/**
	 * Alpha 0x66 is 102 of 255, about 40% opacity, over the same RGB 2E9E48 as positiveLineColor;
	 * negativeAreaColor pairs with negativeLineColor in the same way.
	 */
	private int positiveAreaColor = 0x662E9E48;
	private int negativeAreaColor = 0x66D93025;
	private int prevCloseLineColor = Color.GRAY;
	private int prevCloseTextColor = 0xFF555555;
	/**
	 * Both gradient ends share the RGB 1E88E5 and differ only in alpha, from 0x88 (136) at the
	 * start to 0x11 (17) at the end.
	 */
	private int gradientStartColor = 0x881E88E5;
	private int gradientEndColor = 0x111E88E5;
	private double prevClose;

	// ---- what is shown
	private boolean showXLabels = true;
	private boolean showYLabels = true;
	private boolean showXGrid = true;
	private boolean showYGrid = true;
	private boolean showAxis = true;
	private boolean showChartTitle = false;
	/**
	 * By default labels, grids, axis, volume pane and last price are shown, while the title,
	 * previous close and crosshairs are hidden.
	 */
	private boolean showVolumeChart = true;
	private boolean showLastPrice = true;
	private boolean showPrevClose = false;
	private boolean showCrossHairs = false;
	private boolean showCrossHairDate = true;
	private boolean showOHLCOnCrossHair = true;
	private boolean showCustomDateFormat = false;
	private boolean showDate = false;
	private boolean showYGridLastlabel = false;
	private boolean yAxisRightAlign = true;
	private boolean joinCharts = true;
	private boolean panningEnabled = true;
	private boolean defaultZoomIn = true;
	private boolean outlineIndicator = false;
	private boolean actualYValues = false;
	private boolean roundOffYValues = false;
	private boolean adjustYLabelBasedOnTickSize = false;
	private boolean applyGradientColor = true;
	private boolean magnifyMovable = false;

	/**
	 * A deep copy made through serialization, so lists, arrays and the chart data are copied too.
	 * The typeface is not copied.
	 */
	public ChartSettings deepClone() throws Exception {
		// Writes this object and everything it reaches into memory; any reachable non-transient
		// value that is not Serializable makes writeObject throw, and deepClone passes that
		// exception on.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(this);
		// Closing flushes the ObjectOutputStream's buffered block data; calling toByteArray before
		// that could return an incomplete stream.
		out.close();
		// Reading back builds new instances of every serialized object, so the copy shares no
		// list, array or table with this one; static fields such as haIndicator are not in the
		// stream and stay shared.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		try {
			// The only object in the stream is this ChartSettings, so the cast holds; the finally
			// block closes the input stream even when reading fails.
			return (ChartSettings) in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the indicator definitions of the indicator XML:
	 * {@code <indicators><indicator name="SMA" description="..."><input name="Period" default="20"
	 * type="int"/><output key="SMA" linetype="line" plottype="inline"/></indicator>...</indicators>}.
	 * They replace the current ones, keyed by name; a missing or unreadable XML gives none.
	 */
	public void parseXMLContent(String xml) {
		// Filled on its own and assigned at the end; if an exception stops parsing, the
		// definitions read before it are still assigned.
		Hashtable<String, IndicatorData> table = new Hashtable<String, IndicatorData>();
		// Null, empty or whitespace-only text skips parsing and leaves an empty table.
		if (xml != null && xml.trim().length() > 0) {
			try {
				XmlPullParser parser = Xml.newPullParser();
				// Trimmed, since an XML declaration is valid only at the very start of the text.
				parser.setInput(new StringReader(xml.trim()));
				IndicatorData current = null;
				// Walks every event until END_DOCUMENT but acts only on start tags; tag names
				// compare ignoring case, so Indicator and indicator both match.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					String tag = parser.getName();
					if ("indicator".equalsIgnoreCase(tag)) {
						String name = parser.getAttributeValue(null, "name");
						String description = parser.getAttributeValue(null, "description");
						// Each indicator tag starts a new current definition, which the input and
						// output tags after it fill; a missing description falls back to the name.
						current = new IndicatorData(name, description == null ? name : description);
						// Hashtable rejects null keys, so an unnamed indicator still becomes
						// current and collects its inputs and outputs but is never stored; a
						// repeated name replaces the earlier definition.
						if (name != null) {
							table.put(name, current);
						}
					} else if ("input".equalsIgnoreCase(tag) && current != null) {
						// Reached only once an indicator tag has set current, so input tags before
						// the first indicator are skipped; addInput fills in defaults for missing
						// attributes.
						current.addInput(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "default"),
								parser.getAttributeValue(null, "type"));
					} else if ("output".equalsIgnoreCase(tag) && current != null) {
						// The same holds for outputs; addOutput turns a missing line type into
						// line and a missing plot type into outline.
						current.addOutput(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "linetype"),
								parser.getAttributeValue(null, "plottype"));
					}
				}
			} catch (Exception e) {
				// The error is only printed: the method returns normally, and the assignment below
				// still runs.
				e.printStackTrace();
			}
		}
		this.fullIndicatorData = table;
	}

	/**
	 * Reads the indicator definitions of the JSON form ({@code {"IndicatorList":[...]}}, see
	 * json.Indicator). They replace the current ones; a missing or unreadable JSON gives none.
	 */
	public void parseIndicatorJSONContent(String json) {
		// Same pattern as parseXMLContent: a new table is filled and then assigned, even after an
		// exception.
		Hashtable<String, IndicatorData> table = new Hashtable<String, IndicatorData>();
		if (json != null && json.trim().length() > 0) {
			try {
				IndicatorList list = new IndicatorList();
				// new JSONObject throws on text that is not a JSON object; the catch then leaves
				// the table empty.
				list.fromJSON(new JSONObject(json));
				for (Indicator indicator : list.getIndicators()) {
					// Names read with optString come back empty when missing, so such entries are
					// skipped instead of being stored under an empty key; with a repeated name the
					// later definition wins.
					if (indicator.getName() != null && indicator.getName().length() > 0) {
						table.put(indicator.getName(), indicator.toIndicatorData());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.fullIndicatorData = table;
	}

	/**
	 * The indicators the user removed from the chart view (their "NAME:inputs" keys), until a new
	 * chart builder starts afresh.
	 */
	public List<String> getRemovedIndicators() {
		// Hands back the static list held by ChartView itself, so a change made through any
		// ChartSettings shows up for all of them.
		return ChartView.removedIndicatorLabels;
	}

	// ---- data

	public Hashtable getChartData() {
		// Returns the stored table itself, not a copy, so changes a caller makes show up in these
		// settings.
		return chartData;
	}

	public void setChartData(Hashtable chartData) {
		this.chartData = chartData;
	}

	public Hashtable<String, IndicatorData> getFullIndicatorData() {
		// Null until parseXMLContent or parseIndicatorJSONContent has run on this object.
		return fullIndicatorData;
	}

	public String getIndicatorXMLResponse() {
		return indicatorXMLResponse;
	}

	public void setIndicatorXMLResponse(String indicatorXMLResponse) {
		this.indicatorXMLResponse = indicatorXMLResponse;
	}

	public String getIndicatorJSONResponse() {
		return indicatorJSONResponse;
	}

	public ArrayList<String> getIndicatorNameAndValues() {
		// The live list: adding to the returned list changes these settings.
		return indicatorNameAndValues;
	}

	public void setIndicatorNameAndValues(ArrayList<String> indicatorNameAndValues) {
		this.indicatorNameAndValues = indicatorNameAndValues;
	}

	// ---- technical insight forecast

	public String getEventEndDate() {
		return eventEndDate;
	}

	public String getDuration() {
		return duration;
	}

	public String getPriceperiod() {
		return priceperiod;
	}

	public Integer getExtravalues() {
		// Returns null if setExtravalues stored null; the field starts at 0.
		return extravalues;
	}

	public void setExtravalues(Integer extravalues) {
		this.extravalues = extravalues;
	}

	public Date getTargetDate() {
		return targetDate;
	}

	public void setTargetDate(Date targetDate) {
		this.targetDate = targetDate;
	}

	public String getTargetPrice() {
		return targetPrice;
	}

	public String getLowerpoint() {
		return lowerpoint;
	}

	public double getMaxtrendBoundary() {
		return maxtrendBoundary;
	}

	public double getMintrendBoundary() {
		return mintrendBoundary;
	}

	// ---- sizes and layout

	public float getChartWidth() {
		return chartWidth;
	}

	public void setChartWidth(float chartWidth) {
		this.chartWidth = chartWidth;
	}

	public float getChartHeight() {
		return chartHeight;
	}

	public void setChartHeight(float chartHeight) {
		this.chartHeight = chartHeight;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public float getChartLabelTextSize() {
		return chartLabelTextSize;
	}

	public float getDateFontSize() {
		return dateFontSize;
	}

	public float getLineChartLineWidth() {
		return lineChartLineWidth;
	}

	public float getIndicatorLineWidth() {
		return indicatorLineWidth;
	}

	public float getGridWidth() {
		return gridWidth;
	}

	public float getCrossHairsWidth() {
		return crossHairsWidth;
	}

	public float getPrevCloseLinewidth() {
		return prevCloseLinewidth;
	}

	public float getPrevCloseTextFontSize() {
		return prevCloseTextFontSize;
	}

	public float getIntervalBtwPoints() {
		return intervalBtwPoints;
	}

	public void setIntervalBtwPoints(float intervalBtwPoints) {
		this.intervalBtwPoints = intervalBtwPoints;
	}

	public float getTickSize() {
		return tickSize;
	}

	public int getIndicatorYAxisRightMargin() {
		return indicatorYAxisRightMargin;
	}

	public int getXGridCount() {
		return xGridCount;
	}

	public void setXGridCount(int xGridCount) {
		this.xGridCount = xGridCount;
	}

	public int getYGridCount() {
		return yGridCount;
	}

	public void setYGridCount(int yGridCount) {
		this.yGridCount = yGridCount;
	}

	public int getyLabelDecimalPoint() {
		return yLabelDecimalPoint;
	}

	public int getMagnifyRadius() {
		return magnifyRadius;
	}

	public int getPartialChartWidth() {
		return partialChartWidth;
	}

	public int getPartialValueCount() {
		return partialValueCount;
	}

	// ---- view state

	public double getVirtualValues() {
		return virtualValues;
	}

	public void setVirtualValues(double virtualValues) {
		// Each deepClone copy has its own value, so setting it on one copy does not change
		// another; the same holds for pannedPixels.
		this.virtualValues = virtualValues;
	}

	public double getPannedPixels() {
		return pannedPixels;
	}

	public void setPannedPixels(double pannedPixels) {
		this.pannedPixels = pannedPixels;
	}

	// ---- texts and formats

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public String getVolumeTitle() {
		return volumeTitle;
	}

	public String getLegend() {
		return legend;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getMainChartDateFormat() {
		return mainChartDateFormat;
	}

	public String getCrossHairCustomDateFormat() {
		return crossHairCustomDateFormat;
	}

	public ChartConstants.XLabelDateFormat getxLabelDateFormat() {
		return xLabelDateFormat;
	}

	public void setxLabelDateFormat(ChartConstants.XLabelDateFormat xLabelDateFormat) {
		this.xLabelDateFormat = xLabelDateFormat;
	}

	public ChartConstants.CrossHairDateFormat getCrossHairDateFormat() {
		return crossHairDateFormat;
	}

	public void setCrossHairDateFormat(ChartConstants.CrossHairDateFormat crossHairDateFormat) {
		this.crossHairDateFormat = crossHairDateFormat;
	}

	public ChartConstants.CrossHairMainChartDateFormat getCrossHairMainChartDateFormat() {
		return crossHairMainChartDateFormat;
	}

	public void setCrossHairMainChartDateFormat(ChartConstants.CrossHairMainChartDateFormat crossHairMainChartDateFormat) {
		this.crossHairMainChartDateFormat = crossHairMainChartDateFormat;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	// ---- colours

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getDateTextColor() {
		return dateTextColor;
	}

	public void setDateTextColor(int dateTextColor) {
		this.dateTextColor = dateTextColor;
	}

	public int getGridColor() {
		return gridColor;
	}

	public int getChartTitleColor() {
		return chartTitleColor;
	}

	public int getCrossHairsColor() {
		return crossHairsColor;
	}

	public int getCrossHairsMeasureTextColor() {
		return crossHairsMeasureTextColor;
	}

	public int getLastPriceBG() {
		return lastPriceBG;
	}

	public int getLastPriceTextColor() {
		return lastPriceTextColor;
	}

	public int getVolumeBarColor() {
		return volumeBarColor;
	}

	public void setVolumeBarColor(int volumeBarColor) {
		this.volumeBarColor = volumeBarColor;
	}

	public int getIndicatorFillColor() {
		return indicatorFillColor;
	}

	public void setIndicatorFillColor(int indicatorFillColor) {
		this.indicatorFillColor = indicatorFillColor;
	}

	public int getIndicatorPositiveColor() {
		return indicatorPositiveColor;
	}

	public int getIndicatorNegativeColor() {
		return indicatorNegativeColor;
	}

	public int getOutlineIndPositiveColor() {
		return outlineIndPositiveColor;
	}

	public void setOutlineIndPositiveColor(int outlineIndPositiveColor) {
		this.outlineIndPositiveColor = outlineIndPositiveColor;
	}

	public int getOutlineMACDColor() {
		return outlineMACDColor;
	}

	public int getOutlineMACDSignalColor() {
		return outlineMACDSignalColor;
	}

	public int getPositiveLineColor() {
		return positiveLineColor;
	}

	public int getNegativeLineColor() {
		return negativeLineColor;
	}

	public int getPositiveAreaColor() {
		return positiveAreaColor;
	}

	public int getNegativeAreaColor() {
		return negativeAreaColor;
	}

	public int getPrevCloseLineColor() {
		return prevCloseLineColor;
	}

	public int getPrevCloseTextColor() {
		return prevCloseTextColor;
	}

	public int getGradientStartColor() {
		return gradientStartColor;
	}

	public void setGradientStartColor(int gradientStartColor) {
		this.gradientStartColor = gradientStartColor;
	}

	public int getGradientEndColor() {
		return gradientEndColor;
	}

	public void setGradientEndColor(int gradientEndColor) {
		this.gradientEndColor = gradientEndColor;
	}

	public double getPrevClose() {
		return prevClose;
	}

	// ---- what is shown

	public boolean isShowXLabels() {
		return showXLabels;
	}

	public void setShowXLabels(boolean showXLabels) {
		this.showXLabels = showXLabels;
	}

	public boolean isShowYLabels() {
		return showYLabels;
	}

	public boolean isShowXGrid() {
		return showXGrid;
	}

	public void setShowXGrid(boolean showXGrid) {
		this.showXGrid = showXGrid;
	}

	public boolean isShowYGrid() {
		return showYGrid;
	}

	public void setShowYGrid(boolean showYGrid) {
		this.showYGrid = showYGrid;
	}

	public boolean isShowAxis() {
		return showAxis;
	}

	public boolean isShowChartTitle() {
		return showChartTitle;
	}

	public boolean isShowVolumeChart() {
		return showVolumeChart;
	}

	public void setShowVolumeChart(boolean showVolumeChart) {
		this.showVolumeChart = showVolumeChart;
	}

	public boolean isShowLastPrice() {
		return showLastPrice;
	}

	public boolean isShowPrevClose() {
		return showPrevClose;
	}

	public boolean isShowCrossHairs() {
		return showCrossHairs;
	}

	public void setShowCrossHairs(boolean showCrossHairs) {
		this.showCrossHairs = showCrossHairs;
	}

	public boolean isShowCrossHairDate() {
		return showCrossHairDate;
	}

	public boolean isShowOHLCOnCrossHair() {
		return showOHLCOnCrossHair;
	}

	public boolean isShowCustomDateFormat() {
		return showCustomDateFormat;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	public boolean getShowYGridLastlabel() {
		return showYGridLastlabel;
	}

	public boolean isYAxisRightAlign() {
		return yAxisRightAlign;
	}

	public boolean isJoinCharts() {
		return joinCharts;
	}

	public boolean isPanningEnabled() {
		return panningEnabled;
	}

	public boolean isDefaultZoomIn() {
		return defaultZoomIn;
	}

	public void setDefaultZoomIn(boolean defaultZoomIn) {
		this.defaultZoomIn = defaultZoomIn;
	}

	public boolean isOutlineIndicator() {
		return outlineIndicator;
	}

	public void setOutlineIndicator(boolean outlineIndicator) {
		this.outlineIndicator = outlineIndicator;
	}

	public boolean isActualYValues() {
		return actualYValues;
	}

	public boolean isRoundOffYValues() {
		return roundOffYValues;
	}

	public boolean isAdjustYLabelBasedOnTickSize() {
		return adjustYLabelBasedOnTickSize;
	}

	public boolean isApplyGradientColor() {
		return applyGradientColor;
	}

	public boolean isMagnifyMovable() {
		return magnifyMovable;
	}
}
