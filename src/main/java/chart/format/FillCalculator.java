/*
 * Strategy for choosing the y value a line data set's fill reaches, given the chart viewport.
 */
package chart.format;

import app.chart.ChartViewport;
import app.chart.data.LineStyleDataSet;

public interface FillCalculator {
    float calculate(LineStyleDataSet dataSet, ChartViewport dataProvider);
}
