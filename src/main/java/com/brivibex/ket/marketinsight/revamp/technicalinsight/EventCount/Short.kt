/*
 * The same three counts as Intermediate, for the short group of a Count. Inside this package the
 * name hides kotlin.Short.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.EventCount

import androidx.annotation.Keep

@Keep
data class Short(
    val bearishCount: Int,
    val bullishCount: Int,
    val otherCount: Int
)
