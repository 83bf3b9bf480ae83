package com.brivibex.ket.marketinsight.revamp

import insight.MarketTalkDataItem
import java.util.Comparator

class HomeLatestMoreActivity {
    /**
     * Newest first: passing b before a reverses the natural date order, so dates 3 and 1 sort as
     * 3, 1.
     */
    class LatestFirstComparator : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    class LatestFirstComparatorB : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    class LatestFirstComparatorC : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    class LatestFirstComparatorD : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    class LatestFirstComparatorE : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    class LatestFirstComparatorF : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    /**
     * Highest count first; counts are compared only after toInt().
     */
    class CountDescendingComparator : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.count.toInt(), a.count.toInt())
    }

    class LatestFirstComparatorH : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    /**
     * Highest docId first. compareValues ranks null lowest, so with the reversed arguments null
     * ids (and null dates above) sort last.
     */
    class DocIdDescendingComparator : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.docId, a.docId)
    }
}
