package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import a3.c_2
import androidx.annotation.Keep

/**
 * volume is a String, unlike the Double prices, so arithmetic on it needs an explicit conversion
 * first.
 */
@Keep
data class EndPrices(
    @c_2("breakout")
    val breakout: Double,
    @c_2("close")
    val close: Double,
    @c_2("volume")
    val volume: String
)
