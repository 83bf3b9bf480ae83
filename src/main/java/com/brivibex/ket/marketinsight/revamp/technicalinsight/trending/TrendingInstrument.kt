package com.brivibex.ket.marketinsight.revamp.technicalinsight.trending

import a3.c_2
import androidx.annotation.Keep

/**
 * Kept so code shrinking leaves the class and fields intact; all twelve fields are non-null and
 * have no defaults.
 */
@Keep
data class TrendingInstrument(
    @c_2("currency")
    val currency: String,
    @c_2("exchange")
    val exchange: String,
    @c_2("instrumentId")
    val instrumentId: String,
    @c_2("internalExchange")
    val internalExchange: String,
    @c_2("isin")
    val isin: String,
    @c_2("issueType")
    val issueType: String,
    @c_2("name")
    val name: String,
    @c_2("optionable")
    val optionable: Boolean,
    @c_2("precision")
    val precision: Int,
    @c_2("sector")
    val sector: String,
    @c_2("symbol")
    val symbol: String,
    @c_2("type")
    val type: String
)
