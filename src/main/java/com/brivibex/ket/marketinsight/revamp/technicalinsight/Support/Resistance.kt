/*
 * Holds six resistance values keyed by a number suffix; the 10, 20 and 40 ones are typed Any, the
 * other three Double.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.Support

import androidx.annotation.Keep

@Keep
data class Resistance(
    val resistance10: Any,
    val resistance100: Double,
    val resistance20: Any,
    val resistance250: Double,
    val resistance40: Any,
    val resistance500: Double
)
