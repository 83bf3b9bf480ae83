/*
 * Models the email reply as nested Gson types: the top-level "response" object holds service
 * metadata and a Data object with one info_message string.
 */
package com.brivibex.ket.marketinsight.revamp.email.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResponseData(
    @SerializedName("response")
    val response: Response
) {
    @Keep
    data class Response(
        @SerializedName("data")
        val `data`: Data,
        @SerializedName("infoID")
        val infoID: String,
        @SerializedName("msgID")
        val msgID: String,
        @SerializedName("svcGroup")
        val svcGroup: String,
        @SerializedName("svcName")
        val svcName: String
    ) {
        /**
         * This Data is a separate type from the request package's Data, and is referred to here as
         * ResponseData.Response.Data.
         */
        @Keep
        data class Data(
            @SerializedName("info_message")
            val infoMessage: String
        )
    }
}
