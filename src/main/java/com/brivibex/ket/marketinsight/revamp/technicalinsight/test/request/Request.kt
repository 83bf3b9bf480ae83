/*
 * Pairs an appID string with the Data object, serialized under the keys "appID" and "data".
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.request

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Request(
    @SerializedName("appID")
    val appID: String,
    @SerializedName("data")
    val data: Data
)
