/*
 * Orders insight items ascending by categoryPosition, compared as Int values, so position 2 sorts
 * before 10.
 */
package com.brivibex.ket.marketinsight.revamp

import d4.InsightItem as MarketTalkDataItem
import java.util.Comparator

class CategoryPositionComparator<T> : Comparator<MarketTalkDataItem> {
    override fun compare(o1: MarketTalkDataItem, o2: MarketTalkDataItem): Int {
        return o1.categoryPosition.toInt() compareTo o2.categoryPosition.toInt()
    }
}
