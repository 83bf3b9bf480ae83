package com.brivibex.chart.draw;

/**
 * Main-chart crosshair formats; the first two carry their pattern letters only in their names.
 */
public enum ChartConstants$CrossHairMainChartDateFormat {
	DEFAULT_MMMddyyyy_HHmmss,

	MONTH_DAY_YEAR_MMMddyyyy,

	/**
	 * HH:mm
	 */
	HOUR_MINUTES_HHmm,

	/**
	 * MM/dd
	 */
	MONTH_DAY_MMdd,

	/**
	 * MM/dd/yyyy
	 */
	MONTH_DAY_YEAR_MMddyyyy,
	/**
	 * dd/MM/yyyy
	 */
	DAY_MONTH_YEAR_ddMMyyyy;

}
