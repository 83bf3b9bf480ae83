/*
 * Top-level summary payload: the scores list, plus unmatched ids typed only as Any.
 */
package com.brivibex.ket.marketinsight.revamp.Summary

import androidx.annotation.Keep

@Keep
data class SummaryResponse(
    val scores: List<Score>,
    val unmatchedIds: List<Any>
)
