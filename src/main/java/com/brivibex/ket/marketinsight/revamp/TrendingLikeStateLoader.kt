package com.brivibex.ket.marketinsight.revamp

import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ResearchFragment.loadTrendingLikeState() {
        // Returns without changing anything when docId is null, the text "null", or empty.
        if (ResearchFragment.getTrendingItem(this).docId == null || ResearchFragment.getTrendingItem(this).docId == "null" || !ResearchFragment.getTrendingItem(
                this
            ).docId.isNotEmpty()
        )
            return
        // The liked flag is stored before the switch to Main, so the check below reads this value.
        ResearchFragment.applyIsLiked(this, ResearchFragment.getViewModel(this).isBookmarkExist(ResearchFragment.getTrendingItem(this).docId))
        // Bookmark and drawable changes run on the main thread.
        withContext(Dispatchers.Main) {
            if (!ResearchFragment.isLikedFor(this@loadTrendingLikeState)) {
                ResearchFragment.getViewModel(this@loadTrendingLikeState).addBookmark(ResearchFragment.getTrendingItem(this@loadTrendingLikeState))
                // drawables for the bookmarked state
                ResearchFragment.getLikeButton(this@loadTrendingLikeState).setImageDrawable(
                    ContextCompat.getDrawable(
                        this@loadTrendingLikeState.context!!,
                        2131231025
                    )
                )
                ResearchFragment.getLikeButton(this@loadTrendingLikeState).background = ContextCompat.getDrawable(
                    this@loadTrendingLikeState.context!!,
                    2131231090
                )
            }
        }
    }
