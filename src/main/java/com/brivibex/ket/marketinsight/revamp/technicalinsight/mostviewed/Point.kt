/*
 * One time-value pair read by Gson, in which time stays a raw String, so any parsing is left to
 * callers.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Point(
    @SerializedName("time")
    val time: String,
    @SerializedName("value")
    val value: Double
) {
}
