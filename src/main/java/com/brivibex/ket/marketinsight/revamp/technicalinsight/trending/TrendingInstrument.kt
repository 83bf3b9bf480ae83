/*
 * Gson model for one trending instrument, where each property is read from the JSON key of the
 * same name. @Keep stops code shrinking from renaming or removing the class, which would break
 * Gson's reflection. Gson fills the properties by reflection, so a missing key can still leave a
 * declared non-null property null.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.trending

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class TrendingInstrument(
    @SerializedName("currency")
    val currency: String,
    @SerializedName("exchange")
    val exchange: String,
    @SerializedName("instrumentId")
    val instrumentId: String,
    @SerializedName("internalExchange")
    val internalExchange: String,
    @SerializedName("isin")
    val isin: String,
    @SerializedName("issueType")
    val issueType: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("optionable")
    val optionable: Boolean,
    @SerializedName("precision")
    val precision: Int,
    @SerializedName("sector")
    val sector: String,
    @SerializedName("symbol")
    val symbol: String,
    @SerializedName("type")
    val type: String
)
