package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import a3.c_2
import androidx.annotation.Keep

/**
 * Durations are Int, while the event and trend dates stay plain Strings. No format or ordering
 * between them is checked here.
 */
@Keep
data class Dates(
    @c_2("duration")
    val duration: Int,
    @c_2("eventBegin")
    val eventBegin: String,
    @c_2("eventEnd")
    val eventEnd: String,
    @c_2("trendBegin")
    val trendBegin: String,
    @c_2("trendDuration")
    val trendDuration: Int
)
