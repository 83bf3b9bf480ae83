/*
 * Turns a chart axis position into a date label taken from the list it is given, by matching the
 * rounded position to an index.
 */
package com.brivibex.ket.marketinsight.revamp

import chart.format.ValueFormatter
import app.util2.NumberFormatter
import app.chart.components.AxisBase

class DateAxisFormatter(private val dateList: ArrayList<String>) :
    ValueFormatter() {

    // Values in the last quarter of the axis are labelled with the last date.
    override fun formatEntry(value: Float, axis: AxisBase?): String {
        // The integer product is divided by a float. With 8 dates this gives 2.0, so any value of
        // 6.0 or more shows dateList[7].
        val actualPosition = 25 * dateList.size / 100.toFloat()
        val useLast = (value >= dateList.size - actualPosition)
        // Returns at the first index equal to the rounded value. An empty list, or a value that
        // matches no index, falls through to the empty label.
        for (i in dateList.indices) {
            return when {
                useLast -> dateList[dateList.size - 1]
                i == NumberFormatter.round(value) -> dateList[i]
                else -> continue
            }
        }
        return ""
    }
}
