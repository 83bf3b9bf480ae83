package com.brivibex.chart.draw;

/**
 * Crosshair label formats; each constant's comment gives the pattern it stands for.
 */
public enum ChartConstants$CrossHairDateFormat {

	/**
	 * yyyy-MM-dd
	 */
	DEFAULT_yyyyMMdd,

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
