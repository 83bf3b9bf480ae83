package app.chart.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.LineDataSet;

import chart.format.FillCalculator;
import com.github.mikephil.charting.data.Entry;

/**
 * Line styling over Entry. getMode uses the MPAndroidChart LineDataSet enum, while
 * getStepLineMode returns a FillCalculator.
 */
public interface LineStyleDataSet extends FillDataSet<Entry> {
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
