package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import a3.c_2
import androidx.annotation.Keep

/**
 * Response root holding the event list and a single instrument.
 */
@Keep
data class ChartResponse(
    @c_2("events")
    val events: List<Event>,
    @c_2("instrument")
    val instrument: Instrument
)
