package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import a3.c_2
import androidx.annotation.Keep

/**
 * lower and upper are Strings, unlike the Double target and moves; parse them before comparing.
 */
@Keep
data class TargetPrice(
    @c_2("closePosition")
    val closePosition: String,
    @c_2("expectedMove")
    val expectedMove: Double,
    @c_2("lower")
    val lower: String,
    @c_2("percentageMove")
    val percentageMove: Double,
    @c_2("target")
    val target: Double,
    @c_2("upper")
    val upper: String
)
