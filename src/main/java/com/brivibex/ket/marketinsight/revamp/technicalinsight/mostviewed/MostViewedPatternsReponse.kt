/*
 * Top-level Gson response whose mostViewedEvents key holds the MostViewedEvent entries in JSON
 * order.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class MostViewedPatternsReponse(
    @SerializedName("mostViewedEvents")
    val mostViewedEvents: List<MostViewedEvent>
) {
}
