package com.brivibex.ket.marketinsight.revamp

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R

/**
 * Shows three fixed durations and reports taps by position, 0 to 2, not by label.
 */
class DurationAdapter(context: Context,
//            Pass the listener as an argument to the constructor
                      private val durationListener: DurationSelectedListener
) : RecyclerView.Adapter<DurationAdapter.DurationViewHolder>() {

    // Callback interface for duration selection
    interface DurationSelectedListener {
        /**
         * Receives the index into durations, so 0 means "3M".
         */
        fun onDurationSelected(position: Int)
    }

    private val durations: Array<String?> = arrayOf<String?>("3M", "6M", "1Y")

//    Keeps track of which item is currently highlighted in the UI.
    private var selectedIndex: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DurationViewHolder {
        val view =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_duration, parent, false)
        return DurationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return durations.size
    }

//    Called for every row when it appears on screen
    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: DurationViewHolder, position: Int) {
        val titleView = holder.getTitleView()
        val buttonLayout = holder.getButtonLayout()

        titleView.text = durations[position]
        holder.getTitleView().setOnClickListener {view ->
            this.selectDuration(position, view)
        }

//        update button background & text color
        if (selectedIndex == position) { // changes while tap
            // Selected button
            buttonLayout.setBackgroundResource(R.drawable.btn_duration_selected)
            titleView.setTextColor(Color.WHITE)
        } else {
            // Unselected button
            buttonLayout.setBackgroundResource(R.drawable.button_bg)
            titleView.setTextColor(Color.BLACK)
        }
    }

    private fun selectDuration(position: Int, view: View?) {
        // Update the selected index and redraw
        selectedIndex = position
        // A full refresh rebinds every row, so the previously selected row loses its highlight.
        // The listener is called afterwards, once selectedIndex already holds the new value.
        notifyDataSetChanged()

//    Then inform the listener of the new selection
        durationListener.onDurationSelected(position)
    }

    inner class DurationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById<TextView>(R.id.text_event)
        private val buttonLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.duration_button_layout)

        fun getTitleView(): TextView {
            return titleView
        }

        fun getButtonLayout(): RelativeLayout {
            return buttonLayout
        }
    }
}
