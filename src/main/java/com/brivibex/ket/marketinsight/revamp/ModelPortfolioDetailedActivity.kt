package com.brivibex.ket.marketinsight.revamp

import chart.ChartValueFormatter
import java.text.DecimalFormat

class ModelPortfolioDetailedActivity {

    /**
     * Hides chart value labels by returning an empty string.
     */
    class EmptyValueFormatter : ChartValueFormatter() {
        override fun format(value: Float): String {
            return ""
        }
    }

    class DecimalValueFormatter : ChartValueFormatter() {

        /**
         * Keeps at most three decimals: 1.23456 becomes "1.235", 2.5 becomes "2.5".
         */
        private val mFormat = DecimalFormat("#.###")

        override fun format(value: Float): String {

            return mFormat.format(value)
        }
    }
}
