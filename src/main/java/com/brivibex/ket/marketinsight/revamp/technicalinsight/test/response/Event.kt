/*
 * Describes one entry of ChartResponse.events: its active flag, Dates, EndPrices, deactivation and
 * target prices, markup items, labels and period strings, each read by Gson from the key in its
 * @SerializedName.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Event(
    @SerializedName("active")
    val active: Boolean,
    @SerializedName("additionalTimeseries")
    val additionalTimeseries: List<String>,
    @SerializedName("dates")
    val dates: Dates,
    @SerializedName("deactivationPrice")
    val deactivationPrice: Double,
    @SerializedName("endPrices")
    val endPrices: EndPrices,
    @SerializedName("eventId")
    val eventId: String,
    @SerializedName("eventLabel")
    val eventLabel: String,
    @SerializedName("eventType")
    val eventType: EventType,
    @SerializedName("lastPossibleActive")
    val lastPossibleActive: String,
    @SerializedName("markup")
    val markup: List<Markup>,
    @SerializedName("pricePeriod")
    val pricePeriod: String,
    @SerializedName("targetPrice")
    val targetPrice: TargetPrice,
    @SerializedName("tradingHorizon")
    val tradingHorizon: String
)
