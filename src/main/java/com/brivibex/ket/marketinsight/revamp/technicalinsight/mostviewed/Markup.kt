/*
 * Chart markup read by Gson: a category, a markup type and what it represents, plus a list of
 * Point values kept in JSON order.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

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
) {
}
