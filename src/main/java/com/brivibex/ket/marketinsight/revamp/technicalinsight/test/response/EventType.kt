/*
 * Holds one event-type entry of a technical-insight response, which Gson fills from the JSON keys
 * named in each field's annotation.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Keep stops shrinking from renaming these fields, which Gson finds by reflection.
 */
@Keep
data class EventType(
    @SerializedName("barType")
    val barType: String,
    @SerializedName("chart")
    val chart: String,
    @SerializedName("eventClass")
    val eventClass: String,
    @SerializedName("eventTypeCode")
    val eventTypeCode: Int,
    @SerializedName("eventTypeId")
    val eventTypeId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("tradeType")
    val tradeType: String,
    @SerializedName("trendChangeType")
    val trendChangeType: String
)
