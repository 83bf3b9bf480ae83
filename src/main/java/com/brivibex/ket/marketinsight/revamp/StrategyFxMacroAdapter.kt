package com.brivibex.ket.marketinsight.revamp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import d4.InsightItem as MarketTalkDataItem
import com.google.android.material.imageview.ShapeableImageView
import com.brivibex.ket.marketinsight.MktInsightPdfActivity
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import com.squareup.picasso.Picasso
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.ResultTableActivity
import com.brivibex.ket.R

/**
 * This class represents an adapter for the RecyclerView used in the Strategy, FX & More section.
 * It handles the binding of data to the views and the behavior of the adapter.
 *
 * @param context The context from which the adapter is created.
 * @param viewModel The ViewModel associated with the adapter.
 */
class StrategyFxMacroAdapter(
    private val context: Context,
    private val viewModel: SharedViewModel
) : RecyclerView.Adapter<StrategyFxMacroAdapter.ViewHolder>() {

    private var items: List<MarketTalkDataItem> = mutableListOf()
    /**
     * Delegates.notNull throws IllegalStateException if read before any assignment, so each read
     * below comes right after a bookmark lookup assigns it.
     */
    private var isLiked: Boolean by Delegates.notNull()

    /**
     * Sets the items to be displayed in the RecyclerView.
     * A null or empty list leaves the current items unchanged.
     *
     * @param result The list of items to be displayed.
     */
    fun setItems(result: List<MarketTalkDataItem>?) {
        if (!result.isNullOrEmpty()) {
            this.items = result
        }
    }

    /**
     * Called when the RecyclerView needs a new ViewHolder of the given type to represent an item.
     *
     * @param parent The ViewGroup into which the new View will be added.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.strategy_fx_macro_item_view_new, parent, false
        )
        return ViewHolder(view)
    }

    /**
     * Called when the RecyclerView needs to display an item at the specified position.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the item at the given position.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (items.isNotEmpty()) {
            val item = items[position]

            // The image, the three text fields, and the "see more" and whole-item click listeners
            // are all set only when url is non-null and non-empty. The like and image listeners
            // further down are set for every item.
            holder.seeMoreText.setOnClickListener(null)
            holder.itemView.setOnClickListener(null)
            holder.productNameText.text = ""
            holder.titleText.text = ""
            holder.synopsisText.text = ""
            Picasso.get().cancelRequest(holder.imageView)
            holder.imageView.setImageDrawable(null)
            item.url?.let { imageUrl ->
                if (imageUrl.isNotEmpty()) {
                    // Any url starting with "http", https included, is loaded over the network and
                    // scaled to 1000x450 with a center crop. Any other value is treated as
                    // Base64-encoded image bytes.
                    if (imageUrl.startsWith("http")) {
                        Picasso.get().load(imageUrl).resize(1000, 450).centerCrop()
                            .into(holder.imageView)
                    } else {
                        // Base64.decode throws IllegalArgumentException on malformed input.
                        // decodeByteArray returns null for bytes that are not an image, and
                        // setImageBitmap(null) leaves the view empty.
                        val decodedBytes = Base64.decode(imageUrl, Base64.DEFAULT)
                        val decodedBitmap =
                            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                        holder.imageView.setImageBitmap(decodedBitmap)
                    }

                    // The literal string "null", in any letter case, is treated like a null or
                    // empty value. The text view is then left empty.
                    item.productName?.let { productName ->
                        if (!productName.equals("null", ignoreCase = true)) {
                            if (productName.isNotEmpty()) {
                                holder.productNameText.text = ResultTableActivity.decodeEntities(productName)
                            }
                        }
                    }

                    item.title?.let { title ->
                        if (!title.equals("null", ignoreCase = true)) {
                            if (title.isNotEmpty()) {
                                holder.titleText.text = ResultTableActivity.decodeEntities(title)
                            }
                        }
                    }

                    item.synopsis?.let { synopsis ->
                        if (!synopsis.equals("null", ignoreCase = true)) {
                            if (synopsis.isNotEmpty()) {
                                holder.synopsisText.text = ResultTableActivity.decodeEntities(synopsis)
                            }
                        }
                    }

                    holder.seeMoreText.setOnClickListener {
                        openMoreFromTitle(item)
                    }

                    holder.itemView.setOnClickListener {
                        openPdfDetails(item)
                    }
                }
            }

            holder.likeButton.tag = item.docId
            holder.likeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like))
            holder.likeButton.setBackground(ContextCompat.getDrawable(context, R.drawable.like_btn_bkg))
            item.docId?.let { docId ->
                if (!docId.equals("null") && docId.isNotEmpty()) {

                    // The lookup runs on the main dispatcher. Its result picks the filled favorite
                    // icon with the bars background, or the outline like icon with the plain
                    // button background.
                    CoroutineScope(Dispatchers.Default).launch {
                        withContext(Dispatchers.Main) {
                            isLiked = viewModel.isBookmarkExist(docId)
                            if (holder.likeButton.tag != docId) return@withContext
                            if (isLiked) {
                                holder.likeButton.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        context, R.drawable.ic_favorite
                                    )
                                )
                                holder.likeButton.setBackground(
                                    ContextCompat.getDrawable(
                                        context, R.drawable.like_bkg_bars
                                    )
                                )
                            } else {
                                holder.likeButton.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        context, R.drawable.ic_like
                                    )
                                )
                                holder.likeButton.setBackground(
                                    ContextCompat.getDrawable(
                                        context, R.drawable.like_btn_bkg
                                    )
                                )
                            }

                        }
                    }

                }
            }

            // This listener is set even when docId is missing. onLikeClicked then does nothing for
            // that item.
            holder.likeButton.setOnClickListener { onLikeClicked(item, holder) }

            holder.imageView.setOnClickListener { openMoreFromImage(item) }
        }
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * ViewHolder class for holding the views of the RecyclerView items.
     *
     * @param itemView The view of the item.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ShapeableImageView = itemView.findViewById(R.id.image_view_strategy)
        val seeMoreText: TextView = itemView.findViewById(R.id.see_more_text_view)
        val productNameText: TextView = itemView.findViewById(R.id.product_name_text)
        val titleText: TextView = itemView.findViewById(R.id.title_text)
        val synopsisText: TextView = itemView.findViewById(R.id.strategy_description_tv)
        val likeButton: ImageButton = itemView.findViewById(R.id.like_image_btn)
    }

    /**
     * Opens the "More" activity with the selected item's request position.
     *
     * @param item The selected item.
     */
    private fun openMoreFromTitle(item: MarketTalkDataItem) {
        // The title and the image open the same screen with identical extras.
        val intent = Intent(context, HomeLatestMoreActivity::class.java)
        intent.putExtra(
            "fromScreen", "RESEARCH_STRATEGY_FX_AND_MORE"
        )
        intent.putExtra("requestPos", item.requestPos)
        (context as Activity).startActivityForResult(intent, 1)
    }

    /**
     * Opens the PDF details for the selected item by launching the [MktInsightPdfActivity].
     *
     * @param item The selected market insight item.
     */
    private fun openPdfDetails(item: MarketTalkDataItem) {
        val intent = Intent(context, MktInsightPdfActivity::class.java)
        intent.putExtra("header", "STRATEGY,FX & MORE")
        // This putExtra overload only compiles if MarketTalkDataItem is Parcelable or
        // Serializable.
        intent.putExtra("Details", item)
        (context as Activity).startActivityForResult(intent, 1)
    }

    /**
     * Handles the like button click event by adding the item to the bookmarks
     * when it is not bookmarked yet.
     *
     * @param item The selected market insight item.
     * @param holder The view holder of the selected item.
     */
    private fun onLikeClicked(item: MarketTalkDataItem, holder: ViewHolder) {
        CoroutineScope(Dispatchers.Default).launch {
            // docId is re-read for each check, so the !! assertions depend on it not changing
            // between the check and its use.
            if (item.docId != null && item.docId != "null" && item.docId!!.isNotEmpty()) {
                // Here the lookup runs on the Default dispatcher, while the UI update switches to
                // Main.
                val liked = viewModel.isBookmarkExist(item.docId!!)
                withContext(Dispatchers.Main) {
                    // A click only ever adds a bookmark. Clicking an item that is already
                    // bookmarked leaves the bookmark and the icon unchanged.
                    if (!liked) {
                        viewModel.addBookmark(item)
                        holder.likeButton.setImageDrawable(
                            ContextCompat.getDrawable(
                                context, R.drawable.ic_favorite
                            )
                        )
                        holder.likeButton.setBackground(
                            ContextCompat.getDrawable(
                                context, R.drawable.like_bkg_bars
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Opens the "More" activity from the item image with the selected item's request position.
     *
     * @param item The selected market insight item.
     */
    private fun openMoreFromImage(item: MarketTalkDataItem) {
        val intent = Intent(context, HomeLatestMoreActivity::class.java)
        intent.putExtra(
            "fromScreen", "RESEARCH_STRATEGY_FX_AND_MORE"
        )
        intent.putExtra("requestPos", item.requestPos)
        (context as Activity).startActivityForResult(intent, 1)
    }

}
