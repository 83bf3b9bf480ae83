/*
 * Holds one chart markup from the response, whose points Gson parses into a list of Point objects.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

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
)
