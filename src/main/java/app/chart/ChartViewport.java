package app.chart;

import com.github.mikephil.charting.data.LineData;

/**
 * What a fill calculator needs of the chart it fills: the chart's y range and its line data.
 */
public interface ChartViewport {
    float getYChartMax();

    float getYChartMin();

    LineData getLineData();
}
