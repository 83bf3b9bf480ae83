/*
 * Groups breakout and close prices as doubles with an integer volume, read from an Event's
 * "endPrices" object.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class EndPrices(
    @SerializedName("breakout")
    val breakout: Double,
    @SerializedName("close")
    val close: Double,
    @SerializedName("volume")
    val volume: Int
)
