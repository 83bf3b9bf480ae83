package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import a3.c_2
import androidx.annotation.Keep

/**
 * points holds Point values, and nothing in this class requires that list to be non-empty.
 */
@Keep
data class Markup(
    @c_2("category")
    val category: String,
    @c_2("markupType")
    val markupType: String,
    @c_2("points")
    val points: List<Point>,
    @c_2("represents")
    val represents: String
) {
}
