/*
 * Holds the text fields of one event summary together with an Int for its arrow icon.
 */
package com.brivibex.ket.marketinsight.revamp

data class SummaryData(
    val eventName: String,
    val eventDuration: String,
    val direction: String,
    val score: String,
    val scoreDescription: String,
    val stateCode: String,
    val stateDescription: String,
    val arrowIcon: Int
)
