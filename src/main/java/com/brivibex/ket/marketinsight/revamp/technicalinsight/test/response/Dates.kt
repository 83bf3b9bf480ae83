package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import a3.c_2
import androidx.annotation.Keep

/**
 * Dates arrive as unparsed strings; only the two durations are numeric.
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
