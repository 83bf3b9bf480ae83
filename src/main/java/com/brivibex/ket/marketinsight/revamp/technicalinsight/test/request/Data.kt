package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.request

import a3.c_2
import androidx.annotation.Keep

/**
 * The key "class" is a Kotlin reserved word, hence property classX.
 */
@Keep
data class Data(
    @c_2("class")
    val classX: String,
    @c_2("ID")
    val iD: String,
    @c_2("lang")
    val lang: String,
    @c_2("priceperiod")
    val priceperiod: String,
    @c_2("tradetype")
    val tradetype: String
)
