/*
 * Pairs an Instrument with its Resistance and Support values, plus a string id and date.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.Support

import androidx.annotation.Keep

@Keep
data class SupportAndResistance(
    val date: String,
    val id: String,
    val instrument: Instrument,
    val resistance: Resistance,
    val support: Support
)
