package app.chart.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.LineDataSet;

import chart.format.FillCalculator;
import entries.ChartEntry;

/**
 * Line styling over ChartEntry. getMode uses the MPAndroidChart LineDataSet enum, while
 * getStepLineMode returns a FillCalculator.
 */
public interface LineStyleDataSet extends FillDataSet<ChartEntry> {
    LineDataSet.Mode getMode();

    boolean isCubicCurve();

    boolean isDrawCircles();

    int getCircleHoleColor();

    float getCubicIntensity();

    DashPathEffect getDashPathEffectLine();

    int getCircleColor(int index);

    int getCircleHoleRadius();

    boolean isDrawHighlightIndicators();

    FillCalculator getStepLineMode();

    float getLineWidthSelected();

    float getHighlightLineWidth();
}
