package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import a3.c_2
import androidx.annotation.Keep

/**
 * Equality compares points element by element, so their order matters.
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
)
