package com.brivibex.ket.marketinsight.revamp.technicalinsight.test.request

import a3.c_2
import androidx.annotation.Keep

/**
 * Top-level request body that wraps Request under the "request" key.
 */
@Keep
data class ChartData(
    @c_2("request")
    val request: Request
)
