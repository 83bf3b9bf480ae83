package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import a3.c_2
import androidx.annotation.Keep

/**
 * time stays a String and is never parsed here; value is a Double.
 */
@Keep
data class Point(
    @c_2("time")
    val time: String,
    @c_2("value")
    val value: Double
) {
}
