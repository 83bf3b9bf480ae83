package com.brivibex.ket.marketinsight.revamp

import androidx.core.content.ContextCompat
import com.brivibex.ket.R

/**
 * Sets the icons and backgrounds of the search and next buttons from the fragment's state.
 */
internal fun onResumeButtons(`$this`: HomeFragment) {
    // A visible menu gives the close icon on an active background, otherwise bookmark on disabled.
    if (isMenuVisible(`$this`)) {
        // A null button skips the call, and requireContext is then never evaluated.
        getSearchButton(`$this`)?.setImageDrawable(ContextCompat.getDrawable(`$this`.requireContext(), R.drawable.ic_close_white))
        getSearchButton(`$this`)?.background = ContextCompat.getDrawable(`$this`.requireContext(), R.drawable.circular_button)
    } else {
        getSearchButton(`$this`)?.setImageDrawable(ContextCompat.getDrawable(`$this`.requireContext(), R.drawable.ic_bookmark_white))
        getSearchButton(`$this`)?.background = ContextCompat.getDrawable(`$this`.requireContext(), R.drawable.circular_button_disable)
    }
    // The next button follows isAvailable independently of the menu state, with the same icon
    // pairs.
    if (isAvailable(`$this`)) {
        getNextButton(`$this`)?.setImageDrawable(ContextCompat.getDrawable(`$this`.requireContext(), R.drawable.ic_close_white))
        getNextButton(`$this`)?.background = ContextCompat.getDrawable(`$this`.requireContext(), R.drawable.circular_button)
    } else {
        getNextButton(`$this`)?.setImageDrawable(ContextCompat.getDrawable(`$this`.requireContext(), R.drawable.ic_bookmark_white))
        getNextButton(`$this`)?.background = ContextCompat.getDrawable(`$this`.requireContext(), R.drawable.circular_button_disable)
    }
}
