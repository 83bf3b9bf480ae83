/*
 * Identifies one instrument through twelve string fields. Precision and optionable are also held
 * as strings rather than as numbers or booleans.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.EventCount

import androidx.annotation.Keep

@Keep
data class Instrument(
    val currency: String,
    val exchange: String,
    val instrumentId: String,
    val internalExchange: String,
    val isin: String,
    val issueType: String,
    val name: String,
    val optionable: String,
    val precision: String,
    val sector: String,
    val symbol: String,
    val type: String
)
