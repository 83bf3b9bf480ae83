/*
 * Groups the Point entries of one markup with the string labels the JSON sends alongside them;
 * points keep the JSON array order.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.tradecentral.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Markup(
    @SerializedName("category")
    val category: String,
    @SerializedName("markupType")
    val markupType: String,
    @SerializedName("points")
    val points: List<Point>,
    @SerializedName("represents")
    val represents: String
)
