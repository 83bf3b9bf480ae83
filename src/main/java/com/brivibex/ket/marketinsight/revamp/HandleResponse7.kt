package com.brivibex.ket.marketinsight.revamp

import d4.InsightItem as MarketTalkDataItem

/**
 * Sort key selector returning an item's date.
 */
internal object HandleResponse7 : kotlin.jvm.functions.Function1<MarketTalkDataItem, Comparable<*>> {
    /**
     * Items sort in the natural order of the date value's type.
     */
    override fun invoke(it: MarketTalkDataItem) = it.date
}
