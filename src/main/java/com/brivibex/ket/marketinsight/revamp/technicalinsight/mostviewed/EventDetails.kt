/*
 * Describes one event as Gson maps it from JSON, nesting Dates, EndPrices, TargetPrice, EventType
 * and Markup objects; deactivationPrice is a double, while the period, horizon and last-active
 * fields stay strings.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Gson fills fields without Kotlin's null checks, so a missing key leaves a non-null property
 * null, or zero for a number.
 */
@Keep
data class EventDetails(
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
