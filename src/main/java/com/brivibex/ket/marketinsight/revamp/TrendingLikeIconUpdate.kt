package com.brivibex.ket.marketinsight.revamp

import androidx.core.content.ContextCompat
import com.brivibex.ket.R

/**
 * Reads isLikedFor; requireContext() throws if the fragment is detached, and it must run on the
 * main thread.
 */
fun ResearchFragment.updateTrendingLikeIcon() {
    if (isLikedFor) {
        trendingLikeBtn.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_liked_round))
        trendingLikeBtn.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.game_low_budget_background)
    } else {
        trendingLikeBtn.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_like_round))
        trendingLikeBtn.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_circle_icon_background)
    }
}
