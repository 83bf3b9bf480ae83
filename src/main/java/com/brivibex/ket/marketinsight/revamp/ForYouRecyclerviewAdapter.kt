/*
 * Renders insight cards from the list last passed to updateItems. Each card's image, title,
 * subtitle and description are picked from the item's header, category and name fields. Binding
 * looks up the item's bookmark state through SharedViewModel and sets the like icon to match, and
 * tapping like adds a bookmark when none exists. Taps on the card, image or "see more" text start
 * other screens with intents. SPECIALS items instead notify SpecialsItemClickListener and open
 * their url in an outside app. updateItems only swaps the backing list, so new rows are not drawn
 * until the caller notifies the adapter.
 */
package com.brivibex.ket.marketinsight.revamp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.brivibex.ket.R
import com.brivibex.ket.marketinsight.MktInsightPdfActivity
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import com.squareup.picasso.Picasso

import d4.InsightItem as MarketTalkDataItem
import app.ui.ResultTableActivity

import kotlin.properties.Delegates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForYouRecyclerviewAdapter(
    private var context: Context?,
    private val forYouDataItemList: List<MarketTalkDataItem>,
    private val viewModel: SharedViewModel,
    private val specialsItemClickListener: SpecialsItemClickListener

) : RecyclerView.Adapter<ForYouRecyclerviewAdapter.ForYouViewHolder>() {

    /**
     * Backing list for every row and for the row count; it starts empty, so nothing is shown until
     * updateItems stores a non-empty list.
     */
    private var currentItems: List<MarketTalkDataItem> = ArrayList()

    /**
     * A null or empty argument is ignored and the previous list stays, so this method cannot clear
     * the rows. A non-empty list is stored by reference.
     */
    fun updateItems(items: List<MarketTalkDataItem>?) {
        if (items != null && items.isNotEmpty()) {
            currentItems = items
        }
    }
    /**
     * Shared by all rows and holds only the most recent lookup result. notNull makes a read before
     * the first assignment throw, but each read here follows an assignment in the same block.
     */
    private var isLiked: Boolean by Delegates.notNull()

    /**
     * Finds each child view once when the holder is created, so binding reuses these references
     * instead of searching the layout again.
     */
    class ForYouViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ShapeableImageView = itemView.findViewById(R.id.for_you_image)
        val title: TextView = itemView.findViewById(R.id.for_you_card_title)
        val subtitle: TextView = itemView.findViewById(R.id.for_you_card_subtitle)
        val likeButton: ImageButton = itemView.findViewById(R.id.for_you_like_image_btn)
        val description: TextView = itemView.findViewById(R.id.for_you_card_description)
        val seeMoreText: TextView = itemView.findViewById(R.id.see_more_text_view)

        init {
            val cardView: CardView = itemView.findViewById(R.id.for_you_cardview)
        }
    }

    override fun onBindViewHolder(holder: ForYouViewHolder, position: Int) {
        // Rows are read from the list that updateItems last gave, the same one that sets the row
        // count.
        val item = currentItems[position]
        // Every field is read up front; the checks below treat null, empty and, in most places,
        // the literal text "null" as missing.
        val category = item.category
        val header = item.header
        val url = item.url
        val image = item.image
        val title = item.title
        val synopsis = item.synopsis
        val docId = item.docId
        val type = item.type
        val productname = item.productName
        val stockname = item.stockName
        val indusname = item.industryName
        val specialsDescription = item.description


        // Placeholder that becomes the title when the item has no product, stock or industry name.
        var subtitleText = "- -"

        if (currentItems != null && currentItems.isNotEmpty()) {
            // Set image for all items
            var imageUrl: String? = null
            // An image is only set here when url is non-empty. SPECIALS headers and newsletter
            // categories take the image field, and any other item uses url itself as the picture;
            // for example, header "Specials" with a url loads item.image, not the url.
            if (url != null && url.isNotEmpty()) {
                imageUrl = when {
                    header != null && header.isNotEmpty() && header.equals(
                        "SPECIALS",
                        ignoreCase = true
                    ) -> image

                    category != null && category.isNotEmpty() && category.contains(
                        "newsletter",
                        ignoreCase = true
                    ) -> image

                    else -> url
                }
                // Values starting with "http" load through Picasso, resized to 1000x450. Any other
                // value is treated as Base64 image bytes. A missing or malformed value decodes to
                // no bytes, and BitmapFactory returns null for bytes that are not an image, which
                // leaves the view blank.
                if (imageUrl != null && imageUrl.startsWith("http")) {
                    Picasso.get()
                        .load(imageUrl)
                        .resize(1000, 450)
                        .centerCrop()
                        .into(holder.image)
                } else {
                    val decodedBytes = try {
                        // orEmpty turns a null image value into an empty string, which decodes to
                        // no bytes.
                        Base64.decode(imageUrl.orEmpty(), Base64.DEFAULT)
                    } catch (e: IllegalArgumentException) {
                        ByteArray(0)
                    }
                    val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                    holder.image.setImageBitmap(bitmap)
                }

            }

            // Favourites cards show the category as title, a blank subtitle and the synopsis. The
            // image is loaded again from the image field, so for these cards a usable image field
            // replaces whatever the url step above set.
            if (category != null && !category.equals("null", ignoreCase = true) && category.equals(
                    "Favourites",
                    ignoreCase = true
                )
            ) {
                holder.title.text = ResultTableActivity.decodeEntities(category)
                // Blank subtitle placeholder
                holder.subtitle.text = "       "
                holder.description.text = ResultTableActivity.decodeEntities(synopsis)

                // Always hide like button for "Favourites" category
                holder.likeButton.visibility = View.GONE

                // Show the item image if available (URL or base64)
                if (image != null && !image.equals("null", ignoreCase = true)) {
                    // An empty image leaves the picture from the url step in place.
                    if (image.isNotEmpty()) {
                        if (image.startsWith("http")) {
                            Picasso.get()
                                .load(image)
                                .resize(1000, 450)
                                .centerCrop()
                                .into(holder.image)
                        } else {
                            val decodedBytes = try {
                                // A string that is not valid Base64 throws
                                // IllegalArgumentException, which is caught and turned into an
                                // empty byte array; BitmapFactory then returns null and the view
                                // is cleared.
                                Base64.decode(image, Base64.DEFAULT)
                            } catch (e: IllegalArgumentException) {
                                ByteArray(0)
                            }
                            val bitmap =
                                BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                            holder.image.setImageBitmap(bitmap)
                        }

                    }
                }

            } else {

                // Name priority is product, then stock, then industry; the first one that is not
                // null, not "null" and not empty wins. For example, productName "null" and
                // stockName "ABC" give "ABC".
                if (productname != null && !productname.equals("null", ignoreCase = true) && productname.isNotEmpty()) {
                    subtitleText = productname
                } else if (stockname != null && !stockname.equals(
                        "null",
                        ignoreCase = true
                    ) && stockname.isNotEmpty()
                ) {
                    subtitleText = stockname
                } else if (indusname != null && !indusname.equals(
                        "null",
                        ignoreCase = true
                    ) && indusname.isNotEmpty()
                ) {
                    subtitleText = indusname
                }
                // The chosen name is the default title; the SPECIALS and newsletter checks below
                // may replace it.
                var titleText = subtitleText

                // SPECIALS cards use their own title as the card title, and title!! throws if it
                // is null. Their description comes from the description field rather than the
                // synopsis. These "null" checks are case-sensitive, unlike the ones above.
                if (header != null && header.isNotEmpty() && header.equals("SPECIALS", true)) {
                    titleText = title!!
                    if (specialsDescription != null && !specialsDescription.equals(
                            "null"
                        ) && specialsDescription.isNotEmpty()
                    ) {
                        holder.description.text =
                            ResultTableActivity.decodeEntities(specialsDescription)
                    }
                } else if (synopsis != null && !synopsis.equals(
                        "null"
                    ) && synopsis.isNotEmpty()
                ) {
                    holder.description.text =
                        ResultTableActivity.decodeEntities(synopsis)
                }


                // Runs after the SPECIALS check, so a newsletter category overrides even a
                // SPECIALS title. For example, category "Weekly Newsletter" becomes the title
                // text.
                if (category != null && category.isNotEmpty() && category.contains(
                        "newsletter",
                        ignoreCase = true
                    )
                ) {
                    titleText = category
                }
                // A title that is empty or the text "null" leaves the title view unchanged.
                if (!titleText.equals("null", ignoreCase = true) && titleText.isNotEmpty()) {
                    holder.title.text = ResultTableActivity.decodeEntities(titleText)

                }
                // The item's own title goes into the subtitle view, while the chosen name above
                // goes into the title view. SPECIALS items with a non-empty type also get their
                // title underlined.
                if (title != null && !title.equals("null", ignoreCase = true) && title.isNotEmpty()) {
                    holder.subtitle.text = ResultTableActivity.decodeEntities(title)
                    if (type != null && type.isNotEmpty()) {
                        if (header.equals("SPECIALS", true)) {
                            holder.title.paintFlags =
                                holder.title.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        }
                    }
                }

                // Always show like button for non-"Favourites" categories
                holder.likeButton.visibility = View.VISIBLE
            }


            // The card tap listener is only attached inside this branch.
            holder.itemView.setOnClickListener {
                openItem(item, this, it)
            }
        }

        // Check bookmark existence and update the like icon
        if (docId != null && !docId.equals("null") && docId.isNotEmpty()) {
            // The coroutine starts on IO but switches straight to Main, so the bookmark lookup and
            // the icon update both run on the main thread. A docId is the preferred bookmark key.
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    isLiked = viewModel.isBookmarkExist(docId)

                    // Bookmarked rows get the filled heart on like_button_bg; other rows get the
                    // outline icon on the ripple background.
                    if (isLiked) {
                        holder.likeButton.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_fav_filled
                            )
                        )
                        holder.likeButton.setBackground(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.like_button_bg
                            )
                        )
                    } else {
                        holder.likeButton.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_favorites
                            )
                        )
                        holder.likeButton.setBackground(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ripple
                            )
                        )
                    }
                }
            }
        } else if (title != null && !title.equals("null") && title.isNotEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    isLiked = viewModel.isBookmarkExistSpecials(title)

                    if (isLiked) {
                        holder.likeButton.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_fav_filled
                            )
                        )
                        holder.likeButton.setBackground(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.like_button_bg
                            )
                        )
                    } else {
                        holder.likeButton.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_favorites
                            )
                        )
                        holder.likeButton.setBackground(
                            ContextCompat.getDrawable(
                                context!!,
                                R.drawable.ripple
                            )
                        )
                    }
                }
            }
        }

        // These listeners are set again on every bind, so a recycled holder always acts on the
        // item now bound to it.
        holder.likeButton.setOnClickListener {
            onLikeClick(item, this, holder, it)
        }

        holder.seeMoreText.setOnClickListener {
            onSeeMoreClick(item, this, it)
        }

        holder.image.setOnClickListener {
            onImageClick(item, this, it)
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view to the parent itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ForYouViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.for_you_item, parent, false)
    )

    /**
     * The count starts at zero because currentItems starts empty. It stays there until updateItems
     * gets a non-empty list.
     */
    override fun getItemCount(): Int = currentItems.size

    /**
     * Only adds a bookmark; if one already exists under the same key, nothing changes and the icon
     * is left as it is. The existence check runs on IO, then the add and the icon change run on
     * Main. The key choice matches onBindViewHolder: docId first, then title.
     */
    private fun onLikeClick(
        item: MarketTalkDataItem,
        adapter: ForYouRecyclerviewAdapter,
        holder: ForYouViewHolder,
        it: View
    ) {
        val docId = item.docId
        val title = item.title
        CoroutineScope(Dispatchers.IO).launch {
            if (docId != null && !docId.equals("null") && docId.isNotEmpty()) {
                val isDocIdExist = viewModel.isBookmarkExist(docId)
                withContext(Dispatchers.Main) {
                    if (isDocIdExist) {
                    } else {
                        viewModel.addBookmark(item)
                        holder.likeButton.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!,
                                R.drawable.ic_fav_filled
                            )
                        )
                        holder.likeButton.setBackground(
                            ContextCompat.getDrawable(
                                context!!,
                                R.drawable.like_button_bg
                            )
                        )
                    }

                }
            } else if (title != null && !title.equals("null") && title.isNotEmpty()) {
                val isDocIdExist = viewModel.isBookmarkExistSpecials(title)
                withContext(Dispatchers.Main) {
                    if (isDocIdExist) {
                    } else {
                        viewModel.addBookmark(item)
                        holder.likeButton.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!,
                                R.drawable.ic_fav_filled
                            )
                        )
                        holder.likeButton.setBackground(
                            ContextCompat.getDrawable(
                                context!!,
                                R.drawable.like_button_bg
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Favourites items open FavouritesActivity. Other items open HomeLatestMoreActivity with the
     * item's fromScreen, or "HOME_FY" when that is null or "null", plus a fixed "FOR YOU" header,
     * a category label and the type. requestPos is added in both cases. The context must be an
     * Activity, or the cast throws ClassCastException. Request code 1 sends the result back to
     * that activity.
     */
    private fun onSeeMoreClick(
        item: MarketTalkDataItem,
        adapter: ForYouRecyclerviewAdapter,
        it: View
    ) {
        var intent: Intent? = null
        if (item.category != null && item.category.equals("Favourites", ignoreCase = true)) {
            intent = Intent(context, FavouritesActivity::class.java)
            intent.putExtra("fromScreen", "FAVOURITES")
        } else {
            intent = Intent(context, HomeLatestMoreActivity::class.java)
            if (item.fromScreen != null && !item.fromScreen.equals("null")) {
                intent.putExtra("fromScreen", item.fromScreen)
            } else {
                intent.putExtra("fromScreen", "HOME_FY")
            }
            intent.putExtra("header", "FOR YOU")
            intent.putExtra("category", MarketInsightHelper.getCategoryLabel(item))
            intent.putExtra("type", item.getType())
        }
        intent.putExtra("requestPos", item.getRequestPos())
        (context as Activity).startActivityForResult(intent, 1)
    }

    /**
     * Builds the same intent as onSeeMoreClick, so tapping the image and tapping "see more" lead
     * to the same screen.
     */
    private fun onImageClick(
        item: MarketTalkDataItem,
        adapter: ForYouRecyclerviewAdapter,
        it: View
    ) {
        var intent: Intent? = null
        if (item.category != null && item.category.equals("Favourites", ignoreCase = true)) {
            intent = Intent(context, FavouritesActivity::class.java)
            intent.putExtra("fromScreen", "FAVOURITES")
        } else {
            intent = Intent(context, HomeLatestMoreActivity::class.java)
            if (item.fromScreen != null && !item.fromScreen.equals("null")) {
                intent.putExtra("fromScreen", item.fromScreen)
            } else {
                intent.putExtra("fromScreen", "HOME_FY")
            }
            intent.putExtra("header", "FOR YOU")
            intent.putExtra("category", MarketInsightHelper.getCategoryLabel(item))
            intent.putExtra("type", item.getType())
        }
        intent.putExtra("requestPos", item.getRequestPos())
        (context as Activity).startActivityForResult(intent, 1)
    }

    /**
     * Three paths. Favourites items go to FavouritesActivity. SPECIALS items notify the listener,
     * then open their url in an outside app and return early. Every other item opens
     * MktInsightPdfActivity. Only the first and last paths reach the startActivityForResult at the
     * end.
     */
    private fun openItem(item: MarketTalkDataItem, adapter: ForYouRecyclerviewAdapter, view: View) {
        var intent: Intent?
        var imageUrl: String
        if (item.category != null && item.category.equals("Favourites", ignoreCase = true)) {
            intent = Intent(context, FavouritesActivity::class.java)
            intent.putExtra("fromScreen", "FAVOURITES")
            intent.putExtra("requestPos", item.getRequestPos())
        } else if (item.header != null && item.header.equals("SPECIALS", ignoreCase = true)) {
            // The listener is called for every SPECIALS tap, before the type is checked and before
            // any app is launched.
            specialsItemClickListener.onItemClick(item)
            imageUrl = item.url
            // Type matching is a case-insensitive contains against string resources. item.type is
            // used without a null check, so it must be set for SPECIALS items.
            if (item.type.contains(context!!.getString(R.string.youtube), true)) {
                if (imageUrl != null && imageUrl.isNotEmpty()) {
                    // The YouTube app is tried first through a package-targeted intent. If it is
                    // not installed, ActivityNotFoundException falls back to a plain view intent
                    // for the same url. A failure of that second launch is not caught.
                    val youTubeIntent = Intent(Intent.ACTION_VIEW)
                    youTubeIntent.data = Uri.parse(imageUrl)
                    youTubeIntent.setPackage("com.google.android.youtube")
                    val webIntent = Intent(Intent.ACTION_VIEW)
                    Log.d("youtube_url", imageUrl)
                    webIntent.data = Uri.parse(imageUrl)
                    try {
                        context!!.startActivity(youTubeIntent)
                    } catch (ex: ActivityNotFoundException) {
                        context!!.startActivity(webIntent)
                    }
                }
                // Returns whether or not the url was empty, so nothing further happens for YouTube
                // items.
                return
            } else if (item.type.contains(context!!.getString(R.string.podcast), true)) {
                if (imageUrl != null && imageUrl.isNotEmpty()) {
                    val packageManager = context!!.packageManager
                    // getPackageInfo throws NameNotFoundException when the package is not found,
                    // which is used here as the availability test.
                    val isSpotifyAppAvailable: Boolean = try {
                        packageManager.getPackageInfo("com.spotify.music", 0)
                        true
                    } catch (e: PackageManager.NameNotFoundException) {
                        false
                    }
                    intent = if (isSpotifyAppAvailable) {
                        val spotifyIntent = Intent(Intent.ACTION_VIEW)
                        spotifyIntent.data = Uri.parse(imageUrl)
                        spotifyIntent.putExtra(
                            Intent.EXTRA_REFERRER,
                            Uri.parse("android-app://" + context!!.packageName)
                        )
                        spotifyIntent
                    } else {
                        val webIntent = Intent(Intent.ACTION_VIEW)
                        webIntent.data = Uri.parse(imageUrl)
                        webIntent
                    }
                    // Unlike the YouTube path, this launch has no ActivityNotFoundException
                    // handler.
                    context!!.startActivity(intent)
                }
                return
            } else {
                // Any other SPECIALS type opens url with whatever app handles ACTION_VIEW for it. An
                // empty url, or one that no installed app handles, leaves the tap without effect.
                intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(imageUrl)
                try {
                    context!!.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                }
                return

            }
        } else {
            intent = Intent(context, MktInsightPdfActivity::class.java)

            // The header depends on the category. For example, category "Weekly Newsletter" gives
            // "NEWS LETTER FOR YOU"; a null or other category gives "FOR YOU".
            var header = if (item.category?.contains("newsletter", ignoreCase = true) == true) {
                "NEWS LETTER FOR YOU"
            } else {
                "FOR YOU"
            }

            intent.putExtra("header", header)

            intent.putExtra("category", item.category)
            intent.putExtra("synopsis", item.synopsis)
            // The whole item is passed as the "Details" extra, so the receiving screen gets every
            // field, not just the category and synopsis.
            intent.putExtra("Details", item)
        }
        (context as Activity).startActivityForResult(intent, 1)
    }

    /**
     * Implemented by the host and called from openItem on each SPECIALS tap, before the outside
     * app is opened.
     */
    interface SpecialsItemClickListener {
        fun onItemClick(item: MarketTalkDataItem)
    }
}
