package app.chart.data;

import com.github.mikephil.charting.data.PieDataSet;

import entries.CandleEntry;

/**
 * Pie data set with CandleEntry entries. The x and y label positions use the MPAndroidChart
 * PieDataSet.ValuePosition enum.
 */
public interface PieChartDataSet extends BaseDataSet<CandleEntry> {
    boolean isAutomaticallyDisabled();

    PieDataSet.ValuePosition getXValuePosition();

    int getEntryLabelColor();

    float getSelectionShift();

    float getSliceSpace();

    float getSliceRadius();

    float getValueLineWidth();

    boolean isDrawSliceText();

    PieDataSet.ValuePosition getYValuePosition();

    float getValueLinePart1Length();

    float getValueLinePart2Length();

    boolean isUsingSliceColors();
}
