/*
 * RecyclerView adapter for a single-choice row of period labels that keeps one selected position
 * and underlines only that row. A tap stores the position, redraws every row with
 * notifyDataSetChanged so the old underline disappears, and then reports the position to the
 * PeriodSelectListener. The list holds only "Daily", so position 0 is the sole entry and starts
 * selected.
 */
package com.brivibex.ket.marketinsight.revamp

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R

class PeriodSelectorAdapter(context: Context, private var listener: PeriodSelectListener) :
    RecyclerView.Adapter<PeriodSelectorAdapter.PeriodViewHolder>() {
    private val periods = arrayOf("Daily")
    private var selectedPosition = 0

    inner class PeriodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView
        var underline: View

        init {
            textView = itemView.findViewById(R.id.text_event)
            underline = itemView.findViewById(R.id.under_line)
        }
    }

    private fun selectPeriod(position: Int, v: View) {
        selectedPosition = position
        // A full refresh is used because both the previously selected row and the newly selected
        // row change appearance.
        notifyDataSetChanged()
        listener.onPeriodSelected(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeriodViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.market_insight_period_selector_item_layout, parent, false)
        return PeriodViewHolder(view)
    }

    override fun getItemCount(): Int {
        return periods.size
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: PeriodViewHolder, position: Int) {
        holder.textView.text = periods[position]
        val layoutParams = holder.underline.layoutParams

        holder.textView.setOnClickListener {
            // The listener captures the bind-time position, and each rebind replaces it, so it
            // matches the row after notifyDataSetChanged.
            selectPeriod(position,holder.textView)
        }
        // Handle underline visibility and selection
        if (selectedPosition == position) {
            holder.underline.visibility = View.VISIBLE
            when (position) {
                0 -> {
                    // The underline width is set in raw pixels for each position, so it does not
                    // scale with screen density.
                    layoutParams.width = 105
                    holder.underline.layoutParams = layoutParams
                }
                1 -> {
                    layoutParams.width = 145
                    holder.underline.layoutParams = layoutParams
                }

                else -> return
            }
        } else {
            // GONE also clears the underline on recycled rows that were selected before.
            holder.underline.visibility = View.GONE

        }
    }

    interface PeriodSelectListener {
        fun onPeriodSelected(position: Int)
    }

}
