/*
 * Bearish, bullish and other counts for the intermediate group of a Count.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.EventCount

import androidx.annotation.Keep

@Keep
data class Intermediate(
    val bearishCount: Int,
    val bullishCount: Int,
    val otherCount: Int
)
