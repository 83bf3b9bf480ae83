/*
 * Top-level JSON object whose only key, "request", holds a Request.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.request

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class ChartData(
    @SerializedName("request")
    val request: Request
)
