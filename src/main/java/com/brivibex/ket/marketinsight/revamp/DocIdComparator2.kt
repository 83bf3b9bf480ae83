/*
 * Sorts insight items by their docId as an integer, in descending order, because o2 is compared
 * against o1.
 */
package com.brivibex.ket.marketinsight.revamp

import d4.InsightItem as MarketTalkDataItem
import java.util.Comparator

 class DocIdComparator2<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as MarketTalkDataItem).docId.toInt(), (o1 as MarketTalkDataItem).docId.toInt())
    }
}
