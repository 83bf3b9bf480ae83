/*
 * Holds the five string fields of the request's "data" object; Gson uses each @SerializedName key,
 * so classX is written as "class" and iD as "ID".
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.request

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Data(
    @SerializedName("class")
    val classX: String,
    @SerializedName("ID")
    val iD: String,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("priceperiod")
    val priceperiod: String,
    @SerializedName("tradetype")
    val tradetype: String
)
