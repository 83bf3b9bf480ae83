package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import a3.c_2
import androidx.annotation.Keep

/**
 * Pairs one EventDetails with its Instrument; both properties are non-null.
 */
@Keep
data class MostViewedEvent(
    @c_2("eventDetails")
    val eventDetails: EventDetails,
    @c_2("instrument")
    val instrument: Instrument
    ) {
}
