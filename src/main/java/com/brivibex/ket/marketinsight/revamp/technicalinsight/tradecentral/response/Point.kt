/*
 * Holds one time and value pair; time stays the raw JSON string, unparsed.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.tradecentral.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Point(
    @SerializedName("time")
    val time: String,
    @SerializedName("value")
    val value: Double
)
