/*
 * Price target figures that Gson reads from JSON.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * closePosition stays an unparsed String while the other five fields are Doubles, and a missing
 * numeric key reads as 0.0.
 */
@Keep
data class TargetPrice(
    @SerializedName("closePosition")
    val closePosition: String,
    @SerializedName("expectedMove")
    val expectedMove: Double,
    @SerializedName("lower")
    val lower: Double,
    @SerializedName("percentageMove")
    val percentageMove: Double,
    @SerializedName("target")
    val target: Double,
    @SerializedName("upper")
    val upper: Double
) {
}
