/*
 * Holds the target price of a technical-insight response as Gson reads it from JSON.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Gson reads lower and upper as Strings, so a JSON number in either field is kept as its text.
 */
@Keep
data class TargetPrice(
    @SerializedName("closePosition")
    val closePosition: String,
    @SerializedName("expectedMove")
    val expectedMove: Double,
    @SerializedName("lower")
    val lower: String,
    @SerializedName("percentageMove")
    val percentageMove: Double,
    @SerializedName("target")
    val target: Double,
    @SerializedName("upper")
    val upper: String
)
