package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import a3.c_2
import androidx.annotation.Keep

/**
 * One event. Dates, endPrices, eventType and targetPrice are nested objects, markup and
 * additionalTimeseries are lists, and lastPossibleActive stays a raw string.
 */
@Keep
data class Event(
    @c_2("active")
    val active: Boolean,
    @c_2("additionalTimeseries")
    val additionalTimeseries: List<String>,
    @c_2("dates")
    val dates: Dates,
    @c_2("deactivationPrice")
    val deactivationPrice: Double,
    @c_2("endPrices")
    val endPrices: EndPrices,
    @c_2("eventId")
    val eventId: String,
    @c_2("eventLabel")
    val eventLabel: String,
    @c_2("eventType")
    val eventType: EventType,
    @c_2("lastPossibleActive")
    val lastPossibleActive: String,
    @c_2("markup")
    val markup: List<Markup>,
    @c_2("pricePeriod")
    val pricePeriod: String,
    @c_2("targetPrice")
    val targetPrice: TargetPrice,
    @c_2("tradingHorizon")
    val tradingHorizon: String
)
