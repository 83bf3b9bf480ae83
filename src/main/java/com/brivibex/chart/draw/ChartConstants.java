package com.brivibex.chart.draw;

/**
 * The chart engine's constants: chart kinds, indicator placement and the date formats of the
 * crosshair and x-axis labels.
 */
public class ChartConstants {

	/**
	 * Chart kinds stored in InternalSettings; reordering the constants changes their ordinal values.
	 */
	public enum ChartType
	{
	  LineChart,  AreaChart,  OHLCChart,  CandleStickChart,  SparkLineChart,  SparkAreaChart,  StreamingChart,  SparkLineColoredChart,  SparkAreaColoredChart,
	  PartialChart,  PartialAreaChart;
	}

	/**
	 * Indicator placement choices; InternalSettings holds one, and it stays null until set.
	 */
	public enum ChartIndicatorType
	{
	  INLINE,  OUTLINE;
	}

	/**
	 * Crosshair label formats; each constant's comment gives the pattern it stands for.
	 */
	public enum CrossHairDateFormat {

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

	/**
	 * Main-chart crosshair formats; the first two carry their pattern letters only in their names.
	 */
	public enum CrossHairMainChartDateFormat {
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

	/**
	 * X-axis label formats. Here DAY_MONTH_YEAR_ddMMyyyy is commented with dashes, while the crosshair
	 * enums use slashes for that name.
	 */
	public enum XLabelDateFormat {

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

}
