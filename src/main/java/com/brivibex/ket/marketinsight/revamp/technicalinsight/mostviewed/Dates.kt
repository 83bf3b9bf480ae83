/*
 * Holds EventDetails timing: begin and end values stay unparsed strings, and both durations are
 * integers.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Explicit SerializedName keys let properties be renamed without changing the JSON keys.
 */
@Keep
data class Dates(
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("eventBegin")
    val eventBegin: String,
    @SerializedName("eventEnd")
    val eventEnd: String,
    @SerializedName("trendBegin")
    val trendBegin: String,
    @SerializedName("trendDuration")
    val trendDuration: Int
)
