package com.brivibex.ket.marketinsight.revamp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.brivibex.ket.R

/**
 * Spinner adapter showing each ChartType's name and icon, in both the closed view and the
 * drop-down.
 */
class ChartArrayAdapter(
    context: Context,
    private val items: List<ChartType>,
    private val chartListener: ChartClickListener
) : ArrayAdapter<Any?>(context, 0, items) {

    interface ChartClickListener {
        fun onChartTypeSelected(position: Int)
    }

    /**
     * In the closed view only the icon reports clicks. A reused convertView simply gets its
     * listener replaced.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup) : View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_spinner_with_chart_icon, parent, false)
        val item = items[position]
        val textView = view.findViewById<TextView>(R.id.textView)
        val imageView = view.findViewById<ImageView>(R.id.chartImageView)

        textView?.text = item.name
        imageView?.setImageResource(item.icon)

        imageView?.setOnClickListener { v ->
            onItemViewClick(position, v)
        }

        return view
    }

    /**
     * Drop-down rows report clicks on the whole row. Both paths call onChartTypeSelected with the same
     * position, so the listener cannot tell which one fired.
     */
    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_spinner_with_chart_icon, parent, false)
        val item = items[position]
        val textView = view.findViewById<TextView>(R.id.textView)
        val imageView = view.findViewById<ImageView>(R.id.chartImageView)

        textView?.text = item.name
        imageView?.setImageResource(item.icon)

        // Set click listener for drop-down items
        view.setOnClickListener { v ->
            onDropDownItemClick(position, v)
        }

        return view
    }

    private fun onItemViewClick(position: Int, view: View) {
        // Handle click logic for the displayed view
        chartListener.onChartTypeSelected(position)
    }

    private fun onDropDownItemClick(position: Int, view: View) {
        // Handle click logic for the drop-down items
        chartListener.onChartTypeSelected(position)
    }
}
