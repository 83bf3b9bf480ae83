package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import a3.c_2
import androidx.annotation.Keep

@Keep
data class EventType(
    @c_2("barType")
    val barType: String,
    @c_2("chart")
    val chart: String,
    @c_2("eventClass")
    val eventClass: String,
    @c_2("eventTypeCode")
    val eventTypeCode: Int,
    @c_2("eventTypeId")
    val eventTypeId: String,
    @c_2("name")
    val name: String,
    @c_2("tradeType")
    val tradeType: String,
    @c_2("trendChangeType")
    val trendChangeType: String
)
