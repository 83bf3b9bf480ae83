/*
 * Wraps a list of support-and-resistance entries together with untyped unmatched ids.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.Support

import androidx.annotation.Keep

@Keep
data class SupportAndResisntance(
    val supportAndResistance: List<SupportAndResistance>,
    val unmatchedIds: List<Any>
)
