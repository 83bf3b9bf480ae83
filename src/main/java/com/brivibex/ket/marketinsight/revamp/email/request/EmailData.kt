/*
 * Wraps a Request under the top-level JSON key "request" for Gson.
 */
package com.brivibex.ket.marketinsight.revamp.email.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EmailData(
    @SerializedName("request")
    val request: Request
)
