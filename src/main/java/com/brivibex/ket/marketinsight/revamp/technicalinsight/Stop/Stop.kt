/*
 * Pairs one instrument with its upper and lower stop levels, an id and a stop time kept as a
 * string.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.Stop

import androidx.annotation.Keep

@Keep
data class Stop(
    val id: String,
    val instrument: Instrument,
    val stopAbove: Double,
    val stopBelow: Double,
    val stopTime: String
)
