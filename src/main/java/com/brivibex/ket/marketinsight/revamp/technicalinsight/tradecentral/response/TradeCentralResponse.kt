/*
 * Outer model that pairs the events list with one Instrument, each decoded by Gson from its
 * matching key.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.tradecentral.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TradeCentralResponse(
    @SerializedName("events")
    val events: List<Event>,
    @SerializedName("instrument")
    val instrument: Instrument
)
