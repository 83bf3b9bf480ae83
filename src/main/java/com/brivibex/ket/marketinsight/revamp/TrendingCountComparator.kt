/*
 * Sorts insight items by count in descending order.
 */
package com.brivibex.ket.marketinsight.revamp

import d4.InsightItem as MarketTalkDataItem

class TrendingCountComparator : Comparator<MarketTalkDataItem> {
    override fun compare(o1: MarketTalkDataItem, o2: MarketTalkDataItem): Int {
        // Swapped arguments put larger counts first, e.g. 7 before 3.
        return compareValues(o2.count.toInt(), o1.count.toInt())
    }
}
