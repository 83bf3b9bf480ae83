package com.brivibex.ket.marketinsight.revamp

import d4.InsightItem as MarketTalkDataItem
import java.util.Comparator

/**
 * Sorts ascending by sequenceId as Int, so 2 comes before 10.
 */
class SequenceIdComparator<T> : Comparator<MarketTalkDataItem> {
    override fun compare(o1: MarketTalkDataItem, o2: MarketTalkDataItem): Int {
        // Ascending by sequenceId, so 2 comes before 5.
        val sequenceId1 = o1.sequenceId.toInt()
        val sequenceId2 = o2.sequenceId.toInt()
        return sequenceId1 compareTo sequenceId2
    }
}
