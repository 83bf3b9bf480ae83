/*
 * Declares the read contract a chart renderer uses on one data set of MPAndroidChart Entry values:
 * colour and fill lookups by index, line, circle and text sizing, the y range, the axis side, and
 * entry lookup by index, by x/y value or by pixel position. Only setValueFormatter and setRange
 * change state; every other member is an accessor.
 */
package app.chart.data;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;

import chart.format.ValueFormatter;
import chart.format.FillCalculator;
import app.rating.model.ChartPoint;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * T stays open here and in EntryDataSet, ColorDataSet and FillDataSet, while the sub-interfaces
 * for candles, labels, lines, pies and stacks fix it to plain Entry.
 */
public interface BaseDataSet<T extends Entry> {
    int getColorAt(int index);

    int getColorAt2(int index);

    List<Integer> getColors();

    Legend.LegendForm getLegendForm();

    float getYMax();

    ChartPoint getHighlightColor();

    String getLabel();

    FillCalculator getFillFormatter();

    FillCalculator getFillFormatterAt(int index);

    List<FillCalculator> getFillFormatters();

    float getLineWidth();

    float getValueTextSize();

    float getCircleRadius();

    int getValueTextColor();

    float getCircleSize();

    int getEntryCount();

    T getEntryAt(int index);

    T getEntryForXY(float xValue, float yValue);

    List<T> getEntriesForXValue(float xValue);

    T getEntryForPixel(float xPixel, float yPixel, DataSet.Rounding rounding);

    float getYMin();

    YAxis.AxisDependency getAxisDependency();

    int indexOfEntry(T entry);

    boolean isDrawValues();

    void setValueFormatter(ValueFormatter formatter);

    ValueFormatter getValueFormatter();

    Typeface getValueTypeface();

    void setRange(float start, float end);

    boolean isDrawIcons();

    float getYOffset();

    DashPathEffect getDashPathEffect();

    boolean isVisible();

    boolean isDrawFilled();

    boolean isHighlightEnabled();
}
