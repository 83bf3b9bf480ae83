/*
 * Binds market-insight items to research cards in a RecyclerView, filling a label, title,
 * synopsis, image and bookmark heart for each row. The card layout depends on the item's category:
 * "Favourites" cards, newsletter cards and all other items each show different text and images.
 * Taps on the card, image or see-more link open other activities with request code 1, so the
 * hosting Activity receives their results. Bookmark state is read from and written to the shared
 * view model in coroutines, and the heart icon is updated on the main thread. Because holders are
 * recycled, each bind first resets the title style and image before the category branch applies
 * its own changes.
 */
package com.brivibex.ket.marketinsight.revamp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.ResultTableActivity
import com.google.android.material.imageview.ShapeableImageView
import com.brivibex.ket.marketinsight.MktInsightPdfActivity
import com.brivibex.ket.R
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import d4.InsightItem as MarketTalkDataItem
import com.squareup.picasso.Picasso
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The context is cast to Activity in every click handler, so the adapter must be created with an
 * Activity context or the first tap throws ClassCastException.
 */
class CountryResearchAdapter(private val context: Context, private val viewModel: SharedViewModel) :
    RecyclerView.Adapter<CountryResearchAdapter.CountryResearchViewHolder>() {
    private var items: List<MarketTalkDataItem> = ArrayList()

    /**
     * Assigned and then read only inside the bookmark lookup on the main thread; the notNull
     * delegate throws if it is read before the first assignment.
     */
    private var isLiked by Delegates.notNull<Boolean>()
    /**
     * A null or empty argument is ignored, so the previous list stays bound rather than being
     * cleared.
     */
    fun setItems(items: List<MarketTalkDataItem>?) {
        if (items != null && items.isNotEmpty()) {
            this.items = items
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryResearchViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.country_research_card, parent, false)
        return CountryResearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: CountryResearchViewHolder, position: Int) {
        // With an empty list getItemCount returns 0, so this guard only matters if a bind arrives
        // for a stale position.
        if (items.isNotEmpty()) {
            val currentItem = items[position]
            var category = currentItem.category
            val industry = currentItem.industryName
            val stockName = currentItem.stockName
            // Picks the first usable name: stockName unless it is null, empty or the text "null"
            // in any case, otherwise industryName by the same test, otherwise "- -". For example,
            // stockName "NULL" with industryName "Banks" gives "Banks".
            var cardLabel = stockName?.takeIf {
                    !(it.equals("null", ignoreCase = true)) && it.isNotEmpty()
                }
                ?: industry?.takeIf {
                    !(it.equals("null", ignoreCase = true)) && it.isNotEmpty()
                } ?: "- -"


            if (!cardLabel.equals("null", ignoreCase = true) && cardLabel.isNotEmpty()) {
                holder.countryText.text = ResultTableActivity.decodeEntities(cardLabel)
            }
            var title = currentItem.title
            // Restores the colour and typeface captured when the holder was created, because the
            // Favourites branch below changes them and a recycled holder would otherwise keep
            // grey, plain titles.
            holder.titleText.setTextColor(holder.defaultTitleColors)
            holder.titleText.typeface = holder.defaultTitleTypeface

            if (title != null && !title.equals(
                    "null", ignoreCase = false
                ) && title.isNotEmpty()
            ) {
                holder.titleText.text = ResultTableActivity.decodeEntities(title)
            } else {
                holder.titleText.text = ""
            }
            val description = currentItem.synopsis
            if (description != null && !description.equals(
                    "null", ignoreCase = true
                ) && description.isNotEmpty()
            ) {
                holder.descriptionText.text = ResultTableActivity.decodeEntities(description)
            } else {
                holder.descriptionText.text = ""
            }

            // Cancels any pending Picasso load and clears the image so a recycled holder neither
            // shows the previous item's picture nor has it replaced later by a late download.
            Picasso.get().cancelRequest(holder.imageView)
            holder.imageView.setImageDrawable(null)
            val image = currentItem.url
            if (image != null && image.isNotEmpty()) {
                // Values starting with "http" are downloaded, scaled to 1000x450 and
                // centre-cropped; anything else is treated as Base64 image data and decoded on the
                // main thread. A decode that yields no bitmap passes null, which leaves the view
                // empty.
                if (image.startsWith("http")) {
                    Picasso.get().load(image).resize(1000, 450).centerCrop().into(holder.imageView)
                } else {
                    val bytes = Base64.decode(image, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    holder.imageView.setImageBitmap(bitmap)
                }
            }
            // See-more routing: Favourites items open FavouritesActivity; newsletter items open
            // HomeLatestMoreActivity with the item's fromScreen (or COUNTRY_RESEARCH when missing)
            // plus a header; all others open HomeLatestMoreActivity with COUNTRY_RESEARCH. Every
            // path passes requestPos.
            holder.seeMoreText.setOnClickListener {

                if (category != null && category.equals("Favourites", ignoreCase = true)) {
                    val intent = Intent(context, FavouritesActivity::class.java)
                    intent.putExtra("fromScreen", "FAVOURITES")
                    intent.putExtra("requestPos", currentItem.requestPos)
                    (context as Activity).startActivityForResult(intent, 1)
                } else {
                    val intent: Intent
                    // Matches any category containing the word in any case, so "Weekly Newsletter"
                    // takes this path.
                    if (category != null && category.isNotEmpty() && category.contains(
                            "newsletter", ignoreCase = true
                        )
                    ) {
                        intent = Intent(context, HomeLatestMoreActivity::class.java)
                        val homeScreen = currentItem.fromScreen
                        if (homeScreen != null && homeScreen != "null") {
                            intent.putExtra("fromScreen", homeScreen)
                        } else {
                            intent.putExtra("fromScreen", "COUNTRY_RESEARCH")
                        }
                        intent.putExtra("header", "COUNTRY_RESEARCH")
                    } else {
                        intent = Intent(context, HomeLatestMoreActivity::class.java)
                        intent.putExtra("fromScreen", "COUNTRY_RESEARCH")
                    }
                    intent.putExtra("requestPos", currentItem.requestPos)
                    (context as Activity).startActivityForResult(intent, 1)
                }
            }
            // A tap on the card body opens the PDF screen and passes the whole item as "Details".
            // Newsletter items also carry their category and synopsis with a newsletter header,
            // while a null or other category gets the plain COUNTRY RESEARCH header. Favourites
            // items still go to FavouritesActivity instead.
            holder.itemView.setOnClickListener {
                if (category != null && category.equals("Favourites", ignoreCase = true)) {
                    val intent = Intent(context, FavouritesActivity::class.java)
                    intent.putExtra("fromScreen", "FAVOURITES").putExtra(
                        "requestPos", currentItem.requestPos
                    )
                    (context as Activity).startActivityForResult(intent, 1)
                } else {
                    val intent = Intent(context, MktInsightPdfActivity::class.java)
                    if (category != null) {
                        if (category.isNotEmpty() && category.contains(
                                "newsletter", ignoreCase = true
                            )
                        ) {
                            intent.putExtra("header", "NEWS LETTER COUNTRY RESEARCH")
                            intent.putExtra("category", currentItem.category)
                            intent.putExtra("synopsis", currentItem.synopsis)
                        } else {
                            intent.putExtra("header", "COUNTRY RESEARCH")
                        }
                    } else {
                        intent.putExtra("header", "COUNTRY RESEARCH")
                    }
                    intent.putExtra("Details", currentItem)
                    (context as Activity).startActivityForResult(intent, 1)
                }

            }
            // Category-specific display: Favourites, newsletter or the default card
            if (category != null && !category.equals(
                    "null", ignoreCase = true
                ) && category.equals("Favourites", ignoreCase = true)
            ) {
                // A Favourites card uses the category as its label and the synopsis as a grey,
                // plain title, clears the description and hides the like button.
                holder.countryText.text = ResultTableActivity.decodeEntities(category)
                title = currentItem.synopsis
                holder.titleText.text = ResultTableActivity.decodeEntities(title)
                holder.titleText.setTextColor(Color.parseColor("#6D7070"))
                holder.titleText.typeface = Typeface.DEFAULT
                holder.descriptionText.text = ""
                holder.likeButton.visibility = View.GONE
                // Favourites and newsletter cards take their picture from the image field rather
                // than url, using the same http versus Base64 rule as above.
                val image = currentItem.image
                if (image != null && !image.equals(
                        "null", ignoreCase = true
                    ) && image.isNotEmpty()
                ) {
                    if (image.startsWith("http")) {
                        Picasso.get().load(image).resize(1000, 450).centerCrop().into(holder.imageView)
                    } else {
                        val bytes = Base64.decode(image, Base64.DEFAULT)
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        holder.imageView.setImageBitmap(bitmap)
                    }
                }
            } else if (category != null && category.isNotEmpty() && category.contains(
                    "newsletter", ignoreCase = true
                )
            ) {
                val image = currentItem.image
                if (image != null && !image.equals(
                        "null", ignoreCase = true
                    ) && image.isNotEmpty()
                ) {
                    if (image.startsWith("http")) {
                        Picasso.get().load(image).resize(1000, 450).centerCrop().into(holder.imageView)
                    } else {
                        val bytes = Base64.decode(image, Base64.DEFAULT)
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        holder.imageView.setImageBitmap(bitmap)
                    }
                }
                // Newsletter cards show the category name in place of the stock or industry label.
                holder.countryText.text = ResultTableActivity.decodeEntities(category)

            } else {
                // The default card sets the label, title and description again under the same
                // checks and makes the like button visible, which undoes the hiding done when the
                // holder last showed a Favourites item.
                if (!cardLabel.equals(
                        "null", ignoreCase = true
                    ) && cardLabel.isNotEmpty()
                ) {
                    holder.countryText.text = ResultTableActivity.decodeEntities(cardLabel)
                }
                if (title != null && !title.equals(
                        "null", ignoreCase = true
                    ) && title.isNotEmpty()
                ) {
                    holder.titleText.text = ResultTableActivity.decodeEntities(title)
                }
                if (description != null && !description.equals(
                        "null", ignoreCase = true
                    ) && description.isNotEmpty()
                ) {
                    holder.descriptionText.text = ResultTableActivity.decodeEntities(description)
                }
                holder.likeButton.visibility = View.VISIBLE
            }

            // Load the bookmark state for this document
            val docId = currentItem.docId
            // Only a non-empty docId that is not the text "null" is looked up. The coroutine
            // starts on IO but switches straight to Main, so isBookmarkExist and the icon update
            // both run on the main thread. A bookmarked item shows a filled heart on the pink
            // background.
            if (docId != null && docId != "null" && docId.isNotEmpty()) {
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        // Retrieve the state value from the viewModel
                        isLiked = viewModel.isBookmarkExist(docId)

                        // Use the state value
                        if (isLiked) {
                            // Bookmarked: show the filled heart
                            holder.likeButton.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context, R.drawable.ic_baseline_favorite_24
                                )
                            )
                            holder.likeButton.background = ContextCompat.getDrawable(
                                context, R.drawable.research_like_button_bg_pink
                            )
                        } else {
                            holder.likeButton.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context, R.drawable.baseline_favorite_border_24
                                )
                            )
                            holder.likeButton.background = ContextCompat.getDrawable(
                                context, R.drawable.research_like_button_bg
                            )
                        }
                    }
                }
            } else {
                // Without a usable docId the card always shows the unbookmarked outline heart.
                holder.likeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_favorite_border_24))
                holder.likeButton.background = ContextCompat.getDrawable(context, R.drawable.research_like_button_bg)
            }

            // Checks the bookmark on the IO dispatcher, then on Main adds it and fills the heart
            // only if it was absent; tapping an item that is already bookmarked changes nothing,
            // and items without a docId do nothing.
            holder.likeButton.setOnClickListener {
                CoroutineScope(Dispatchers.IO).launch {
                    if (docId == null || docId == "null" || docId.isEmpty()) return@launch
                    val liked = viewModel.isBookmarkExist(docId)
                    withContext(Dispatchers.Main) {
                        if (!liked) {
                            viewModel.addBookmark(currentItem)
                            holder.likeButton.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context, R.drawable.ic_baseline_favorite_24
                                )
                            )
                            holder.likeButton.background = ContextCompat.getDrawable(
                                context, R.drawable.research_like_button_bg_pink
                            )
                        }
                    }
                }
            }

            // A tap on the image uses the same routing as the see-more link.
            holder.imageView.setOnClickListener {
                if (category != null && category.equals("Favourites", ignoreCase = true)) {
                    val intent = Intent(context, FavouritesActivity::class.java)
                    intent.putExtra("fromScreen", "FAVOURITES").putExtra(
                        "requestPos", currentItem.requestPos
                    )
                    (context as Activity).startActivityForResult(intent, 1)
                } else {
                    val intent: Intent
                    if (category != null && category.isNotEmpty() && category.contains(
                            "newsletter", ignoreCase = true
                        )
                    ) {
                        intent = Intent(context, HomeLatestMoreActivity::class.java)
                        val homeScreen = currentItem.fromScreen
                        if (homeScreen != null && homeScreen != "null") {
                            intent.putExtra("fromScreen", homeScreen)
                        } else {
                            intent.putExtra("fromScreen", "COUNTRY_RESEARCH")
                        }
                        intent.putExtra("header", "COUNTRY_RESEARCH")
                    } else {
                        intent = Intent(context, HomeLatestMoreActivity::class.java)
                        intent.putExtra("fromScreen", "COUNTRY_RESEARCH")
                    }
                    intent.putExtra("requestPos", currentItem.requestPos)
                    (context as Activity).startActivityForResult(intent, 1)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Looks up the card's views once per holder. The default title colours and typeface are read
     * at inflation, before any bind changes them, so onBindViewHolder can restore them.
     */
    inner class CountryResearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ShapeableImageView = itemView.findViewById(R.id.image_view_research)
        val countryText: TextView = itemView.findViewById(R.id.research_country_text)
        val titleText: TextView = itemView.findViewById(R.id.research_title_text)
        val defaultTitleColors: ColorStateList = titleText.textColors
        val defaultTitleTypeface: Typeface? = titleText.typeface
        val seeMoreText: TextView = itemView.findViewById(R.id.see_more_text_view)
        val likeButton: ImageButton = itemView.findViewById(R.id.like_image_btn)
        val descriptionText: TextView = itemView.findViewById(R.id.country_description_tv)
    }
}
