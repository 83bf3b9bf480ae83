package com.brivibex.ket.marketinsight.revamp

import androidx.core.content.ContextCompat

/**
 * Image and background are both chosen from the same liked flag, so they always match.
 */
fun ResearchFragment.updateTrendingLikeIcon() {
        val likeIconToSet: Int
        val drawableToSet: Int
        if (ResearchFragment.isLikedFor(this)) {
            // drawables for the bookmarked state
            likeIconToSet = 2131231025
            drawableToSet = 2131231090
        } else {
            // drawables for the default state
            likeIconToSet = 2131231018
            drawableToSet = 2131230961
        }
        ResearchFragment.getLikeButton(this).setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                likeIconToSet
            )
        )
        // The background is replaced as well; setting only the image would keep the previous
        // background.
        ResearchFragment.getLikeButton(this).background = ContextCompat.getDrawable(
            requireContext(),
            drawableToSet
        )
    }
