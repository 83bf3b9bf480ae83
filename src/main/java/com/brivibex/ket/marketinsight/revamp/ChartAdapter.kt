/*
 * Shows a list of ChartType entries in a RecyclerView, one row per entry with its icon and name.
 * Each ChartViewHolder looks up its two views once, and bind refills them whenever a recycled row
 * is given a new position.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R

class ChartAdapter(private val context: Context, private val itemList: List<ChartType>) : RecyclerView.Adapter<ChartAdapter.ChartViewHolder>() {

    override fun getItemCount(): Int {
        return itemList.size

    }



    override fun onBindViewHolder(holder: ChartViewHolder, position: Int) {
        holder.bind(itemList[position])
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartViewHolder {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // list, while RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_spinner_with_chart, parent, false)
        return ChartViewHolder(view)
    }

    inner class ChartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.chartImageView)
        private val textView: TextView = itemView.findViewById(R.id.itemText)

        fun bind(item: ChartType) {
            imageView.setImageResource(item.icon)
            textView.text = item.name
        }
    }
}
