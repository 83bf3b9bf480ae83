/*
 * Renders a list of duration labels as buttons in a RecyclerView, with one label highlighted as
 * selected. Binding attaches a click listener to each row. A click stores that row's position as
 * the selection, reports it through the callback, and then rebinds every row so that only the new
 * selection keeps the highlighted style.
 */
package app.insight

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R

/**
 * selectedIndex defaults to 0, so the first label starts highlighted; an index outside the list
 * highlights nothing.
 */
class DurationButtonAdapter(
    private val context: Context,
    private val durationButtonsList: ArrayList<String>,
    private var selectedIndex: Int = 0,
    private val onItemSelected: (index: Int) -> Unit
) : RecyclerView.Adapter<DurationButtonAdapter.DurationViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DurationViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.duration_button, parent, false)
        return DurationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return durationButtonsList.size
    }

    override fun onBindViewHolder(holder: DurationViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            onDurationClicked(position, it)
        }
        holder.durationTextView.text = durationButtonsList[position]
        // Both branches set the background and the text colour, because a recycled holder keeps
        // the style of whatever row it last showed.
        if (selectedIndex == position) {
            holder.durationButtonLayout.background =
                ContextCompat.getDrawable(context, R.drawable.duration_block)
            holder.durationTextView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
        } else {
            holder.durationButtonLayout.background =
                ContextCompat.getDrawable(context, R.drawable.duration_nonselect_block_bg)
            holder.durationTextView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.black_bagel_white
                )
            )
        }
    }

    private fun onDurationClicked(position: Int, view: View?) {
        selectedIndex = position
        onItemSelected(position)
        // The full rebind is what clears the old selection's highlight; refreshing only the
        // clicked row would leave two rows styled as selected.
        notifyDataSetChanged()
    }


    class DurationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val durationButtonLayout: RelativeLayout = itemView.findViewById(R.id.duration_button_layout)
        val durationTextView: TextView = itemView.findViewById(R.id.duration_textview)
    }
}
