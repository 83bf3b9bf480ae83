package com.brivibex.ket.marketinsight.revamp

import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui.KeCommonFragment

class HomeFragment : KeCommonFragment() {

    private suspend fun checkLatestBookmark() {
        if (latestItem.isEmpty()) return
        val model = viewModel
        val newsExist =
            model.isBookmarkExist(latestItem[1].docId)
        isNewsVisible = newsExist
        // View changes must run on the main thread; the bookmark lookup above stays on whichever
        // dispatcher called this function.
        withContext(Dispatchers.Main) {
            if (isAvailable.not()) {
                viewModel.addBookmark(latestItem[1])
                nextButton?.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_filled_bookmark)
                )
                nextButton?.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_gradient_button_normal
                )
            }
        }
    }
}
