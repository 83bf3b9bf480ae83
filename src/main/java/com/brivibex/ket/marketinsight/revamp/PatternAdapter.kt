/*
 * Shows four fixed pattern labels in a RecyclerView, one per row, taken from an array held in the
 * adapter. The item count is the array's length, and no outside data is read.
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

class PatternAdapter(context: Context) : RecyclerView.Adapter<PatternAdapter.PatternViewHolder>() {

    private val patterns = arrayOf(
        "Relative Stength Index(RSI)",
        "Inside Bar",
        "Gang up",
        "Relative Stength Index(RSI)"
    )

    override fun getItemCount(): Int {
        return patterns.size
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: PatternViewHolder, position: Int) {
        holder.textView.text = patterns[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatternViewHolder {
        // Inflated with the parent's context so the row follows the list's theme.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pattern, parent, false)
        return PatternViewHolder(view)
    }

    inner class PatternViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is created and reused for each label bound to it.
         */
        val textView: TextView = itemView.findViewById(R.id.txt1)
    }
}
