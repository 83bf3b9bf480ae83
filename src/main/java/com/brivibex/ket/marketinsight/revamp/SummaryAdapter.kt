/*
 * Shows four summary tabs as cards with a label, event text and arrow icons, and highlights the
 * selected tab according to the direction in its SummaryData. The tab count comes from the fixed
 * labels array, while row data comes from summaryEventList at the same position. A tap notifies
 * the listener, records the new selected index and rebinds every row, so styling is recomputed
 * from selectedIndex on each bind.
 */
package com.brivibex.ket.marketinsight.revamp

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R

class SummaryAdapter(
    private val context: Context,
    private val summaryEventList: List<SummaryData>,
    private val summaryTabListener: SummaryTabListener
) :
    RecyclerView.Adapter<SummaryAdapter.SummaryViewHolder>() {

    private val tabs = arrayOf("Summery", "Short Term", "Intermediate", "Long Term")
    /**
     * Starts at 0, so the first tab shows as selected before any tap.
     */
    private var selectedIndex =0

    interface SummaryTabListener {
        fun onTabSelected(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_view3, parent, false)
        return SummaryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return tabs.size
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: SummaryViewHolder, position: Int) {

        // summaryEventList must hold at least four entries, one per tab, because it is read by the
        // same position as the labels.
        var item = summaryEventList[position]

        var summaryTitle = holder.summaryTitle
        var eventTitle=holder.eventsTitle
        var eventLayout=holder.cardParentLayout
        var arrowUpView=holder.arrowUpView
        var arrowDownView=holder.arrowDownView

        summaryTitle.text = tabs[position]
        // Direction is compared ignoring case, so "bullish" takes the same branch as "Bullish".
        // Every branch sets both arrow visibilities and the text colours because holders are
        // recycled and would otherwise keep a previous row's styling.
        if (selectedIndex == position) {
            if(item.direction.equals("Bullish",true)){
                eventLayout.background=ContextCompat.getDrawable(context, R.drawable.round_bg_with_greeish)
                summaryTitle.setTextColor(Color.parseColor("#ffffff"))
                eventTitle?.setTextColor(Color.parseColor("#ffffff"))
                arrowUpView.visibility=View.GONE
                arrowDownView.visibility=View.VISIBLE
                arrowDownView.setImageResource(R.drawable.ic_components)
            }
            else if(item.direction.equals("Bearish",true)){
                eventLayout.background=ContextCompat.getDrawable(context, R.drawable.round_bg_with_red)
                summaryTitle.setTextColor(Color.parseColor("#ffffff"))
                eventTitle?.setTextColor(Color.parseColor("#ffffff"))
                arrowUpView.visibility=View.GONE
                arrowDownView.visibility=View.VISIBLE
                arrowDownView.setImageResource(R.drawable.ic_components2)
            }
            else{
                // Background of a selected tab with neither direction
                eventLayout.background=ContextCompat.getDrawable(context, R.drawable.bg_summary_neutral)
                summaryTitle.setTextColor(Color.parseColor("#0a0a0a"))
                eventTitle.setTextColor(Color.parseColor("#0a0a0a"))
                arrowUpView.visibility=View.VISIBLE
                arrowDownView.visibility=View.GONE
                holder.arrowUpView.setImageResource(item.arrowIcon)
            }
        }
        else {
            // Unselected tabs share one style whatever their direction: a white background, dark
            // text and the item's own icon in the up arrow.
            eventLayout.background=ContextCompat.getDrawable(context, R.drawable.round_bg_with_white)
            summaryTitle.setTextColor(Color.parseColor("#0a0a0a"))
            eventTitle.setTextColor(Color.parseColor("#0a0a0a"))
            arrowUpView.visibility=View.VISIBLE
            arrowDownView.visibility=View.GONE
            holder.arrowUpView.setImageResource(item.arrowIcon)
        }

        // The position is captured at bind time; it stays current because the whole list is
        // rebound after every tap.
        holder.cardView.setOnClickListener { view : View ->
            onTabClick(position, view)

        }

        holder.summaryText.text=item.eventName
        holder.eventsText.text=item.eventDuration

    }

    /**
     * The listener is told first, while selectedIndex still holds the old tab.
     * notifyDataSetChanged then rebinds all four rows, so the old tab loses its highlight and the
     * new one gains it.
     */
    private fun onTabClick(position: Int,view: View) {
        summaryTabListener.onTabSelected(position)
        selectedIndex = position
        notifyDataSetChanged()
    }

    inner class SummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val summaryTitle: TextView = itemView.findViewById(R.id.text_summary)
        val cardView: CardView = itemView.findViewById(R.id.cardview)
        val eventsTitle: TextView = itemView.findViewById(R.id.text_events)
        val cardParentLayout: RelativeLayout = itemView.findViewById(R.id.card_parent_layout)
        /**
         * These resolve the same ids as summaryTitle and eventsTitle, so each pair refers to the
         * same TextView.
         */
        val summaryText: TextView = itemView.findViewById(R.id.text_summary)
        val eventsText: TextView = itemView.findViewById(R.id.text_events)
        val arrowUpView: ImageView = itemView.findViewById(R.id.arrowUp)
        val arrowDownView: ImageView = itemView.findViewById(R.id.arrowdown)
    }
}
