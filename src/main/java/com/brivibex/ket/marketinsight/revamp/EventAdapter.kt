/*
 * Shows a list of MarketInsightItem objects as rows that each have a collapsed header and an
 * expandable detail panel. onCreateViewHolder inflates each row, and onBindViewHolder fills its
 * text, colours, backgrounds and visibility from the item. The set of expanded positions is shared
 * between binds and click handlers, and a row click changes that set and rebinds every row.
 * Expanding a row sets the item's selection and bookmark flags and tells the optional listener.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R
import com.brivibex.ket.ViewUtils
import app.util2.NumberFormatter
import java.text.SimpleDateFormat
import java.util.Date

class EventAdapter(
    private val context: Context,
    private val eventList: List<MarketInsightItem>,
    private var listener: OnItemExpandedListener?
) : RecyclerView.Adapter<EventAdapter.EventViewHolder>() {

    /**
     * Adapter positions whose detail panel is open. The row click handler clears the set before
     * adding, so it holds at most one position. Entries are positions, not items, so they refer to
     * whatever item sits at that index.
     */
    private val expandedPositions = mutableSetOf<Int>()

    /**
     * Looks up every child view once when the row is created, so binding a recycled row only sets
     * values on these references.
     */
    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentDate: TextView = itemView.findViewById(R.id.parent_date)
        val parentName: TextView = itemView.findViewById(R.id.parent_name)
        val eventDate: TextView = itemView.findViewById(R.id.event_date)
        val eventName: TextView = itemView.findViewById(R.id.event_name)
        val eventNameDetailed: TextView = itemView.findViewById(R.id.event_name_detailed)
        val volumeValue: TextView = itemView.findViewById(R.id.volume_value)
        val closePriceValue: TextView = itemView.findViewById(R.id.close_price_value)
        val patternDurationValue: TextView = itemView.findViewById(R.id.pattern_duration_value)
        val detailedReport: TextView = itemView.findViewById(R.id.detailed_report)
        val linearLayout: LinearLayout = itemView.findViewById(R.id.linearLayout)
        val parentHead: RelativeLayout = itemView.findViewById(R.id.parenthead)
        val expandableLayout: RelativeLayout = itemView.findViewById(R.id.expandable_layout)
        val readMore: Button = itemView.findViewById(R.id.readMore)
        val textValue: TextView = itemView.findViewById(R.id.text_value)
        val dailyText: TextView = itemView.findViewById(R.id.txt_daily)
        val actionSub: View = itemView.findViewById(R.id.action_sub)
        val action: View = itemView.findViewById(R.id.action)
        val targetPriceValue: TextView = itemView.findViewById(R.id.targetpriceval)
        val targetPrice: TextView = itemView.findViewById(R.id.targetPrice)

    }

    /**
     * Called only when a click moves a row from collapsed to expanded, with that row's adapter
     * position.
     */
    interface OnItemExpandedListener {
        fun onItemExpanded(position: Int)
    }
    /**
     * Throws ParseException if inputDate does not match inputFormat. The output month name
     * follows the default locale because neither formatter sets one.
     */
    fun formatDate(inputDate: String, inputFormat: SimpleDateFormat, outputFormat: SimpleDateFormat): String {
        val date: Date = inputFormat.parse(inputDate) as Date
        return outputFormat.format(date)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_technical_event, parent, false)
        return EventViewHolder(view)
    }

    override fun getItemCount(): Int = eventList.size

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        // New formatter objects are built on every bind. Both date views get the same eventBegin
        // string, which must match the input pattern, or formatDate throws.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val outputFormat = SimpleDateFormat("yyyy MMMM dd")
        val selectedEvent = eventList[position]
        holder.parentDate.text = formatDate(selectedEvent.eventBegin,inputFormat, outputFormat)
        holder.parentName.text = selectedEvent.category
        holder.eventDate.text = formatDate(selectedEvent.eventBegin,inputFormat, outputFormat)
        holder.eventName.text = selectedEvent.category

        // Look up bullish or bearish color
        if (selectedEvent.eventLabel.startsWith("Bullish", ignoreCase = true)) {
            holder.eventNameDetailed.setTextColor(holder.eventNameDetailed.context.resources.getColor(R.color.bullishGreen))
        } else if (selectedEvent.eventLabel.startsWith("Bearish", ignoreCase = true)) {
            holder.eventNameDetailed.setTextColor(holder.eventNameDetailed.context.resources.getColor(R.color.bearishRed))
        }

        // The item's url field is shown as the volume after NumberFormatter.formatNumber, and
        // image fills both price views as raw text.
        holder.volumeValue.text = NumberFormatter.formatNumber(selectedEvent.url)

        holder.closePriceValue.text = selectedEvent.image
        holder.textValue.text = selectedEvent.image

        // Only "day" and "week" get a duration suffix. For any other productName, both views are
        // cleared in this bind.
        if(selectedEvent.productName.equals("day", ignoreCase = true)){
            // For example, date "3" with productName "Week" gives "3 week", because the check
            // ignores case.
            holder.dailyText.text = selectedEvent.date+" day"
            holder.patternDurationValue.text = selectedEvent.date+" day"
        }
        else if(selectedEvent.productName.equals("week", ignoreCase = true)){
            holder.dailyText.text = selectedEvent.date+" week"
            holder.patternDurationValue.text = selectedEvent.date+" week"
        }
        else {
            holder.dailyText.text = ""
            holder.patternDurationValue.text = ""
        }
        holder.detailedReport.text = selectedEvent.time
        holder.detailedReport.maxLines = 5
        // The expand state of the report lives only in the button text, so each bind resets it to
        // five lines and "read more".
        holder.readMore.text = context.getString(R.string.read_more)
        val moreInfo:TextView = holder.detailedReport
        val moreInfoBtn:Button = holder.readMore
        holder.detailedReport.text = selectedEvent.time
        moreInfoBtn.setOnClickListener(View.OnClickListener {
            // Compares the current label with the localized read_more string to decide the
            // direction of the toggle.
            if (moreInfoBtn.getText().toString() == context.getString(R.string.read_more)) {
                moreInfo.setMaxLines(Integer.MAX_VALUE)
                moreInfoBtn.setText(context.getString(R.string.read_less))
            } else {
                moreInfo.setMaxLines(5)
                moreInfoBtn.setText(context.getString(R.string.read_more))
            }
        })

        // The literal "null-null" marks an item without a target price. This bind only ever makes
        // these views visible; it never hides them, and clears the price for an item without one.
        if(!selectedEvent.country.equals("null-null")) {
            holder.targetPriceValue.visibility = View.VISIBLE
            holder.targetPrice.visibility = View.VISIBLE

            holder.targetPriceValue.text = selectedEvent.country
        } else {
            holder.targetPriceValue.text = ""
        }

        // rank is used directly as a drawable resource id for both action views.
        holder.action.setBackgroundResource(selectedEvent.rank)
        holder.actionSub.setBackgroundResource(selectedEvent.rank)
        var expandedPosition = -1
        val isSelected = selectedEvent.isSelected

        holder.expandableLayout.visibility = if (isSelected) View.VISIBLE else View.GONE
        holder.parentHead.visibility = if (isSelected) View.GONE else View.VISIBLE
        // This value is captured once per bind and used by the click handler below. It stays
        // current only because every click triggers notifyDataSetChanged, which rebinds the row.
        val isExpanded = expandedPositions.contains(position)
        holder.expandableLayout.visibility = if (isExpanded) View.VISIBLE else View.GONE
        holder.parentHead.visibility = if (isExpanded) View.GONE else View.VISIBLE


        // Clicking a collapsed row closes any other row, records this one, marks the item selected
        // and bookmarked, and notifies the listener. Clicking an expanded row removes it from the
        // set and clears both flags on its item.
        holder.linearLayout.setOnClickListener {
            // Handle expanded state for current item
            if (isExpanded) {
                expandedPositions.remove(position)  // Collapse if already expanded
            } else {
                expandedPositions.clear() // Collapse all other items
                expandedPositions.add(position)  // Expand current item
            }
            notifyDataSetChanged()  // Collapse/expand UI
            // Set bookmark based on selection
            if (!isExpanded) {
                // Only this item's flags change. Any item collapsed by the clear above keeps its
                // selected and bookmarked values.
                selectedEvent.isSelected = true
                selectedEvent.isBookmarked = true
                listener?.onItemExpanded(position)
            } else {
                // Handle deselection of item
                selectedEvent.isBookmarked = false
                selectedEvent.isSelected = false
            }
            expandedPosition = if (expandedPosition == position) -1 else position
            // Update current item visually
            notifyItemChanged(position)
            ViewUtils.disableTemporarily(it)
            notifyDataSetChanged()  // Refresh UI to reflect changes
        }


    }
    /**
     * Empties the set of expanded positions that onBindViewHolder reads, and asks for each of
     * those rows to be rebound.
     */
    fun collapseAll() {
    val iterator = expandedPositions.iterator()
    while (iterator.hasNext()) {
        val position = iterator.next()
        expandedPositions.remove(position) // Remove from expandedPositions
        notifyItemChanged(position) // Notify the adapter that this item has changed
    }
    }

}
