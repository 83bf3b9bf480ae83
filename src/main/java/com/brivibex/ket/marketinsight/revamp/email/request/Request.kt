/*
 * Pairs an appID with the Data payload, forming the object nested under EmailData's "request" key.
 */
package com.brivibex.ket.marketinsight.revamp.email.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Request(
    @SerializedName("appID")
    val appID: String,
    @SerializedName("data")
    val `data`: Data
)
