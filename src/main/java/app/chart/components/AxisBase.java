package app.chart.components;

import chart.format.DecimalValueFormatter;
import chart.format.ValueFormatter;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.LimitLine;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the chart axes.
 */
public abstract class AxisBase extends ComponentBase {

    /**
     * custom formatter that is used instead of the auto-formatter if set
     */
    protected ValueFormatter valueFormatter;
    /**
     * the number of entries of this axis
     */
    public int entryCount;
    /**
     * the number of decimal digits used by the default formatter
     */
    public int decimals;
    /**
     * the color of the grid lines
     */
    private int gridColor = Color.GRAY;
    /**
     * the width of the grid lines
     */
    private float gridLineWidth = 1f;
    /**
     * the color of the axis line
     */
    private int axisLineColor = Color.GRAY;
    /**
     * the width of the axis line
     */
    private float axisLineWidth = 1f;
    /**
     * the actual array of entries
     */
    public float[] entries = new float[]{};
    public float[] centeredEntries = new float[]{};
    /**
     * the number of labels the axis should have
     */
    private int labelCount = 6;
    /**
     * the minimum interval between axis values
     */
    protected float granularity = 1f;
    /**
     * whether the granularity setting is used
     */
    protected boolean granularityEnabled = false;
    /**
     * if true, the set number of labels will be forced
     */
    protected boolean forceLabels = false;
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean drawLabels = true;
    protected boolean drawLimitLinesBehindData = false;

    private DashPathEffect gridDashPathEffect = null;
    private DashPathEffect axisLineDashPathEffect = null;

    protected boolean centerAxisLabels = false;

    /**
     * space subtracted from the smallest data value
     */
    protected float spaceMin = 0f;
    /**
     * space added to the largest data value
     */
    protected float spaceMax = 0f;
    /**
     * flag indicating that a custom minimum was set for this axis
     */
    protected boolean customAxisMin = false;
    /**
     * flag indicating that a custom maximum was set for this axis
     */
    protected boolean customAxisMax = false;
    protected boolean showOnlyMinMax = true;
    /**
     * the minimum value for this axis
     */
    public float axisMinimum = 0f;
    /**
     * the maximum value for this axis
     */
    public float axisMaximum = 0f;
    /**
     * the total range of values this axis covers
     */
    public float axisRange = 0f;
    /**
     * list of limit lines that can be drawn into the chart
     */
    protected List<LimitLine> limitLines;

    /**
     * Default constructor
     */
    public AxisBase() {
        // The base defaults are overridden with dp values converted to pixels, so the text size
        // and both offsets of an axis always hold pixels.
        this.textSize = Utils.convertDpToPixel(10f);
        this.xOffset = Utils.convertDpToPixel(5f);
        this.yOffset = Utils.convertDpToPixel(5f);

        // The list starts empty, so getLimitLines() returns a list rather than null until the
        // field is replaced.
        this.limitLines = new ArrayList<>();
    }

    /**
     * flag that indicates of the labels of this axis should be drawn or not
     */
    public boolean isDrawLabels() {
        return drawLabels;
    }

    public boolean isCenterAxisLabels() {
        return centerAxisLabels;
    }

    public boolean isForceLabels() {
        return forceLabels;
    }

    /**
     * Returns whether the granularity setting is used.
     */
    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    /**
     * Removes the custom minimum, so that the minimum is calculated from the data again.
     */
    public void resetAxisMinimum() {
        customAxisMin = false;
    }

    /**
     * Sets a custom maximum value for this axis.
     * If set, this value will not be calculated automatically depending on the provided data.
     *
     * @param max
     */
    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
        // The range is recomputed against the current minimum and kept non-negative with abs, so
        // min and max can be set in either order. Example: min 0, max 10 gives range 10; a later
        // setAxisMinimum(20) still gives 10.
        this.axisRange = Math.abs(max - axisMinimum);
    }

    /**
     * Sets a custom minimum value for this axis.
     * If set, this value will not be calculated automatically depending on the provided data.
     * Use resetAxisMinimum() to undo this.
     *
     * @param min
     */
    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
        this.axisRange = Math.abs(axisMaximum - min);
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        this.drawLimitLinesBehindData = enabled;
    }

    /**
     * Set this to true if the line alongside the axis should be drawn or not.
     *
     * @param enabled
     */
    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    /**
     * Set this to true to enable drawing the grid lines for this axis.
     *
     * @param enabled
     */
    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    /**
     * Set this to true to draw the labels of this axis.
     *
     * @param enabled
     */
    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    /**
     * Sets the minimum interval between axis values and enables the granularity.
     *
     * @param granularity
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    /**
     * Only the flag changes. The stored granularity is kept and comes back into use when the flag
     * is turned on again.
     */
    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    /**
     * Sets the number of labels, kept between 2 and 25. The count is not forced.
     *
     * @param count
     */
    public void setLabelCount(int count) {
        // Clamped to 2..25: 1 becomes 2 and 30 becomes 25. forceLabels is always cleared here.
        if (count > 25)
            count = 25;
        labelCount = count < 2 ? 2 : count;
        forceLabels = false;
    }

    /**
     * Sets the number of labels and whether this number is forced.
     *
     * @param count
     * @param force
     */
    public void setLabelCount(int count, boolean force) {
        // This must run before the assignment below, because setLabelCount(int) resets forceLabels
        // to false.
        setLabelCount(count);
        forceLabels = force;
    }

    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    /**
     * Sets the formatter for the axis labels. If null, a decimal formatter with this axis' decimals is used.
     *
     * @param formatter
     */
    public void setValueFormatter(ValueFormatter formatter) {
        // A null formatter falls back to a decimal formatter that uses the current decimals.
        valueFormatter = formatter == null ? new DecimalValueFormatter(decimals) : formatter;
    }

    /**
     * Calculates the minimum, maximum and range of this axis.
     *
     * @param dataMin the minimum value of the chart
     * @param dataMax the maximum value of the chart
     */
    public void calculate(float dataMin, float dataMax) {
        // if custom, use value as is, else use data value
        float min = customAxisMin ? axisMinimum : dataMin - spaceMin;
        // Custom limits are used exactly as set. spaceMin and spaceMax only pad limits that come
        // from the data.
        float max = customAxisMax ? axisMaximum : dataMax + spaceMax;

        // temporary range (before calculations)
        float range = Math.abs(max - min);

        // in case all values are equal
        if (range == 0f) {
            // This widens equal limits by 1 on each side, so the range is never 0: 5..5 becomes
            // 4..6 with a range of 2. It also applies when a custom min equals a custom max.
            max = max + 1f;
            min = min - 1f;
        }

        // These are written even when custom limits are set. A widened custom value is therefore
        // what the next calculate() reads, and since its range is then non-zero it is not widened
        // again.
        this.axisMinimum = min;
        this.axisMaximum = max;

        // actual range
        this.axisRange = Math.abs(max - min);
    }

    /**
     * the color of the grid lines
     */
    public int getGridColor() {
        return gridColor;
    }

    /**
     * the width of the grid lines
     */
    public float getGridLineWidth() {
        return gridLineWidth;
    }

    /**
     * the DashPathEffect of the grid lines
     */
    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    /**
     * the color of the axis line
     */
    public int getAxisLineColor() {
        return axisLineColor;
    }

    /**
     * the width of the axis line
     */
    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    /**
     * the DashPathEffect of the axis line
     */
    public DashPathEffect getAxisLineDashPathEffect() {
        return axisLineDashPathEffect;
    }

    /**
     * Returns the formatted (custom-formatter applied) label at the specified index.
     * Returns an empty string if outside of range.
     */
    public String getFormattedLabel(int index) {
        // An out-of-range index gives "" instead of throwing. An empty entries array therefore
        // yields only empty labels.
        if (index < 0 || index >= entries.length)
            return "";
        else
            return getValueFormatter().formatEntry(entries[index], this);
    }

    /**
     * the minimum interval between axis values
     */
    public float getGranularity() {
        return granularity;
    }

    /**
     * the number of label entries the axis should have
     */
    public int getLabelCount() {
        return labelCount;
    }

    /**
     * the LimitLines of this axis
     */
    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /**
     * Returns the longest formatted label (in terms of characters), this axis contains.
     */
    public String getLongestLabel() {
        // With no entries this returns "". The strict < keeps the first label among ties of equal
        // length.
        String longest = "";

        for (int i = 0; i < entries.length; i++) {
            String text = getFormattedLabel(i);

            if (text != null && longest.length() < text.length())
                longest = text;
        }

        return longest;
    }

    /**
     * returns the formatter used for formatting the axis labels
     */
    public ValueFormatter getValueFormatter() {
        // A decimal formatter is rebuilt whenever its digit count no longer matches decimals, so
        // changing decimals takes effect on the next call. Formatters of any other type are kept
        // as they are.
        if(valueFormatter == null ||
                (valueFormatter instanceof DecimalValueFormatter) && ((DecimalValueFormatter) valueFormatter).getDecimalDigits() != this.decimals) {
            valueFormatter = new DecimalValueFormatter(this.decimals);
        }
        return this.valueFormatter;
    }

    /**
     * {@code true} if the limit lines of this axis be drawn behind the data.
     */
    public boolean isDrawLimitLinesBehindData() {
        // This is false while the axis has no entries, whatever drawLimitLinesBehindData is set
        // to.
        return drawLimitLinesBehindData && entryCount > 0;
    }

    /**
     * {@code true} if drawing the axis-line is enabled.
     */
    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    public boolean isShowOnlyMinMax() {
        return showOnlyMinMax;
    }

    /**
     * {@code true} if drawing the grid lines for this axis is enabled
     */
    public boolean isDrawGridLines() {
        return drawGridLines;
    }

}
