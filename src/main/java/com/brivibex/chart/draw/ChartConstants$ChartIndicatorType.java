package com.brivibex.chart.draw;

/**
 * Indicator placement choices; InternalSettings holds one, and it stays null until set.
 */
public enum ChartConstants$ChartIndicatorType
{
  INLINE,  OUTLINE;
}
