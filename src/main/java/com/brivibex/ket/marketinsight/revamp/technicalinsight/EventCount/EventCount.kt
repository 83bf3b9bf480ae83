/*
 * Pairs the list of Count entries with unmatchedIds, whose element type is left as Any.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.EventCount

import androidx.annotation.Keep

@Keep
data class EventCount(
    val counts: List<Count>,
    val unmatchedIds: List<Any>
)
