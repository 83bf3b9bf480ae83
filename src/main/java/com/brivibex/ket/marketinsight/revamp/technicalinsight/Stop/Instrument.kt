/*
 * Holds one instrument's identity and listing details, carried as the instrument of each Stop.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.Stop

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
    val optionable: Boolean,
    val precision: Int,
    val sector: String,
    val symbol: String,
    val type: String
)
