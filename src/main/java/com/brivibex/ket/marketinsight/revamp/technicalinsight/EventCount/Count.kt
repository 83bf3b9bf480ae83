/*
 * Bearish, bullish and other counts for one Instrument, plus the same three counts split into
 * Intermediate, Long and Short groups. Here Long and Short resolve to this package's classes, not
 * Kotlin's number types.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.EventCount

import androidx.annotation.Keep

@Keep
data class Count(
    val bearishCount: Int,
    val bullishCount: Int,
    val id: String,
    val instrument: Instrument,
    val intermediate: Intermediate,
    val long: Long,
    val otherCount: Int,
    val short: Short
)
