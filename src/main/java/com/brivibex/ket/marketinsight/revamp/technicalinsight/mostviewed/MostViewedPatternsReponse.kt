package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import a3.c_2
import androidx.annotation.Keep

@Keep
data class MostViewedPatternsReponse(
    @c_2("mostViewedEvents")
    val mostViewedEvents: List<MostViewedEvent>
) {
}
