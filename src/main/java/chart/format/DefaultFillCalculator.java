/*
 * Picks the y value that a line data set's filled area reaches, from the viewport's chart bounds
 * and the line data's own extremes.
 */
package chart.format;

import app.chart.ChartViewport;
import app.chart.data.LineStyleDataSet;
import com.github.mikephil.charting.data.LineData;

public class DefaultFillCalculator implements FillCalculator {

    @Override
    public float calculate(LineStyleDataSet dataSet, ChartViewport dataProvider) {
        float fillMin = 0f;
        float ymax = dataProvider.getYChartMax();
        float ymin = dataProvider.getYChartMin();
        LineData data = dataProvider.getLineData();


        // A positive circle size together with a negative value text size fixes the fill at zero.
        if (dataSet.getCircleSize() > 0 && dataSet.getValueTextSize() < 0) {
            fillMin = 0f;
        } else {
            // max is zero if the data has any positive y, else the chart max; min is zero if the
            // data dips below zero, else the chart min. For example, data from 2 to 8 with chart
            // min 1 gives min 1.
            float max;
            if (data.getYMax() > 0f)
                max = 0f;
            else
                max = ymax;

            float min;
            if (data.getYMin() < 0f)
                min = 0f;
            else
                min = ymin;

            // A non-negative value text size picks min, a negative one picks max.
            if (dataSet.getValueTextSize() >= 0f)
                fillMin = min;
            else
                fillMin = max;
        }

        return fillMin;
    }

}
