package com.brivibex.ket.marketinsight.revamp.technicalinsight.trending

import a3.c_2
import androidx.annotation.Keep

/**
 * Kept so code shrinking leaves this class and its field intact.
 */
@Keep
data class TrendingChartResponse(
    @c_2("trendingInstruments")
    val trendingInstruments: List<TrendingInstrument>
)
