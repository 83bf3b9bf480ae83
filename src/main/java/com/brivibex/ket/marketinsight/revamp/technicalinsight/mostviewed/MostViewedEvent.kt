/*
 * Pairs one event's EventDetails with an Instrument, which Gson reads as two nested objects under
 * their JSON keys.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class MostViewedEvent(
    @SerializedName("eventDetails")
    val eventDetails: EventDetails,
    @SerializedName("instrument")
    val instrument: Instrument
    ) {
}
