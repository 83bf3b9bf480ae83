package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import a3.c_2
import androidx.annotation.Keep

/**
 * Volume is an Int, so it cannot exceed 2,147,483,647.
 */
@Keep
data class EndPrices(
    @c_2("breakout")
    val breakout: Double,
    @c_2("close")
    val close: Double,
    @c_2("volume")
    val volume: Int
)
