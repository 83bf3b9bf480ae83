/*
 * Holds one time-value pair of a markup; a fractional JSON value fails Gson's parse into Int.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Point(
    @SerializedName("time")
    val time: String,
    @SerializedName("value")
    val value: Int
)
