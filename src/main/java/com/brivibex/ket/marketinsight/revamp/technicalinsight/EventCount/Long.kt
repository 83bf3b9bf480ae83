/*
 * The same three counts as Intermediate, for the long group of a Count. Inside this package the
 * name hides kotlin.Long.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.EventCount

import androidx.annotation.Keep

@Keep
data class Long(
    val bearishCount: Int,
    val bullishCount: Int,
    val otherCount: Int
)
