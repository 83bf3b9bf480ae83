/*
 * Sorts insight items in ascending order of their integer sequenceId: with sequenceIds 2 and 5, 2
 * comes before 5.
 */
package com.brivibex.ket.marketinsight.revamp

import d4.InsightItem as MarketTalkDataItem

 class SequenceIdComparator8<T> : java.util.Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val firstObjValue = (o1 as MarketTalkDataItem).sequenceId.toInt()
        val secondObjValue = (o2 as MarketTalkDataItem).sequenceId.toInt()
        return compareValues(firstObjValue, secondObjValue)
    }
}
