package com.brivibex.ket.marketinsight.revamp

import d4.InsightItem as MarketTalkDataItem

/**
 * Sort key selector returning an item's document id.
 */
internal object HandleResponse8 : kotlin.jvm.functions.Function1<MarketTalkDataItem, Comparable<*>> {
    /**
     * Items sort in the natural order of the docId value's type.
     */
    override fun invoke(it: MarketTalkDataItem) = it.docId
}
