/*
 * Top-level response shape: a list of Event objects under "events" plus one Instrument under
 * "instrument".
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class ChartResponse(
    @SerializedName("events")
    val events: List<Event>,
    @SerializedName("instrument")
    val instrument: Instrument
)
