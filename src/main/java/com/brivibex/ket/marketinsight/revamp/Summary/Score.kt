/*
 * Groups one id's instrument with its intermediate, long and short readings.
 */
package com.brivibex.ket.marketinsight.revamp.Summary

import androidx.annotation.Keep

@Keep
data class Score(
    val id: String,
    val instrument: Instrument,
    val intermediate: Intermediate,
    val long: Long,
    val short: Short
)
