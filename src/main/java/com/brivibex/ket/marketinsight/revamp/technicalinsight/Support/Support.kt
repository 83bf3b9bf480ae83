/*
 * Holds six support price levels, one for each numeric suffix, as plain doubles.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.Support

import androidx.annotation.Keep

@Keep
data class Support(
    val support10: Double,
    val support100: Double,
    val support20: Double,
    val support250: Double,
    val support40: Double,
    val support500: Double
)
