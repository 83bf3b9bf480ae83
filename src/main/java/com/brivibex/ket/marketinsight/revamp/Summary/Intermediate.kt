/*
 * Holds a Score's intermediate reading: bullish and bearish counts, direction, numeric score and a
 * described state.
 */
package com.brivibex.ket.marketinsight.revamp.Summary

import androidx.annotation.Keep

@Keep
data class Intermediate(
    val bearishCount: Int,
    val bullishCount: Int,
    val direction: String,
    val score: Int,
    val scoreDescription: String,
    val stateCode: String,
    val stateDescription: String
)
