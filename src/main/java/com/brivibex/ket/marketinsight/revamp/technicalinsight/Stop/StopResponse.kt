/*
 * Top-level result: a list of stops plus unmatchedIds, whose elements are untyped (Any).
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.Stop

import androidx.annotation.Keep

@Keep
data class StopResponse(
    val stops: List<Stop>,
    val unmatchedIds: List<Any>
)
