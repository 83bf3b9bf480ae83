/*
 * Holds an event's end figures: breakout and close are doubles, while volume arrives as a string.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class EndPrices(
    @SerializedName("breakout")
    val breakout: Double,
    @SerializedName("close")
    val close: Double,
    @SerializedName("volume")
    val volume: String
)
