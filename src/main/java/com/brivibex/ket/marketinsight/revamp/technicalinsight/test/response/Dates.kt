/*
 * Holds an event's timing: the begin and end of the event and of the trend as strings, plus two
 * integer durations.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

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
    val trendBegin: String,
    @SerializedName("trendDuration")
    val trendDuration: Int
)
