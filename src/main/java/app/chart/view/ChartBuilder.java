/*
 * Turns a settings object holding raw price data into a stacked Android chart view. Each public
 * draw method stores the settings and runs prepareData, which fills the open/high/low/close/volume
 * arrays, the parsed dates and the indicator series once per builder. It then runs drawChart,
 * which deep-clones the settings into mainSettings and scales margins and point spacing by display
 * density. drawChart also builds the main price chart and an optional volume chart, hands both to
 * a new ChartView inside a vertical root layout, and then adds each requested indicator through
 * addIndicator, which relies on mainSettings, mainChart and chartView already being set. Zoom and
 * pan carry over between redraws through previousSettings or the static flags and ChartView's
 * static saved values.
 */
package app.chart.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivibex.chart.AbstractChart;
import com.brivibex.chart.CandleOHLCChart;
import com.brivibex.chart.ChartDimensions;
import com.brivibex.chart.LineChart;
import com.brivibex.chart.OutlineChart;
import com.brivibex.chart.VolumeBarChart;
import com.brivibex.chart.dataset.XYMultipleSeriesDataset;
import com.brivibex.chart.draw.ChartConstants;
import com.brivibex.chart.scroll.ChartInterceptScrollView;
import com.brivibex.chart.settings.ChartSettings;
import com.brivibex.chart.util.ChartMath;
import com.brivibex.chart.util.DebugLog;
import com.brivibex.chart.xml.IndicatorData;

import builder.BaseChartBuilder;
import chart.AxisPositionCalculator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Holds the parsed series across draw calls, so later draws reuse the data parsed by the first
 * prepareData call.
 */
public class ChartBuilder extends BaseChartBuilder {
    /**
     * When true, drawChart takes point spacing and pan offset from ChartView's static saved values
     * rather than from the previous chart's settings; this is shared by every builder instance.
     */
    public static boolean useSecondaryZoom = false;
    private Context context;
    private LinearLayout rootLayout;
    private DateFormat dateFormatter;
    /**
     * Parallel lists rebuilt on each drawChart: one y series per name, passed together to
     * buildDataset.
     */
    private List<double[]> yValueSeries = new ArrayList<double[]>();
    private ArrayList<String> seriesNames = new ArrayList<String>();
    /**
     * One parsed Date per data point, cleared and refilled by prepareData; used as the x values of
     * every chart built here.
     */
    private ArrayList<Date> dates = new ArrayList<Date>();
    /**
     * paddedValues is only scratch space for lengthening the other arrays when forecast dates are
     * appended.
     */
    private double[] openValues, paddedValues, highValues, lowValues, closeValues, volumeValues;
    /**
     * Length of the open array after any forecast padding; prepareData parses this many date
     * strings.
     */
    private int dataCount;

    /**
     * Stays null until drawChart builds a line or candle chart; addInlineIndicator does nothing
     * while it is null.
     */
    private AbstractChart mainChart = null;
    private AbstractChart volumeChart;
    /**
     * Every non-base key found in the chart data, including series skipped from indicatorValues
     * for being all zero.
     */
    private ArrayList<String> indicatorNames;

    /**
     * Indicator series keyed by their chart-data key, such as "RSI:14"; series whose minMax result
     * has both entries zero are left out.
     */
    private Hashtable<String, double[]> indicatorValues;

    /**
     * settings is the caller's object; mainSettings and volumeSettings are deep clones rebuilt on
     * each draw.
     */
    private ChartSettings settings;
    private ChartSettings mainSettings;
    private ChartSettings volumeSettings;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, used to test whether the shown range spans more than
     * three days.
     */
    private long oneDayMillis = 1000 * 60 * 60 * 24;
    /**
     * Parallel lists given to ChartView: index 0 is the main chart, index 1 the volume chart when
     * shown, and outline indicator charts are appended after them.
     */
    private ArrayList<ChartSettings> settingsList = new ArrayList<ChartSettings>();
    private ArrayList<AbstractChart> chartList = new ArrayList<AbstractChart>();
    private ChartView chartView;
    /**
     * copyCommonSettings stores the main chart's virtual values here as the scale and sends it to
     * notifyListener.
     */
    private ChartDimensions viewState = new ChartDimensions();

    /**
     * Indicator definitions keyed by indicator name, looked up by findIndicator; loaded only when
     * the chart data has more than six keys.
     */
    private Hashtable indicatorTable;

    /**
     * Separates an indicator name from its inputs, as in "MACD:12:26"; commas in requested names
     * are turned into this.
     */
    private String keySeparator = ":";
    private String inlinePlotType = "inline";
    /**
     * Header line above the chart: the date range and legend, followed by one coloured label per
     * inline indicator.
     */
    private TextView dateTextView;
    /**
     * Twelve label colours used in order for inline indicators; once colorIndex passes the end,
     * labels use the first colour.
     */
    private int[] indicatorColors = {-6592949, -8269056, -6207251, -10052353, -16725143, -35528, -16727365, -6710887, -46851, -19456, -16730816, -16735489};
    private int colorIndex = 0;
    private NotifyListener notifyListener;
    /**
     * Pixel size of the chart area worked out by drawChart; chartHeight is later reduced by the
     * header line height.
     */
    private float chartWidth, chartHeight;
    /**
     * The main chart settings of the ChartView from the previous drawChart call, used to keep zoom
     * and pan across redraws.
     */
    private ChartSettings previousSettings = null;
    private String[] dateStrings;
    private IndicatorErrorListener indicatorErrorListener;
    private LongPressListener longPressListener;
    private DoubleTapListener doubleTapListener;
    private SingleTapListener singleTapListener;
    private RemoveIndicatorListener removeIndicatorListener;
    private TrendLineListener trendLineListener;
    private ScrollDisableListener scrollDisableListener;
    private DragScrollDisableListener dragScrollDisableListener;
    private PanningListener panningListener;
    private DisplayMetrics displayMetrics;
    private float displayDensity;

    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    /**
     * Starts at -1 so the first height callback always resizes the root layout.
     */
    private int lastLayoutHeight = -1;
    /**
     * When true, redraws ignore saved zoom and pan and use the fitted spacing and default offset.
     */
    public static boolean skipPanAdjust = false;
    /**
     * Comma-separated list of indicators that could not be drawn, reset at the start of each
     * indicator pass in drawChart.
     */
    private String unavailableIndicators = null;

    /**
     * The context must be an Activity, because its window manager is read below; other contexts
     * fail the cast.
     */
    public ChartBuilder(Context context) {
        super();
        this.context = context;
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Resets the static list of removed indicator labels that ChartView shares, so each new
        // builder starts with none.
        ChartView.removedIndicatorLabels = new ArrayList<String>();
        // Filled from the activity's default display; the density read next converts dp settings
        // to pixels, for example 10 dp at density 2 gives 20 px.
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayDensity = context.getResources().getDisplayMetrics().density;
        colorIndex = 0;
        dateTextView = new TextView(context);
    }


    /**
     * Builds the volume bar chart under the main chart. It must run after drawChart has finished
     * mainSettings, because chart type, candle colours and the shared x layout are copied from
     * there, so bars line up with and colour like the candles.
     */
    private void createVolumeChart() {
        try {
            volumeSettings = settings.deepClone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The typeface is assigned explicitly from the caller's settings after cloning, here and
        // in each other clone.
        if (settings.getTypeface() != null)
            volumeSettings.setTypeface(settings.getTypeface());
        volumeSettings.setShowXGrid(false);
        volumeSettings.setShowYGrid(false);
        volumeSettings.setxLabelValue(dates);
        volumeSettings.setyLabelValue(volumeValues);
        volumeSettings.setChartType(mainSettings.getChartType());
        volumeSettings.setCandlePositiveColor(mainSettings.getCandlePositiveColor());
        volumeSettings.setCandleNegativeColor(mainSettings.getCandleNegativeColor());

        volumeSettings.setChartTitle(settings.getVolumeTitle());
        volumeSettings.setIndicatorLabel("volume");
        // Copies x positions, margins, plot width and spacing from the main chart so both charts
        // share one x axis.
        copyCommonSettings(volumeSettings);
        List<double[]> volParam = new ArrayList<double[]>();
        volParam.add(volumeValues);
        volumeSettings.setYAxisValue(volParam);
        ArrayList<String> volNames = new ArrayList<String>();
        volNames.add("volume");

        // The dataset holds a single series named "volume", built from the same dates as the main
        // chart.
        volumeChart = new VolumeBarChart(context, buildDataset(dates, volParam, volNames), volumeSettings);

    }

    /**
     * Returns false when indicator data or definitions are missing or the name is unknown, and
     * true otherwise, even if some output series were missing. Missing outputs are recorded in
     * unavailableIndicators by the add methods. Example: "MACD,12,26" becomes "MACD:12:26", with
     * name "MACD" and input "12:26"; "RSI" alone gives an empty input.
     */
    private boolean addIndicator(String indicatorNameWithInputValue) {
        String indicatorName;
        String inputValue;
        // Nothing can be drawn without both the parsed series and the definitions table;
        // prepareData loads the table only for chart data with more than six keys.
        if (indicatorValues == null || indicatorValues.size() == 0 || indicatorTable == null) {
            DebugLog.error("Indicators not available || Indicator Hashtable null || Values are not splitted.");
            return false;
        }
        indicatorNameWithInputValue = indicatorNameWithInputValue.replaceAll(",", keySeparator);

        indicatorName = indicatorNameWithInputValue.split(keySeparator)[0];
        if (indicatorNameWithInputValue.contains(keySeparator)) {
            inputValue = indicatorNameWithInputValue.substring(indicatorNameWithInputValue.indexOf(keySeparator) + 1);
        } else {
            inputValue = "";
        }

        DebugLog.debug("Indicator Name=" + indicatorName);
        DebugLog.debug("Indicator Input Value=" + inputValue);

        IndicatorData indicator = findIndicator(indicatorTable, indicatorName);
        if (indicator == null)
            return false;

        // Inline indicators draw over the price chart; any other plot type gets its own chart
        // below it.
        if (isInlineIndicator(indicator)) {
            addInlineIndicator(indicator, indicatorNameWithInputValue);
        } else {
            // Marks the main chart settings as having at least one outline indicator.
            mainSettings.setOutlineIndicator(true);
            addOutlineIndicator(indicator, indicatorNameWithInputValue);
        }
        return true;
    }

    /**
     * Logs and returns null for an unknown name, which makes addIndicator return false.
     */
    private IndicatorData findIndicator(Hashtable indicatorList, String indicatorName) {
        if (indicatorList.containsKey(indicatorName)) {
            return (IndicatorData) indicatorList.get(indicatorName);
        } else {
            DebugLog.error(indicatorName + " Indicator Not Exists.");
            return null;
        }
    }

    /**
     * Only the first output plot type decides, compared case-insensitively with "inline".
     */
    private boolean isInlineIndicator(IndicatorData indicator) {
        if (indicator.getOutputPlotType().get(0).toString().equalsIgnoreCase(inlinePlotType))
            return true;
        else
            return false;
    }

    /**
     * Overlays an indicator's output series on the main chart through chartView.addSeries and adds
     * a coloured label to the header. Here the input keeps its leading separator, so for "SMA:14"
     * it is ":14". Output keys become "SMA" + ":14" = "SMA:14", and the label reads "SMA(14)";
     * "BB:20:2" gives the label "BB(20,2)".
     */
    private void addInlineIndicator(IndicatorData indicator, String indicatorNameWithInputValue) {
        if (mainChart == null)
            return;

        mainSettings.setIndicatorType(ChartConstants.ChartIndicatorType.INLINE);
        String indicatorInputValue = "";
        if (indicatorNameWithInputValue.contains(keySeparator)) {
            indicatorInputValue = indicatorNameWithInputValue.substring(indicatorNameWithInputValue.indexOf(keySeparator));
        }

        //set Indicator name on label
        String inlineIndicatorLabel = "<font color=" + indicatorColors[colorIndex >= indicatorColors.length ? 0 : colorIndex] + ">" + indicatorNameWithInputValue.split(keySeparator)[0]
                + (indicatorInputValue.length() > 0 ? "(" + indicatorInputValue.substring(1).replace(keySeparator, ",") + ")" : indicatorInputValue) + "</font>";
        // One colour per inline indicator; drawChart resets this to 0 before its indicator loop.
        colorIndex++;
        // Two non-breaking spaces separate this label from the text already in the header.
        dateTextView.append(Html.fromHtml("&nbsp;&nbsp;" + inlineIndicatorLabel));
        if (settings.getTypeface() != null)
            dateTextView.setTypeface(settings.getTypeface());
        // Records the requested key on the main settings.
        mainSettings.setIndicatorKeyValue(indicatorNameWithInputValue);

        // Each output key must be present in indicatorValues. At the first missing one, the name
        // plus input (for example "SMA:14") is recorded and the method returns, leaving any
        // outputs added before it on the chart.
        for (Object indicatorOutputName : indicator.getOutputKey()) {
            indicatorOutputName = ((String) indicatorOutputName) + indicatorInputValue;
            if (!indicatorValues.containsKey(indicatorOutputName)) {
                if (unavailableIndicators != null)
                    unavailableIndicators += ", " + indicator.getName() + indicatorInputValue;
                else
                    unavailableIndicators = indicator.getName() + indicatorInputValue;
                return;
            }

            if (indicatorValues.containsKey(indicatorOutputName)) {
                chartView.addSeries(dates, indicatorValues.get(indicatorOutputName), (String) indicatorOutputName);
            }

        }
    }

    /**
     * Builds a separate OutlineChart for an indicator and appends it to chartList and
     * settingsList. Here the input has no leading separator, so "RSI:14" gives "14", output keys
     * like "RSI:14", and the label "RSI(14)".
     */
    private void addOutlineIndicator(IndicatorData indicator, String indicatorNameWithInputValue) {
        // If deepClone throws, this fresh settings object is used instead.
        ChartSettings outlineSettings = new ChartSettings();
        try {
            outlineSettings = settings.deepClone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (settings.getTypeface() != null)
            outlineSettings.setTypeface(settings.getTypeface());
        // With no volume chart, the main chart's x labels follow the isVolumeChartXLabel flag.
        if (!mainSettings.isShowVolumeChart())
            mainSettings.setShowXLabels(mainSettings.isVolumeChartXLabel);
        outlineSettings.setxLabelValue(dates);
        outlineSettings.setShowXGrid(false);
        outlineSettings.setShowYGrid(false);

        copyCommonSettings(outlineSettings);

        // Outline charts use the same title as the volume chart.
        outlineSettings.setChartTitle(settings.getVolumeTitle());
        outlineSettings.setIndicatorType(ChartConstants.ChartIndicatorType.OUTLINE);
        outlineSettings.setOutlineIndicator(true);
        String outPutKeyToAppend = "";
        String indicatorInputValue = "";
        String indicatorName = indicatorNameWithInputValue.split(keySeparator)[0];
        if (indicatorNameWithInputValue.contains(keySeparator)) {
            indicatorInputValue = indicatorNameWithInputValue.substring(indicatorNameWithInputValue.indexOf(keySeparator) + 1);
        }
        // "MACD:12:26" is labelled "MACD(12,26)"; with no input, the bare name is used.
        if (indicatorInputValue.length() > 0)
            indicatorName += "(" + indicatorInputValue.replaceAll(keySeparator, ",") + ")";
        outlineSettings.setIndicatorLabel(indicatorName);
        outlineSettings.setIndicatorKeyValue(indicatorNameWithInputValue);
        List<double[]> yAxisDataSeries = new ArrayList<double[]>();
        ArrayList<String> yAxisNames = new ArrayList<String>();

        yAxisDataSeries.clear();
        // Stops at the first missing output and keeps the series collected before it. The record
        // is name plus separator plus input, so an indicator with no input is recorded as, for
        // example, "RSI:".
        for (Object indicatorOutputName : indicator.getOutputKey()) {
            outPutKeyToAppend = (indicatorInputValue.length() > 0 ? ((String) indicatorOutputName + keySeparator + indicatorInputValue) : (String) indicatorOutputName);
            // the volume series is stored without input values
            if (((String) indicatorOutputName).equalsIgnoreCase("volume"))
                outPutKeyToAppend = (String) indicatorOutputName;
            if (!indicatorValues.containsKey(outPutKeyToAppend)) {
                if (unavailableIndicators != null)
                    unavailableIndicators += ", " + indicator.getName() + keySeparator + indicatorInputValue;
                else
                    unavailableIndicators = indicator.getName() + keySeparator + indicatorInputValue;
                break;
            }
            if (indicatorValues.containsKey(outPutKeyToAppend)) {
                yAxisNames.add(outPutKeyToAppend);
                yAxisDataSeries.add(indicatorValues.get(outPutKeyToAppend));
            }
        }
        // No chart is added if not even the first output was found.
        if (yAxisDataSeries.size() < 1) {
            DebugLog.error("No Output available for " + indicatorName);
            return;
        }
        outlineSettings.setYAxisValue(yAxisDataSeries);

        AbstractChart indicatorChart = null;
        indicatorChart = new OutlineChart(context, buildDataset(dates, yAxisDataSeries, yAxisNames), outlineSettings);

        // These are the same list objects handed to ChartView in drawChart, which calls
        // addIndicator only after creating the view.
        chartList.add(indicatorChart);
        settingsList.add(outlineSettings);
    }

    /**
     * Aligns a secondary chart with the main chart: x positions, virtual values, margins, plot
     * width, date format, point spacing and maxX all come from mainSettings. Each call also
     * updates viewState and notifies the listener, so it runs once per secondary chart.
     */
    private void copyCommonSettings(ChartSettings outlineSettings) {
        outlineSettings.setxAxisPositions(mainSettings.getxAxisPositions());
        outlineSettings.setVirtualValues(mainSettings.getVirtualValues());
        viewState.setScale(mainSettings.getVirtualValues());
        if (notifyListener != null)
            notifyListener.onNotify(viewState);
        outlineSettings.setLeftMargin(mainSettings.getLeftMargin());
        outlineSettings.setTopMargin(mainSettings.getTopMargin());
        outlineSettings.setRightMargin(mainSettings.getRightMargin());
        outlineSettings.setBottomMargin(mainSettings.getBottomMargin());
        outlineSettings.setWidth(mainSettings.getWidth());
        outlineSettings.setDateFormat(mainSettings.getDateFormat());
        outlineSettings.setIntervalBtwPoints(mainSettings.getIntervalBtwPoints());
        outlineSettings.setMaxX(mainSettings.getMaxX());
    }

    /**
     * Runs only once per builder: after openValues is set it returns at once, so a later draw with
     * new settings reuses the arrays, dates and indicators parsed the first time.
     */
    private boolean prepareData(LinearLayout chartWrapper) {
        if (openValues != null)
            return true;

        Hashtable chartData = settings.getChartData();
        // Indicator definitions load only when there are more keys than the six base names handled
        // below. If both an XML and a JSON response are present, both are parsed and the table
        // read after the JSON parse is kept.
        if (chartData.size() > 6) {
            if (settings.getFullIndicatorData() == null) {
                if (settings.getIndicatorXMLResponse() != null) {
                    settings.parseXMLContent(settings.getIndicatorXMLResponse());
                    indicatorTable = settings.getFullIndicatorData();
                }
                if (settings.getIndicatorJSONResponse() != null) {
                    settings.parseIndicatorJSONContent(settings.getIndicatorJSONResponse());
                    indicatorTable = settings.getFullIndicatorData();
                }
            } else
                indicatorTable = settings.getFullIndicatorData();
        }

        // Both collections are created fresh here; keys are matched case-insensitively in the loop
        // below.
        indicatorValues = new Hashtable<String, double[]>();
        indicatorNames = new ArrayList<String>();
        int forecastedLength = 0;
        Enumeration chartDataKeys = chartData.keys();
        while (chartDataKeys.hasMoreElements()) {
            String indicatorName = (String) chartDataKeys.nextElement();
            if (indicatorName.equalsIgnoreCase("open")) {
                openValues = (double[]) chartData.get(indicatorName);
            } else if (indicatorName.equalsIgnoreCase("high")) {
                highValues = (double[]) chartData.get(indicatorName);
            } else if (indicatorName.equalsIgnoreCase("low")) {
                lowValues = (double[]) chartData.get(indicatorName);
            } else if (indicatorName.equalsIgnoreCase("close")) {
                closeValues = (double[]) chartData.get(indicatorName);
            } else if (indicatorName.equalsIgnoreCase("volume")) {
                volumeValues = (double[]) chartData.get(indicatorName);
                // Volume is also stored as an indicator series so outline indicators can use a
                // "volume" output, unless minMax gives zero for both entries.
                double[] minMaxValue = ChartMath.minMax(volumeValues);
                if (minMaxValue[0] == 0 && minMaxValue[1] == 0)
                    continue;
                indicatorValues.put(indicatorName, volumeValues);
            } else if (indicatorName.equalsIgnoreCase("date")) {
                dateStrings = (String[]) chartData.get(indicatorName);
                // For technical insight, the date axis is extended into the future with working
                // days counted from the event end date.
                if (settings.isTechnicalInsight) {
                    String startDate = settings.getEventEndDate();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    SimpleDateFormat oldDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date d = null;
                    int days = 0;
                    if (settings.getDuration() != null) {
                        // Duration must be a plain integer string; a non-numeric value makes
                        // parseInt throw.
                        days = Integer.parseInt(settings.getDuration());
                    }
                    String priceperiod = settings.getPriceperiod();
                    // Starts sized for five working days per duration unit. It is resized below
                    // for "week" or "day"; any other period forces days to 0 and holds one entry.
                    String[] extDates = new String[5 * days + 1];
                    // "week" means five working days per duration unit, so duration 2 gives 10
                    // days and 11 entries; "day" gives duration days plus one entry.
                    if (priceperiod != null && priceperiod.equals("week")) {
                        days = 5 * days;
                        extDates = new String[days + 1];
                    } else if (priceperiod != null && priceperiod.equals("day")) {
                        days = 0 + days;
                        extDates = new String[days + 1];
                    } else {
                        days = 0;
                        extDates = new String[days + 1];
                    }

                    // collect the following working days, skipping weekends
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(df.parse(startDate));
                        // A weekend day does not use an index, because i is stepped back and the
                        // calendar still moves on. Starting on a Friday with days 2 gives Friday,
                        // Monday and Tuesday; starting on a Saturday, the first entry is the
                        // Monday.
                        for (int i = 0; i <= days; i++) {
                            int dow = cal.get(Calendar.DAY_OF_WEEK);
                            if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) {
                                --i;
                            } else {
                                d = cal.getTime();
                                extDates[i] = oldDF.format(d);
                            }
                            cal.add(Calendar.DAY_OF_YEAR, 1);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Only the day part before the space is compared, so the time of the last real
                    // point does not matter.
                    String latestNonForecastedDate = dateStrings[dateStrings.length - 1].split(" ")[0];
                    int forecastedDatesIndex = -1;
                    String targetDate;
                    for (int i = 0; i < extDates.length; i++) {
                        // The forecast starts right after the first extended day whose day part
                        // equals the last real date.
                        if (Objects.equals(extDates[i].split(" ")[0], latestNonForecastedDate)) {
                            forecastedDatesIndex = i + 1;
                            break;
                        }
                    }

                    // The last extended day becomes the target date. It is reformatted into a
                    // Date.toString-style US pattern and parsed back through the Date(String)
                    // constructor.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    SimpleDateFormat newDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy", Locale.US);
                    try {
                        Date date = dateFormat.parse(extDates[extDates.length - 1]);
                        targetDate = newDateFormat.format(date);
                        settings.setTargetDate(new Date(targetDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // If the last real day is not among the extended days, no dates are appended
                    // and forecastedLength stays 0.
                    if (forecastedDatesIndex != -1) {
                        // Copies the entries after the matching one. With 4 extended days and a
                        // match at index 1, 2 dates are appended.
                        String[] forecastedDates = new String[extDates.length - forecastedDatesIndex];
                        System.arraycopy(extDates, forecastedDatesIndex, forecastedDates, 0, forecastedDates.length);
                        String[] tempdateStrings = new String[dateStrings.length + forecastedDates.length];
                        System.arraycopy(dateStrings, 0, tempdateStrings, 0, dateStrings.length);
                        System.arraycopy(forecastedDates, 0, tempdateStrings, dateStrings.length, forecastedDates.length);
                        dateStrings = tempdateStrings;
                        forecastedLength = forecastedDates.length;
                        // The number of appended forecast slots is passed to the settings.
                        settings.setExtravalues(forecastedLength);

                    }

                }

            } else {
                // Every other key is an indicator series; all-zero series are listed by name but
                // not stored.
                indicatorNames.add(indicatorName);
                double[] minMaxValue = ChartMath.minMax((double[]) chartData.get(indicatorName));
                if (minMaxValue[0] == 0 && minMaxValue[1] == 0)
                    continue;
                indicatorValues.put(indicatorName, (double[]) chartData.get(indicatorName));
            }
        }
        // The five price arrays are lengthened with zeros so they match the extended date list;
        // 100 real points and 5 forecast dates give arrays of 105 with the last 5 zero.
        if (forecastedLength > 0) {
            paddedValues = new double[openValues.length + forecastedLength];
            System.arraycopy(openValues, 0, paddedValues, 0, openValues.length);
            openValues = paddedValues;

            paddedValues = new double[closeValues.length + forecastedLength];
            System.arraycopy(closeValues, 0, paddedValues, 0, closeValues.length);
            closeValues = paddedValues;
            paddedValues = null;

            paddedValues = new double[volumeValues.length + forecastedLength];
            System.arraycopy(volumeValues, 0, paddedValues, 0, volumeValues.length);
            volumeValues = paddedValues;
            paddedValues = null;

            paddedValues = new double[lowValues.length + forecastedLength];
            System.arraycopy(lowValues, 0, paddedValues, 0, lowValues.length);
            lowValues = paddedValues;
            paddedValues = null;

            paddedValues = new double[highValues.length + forecastedLength];
            System.arraycopy(highValues, 0, paddedValues, 0, highValues.length);
            highValues = paddedValues;
            paddedValues = null;
        }
        // The open array's length sets the point count, so dateStrings needs at least this many
        // entries.
        dataCount = openValues.length;

        dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dates.clear();
        for (int j = 0; j < dataCount; j++) {
            try {
                // A date with no time part gets " 00:00:00", and the completed string is written
                // back into dateStrings.
                dateStrings[j] = (dateStrings[j].contains(" ") ? dateStrings[j] : dateStrings[j] + " 00:00:00");
                dates.add(dateFormatter.parse(dateStrings[j]));
            } catch (java.text.ParseException e1) {
                // If parsing fails, the suffix is appended and parsing is tried once more; if that
                // also fails, no Date is added, so dates can end up shorter than dataCount.
                try {
                    dates.add(dateFormatter.parse(dateStrings[j] + " 00:00:00"));
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Rebuilds the whole chart stack from the prepared data. color1 is the line or rising-candle
     * colour, and color2 is the fill or falling-candle colour. prepareData must have run first.
     */
    public void drawChart(LinearLayout chartWrapper, int color1, int color2, ChartConstants.ChartType chartType) {
        // Renderer 0 is the main chart's settings; it is captured before the view is replaced so
        // zoom and pan can be restored.
        if (chartView != null)
            previousSettings = (ChartSettings )chartView.getRenderer().get(0);
        rootLayout.removeAllViews();
        LinearLayout containerLayout;
        // If the caller passes the root layout itself, it is used directly; otherwise the wrapper
        // is cleared and the root layout is added to it at the end.
        if (rootLayout == chartWrapper) {
            containerLayout = rootLayout;
        } else {
            containerLayout = chartWrapper;
        }
        containerLayout.removeAllViews();
        dateTextView.setText("");

        // An explicit width is in dp and scaled by density; 0 means the container's measured
        // width.
        chartWidth = (settings.getChartWidth() == 0 ? containerLayout.getWidth() : settings.getChartWidth() * displayDensity);
        // An explicit height is scaled by density and then reduced by 150 px, so 300 at density 2
        // gives 450. With 0, the scroll view parent's height is used, or else the container's own
        // height.
        chartHeight = (settings.getChartHeight() == 0 ? ((containerLayout.getParent() instanceof ChartInterceptScrollView) ? ((ChartInterceptScrollView) containerLayout.getParent()).getHeight() : containerLayout.getHeight()) : settings.getChartHeight() * displayDensity - 150.0f);

        DebugLog.debug("Chart Height = " + chartHeight);
        DebugLog.debug("Chart Width = " + chartWidth);
        // Before layout the measured sizes are 0, so nothing is built until the container has a
        // size.
        if (chartHeight < 1 || chartWidth < 1) {
            DebugLog.error("Chart Width or Height is lesser then 1. Can't proceed further.");
            return;
        }
        yValueSeries.clear();
        seriesNames.clear();
        // Line, area, spark and partial charts plot only close. OHLC and candle charts plot four
        // series in the order open, high, low, close.
        if (chartType == ChartConstants.ChartType.AreaChart || chartType == ChartConstants.ChartType.LineChart
                || chartType == ChartConstants.ChartType.SparkLineChart || chartType == ChartConstants.ChartType.SparkAreaChart || chartType == ChartConstants.ChartType.SparkLineColoredChart
                || chartType == ChartConstants.ChartType.SparkAreaColoredChart || chartType == ChartConstants.ChartType.PartialChart) {
            yValueSeries.add(closeValues);
            seriesNames.add("close");

        } else if (chartType == ChartConstants.ChartType.OHLCChart || chartType == ChartConstants.ChartType.CandleStickChart) {
            yValueSeries.add(openValues);
            yValueSeries.add(highValues);
            yValueSeries.add(lowValues);
            yValueSeries.add(closeValues);
            seriesNames.add("open");
            seriesNames.add("high");
            seriesNames.add("low");
            seriesNames.add("close");

        }

        try {
            mainSettings = settings.deepClone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.settings.getTypeface() != null)
            mainSettings.setTypeface(this.settings.getTypeface());
        // An all-zero volume series hides the volume chart for this draw.
        double[] minMaxValue = ChartMath.minMax(volumeValues);
        if (minMaxValue[0] == 0 && minMaxValue[1] == 0)
            mainSettings.setShowVolumeChart(false);

        mainSettings.setChartType(chartType);
        mainSettings.setChartWidth(chartWidth);
        // The configured spacing is in dp, and the virtual offset restarts at 0 before the
        // carry-over below.
        mainSettings.setIntervalBtwPoints(mainSettings.getIntervalBtwPoints() * displayDensity);
        mainSettings.setVirtualValues(0);
        Paint labelPaint = new Paint();
        labelPaint.setTextSize((mainSettings.getChartTitleTextSize()) * displayDensity);

        // With left-side y labels, the left margin also makes room for the measured width of the
        // sample text at title size; for example a 40 px text plus 10 dp at density 2 gives 60 px.
        // The right margin does the same for right-aligned labels.
        if (mainSettings.isShowYLabels() && !mainSettings.isYAxisRightAlign())
            mainSettings.setLeftMargin(Math.round(labelPaint.measureText(mainSettings.getTextWidthCalculateText())) + Math.round(mainSettings.getLeftMargin() * displayDensity));
        else
            mainSettings.setLeftMargin(Math.round(mainSettings.getLeftMargin() * displayDensity));
        mainSettings.setTopMargin(Math.round(mainSettings.getTopMargin() * displayDensity));
        if (mainSettings.isShowYLabels() && mainSettings.isYAxisRightAlign())
            mainSettings.setRightMargin(Math.round(labelPaint.measureText(mainSettings.getTextWidthCalculateText())) + Math.round(mainSettings.getRightMargin() * displayDensity));
        else
            mainSettings.setRightMargin(Math.round(mainSettings.getRightMargin() * displayDensity));
        Rect bounds = new Rect();
        // The height of "a" is added to the bottom margin to make room for x labels; spark and
        // partial charts get no bottom margin.
        labelPaint.getTextBounds("a", 0, 1, bounds);
        if (chartType == ChartConstants.ChartType.SparkLineChart || chartType == ChartConstants.ChartType.SparkAreaChart || chartType == ChartConstants.ChartType.SparkLineColoredChart || chartType == ChartConstants.ChartType.SparkAreaColoredChart || chartType == ChartConstants.ChartType.PartialChart) {
            mainSettings.setBottomMargin(0);
        } else {
            mainSettings.setBottomMargin(bounds.height() + Math.round(mainSettings.getBottomMargin() * displayDensity));
        }
        mainSettings.setxLabelValue(dates);

        // Plot width is the chart width minus both margins; secondary charts copy this value.
        float width = mainSettings.getChartWidth() - mainSettings.getRightMargin() - mainSettings.getLeftMargin();
        mainSettings.setWidth(width);

        // Only candle and OHLC charts keep spare space at the two ends.
        if (mainSettings.getChartType() != ChartConstants.ChartType.OHLCChart && mainSettings.getChartType() != ChartConstants.ChartType.CandleStickChart) {
            mainSettings.setEndPointSpace(0);
        }
        float intervalBtwTwoCandles = mainSettings.getIntervalBtwPoints();
        // Without panning, or when all points already fit, points are spread over the width. For
        // example width 600, end space 10 and 59 dates give (600 - 20) / 58 = 10 px.
        if (!settings.isPanningEnabled() || (dates.size() - 1) * intervalBtwTwoCandles < width) {
            intervalBtwTwoCandles = (width - 2 * mainSettings.getEndPointSpace()) / (dates.size() - 1);
        }
        // For panned charts, the spacing is kept from the previous view or ChartView's saved value
        // unless skipPanAdjust is set, the HA indicator is active or no spacing was saved. With no
        // previous view and no secondary zoom, the density-scaled configured spacing stays.
        if (mainSettings.isPannedPixels) {
            if (previousSettings != null && !useSecondaryZoom) {
                if (skipPanAdjust || ChartSettings.haIndicator.equals("HA")|| ChartView.savedIntervalBtwPoints == 0)
                    mainSettings.setIntervalBtwPoints(intervalBtwTwoCandles);
                else
                    mainSettings.setIntervalBtwPoints(previousSettings.getIntervalBtwPoints());
            }else if (useSecondaryZoom) {
                if(ChartView.savedIntervalBtwPoints==0 || skipPanAdjust || ChartSettings.haIndicator.equals("HA"))
                    mainSettings.setIntervalBtwPoints(intervalBtwTwoCandles);
                else
                    mainSettings.setIntervalBtwPoints(ChartView.savedIntervalBtwPoints);
            }
        } else {
            mainSettings.setIntervalBtwPoints(intervalBtwTwoCandles);
        }

        // The base spacing is always the fitted or panning value, whatever zoom was restored.
        mainSettings.setBaseIntervalBtwPoints(intervalBtwTwoCandles);
        DebugLog.debug("Interval Btw 2 Points = " + intervalBtwTwoCandles);
        // Axis positions follow the same choice of spacing; without default zoom they always use
        // the full-fit spacing, even when panning is enabled.
        if (mainSettings.isDefaultZoomIn()) {
            if (previousSettings != null && !useSecondaryZoom) {
                if(skipPanAdjust || ChartSettings.haIndicator.equals("HA") || ChartView.savedIntervalBtwPoints == 0){
                    new AxisPositionCalculator().calculate(mainSettings, intervalBtwTwoCandles);
                }else {
                    new AxisPositionCalculator().calculate(mainSettings, previousSettings.getIntervalBtwPoints());
                }
            }else if(useSecondaryZoom) {
                if(ChartView.savedIntervalBtwPoints == 0 || skipPanAdjust || ChartSettings.haIndicator.equals("HA")){
                    new AxisPositionCalculator().calculate(mainSettings, intervalBtwTwoCandles);
                }else {
                    new AxisPositionCalculator().calculate(mainSettings, ChartView.savedIntervalBtwPoints);
                }
            } else {
                new AxisPositionCalculator().calculate(mainSettings, intervalBtwTwoCandles);
            }
        } else {
            new AxisPositionCalculator().calculate(mainSettings, ((width - 2 * mainSettings.getEndPointSpace())) / (dates.size() - 1));
        }
        double startX = mainSettings.getMaxX();
        // With right-aligned y labels and content wider than the plot, the start offset is the
        // overflow; maxX 900 and width 600 give 300.
        double adjustXValue = (width < startX && mainSettings.isYAxisRightAlign()) ? (startX - width) : 0;

        // The pan offset is restored under the same rules as the spacing, and the panned pixel
        // count is carried over with it.
        if (previousSettings != null && !useSecondaryZoom) {
            if (skipPanAdjust || ChartSettings.haIndicator.equals("HA") || ChartView.savedPannedPixels == 0)
                mainSettings.setVirtualValues(adjustXValue);
            else {
                mainSettings.setVirtualValues(previousSettings.getVirtualValues());
                mainSettings.setPannedPixels(previousSettings.getPannedPixels());
            }
        }else if(useSecondaryZoom ){
            if(ChartView.savedPannedPixels == 0 || skipPanAdjust || ChartSettings.haIndicator.equals("HA"))
                mainSettings.setVirtualValues(adjustXValue);
            else {
                mainSettings.setVirtualValues(ChartView.savedVirtualValues);
                mainSettings.setPannedPixels(ChartView.savedPannedPixels);
            }
        }  else
            mainSettings.setVirtualValues(adjustXValue);
        mainSettings.setMainChart(true);
        mainSettings.setyLabelValue(closeValues);
        // A single-day range shows that day and HH:mm labels. A range over three days shows MM/dd
        // labels, for example a five-day span; two days keep HH:mm.
        String dateFrom = (String) android.text.format.DateFormat.format(mainSettings.getMainChartDateFormat(), dates.get(0));
        String dateTo = (String) android.text.format.DateFormat.format(mainSettings.getMainChartDateFormat(), dates.get(dates.size() - 1));
        try {
            if (dateFrom.equalsIgnoreCase(dateTo)) {
                mainSettings.setIntraDate(dateFrom);
                mainSettings.setDateFormat("HH:mm");
            } else {
                mainSettings.setIntraDate(dateFrom + " - " + dateTo);
                if (dates.get(0).getTime() + 3 * oneDayMillis < dates.get(dates.size() - 1).getTime()) {
                    mainSettings.setDateFormat("MM/dd");
                } else {
                    mainSettings.setDateFormat("HH:mm");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller's settings get the same date range text as the main chart.
        settings.setIntraDate(mainSettings.getIntraDate());
        // An explicit x label format replaces the one chosen above. MONTH_DAY_MMdd keeps the
        // initial "MM/dd", "kk" gives hours 1 to 24, and unmatched values keep the current format.
        if (mainSettings.getxLabelDateFormat() != ChartConstants.XLabelDateFormat.DEFAULT) {
            String xAxisDateFormat = "MM/dd";
            String currentDateFormat = mainSettings.getDateFormat();
            switch (mainSettings.getxLabelDateFormat()) {
                case HOUR_MINUTES_HHmm:
                    xAxisDateFormat = "HH:mm";
                    break;
                case DAY_MONTH_ddMM:
                    xAxisDateFormat = "dd/MM";
                    break;
                case DAY_MONTH_YEAR_ddMMyyyy:
                    xAxisDateFormat = "dd/MM/yyyy";
                    break;
                case MINUTES_SECONDS_mmss:
                    xAxisDateFormat = "mm:ss";
                    break;
                case HOUR_MINUTES_SECONDS_HHmmss:
                    xAxisDateFormat = "kk:mm:ss";
                    break;
                case MONTH_DAY_MMdd:
                    break;
                case MONTH_DAY_YEAR_MMddyyyy:
                    xAxisDateFormat = "MM/dd/yyyy";
                    break;
                case MONTH_YEAR_MMyyyy:
                    xAxisDateFormat = "MM/yyyy";
                    break;
                case MONTH:
                    xAxisDateFormat = "MMM";
                    break;
                case MMMdd:
                    xAxisDateFormat = "MMM dd";
                    break;
                default:
                    xAxisDateFormat = currentDateFormat;
                    break;
            }
            mainSettings.setDateFormat(xAxisDateFormat);
        }
        DebugLog.debug("Date Format = " + mainSettings.getDateFormat());
        mainSettings.setYAxisValue(yValueSeries);
        if (chartType == ChartConstants.ChartType.LineChart || chartType == ChartConstants.ChartType.AreaChart || chartType == ChartConstants.ChartType.SparkLineChart || chartType == ChartConstants.ChartType.SparkAreaChart || chartType == ChartConstants.ChartType.SparkLineColoredChart || chartType == ChartConstants.ChartType.SparkAreaColoredChart || chartType == ChartConstants.ChartType.PartialChart) {
            this.mainSettings.setLineColor(color1);
            // Area-style types also fill below the line with color2.
            if (chartType == ChartConstants.ChartType.AreaChart || chartType == ChartConstants.ChartType.SparkAreaChart || chartType == ChartConstants.ChartType.SparkAreaColoredChart || chartType == ChartConstants.ChartType.PartialChart) {
                this.mainSettings.setFillBelowLine(true);
                this.mainSettings.setFillBelowLineColor(color2);
            }
        } else if (chartType == ChartConstants.ChartType.OHLCChart || chartType == ChartConstants.ChartType.CandleStickChart) {
            this.mainSettings.setCandlePositiveColor(color1);
            this.mainSettings.setCandleNegativeColor(color2);
        }

        mainSettings.setApplyBackgroundColor(true);
        mainSettings.setVolumeValues(volumeValues);

        mDataset = buildDataset(dates, yValueSeries, seriesNames);
        mainSettings.setDataset(mDataset);
        // Types not listed here leave mainChart as it was.
        if (chartType == ChartConstants.ChartType.LineChart || chartType == ChartConstants.ChartType.AreaChart || chartType == ChartConstants.ChartType.SparkLineChart || chartType == ChartConstants.ChartType.SparkAreaChart || chartType == ChartConstants.ChartType.SparkLineColoredChart || chartType == ChartConstants.ChartType.SparkAreaColoredChart || chartType == ChartConstants.ChartType.PartialChart) {
            mainChart = new LineChart(context, mDataset, mainSettings);
        } else if (chartType == ChartConstants.ChartType.CandleStickChart || chartType == ChartConstants.ChartType.OHLCChart) {
            mainChart = new CandleOHLCChart(context, mDataset, mainSettings);
        }
        // The header shows the date range and legend. A trailing ", " is trimmed, which happens
        // when the legend ends with a comma.
        if (this.settings.isShowDate()) {
            dateTextView.setTextColor(settings.getDateTextColor());
            String dateText = mainSettings.getIntraDate() + " " + mainSettings.getLegend() + " ";
            if (dateText.endsWith(", "))
                dateText = dateText.substring(0, dateText.length() - 2);
            dateTextView.setText(Html.fromHtml(dateText));
            dateTextView.setPadding(15, 0, 0, 0);
            dateTextView.setTextSize(mainSettings.getDateFontSize());
            if (this.settings.getTypeface() != null)
                dateTextView.setTypeface(this.settings.getTypeface());

            rootLayout.addView(dateTextView);
            // The chart loses one header line of height so header and chart together keep the
            // original height.
            chartHeight -= dateTextView.getLineHeight();
        }

        mainSettings.setChartHeight(chartHeight);
        // With joined charts, the main chart hides its x labels when the volume chart below is
        // shown.
        if (settings.isJoinCharts()) {
            if (mainSettings.isShowVolumeChart())
                mainSettings.setShowXLabels(false);
        }
        if (mainSettings.isShowVolumeChart())
            createVolumeChart();

        // Lists are rebuilt from scratch: main chart first, then volume if shown; outline
        // indicators are appended later by addIndicator.
        settingsList.clear();
        chartList.clear();
        settingsList.add(mainSettings);
        chartList.add(mainChart);
        if (mainSettings.isShowVolumeChart()) {
            settingsList.add(volumeSettings);
            chartList.add(volumeChart);
        }

        // The callback resizes the root layout only when the reported height changes.
        chartView = new ChartView(context, chartList, settingsList, chartHeight, chartWidth, new HeightChangeListener() {

            @Override
            public void onHeightChanged(int newHeight) {
                if (lastLayoutHeight != newHeight) {
                    rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            newHeight));
                    lastLayoutHeight = newHeight;
                }
            }
        });
        chartView.setOnLongPressListener(longPressListener);
        chartView.setOnDoubleTapListener(doubleTapListener);
        chartView.setOnSingleTapListener(singleTapListener);
        chartView.setOnRemoveIndicatorListener(removeIndicatorListener);
        chartView.setOnNotifyListener(notifyListener);
        chartView.setOnPanningListener(this.panningListener);
        chartView.setOnTrendLineListener(this.trendLineListener);
        chartView.setOnScrollDisableListener(scrollDisableListener);
        chartView.setOnDragScrollDisableListener(dragScrollDisableListener);
        rootLayout.addView(chartView);
        if (rootLayout != chartWrapper)
            chartWrapper.addView(rootLayout);
        // Runs after the view exists, because inline indicators go through chartView and need
        // mainChart set.
        unavailableIndicators = null;
        colorIndex = 0;
        // Names that fail entirely are recorded as given, such as "FOO,3". The listener receives
        // the whole comma-separated list once, after every indicator has been tried.
        for (String indName : settings.getIndicatorNameAndValues()) {
            if (!addIndicator(indName)) {
                if (unavailableIndicators != null)
                    unavailableIndicators += ", " + indName;
                else
                    unavailableIndicators = (indName);
            }
        }
        if (unavailableIndicators != null && indicatorErrorListener != null) {
            indicatorErrorListener.onIndicatorError(unavailableIndicators);
        }
    }

    /**
     * Line colour draws the close line and fill colour the area below it.
     */
    public void drawAreaChart(ChartSettings settings, LinearLayout areaContainerLayout, int lineColor, int fillColor) {
        this.settings = settings;
        if (!prepareData(areaContainerLayout))
            return;
        drawChart(areaContainerLayout, lineColor, fillColor, ChartConstants.ChartType.AreaChart);
    }

    public void drawCandleChart(ChartSettings settings, LinearLayout candleChartContainer, int positiveCandleColor, int negativeCandleColor) {
        this.settings = settings;
        if (!prepareData(candleChartContainer))
            return;
        drawChart(candleChartContainer, positiveCandleColor, negativeCandleColor, ChartConstants.ChartType.CandleStickChart);
    }

    /**
     * Only replaces the stored settings and toggles crosshairs on the existing view; before the
     * first draw it just stores the settings.
     */
    public void updateCrossHairs(ChartSettings settings) {
        this.settings = settings;
        if (chartView != null)
            chartView.setCrossHairs(settings.isShowCrossHairs());

    }

    /**
     * Passes 0 as the second colour, which line charts do not use.
     */
    public void drawLineChart(ChartSettings settings, LinearLayout linechartlayout, int lineColor) {
        this.settings = settings;
        if (!prepareData(linechartlayout))
            return;
        drawChart(linechartlayout, lineColor, 0, ChartConstants.ChartType.LineChart);
    }

    /**
     * Rising bars use the positive colour and falling bars the negative colour, as for candles.
     */
    public void drawOhlcChart(ChartSettings settings, LinearLayout ohlcChartContainer, int positiveCandleColor, int negativeCandleColor) {
        this.settings = settings;
        if (!prepareData(ohlcChartContainer))
            return;
        drawChart(ohlcChartContainer, positiveCandleColor, negativeCandleColor, ChartConstants.ChartType.OHLCChart);
    }

}
