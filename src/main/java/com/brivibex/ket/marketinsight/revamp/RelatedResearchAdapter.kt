/*
 * Lists related research items in a RecyclerView and opens a PDF screen for the one tapped. The
 * caller supplies data through setItems. onBindViewHolder fills the title, synopsis and stock name
 * from the item at the position, then attaches a click listener that hands that item to
 * openReportPdf, which starts MktInsightPdfActivity from the adapter's context.
 */
package com.brivibex.ket.marketinsight.revamp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import d4.InsightItem as MarketTalkDataItem
import app.ui.ResultTableActivity
import com.brivibex.ket.marketinsight.MktInsightPdfActivity
import com.brivibex.ket.R

class RelatedResearchAdapter (private var context: Context?) :
    RecyclerView.Adapter<RelatedResearchAdapter.ReportViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until setItems receives a non-empty list.
     */
    private var items: List<MarketTalkDataItem> = ArrayList()

    /**
     * Replaces the list only for a non-null, non-empty argument; null or empty keeps whatever was
     * set before. No notify call is made here, so the caller must refresh the list afterwards.
     */
    fun setItems(items: List<MarketTalkDataItem>?) {
        if(items?.isNotEmpty() == true){
            this@RelatedResearchAdapter.items = items
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportViewHolder {
        // Layout of a single related report row
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_related_research, parent, false)
        return ReportViewHolder(view)
    }

    /**
     * Non-empty fields are entity-decoded before display; empty fields clear the row's text.
     */
    override fun onBindViewHolder(holder: ReportViewHolder, position: Int) {

        val item = items[position]
        var title : String? = ""
        var synopsis : String? = ""
        var stockName : String? = ""

        if(items.isNotEmpty()) {
            title = item.title
            synopsis = item.synopsis
            stockName = item.stockName

            if (!title.isNullOrEmpty()) {
                title = ResultTableActivity.decodeEntities(title)
                holder.titleView.text = title
            } else {
                holder.titleView.text = ""
            }

            if (!synopsis.isNullOrEmpty()) {
                synopsis = ResultTableActivity.decodeEntities(synopsis)
                holder.descriptionView.text = synopsis
            } else {
                holder.descriptionView.text = ""
            }

            if (!stockName.isNullOrEmpty()) {
                stockName = ResultTableActivity.decodeEntities(stockName)
                holder.stockView.text = stockName
            } else {
                holder.stockView.text = ""
            }

        }
        // Set on every bind so a recycled row opens the item now at its position, not the one it
        // showed before.
        holder.itemView.setOnClickListener { view ->
            openReportPdf(item,view)
        }
    }

    /**
     * The context must be an Activity, since it is cast to one to start the screen with request
     * code 1. The item travels as the Details extra and the fixed header text as header.
     */
    private fun openReportPdf(
        _position: MarketTalkDataItem,
        view: View
    ) {

        val intent = Intent(context, MktInsightPdfActivity::class.java).apply {
            putExtra("header", "RELATED RESEARCH")
            putExtra("Details", _position)
        }

        (context as Activity).startActivityForResult(intent, 1)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.report_title)
        val descriptionView: TextView = itemView.findViewById(R.id.report_description)
        val stockView: TextView = itemView.findViewById(R.id.stock)

    }
}
