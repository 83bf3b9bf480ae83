/*
 * Models one event from a JSON response, which Gson builds from nested objects: Dates, EndPrices,
 * EventType, a list of Markup and a TargetPrice from the test.response package.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.tradecentral.response

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

import com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response.TargetPrice

/**
 * Keep stops code shrinking from renaming or removing this class, since Gson fills its fields by
 * reflection; deactivationPrice is typed Any and holds whatever JSON type arrives.
 */
@Keep
data class Event(
    @SerializedName("active")
    val active: Boolean,
    @SerializedName("additionalTimeseries")
    val additionalTimeseries: List<String>,
    @SerializedName("dates")
    val dates: Dates,
    @SerializedName("deactivationPrice")
    val deactivationPrice: Any,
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
