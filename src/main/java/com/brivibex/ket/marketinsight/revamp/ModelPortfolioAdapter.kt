/*
 * RecyclerView adapter that renders model portfolio cards from the same item type the market talk
 * list uses, with no header row, so adapter position maps straight to items[position]. Binding
 * loads the card image through Picasso when the string starts with http and decodes it as Base64
 * otherwise. It then picks the title or sub-portfolio type by section title, formats the p1 and p2
 * strings as one-decimal percentages colored by sign, and hides the return block for some
 * sections. A tap opens a detail activity chosen by section title, passes the item fields as
 * extras, and starts it for a result, so the context must be an Activity. setItems ignores null or
 * empty lists and triggers no refresh on its own.
 */
package com.brivibex.ket.marketinsight.revamp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.squareup.picasso.Picasso
import d4.InsightItem as MarketTalkDataItem
import app.ui.ResultTableActivity
import java.util.ArrayList
import com.brivibex.ket.R

class ModelPortfolioAdapter(
    private var context: Context?,
) : RecyclerView.Adapter<ModelPortfolioAdapter.ModelPortfolioViewHolder>() {

    /**
     * Starts empty, so getItemCount stays zero until setItems receives a non-empty list.
     */
    private var items: List<MarketTalkDataItem?> = ArrayList()

    // ViewHolder class
    class ModelPortfolioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ShapeableImageView = itemView.findViewById(R.id.model_portfolios_image)
        val oneYearView: TextView = itemView.findViewById(R.id.one_year_textview)
        val threeYearView: TextView = itemView.findViewById(R.id.three_year_textview)
        val titleView: TextView = itemView.findViewById(R.id.model_portfolios_card_title_textview)
        val descriptionView: TextView = itemView.findViewById(R.id.model_portfolios_card_description_textview)
        val returnRateLayout: LinearLayout = itemView.findViewById(R.id.return_rate_layout)

    }

    // Replaces the items only when the new list is not empty
    fun setItems(d: List<MarketTalkDataItem?>?) {
        if (d != null && d.isNotEmpty()) {
            this.items = d
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelPortfolioViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.model_portfolios_item, parent, false)
        return ModelPortfolioViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ModelPortfolioViewHolder, position: Int) {
        val item = items[position]!!
        if (items.isNotEmpty()) {
            // Set the image from URL or Base64
            Picasso.get().cancelRequest(holder.imageView)
            // Holders are recycled, so the pending request is cancelled and the drawable cleared
            // first. Without this, a card with no usable image could show the previous card's
            // picture, or a late download could land on the wrong card.
            holder.imageView.setImageDrawable(null)
            // The literal string "null", in any case, counts as a missing image.
            item.image?.takeIf {
                !it.equals("null", ignoreCase = true)
            }?.let { imageString ->
                if (imageString.isNotEmpty()) {
                    if (imageString.startsWith("http")) {
                        // Picasso scales the image toward 1000 by 450 and centerCrop trims the
                        // overflow so it fills exactly that size.
                        Picasso.get().load(imageString).resize(
                            1000, 450
                        ).centerCrop().into(holder.imageView)
                    } else {
                        // Assume Base64
                        val decodedBytes = Base64.decode(imageString, Base64.DEFAULT)
                        // decodeByteArray returns null when the bytes are not an image, and the
                        // view is then left empty.
                        val bitmap =
                            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                        holder.imageView.setImageBitmap(bitmap)
                    }
                }
            }

            // Title
            holder.titleView.text = ""
            // Cards in the regional section show the decoded subPortfolioType instead of the
            // title. The text is reset to empty first, so a missing value never leaves a recycled
            // card's old title.
            if (!item.sectionTitle.isNullOrEmpty() &&
                item.sectionTitle.equals("Top Regional Model Portfolios", ignoreCase = true)
            ) {
                item.subPortfolioType?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    val decodedSubPortfolioType = ResultTableActivity.decodeEntities(it)
                    holder.titleView.text = decodedSubPortfolioType
                }
            } else {
                item.title?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    val decodedTitle = ResultTableActivity.decodeEntities(it)
                    holder.titleView.text = decodedTitle
                }
            }

            // p1 feeds oneYearView: "-" is shown unchanged; any other value is parsed and
            // formatted to one decimal with a percent sign in the default locale. For example,
            // "12.34" becomes "12.3%" in the fixed green color, "-0.5" becomes "-0.5%" in red, and
            // zero counts as non-negative.
            item.p1?.takeIf { it -> !it.equals("null", ignoreCase = true) }
                ?.let { it ->
                    if (it.isNotEmpty()) {
                        if (it == "-") {
                            holder.oneYearView.text = it
                        } else {
                            val oneYearText = String.format("%.1f%%", it.toDouble())
                            if(it.toDouble()< 0){
                                holder.oneYearView.setTextColor(Color.RED)
                            }else{
                                holder.oneYearView.setTextColor(Color.parseColor("#FF299F00"))
                            }
                            holder.oneYearView.text = oneYearText
                        }
                    }
                }

            // p2 follows the same rules as p1 above, but writes to threeYearView.
            item.p2?.takeIf { it -> !it.equals("null", ignoreCase = true) }
                ?.let { it ->
                    if (it.isNotEmpty()) {
                        if (it == "-") {
                            holder.threeYearView.text = it
                        } else {
                            val threeYearText = String.format("%.1f%%", it.toDouble())
                            if(it.toDouble()< 0){
                                holder.threeYearView.setTextColor(Color.RED)
                            }else{
                                holder.threeYearView.setTextColor(Color.parseColor("#FF299F00"))
                            }
                            holder.threeYearView.text = threeYearText
                        }
                    }
                }



            // The description is written only when non-empty, so an empty value leaves the view's
            // previous text in place.
            item.description?.takeIf {
                it.isNotEmpty()
            }?.let {
                val decodedDescription = ResultTableActivity.decodeEntities(it)
                holder.descriptionView.text = decodedDescription
            }

            // The return block shows when the section title is null or exactly "null" (this check
            // is case-sensitive). It hides when the title starts with etf, warrants or thematic in
            // any case. For example, "ETF Picks" hides it and "Top Regional Model Portfolios"
            // shows it.
            if (item.sectionTitle == null || item.sectionTitle.equals("null"))
                holder.returnRateLayout.visibility = View.VISIBLE
            else if (item.sectionTitle.startsWith("etf", ignoreCase = true))
                holder.returnRateLayout.visibility = View.GONE
            else if (item.sectionTitle.startsWith("warrants", ignoreCase = true))
                holder.returnRateLayout.visibility = View.GONE
            else if (item.sectionTitle.startsWith("thematic", ignoreCase = true))
                holder.returnRateLayout.visibility = View.GONE
            else holder.returnRateLayout.visibility = View.VISIBLE


            // Click listener
            holder.itemView.setOnClickListener {
                // The lambda captures the item bound in this pass, so a tap opens the card's
                // current item.
                openDetail(item, it);
            }
        }
    }

    private fun openDetail(item: MarketTalkDataItem, v: View) {
        val intent: Intent;
        // A title starting with thematic, in any case, opens the thematic detail screen; a null or
        // any other title opens the model portfolio detail screen.
        if (item.sectionTitle?.startsWith("thematic", ignoreCase = true) == true) {
            intent = Intent(context, ThematicModelDetailedActivity::class.java)
        } else {
            intent = Intent(context, ModelPortfolioDetailedActivity::class.java)
        }
        // Each item field is passed under these exact key strings, and null values are put as
        // extras too.
        intent.putExtra("portfolioId", item.portfolioId)
        intent.putExtra("image_url", item.image)
        intent.putExtra("Section_Title", item.sectionTitle)
        intent.putExtra("title", item.title)
        intent.putExtra("description", item.description)
        intent.putExtra("date", item.date)
        intent.putExtra("stock_code", item.stockCode)
        intent.putExtra("end_weight", item.endWeight)
        intent.putExtra("call", item.call)
        intent.putExtra("wallpaper", item.wallpaper)
        intent.putExtra("url", item.url)
        intent.putExtra("subPortfolioType", item.subPortfolioType)
        (context as Activity).startActivityForResult(intent, 1)
    }
}
