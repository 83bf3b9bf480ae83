/*
 * Same fields as the Instrument in the Stop package, but a separate type, so the two cannot be
 * passed for each other.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.Support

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
