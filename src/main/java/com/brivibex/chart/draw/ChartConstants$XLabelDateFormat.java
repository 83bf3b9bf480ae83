package com.brivibex.chart.draw;

/**
 * X-axis label formats. Here DAY_MONTH_YEAR_ddMMyyyy is commented with dashes, while the crosshair
 * enums use slashes for that name.
 */
public enum ChartConstants$XLabelDateFormat {

	DEFAULT,

	/**
	 * HH:mm
	 */
	HOUR_MINUTES_HHmm,

	/**
	 * MM/dd
	 */
	MONTH_DAY_MMdd,

	/**
	 * dd/MM
	 */
	DAY_MONTH_ddMM,
	/**
	 * MM/dd/yyyy
	 */
	MONTH_DAY_YEAR_MMddyyyy,
	/**
	 * dd-MM-yyyy
	 */
	DAY_MONTH_YEAR_ddMMyyyy,
	/**
	 * mm:ss
	 */
	MINUTES_SECONDS_mmss,

	/**
	 * HH:mm:ss
	 */
	HOUR_MINUTES_SECONDS_HHmmss,

	/**
	 * MM/yyyy
	 */
	MONTH_YEAR_MMyyyy,
	/**
	 * MM/yy
	 */
	MONTH_YEAR_MMyy,
	/**
	 * MMM
	 */
	MONTH,
	/**
	 * MMM dd
	 */

	MMMdd
}
