package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.request

import a3.c_2
import androidx.annotation.Keep

/**
 * Pairs the app ID with the Data parameters under "data".
 */
@Keep
data class Request(
    @c_2("appID")
    val appID: String,
    @c_2("data")
    val data: Data
)
