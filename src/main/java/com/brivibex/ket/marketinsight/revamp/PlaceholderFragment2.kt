/*
 * Fragment that only inflates its fixed layout and adds no views, data or listeners of its own.
 */
package com.brivibex.ket.marketinsight.revamp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.KeCommonFragment
import com.brivibex.ket.R

/**
 * A placeholder fragment containing a simple view.
 */
class PlaceholderFragment2 : KeCommonFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container.
        return inflater.inflate(R.layout.fragment_placeholder2, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
