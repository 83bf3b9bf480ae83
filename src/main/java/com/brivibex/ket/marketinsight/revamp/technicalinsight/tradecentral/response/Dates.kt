/*
 * Holds the timing part of an event as Gson reads it from JSON; trendBegin and trendDuration are
 * typed Any, so they keep whatever JSON type arrives.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.tradecentral.response

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

@Keep
data class Dates(
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("eventBegin")
    val eventBegin: String,
    @SerializedName("eventEnd")
    val eventEnd: String,
    @SerializedName("trendBegin")
    val trendBegin: Any,
    @SerializedName("trendDuration")
    val trendDuration: Any
)
