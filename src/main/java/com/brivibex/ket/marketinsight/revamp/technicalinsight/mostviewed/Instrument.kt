package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import a3.c_2
import androidx.annotation.Keep

@Keep
data class Instrument(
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
) {
}
