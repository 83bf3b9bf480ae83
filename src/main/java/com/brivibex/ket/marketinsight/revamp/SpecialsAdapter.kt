/*
 * Shows market-insight items as rows with an image, title, description, a see-more link and a
 * bookmark button. Items come in through setItems and are read by position in onBindViewHolder.
 * That method sets each row's tap to notify the listener and open the item's url, choosing the
 * intent by the item's type. Bookmark state is looked up in SharedViewModel by title inside a
 * coroutine, and the button's icon and border follow the result. The image and see-more taps start
 * HomeLatestMoreActivity for a result, so the context passed in must be an Activity.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import d4.InsightItem as MarketTalkDataItem
import app.ui.ResultTableActivity
import com.google.android.material.imageview.ShapeableImageView
import com.brivibex.ket.R
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import com.squareup.picasso.Picasso
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This is an adapter for the specials items
 */
class SpecialsAdapter (
    private val context: Context,
    private val viewModel: SharedViewModel,
    private val onSpecialsItemClickListener: OnSpecialsItemClickListener
) :
    RecyclerView.Adapter<SpecialsAdapter.ViewHolder>() {

    /**
     * Starts empty and is replaced as a whole by setItems; getItemCount and onBindViewHolder both
     * read it.
     */
    private var items: List<MarketTalkDataItem> = mutableListOf()

    /**
     * Callback interface for handling click events on specials items.
     */
    interface OnSpecialsItemClickListener {
        // Runs before the adapter starts any intent for the item, and only for items whose url is
        // non-null and non-empty.
        fun onSpecialsItemClick(specialsItem: MarketTalkDataItem)
    }

    /**
     * Delegates.notNull throws if this is read before its first assignment; it is only read right
     * after being assigned in the bookmark lookup.
     */
    private var isLiked by Delegates.notNull<Boolean>()

    /**
     * This function set's items
     */
    fun setItems(specialsItems: ArrayList<MarketTalkDataItem>) {
        // An empty list is ignored, so the rows already held stay in place; a non-empty list is
        // stored as given rather than copied.
        if (specialsItems.isNotEmpty()) {
            items = specialsItems
        }
    }

    /**
     * This function is used to create the view design
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.revamp_item_specials, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Guards the items[position] lookup below.
        if (items.isNotEmpty()) {
            val item = items[position]

            val url = item.url
            // Rows are recycled, so the previous item's handler is cleared first; otherwise a row
            // whose new item has no url would still open the old url.
            holder.itemView.setOnClickListener(null)
            if (url != null) {
                if (url.isNotEmpty()) {
                    holder.itemView.setOnClickListener {
                        onSpecialsItemClickListener.onSpecialsItemClick(item)
                        // The type is compared with the string resource ignoring case.
                        if (item.type.equals(context.getString(R.string.youtube), true)) {
                            if (url.isNotEmpty()) {
                                val appIntent = Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse(url)
                                    // setPackage limits the intent to the YouTube app; when it is
                                    // missing, startActivity throws ActivityNotFoundException and
                                    // the same url is opened with no package set.
                                    setPackage("com.google.android.youtube")
                                }
                                val webIntent = Intent(Intent.ACTION_VIEW).apply {
                                    Log.d("youtube_url", url)
                                    data = Uri.parse(url)
                                }
                                try {
                                    context.startActivity(appIntent)
                                } catch (ex: ActivityNotFoundException) {
                                    context.startActivity(webIntent)
                                }
                            }
                        } else {
                            if (item.type.equals(context.getString(R.string.podcast), true)) {
                                if (url.isNotEmpty()) {
                                    // getPackageInfo throws NameNotFoundException when the package
                                    // is absent, and that becomes false here.
                                    val isSpotifyAppInstalled = try {
                                        context.packageManager.getPackageInfo("com.spotify.music", 0)
                                        true
                                    } catch (e: PackageManager.NameNotFoundException) {
                                        false
                                    }

                                    val intent: Intent = if (isSpotifyAppInstalled) {
                                        Intent(Intent.ACTION_VIEW).apply {
                                            data = Uri.parse(url)
                                            putExtra(
                                                Intent.EXTRA_REFERRER,
                                                Uri.parse("android-app://${context.packageName}")
                                            )
                                        }
                                    } else {
                                        Intent(Intent.ACTION_VIEW).apply {
                                            data = Uri.parse(url)
                                        }
                                    }
                                    context.startActivity(intent)
                                }
                            } else {
                                // Any type other than YouTube or podcast opens the url with a
                                // plain view intent.
                                val intent = Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse(url)
                                }
                                context.startActivity(intent)
                            }
                        }
                    }
                }
            }


            val imageUrl = item.image
            // The image field can hold the literal text "null". That value, like null or empty,
            // leaves the image view empty.
            Picasso.get().cancelRequest(holder.imageView)
            // Clearing the old drawable keeps a recycled row from showing the previous item's
            // picture while the new one loads, or when it has none.
            holder.imageView.setImageDrawable(null)
            if (imageUrl != null && imageUrl != "null") {
                if (imageUrl.isNotEmpty()) {
                    // The "http" prefix also matches https urls. Picasso scales the image to
                    // 1000x450 and center-crops it, so any overflow is cut off. Any other
                    // non-empty value is treated as Base64 image data.
                    if (imageUrl.startsWith("http")) {
                        Picasso.get().load(imageUrl).resize(1000, 450).centerCrop()
                            .into(holder.imageView)
                    } else {
                        val decodedBytes = Base64.decode(imageUrl, Base64.DEFAULT)
                        // decodeByteArray returns null when the bytes are not an image, and a null
                        // bitmap leaves the view empty.
                        val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                        holder.imageView.setImageBitmap(bitmap)
                    }
                }
            }

            // Any case of "null" counts as no title. HTML entities are decoded before display, and
            // the underline flag is OR-ed into the existing paint flags.
            if (item.title != null && !(item.title.equals("null", true)) && item.title.isNotEmpty()) {
                holder.titleText.text = ResultTableActivity.decodeEntities(item.title)
                holder.titleText.paintFlags = holder.titleText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            } else {
                holder.titleText.text = ""
            }

            if (item.description != null && !(item.description.equals("null", true)) && item.description.isNotEmpty()) {
                holder.descriptionText.text = ResultTableActivity.decodeEntities(item.description)
            } else {
                holder.descriptionText.text = ""
            }

            // Starts the more screen with the item's type and request code 1; the cast throws if
            // the context is not an Activity.
            holder.seeMoreText.setOnClickListener {
                val intent = Intent(context, HomeLatestMoreActivity::class.java)
                intent.putExtra("fromScreen", "SPECIALS")
                intent.putExtra("type", item.type)
                (context as Activity).startActivityForResult(
                    intent,
                    1
                ) // Use requestCode as 1
            }

            // Only a usable title can be bookmarked, because the view model looks bookmarks up by
            // title.
            if (item.title != null && item.title != "null" && item.title.isNotEmpty()) {
                // The coroutine switches straight to Dispatchers.Main, so the lookup and the view
                // updates run on the main thread. A bookmarked item shows the filled icon on a
                // gray border; any other item shows the outline icon on a red border.
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        isLiked = viewModel.isBookmarkExistSpecials(item.title)
                        if (isLiked) {
                            holder.likeButton.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_vector_filled_bookmark
                                )
                            )
                            holder.likeButton.background = ContextCompat
                                .getDrawable(context, R.drawable.bg_border_gray)
                        } else {
                            holder.likeButton.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_vector_bookmark
                                )
                            )
                            holder.likeButton.background =
                                ContextCompat.getDrawable(context, R.drawable.bg_border_red)
                        }
                    }
                }
            } else {
                // Rows without a usable title always show the not-bookmarked look.
                holder.likeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_vector_bookmark))
                holder.likeButton.background = ContextCompat.getDrawable(context, R.drawable.bg_border_red)
            }

            // The title check repeats the one above. The lookup runs on the IO thread, and adding
            // the bookmark and updating the icon happen on Main. A tap on an item that is already
            // bookmarked changes nothing; this handler never removes a bookmark.
            holder.likeButton.setOnClickListener {
                CoroutineScope(Dispatchers.IO).launch {
                    if (item.title == null || item.title == "null" || item.title.isEmpty()) {
                        return@launch
                    }
                    val liked = viewModel.isBookmarkExistSpecials(item.title)
                    withContext(Dispatchers.Main) {
                        if (!liked) {
                            viewModel.addBookmark(item)
                            holder.likeButton.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_vector_filled_bookmark
                                )
                            )
                            holder.likeButton.background = ContextCompat
                                .getDrawable(context, R.drawable.bg_border_gray)
                        }
                    }
                }
            }

            // Does the same as the see-more tap: it opens HomeLatestMoreActivity for the item's
            // type with request code 1.
            holder.imageView.setOnClickListener {
                val intent = Intent(context, HomeLatestMoreActivity::class.java)
                intent.putExtra("fromScreen", "SPECIALS")
                intent.putExtra("type", item.type)
                (context as Activity).startActivityForResult(intent, 1) // Use requestCode as 1
            }
        }
    }


    /**
     * Stays 0 until setItems receives a non-empty list.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * This inner class holds the views of each specials item
     */

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is looked up once per inflated row and then reused on every bind.
         */
        val imageView: ShapeableImageView = itemView.findViewById(R.id.image_view_specials)
        val seeMoreText: TextView = itemView.findViewById(R.id.see_more_text_view)
        val titleText: TextView = itemView.findViewById(R.id.specials_title_text)
        val descriptionText: TextView = itemView.findViewById(R.id.specials_description_text)
        val likeButton:ImageButton = itemView.findViewById(R.id.like_image_btn)
    }

    companion object
}
