package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response

import a3.c_2
import androidx.annotation.Keep

/**
 * time stays a String, and value is an Int, so it holds whole numbers only.
 */
@Keep
data class Point(
    @c_2("time")
    val time: String,
    @c_2("value")
    val value: Int
)
