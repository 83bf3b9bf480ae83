package com.brivibex.ket.marketinsight.revamp

import insight.MarketTalkDataItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Looks up the bookmark state of the trending document, then updates the like icon on the main thread
suspend fun ResearchFragment.setupUIForTrendingDoc(trendingItem: MarketTalkDataItem) {
    // Return if docId is null, "null" or empty
    if (trendingItem.docId == null || trendingItem.docId == "null" || trendingItem.docId.isEmpty()) return
    // updateTrendingLikeIcon reads isLikedFor, so it must be set before switching threads.
    isLikedFor = viewModel.isBookmarkExist(trendingItem.docId)

    withContext(Dispatchers.Main) { updateTrendingLikeIcon()  }
}
