/*
 * Lists heading strings in a RecyclerView, one text row each. Each heading goes through
 * ResultTableActivity.decodeEntities at bind time, so the list keeps the raw text and decoding
 * repeats on every rebind.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ResultTableActivity
import com.brivibex.ket.R

class HeadingsAdapter( context: Context, private val headings: List<String>) :
    RecyclerView.Adapter<HeadingsAdapter.HeadingViewHolder>() {

    override fun getItemCount(): Int {
        return headings.size
    }

    override fun onBindViewHolder(holder: HeadingViewHolder, position: Int) {
        val item = headings[position]
        var title = item
        title = ResultTableActivity.decodeEntities(title)
        holder.itemTextView.text = title
    }

    /**
     * Inflates with the parent's context rather than the constructor's, so rows take the theme of
     * the list they sit in.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeadingViewHolder {
        // Layout of a single heading row
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_heading, parent, false)
        return HeadingViewHolder(view)
    }

    class HeadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Resolved once per holder; as a nested (not inner) class the holder keeps no adapter
         * reference.
         */
        val itemTextView: TextView = itemView.findViewById(R.id.itemText)
    }


}
