/*
 * Shows a fixed placeholder layout with no data or listeners, and empties its view cache whenever
 * its view is destroyed.
 */
package com.brivibex.ket.marketinsight.revamp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brivibex.ket.R
import app.ui.KeCommonFragment

class PlaceholderFragment : KeCommonFragment() {
    private val viewCache: MutableMap<Int?, View?> = mutableMapOf()
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_placeholder, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
