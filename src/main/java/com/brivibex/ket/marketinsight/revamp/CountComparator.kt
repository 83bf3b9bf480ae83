/*
 * Orders insight items by count descending, since o2 is compared against o1, so larger counts come
 * first.
 */
package com.brivibex.ket.marketinsight.revamp

import d4.InsightItem as MarketTalkDataItem
import java.util.Comparator

class CountComparator<T> : Comparator<MarketTalkDataItem> {
    override fun compare(o1: MarketTalkDataItem, o2: MarketTalkDataItem): Int {
        return o2.count.toInt() compareTo o1.count.toInt()
    }
}
