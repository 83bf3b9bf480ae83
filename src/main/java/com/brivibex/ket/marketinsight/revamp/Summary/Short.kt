/*
 * Fills Score.short with Intermediate's fields; within this package, plain Short names this class,
 * not kotlin.Short.
 */
package com.brivibex.ket.marketinsight.revamp.Summary

import androidx.annotation.Keep

@Keep
data class Short(
    val bearishCount: Int,
    val bullishCount: Int,
    val direction: String,
    val score: Int,
    val scoreDescription: String,
    val stateCode: String,
    val stateDescription: String
)
