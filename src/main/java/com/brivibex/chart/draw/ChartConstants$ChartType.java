package com.brivibex.chart.draw;

/**
 * Chart kinds stored in InternalSettings; reordering the constants changes their ordinal values.
 */
public enum ChartConstants$ChartType
{
  LineChart,  AreaChart,  OHLCChart,  CandleStickChart,  SparkLineChart,  SparkAreaChart,  StreamingChart,  SparkLineColoredChart,  SparkAreaColoredChart,
  PartialChart,  PartialAreaChart;
}
