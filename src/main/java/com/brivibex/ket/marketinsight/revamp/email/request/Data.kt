/*
 * Carries the email request payload; Gson writes and reads each field under the snake_case key
 * given in its SerializedName annotation.
 */
package com.brivibex.ket.marketinsight.revamp.email.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Quantity, weight and price are Strings, so they serialize as quoted JSON strings rather than
 * numbers.
 */
@Keep
data class Data(
    @SerializedName("email")
    val email: String,
    @SerializedName("portfolio_message")
    val portfolioMessage: String,
    @SerializedName("quantity")
    val quantity: String,
    @SerializedName("table_content")
    val tableContent: String,
    @SerializedName("version")
    val version: String,
    @SerializedName("weight")
    val weight: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("action")
    val action: String
)
