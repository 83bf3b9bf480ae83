package com.brivibex.ket.marketinsight.revamp

import androidx.core.content.ContextCompat
import com.brivibex.ket.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Records whether the latest item is already bookmarked, then on the main thread
 * bookmarks it and updates the search button unless isMenuVisible is set.
 */
internal suspend fun setUpViews3Loader(`$this`: HomeFragment) {
    // Returning on an empty list keeps the [0] lookups below from throwing.
    if (getLatestItem(`$this`).isEmpty())
        return

    // Captured before the add below, so it reflects whether the bookmark already existed.
    if (getViewModel(`$this`).isBookmarkExist(getLatestItem(`$this`)[0].docId)) {
        setForYouVisible(`$this`, true)
    } else {
        setForYouVisible(`$this`, false)
    }

    // Bookmarking and button updates happen only while the menu is hidden, on the main dispatcher.
    withContext(Dispatchers.Main) {
        if (!isMenuVisible(`$this`)) {
            getViewModel(`$this`).addBookmark(getLatestItem(`$this`)[0])
            getSearchButton(`$this`)?.setImageDrawable(ContextCompat.getDrawable(`$this`.requireContext(), R.drawable.ic_close_white))
            getSearchButton(`$this`)?.background = ContextCompat.getDrawable(`$this`.requireContext(), R.drawable.circular_button)
        }
    }
}
