package app.chart.data;

import com.github.mikephil.charting.data.PieDataSet;

import com.github.mikephil.charting.data.Entry;

/**
 * Pie data set with Entry entries. The x and y label positions use the MPAndroidChart
 * PieDataSet.ValuePosition enum.
 */
public interface PieChartDataSet extends BaseDataSet<Entry> {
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
