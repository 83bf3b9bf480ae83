/*
 * One education entry: an event type code and id, a name, and a long and a short link, all held as
 * strings.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.Education

import androidx.annotation.Keep

@Keep
data class Education(
    val eventTypeCode: String,
    val eventTypeId: String,
    val longLink: String,
    val name: String,
    val shortLink: String
)
