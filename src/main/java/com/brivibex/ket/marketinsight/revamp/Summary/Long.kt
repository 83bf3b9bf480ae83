/*
 * Fills Score.long with the same fields as Intermediate; within this package, plain Long names
 * this class, not kotlin.Long.
 */
package com.brivibex.ket.marketinsight.revamp.Summary

import androidx.annotation.Keep

@Keep
data class Long(
    val bearishCount: Int,
    val bullishCount: Int,
    val direction: String,
    val score: Int,
    val scoreDescription: String,
    val stateCode: String,
    val stateDescription: String
)
