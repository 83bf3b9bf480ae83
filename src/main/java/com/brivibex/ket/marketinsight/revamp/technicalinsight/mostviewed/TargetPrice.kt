package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import a3.c_2
import androidx.annotation.Keep

/**
 * Every field but closePosition is a Double. No check here ties target to lower and upper.
 */
@Keep
data class TargetPrice(
    @c_2("closePosition")
    val closePosition: String,
    @c_2("expectedMove")
    val expectedMove: Double,
    @c_2("lower")
    val lower: Double,
    @c_2("percentageMove")
    val percentageMove: Double,
    @c_2("target")
    val target: Double,
    @c_2("upper")
    val upper: Double
) {
}
