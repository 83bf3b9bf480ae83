/*
 * Gson model that wraps the list of trending instruments found under the JSON key
 * trendingInstruments.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.trending

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class TrendingChartResponse(
    @SerializedName("trendingInstruments")
    val trendingInstruments: List<TrendingInstrument>
)
