/*
 * Carries an event's closing values as Gson parses them: volume stays a String and breakout an
 * untyped Any.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.tradecentral.response

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

@Keep
data class EndPrices(
    @SerializedName("breakout")
    val breakout: Any,
    @SerializedName("close")
    val close: Double,
    @SerializedName("volume")
    val volume: String
)
