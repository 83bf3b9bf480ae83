/*
 * Inflates the funds overview layout and fills a horizontal RecyclerView with the period labels
 * through DurationButtonAdapter, whose callback forwards an Int to onPeriodChanged.
 */
package com.brivibex.ket.marketinsight.revamp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.insight.DurationButtonAdapter
import app.ui.KeCommonFragment
import com.brivibex.ket.R

class FundsOverviewFragment : KeCommonFragment() {

    private var recyclerView: RecyclerView? = null
    private var adapter: DurationButtonAdapter? = null

    private val periods = arrayListOf("1M", "3M", "6M", "1Y")

    private fun onPeriodChanged(position: Int) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_funds_overview, container, false)
        recyclerView = view.findViewById(R.id.rv_nav)

        // Horizontal layout
        recyclerView?.layoutManager = LinearLayoutManager(
            requireActivity(), LinearLayoutManager.HORIZONTAL, false
        )

        adapter = DurationButtonAdapter(requireContext(), periods) { pos ->
            onPeriodChanged(pos)
        }
        recyclerView?.adapter = adapter

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
