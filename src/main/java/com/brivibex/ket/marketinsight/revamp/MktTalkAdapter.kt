/*
 * Binds a nullable, caller-owned list of MarketTalkDataItem rows into RecyclerView rows inflated
 * from one layout, using either the compact layoutEtact group or the full layout group depending
 * on the item's type, header and category strings. Empty values and the literal text "null" are
 * shown as the placeholder "- -". A row tap either opens MktInsightPdfActivity with the item
 * attached or fires an ACTION_VIEW intent for the item's url, and the bookmark button reads and
 * adds bookmarks through SharedViewModel inside coroutines. Within onBindViewHolder the steps run
 * in a fixed order, and the later newsletter and SPECIALS steps overwrite texts set earlier.
 */
package com.brivibex.ket.marketinsight.revamp

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R
import com.brivibex.ket.marketinsight.MktInsightPdfActivity
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import d4.InsightItem as MarketTalkDataItem
import app.ui.ResultTableActivity.decodeEntities as specialCharacterDecoding
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.properties.Delegates

/**
 * The context is used both to resolve string and drawable resources and to call startActivity.
 * None of the intents adds FLAG_ACTIVITY_NEW_TASK, so the context is expected to be an Activity.
 * The items list must be non-null by the time RecyclerView asks for the count, because
 * getItemCount dereferences it with !!.
 */
class MktTalkAdapter(
    private val context: Context,
    items: MutableList<MarketTalkDataItem>?,
    private val sharedViewModel: SharedViewModel?,
    private val listener: OnItemSelectedListener?
) :
    RecyclerView.Adapter<MktTalkAdapter.MarketTalkViewHolder>() {

    /**
     * A single field shared by every row. Each read in this class comes right
     * after an assignment in the same block, because the notNull delegate throws
     * IllegalStateException if the field is read before it is set.
     */
    private var isLiked: Boolean by Delegates.notNull()

    /**
     * Holds the same MutableList reference the caller passed in, with no copy made here, so
     * removeItem and addItem also change the caller's list. updateItems swaps in a new reference
     * but does not notify the adapter.
     */
    private var items = items

    /**
     * Called for YouTube and podcast rows only when the url is non-empty and not "null". It is
     * also called unconditionally for "Prime Time Interviews" and SPECIALS rows. In each case the
     * call happens just before the external intent is started, so the listener sees the item even
     * if no app can open it.
     */
    interface OnItemSelectedListener {
        fun onItemSelected(singleQuoteInfo: MarketTalkDataItem)
    }

    /**
     * Views are recycled, so every branch must set each view it depends on; anything a branch
     * leaves untouched keeps the previous row's value. The order is: flag-based visibility reset,
     * then the type branch, then the bookmark button, then the newsletter override, then the
     * SPECIALS override. Each later step can overwrite text or visibility set by an earlier one.
     */
    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: MarketTalkViewHolder, position: Int) {
        // With a null or empty list nothing is bound. For an empty list getItemCount already
        // returns 0, so this is only reached through a stale position.
        if (!items.isNullOrEmpty()) {
            val item = items!![position]

            // A flag of "true" in any letter case hides both sector/country views up front. Later
            // steps can make sectorCountryText visible again: the flag branch does so when the
            // sector is known, and the SPECIALS step always does.
            if (item.flag != null && item.flag!!.equals("true", ignoreCase = true)) {
                holder.sectorCountryText.visibility = View.GONE
                holder.sectorCountryEText.visibility = View.GONE
            } else {
                holder.sectorCountryText.visibility = View.VISIBLE
                holder.sectorCountryEText.visibility = View.VISIBLE
            }

            val type = item.type

            // Only a type equal to "Macro_etact", ignoring case, takes the compact layoutEtact
            // path. Every other type, including null, goes to the full layout branch below.
            if (type != null && type.equals("null", ignoreCase = true).not() && type.isNullOrEmpty()
                    .not() && type.equals("Macro_etact", ignoreCase = true)
            ) {
                // Configure UI for Macro_etact type
                holder.layout.visibility = View.GONE
                holder.layoutEtact.visibility = View.VISIBLE
                holder.frame.visibility = View.GONE

                // Set country
                val country = when {
                    // The raw country is shown without decoding, but the countryName fallback is
                    // decoded. For example, a null country with countryName "India" shows the
                    // decoded "India"; if both are empty or "null" the text is "- -".
                    !item.country.isNullOrEmpty() && !item.country.equals(
                        "null",
                        ignoreCase = true
                    ) -> item.country

                    !item.countryName.isNullOrEmpty() && !item.countryName.equals(
                        "null",
                        ignoreCase = true
                    ) -> specialCharacterDecoding(item.countryName)

                    else -> "- -"
                }
                holder.sectorCountryEText.text = country

                // Set title
                val title =
                    if (!item.title.isNullOrEmpty() && !item.title.equals("null", ignoreCase = true))
                        specialCharacterDecoding(item.title)
                    else
                        "- -"
                holder.securityNameEText.text = title

                // Parse and set the date
                if (!item.date.isNullOrEmpty() && !item.date.equals("null", ignoreCase = true)) {
                    // The input is day/month/year with slashes, and the output is the day followed
                    // by a short month name. SimpleDateFormat without a Locale uses the device's
                    // default locale, so month abbreviations follow the device language.
                    val datePattern = "dd/MM/yyyy"
                    val inputFormat = SimpleDateFormat(datePattern)
                    var parsedDate: Date? = null
                    try {
                        // A ParseException is caught, parsedDate stays null, and the row shows "-
                        // -" instead of crashing.
                        parsedDate = inputFormat.parse(item.date)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    val displayPattern = "dd MMM"
                    val displayFormat = SimpleDateFormat(displayPattern)
                    // When a usable time is present it is appended after a comma with no space,
                    // giving day, month and then the raw time string. Without a time only the day
                    // and month are shown.
                    val reCreatedDate = if (parsedDate == null) "- -" else if (!item.time.isNullOrEmpty() && !item.time.equals("null", ignoreCase = true)) {
                        "${displayFormat.format(parsedDate)},${item.time}"
                    } else displayFormat.format(parsedDate)

                    holder.dateText.text = reCreatedDate
                }

                // Set click listener for item view
                holder.itemView.setOnClickListener {
                    // When the row came from the favourites screen, the string "FAVOURITES" is
                    // sent as the header instead of the item's own header.
                    var header = item.header
                    if (item.fromScreen != null && item.fromScreen.equals("FAVOURITES", ignoreCase = true)) {
                        header = item.fromScreen
                    }
                    val intent = Intent(context, MktInsightPdfActivity::class.java)
                    intent.putExtra("header", header)
                    intent.putExtra("synopsis", item.synopsis)
                    intent.putExtra("category", item.category)
                    // putExtra with an object only compiles for Serializable or Parcelable values,
                    // so MarketTalkDataItem must be one of those for this call.
                    intent.putExtra("Details", item)
                    context.startActivity(intent)
                }
            } else {
                holder.layout.visibility = View.VISIBLE
                holder.layoutEtact.visibility = View.GONE
                // The frame is hidden for media and special content: the listed type strings, the
                // YouTube, podcast and "Prime Time Interviews" prefixes, the SPECIALS header, and
                // any category starting with "newsletter". All other rows show the frame.
                if (type != null && type.equals("null", ignoreCase = true)
                        .not() && type.isNullOrEmpty()
                        .not() && (type.equals(
                        context.getString(R.string.macrostratego),
                        ignoreCase = true
                    ) || type.equals(
                        context.getString(R.string.Video_Text),
                        ignoreCase = true
                    ) || type.equals(
                        context.getString(R.string.Podcast_Text),
                        ignoreCase = true
                    ) || type.equals(
                        context.getString(R.string.etfs_etperts),
                        ignoreCase = true
                    ) || type.startsWith(
                        context.getString(R.string.youtube),
                        ignoreCase = true
                    ) || type.startsWith(
                        context.getString(R.string.podcast),
                        ignoreCase = true
                    ) || type.startsWith(
                        "Prime Time Interviews",
                        ignoreCase = true
                    ) || item.header.equals("SPECIALS", ignoreCase = true)
                            || (item.category != null && item.category.startsWith("newsletter", ignoreCase = true))
                            )
                ) {
                    holder.frame.visibility = View.GONE
                } else {
                    holder.frame.visibility = View.VISIBLE
                    // If reco is empty or "null", the placeholder "- -" is passed to
                    // setRecoBackground, which hides the frame again even though the previous line
                    // made it visible.
                    var reco = "- -"
                    if (!item.reco.isNullOrEmpty() && !item.reco.equals("null", ignoreCase = true)) {
                        reco = item.reco
                    }
                    holder.actionText.text = reco
                    setRecoBackground(reco, holder.frame)
                }
                // The sector label falls back in order: sector, then sectorName, then productName,
                // each decoded. If all three are unusable it stays "- -".
                var sectorname = "- -"
                if (!item.sector.isNullOrEmpty() && !item.sector.equals("null", ignoreCase = true)) {
                    sectorname = specialCharacterDecoding(item.sector)
                } else if (!item.sectorName.isNullOrEmpty() && !item.sectorName.equals(
                        "null",
                        ignoreCase = true
                    )
                ) {
                    sectorname = specialCharacterDecoding(item.sectorName)
                } else if (!item.productName.isNullOrEmpty() && !item.productName.equals(
                        "null",
                        ignoreCase = true
                    )
                ) {
                    sectorname = specialCharacterDecoding(item.productName)
                }
                // Unlike the compact branch, country is decoded here as well as countryName.
                var countryname = "- -"
                if (!item.country.isNullOrEmpty() && !item.country.equals(
                        "null",
                        ignoreCase = true
                    )
                ) {
                    countryname = specialCharacterDecoding(item.country)
                } else if (!item.countryName.isNullOrEmpty() && !item.countryName.equals(
                        "null",
                        ignoreCase = true
                    )
                ) {
                    countryname = specialCharacterDecoding(item.countryName)
                }
                // The first matching condition decides sectorCountryText. Podcast-prefix,
                // YouTube-prefix and Prime Time/SPECIALS rows hide it. Video, Podcast_Type and the
                // three listed type strings show only the country. Flagged rows show only the
                // sector. Rows from "STOCK VIEW RELATED RESEARCH" show only the country.
                // Everything else shows "sector | country", so a row with no sector and country
                // "India" reads "- - | India".
                if (type != null && type.startsWith(
                        context.getString(R.string.podcast),
                        ignoreCase = true
                    )
                ) {
                    holder.sectorCountryText.visibility = View.GONE
                } else if (type != null && type.startsWith(
                        context.getString(R.string.youtube),
                        ignoreCase = true
                    )
                ) {
                    holder.sectorCountryText.visibility = View.GONE
                } else if (type != null && (type.startsWith(
                        "Prime Time Interviews",
                        ignoreCase = true
                    )
                            || item.header.equals("SPECIALS", ignoreCase = true))
                ) {
                    holder.sectorCountryText.visibility = View.GONE
                } else if (!type.isNullOrEmpty() && type.equals(
                        context.getString(R.string.Video_Text),
                        ignoreCase = true
                    )
                ) {
                    holder.sectorCountryText.text = countryname
                } else if (!type.isNullOrEmpty() && type.equals(
                        context.getString(R.string.Podcast_Type),
                        ignoreCase = true
                    )
                ) {
                    holder.sectorCountryText.text = countryname
                } else if (type.equals(context.getString(R.string.macrostratego), ignoreCase = true)
                    || type.equals(context.getString(R.string.Ket_Stocks), ignoreCase = true)
                    || type.equals(context.getString(R.string.etfs_etperts), ignoreCase = true)
                ) {
                    holder.sectorCountryText.text = countryname
                } else if (item.flag != null && item.flag!!.equals("true", ignoreCase = true)) {
                    // The view was hidden by the flag reset above, so it is shown again only when
                    // a real sector name was found, not the "- -" placeholder.
                    if (sectorname.isNotEmpty()) {
                        if (!sectorname.equals("- -"))
                            holder.sectorCountryText.visibility = View.VISIBLE
                    }
                    holder.sectorCountryText.text = sectorname
                } else if (item.fromScreen != null && item.fromScreen.equals(
                        "STOCK VIEW RELATED RESEARCH",
                        ignoreCase = true
                    )
                ) {
                    holder.sectorCountryText.text = countryname
                } else {
                    holder.sectorCountryText.text = "$sectorname | $countryname"
                }
                // The view is made visible first so a recycled row that had it hidden is reset,
                // and the branches below hide it again where needed. Hidden rows still receive "-
                // -" as text at the end of the chain.
                holder.securityNameText.visibility = View.VISIBLE
                var secname = "- -"
                // Here "Prime Time Interviews" must match the whole type string, while the other
                // checks in this method use startsWith for it. The name falls back in order:
                // stockName, productName, then industryName.
                if (type != null && type.startsWith(
                        context.getString(R.string.podcast),
                        ignoreCase = true
                    )
                ) {
                    holder.securityNameText.visibility = View.GONE
                } else if (type != null && (type.startsWith(
                        context.getString(R.string.youtube),
                        ignoreCase = true
                    )
                            || type.equals("Prime Time Interviews", ignoreCase = true)
                            || item.header.equals("SPECIALS", ignoreCase = true))
                ) {
                    holder.securityNameText.visibility = View.GONE
                } else if (!item.stockName.isNullOrEmpty() && !item.stockName.equals(
                        "null",
                        ignoreCase = true
                    )
                ) {
                    secname = specialCharacterDecoding(item.stockName)
                } else if (!item.productName.isNullOrEmpty() && !item.productName.equals(
                        "null",
                        ignoreCase = true
                    )
                ) {
                    secname = specialCharacterDecoding(item.productName)
                } else if (!item.industryName.isNullOrEmpty() && !item.industryName.equals(
                        "null",
                        ignoreCase = true
                    )
                ) {
                    secname = specialCharacterDecoding(item.industryName)
                }

                holder.securityNameText.text = secname

                // Set title
                if (!type.equals("Macro_etact", ignoreCase = true)) {
                    var title =
                        if (!item.title.isNullOrEmpty() && !item.title.equals(
                                "null",
                                ignoreCase = true
                            )
                        )
                            specialCharacterDecoding(item.title)
                        else
                            "- -"
                    holder.titleText.text = title

                    // Parse and set the date
                    if (!item.date.isNullOrEmpty() && !item.date.equals("null", ignoreCase = true)) {
                        val datePattern = "dd/MM/yyyy"
                        val inputFormat = SimpleDateFormat(datePattern)
                        try {
                            val parsedDate = inputFormat.parse(item.date)
                            val displayPattern = "dd MMM"
                            val displayFormat = SimpleDateFormat(displayPattern)
                            holder.dateText.text = displayFormat.format(parsedDate)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                    } else {
                        holder.dateText.text = ""
                    }

                    // Set click listener for item view
                    holder.itemView.setOnClickListener {
                        // The type is read again inside the click lambda, and the branches are
                        // checked in order. A YouTube-prefix type opens the url in an app. A
                        // podcast-prefix type chooses between an app and the browser. Prime Time
                        // or SPECIALS rows view the url directly. Every other row opens
                        // MktInsightPdfActivity.
                        val url = item.url
                        val clickedType = item.type
                        if (clickedType != null && clickedType.startsWith(
                                context.getString(R.string.youtube),
                                ignoreCase = true
                            )
                        ) {
                            if (!url.isNullOrEmpty() && !url.equals("null", ignoreCase = true)) {
                                listener?.onItemSelected(item)
                                // The first intent is pinned to the YouTube package, and
                                // startActivity throws ActivityNotFoundException when that package
                                // is absent. The second intent has no package, so on fallback the
                                // system picks any handler for the url.
                                val youtubeIntent = Intent(Intent.ACTION_VIEW)
                                youtubeIntent.data = Uri.parse(url)
                                youtubeIntent.setPackage("com.google.android.youtube")
                                val intent = Intent(Intent.ACTION_VIEW)
                                Log.d("youtube_url", url)
                                intent.data = Uri.parse(url)
                                try {
                                    context.startActivity(youtubeIntent)
                                } catch (e: ActivityNotFoundException) {
                                    context.startActivity(intent)
                                }
                            }
                        } else {
                            if (clickedType != null && clickedType.startsWith(
                                    context.getString(R.string.podcast),
                                    ignoreCase = true
                                )
                            ) {
                                if (!url.isNullOrEmpty() && !url.equals("null", ignoreCase = true)) {
                                    listener?.onItemSelected(item)
                                    val packageName = "com.spotify.music"
                                    val packageManager: PackageManager = context.packageManager
                                    val isAppInstalled: Boolean
                                    // getPackageInfo throws NameNotFoundException when the package
                                    // cannot be found, and that exception is turned into false
                                    // here.
                                    isAppInstalled = try {
                                        packageManager.getPackageInfo(packageName, 0)
                                        true
                                    } catch (e: PackageManager.NameNotFoundException) {
                                        false
                                    }
                                    if (isAppInstalled) {
                                        val spotifyIntent = Intent(Intent.ACTION_VIEW)
                                        spotifyIntent.data = Uri.parse(url)
                                        // EXTRA_REFERRER uses the android-app scheme with this
                                        // app's package name to tell the receiving app which app
                                        // launched it.
                                        spotifyIntent.putExtra(
                                            Intent.EXTRA_REFERRER,
                                            Uri.parse("android-app://" + context.packageName)
                                        )
                                        context.startActivity(spotifyIntent)
                                    } else {
                                        val webIntent = Intent(Intent.ACTION_VIEW)
                                        webIntent.data = Uri.parse(url)
                                        context.startActivity(webIntent)
                                    }
                                }
                            } else if (clickedType != null && (clickedType.startsWith(
                                    "Prime Time Interviews",
                                    ignoreCase = true
                                )
                                        || item.header.equals("SPECIALS", ignoreCase = true))
                            ) {
                                listener?.onItemSelected(item)
                                // Unlike the YouTube and podcast paths, the url is not checked for
                                // empty or "null" before it is parsed and started.
                                val viewIntent = Intent(Intent.ACTION_VIEW)
                                viewIntent.data = Uri.parse(url)
                                context.startActivity(viewIntent)
                            } else {
                                var header = item.header
                                // The double negative reduces to: fromScreen is non-null and
                                // equals "FAVOURITES", ignoring case.
                                if (!(item.fromScreen == null || !item.fromScreen.equals(
                                        "FAVOURITES",
                                        ignoreCase = true
                                    ))
                                ) {
                                    header = item.fromScreen
                                }
                                val intent = Intent(context, MktInsightPdfActivity::class.java)
                                intent.putExtra("header", header)
                                intent.putExtra("synopsis", item.synopsis)
                                intent.putExtra("category", item.category)
                                intent.putExtra("Details", item)
                                // The "count" key is present in the extras but holds a null
                                // String.
                                intent.putExtra("count", null as String?)
                                context.startActivity(intent)
                            }
                        }
                    }
                }

                // This step runs after the full-layout binding above and converts the row to the
                // compact layout. Its setOnClickListener replaces the listener set earlier, so
                // these rows always open MktInsightPdfActivity. Unlike the Macro_etact branch, a
                // missing date shows "- -" here, and no "category" extra is sent.
                if (type.equals("Stock_View_Etact_Articles", ignoreCase = true)) {
                    holder.layout.visibility = View.GONE
                    holder.layoutEtact.visibility = View.VISIBLE
                    holder.frame.visibility = View.GONE

                    val country =
                        if (!item.country.isNullOrEmpty() && !item.country.equals(
                                "null",
                                ignoreCase = true
                            )
                        )
                            item.country
                        else if (!item.countryName.isNullOrEmpty() && !item.countryName.equals(
                                "null",
                                ignoreCase = true
                            )
                        )
                            specialCharacterDecoding(item.countryName)
                        else
                            "- -"
                    holder.sectorCountryEText.text = country

                    // Set title
                    val title =
                        if (!item.title.isNullOrEmpty() && !item.title.equals(
                                "null",
                                ignoreCase = true
                            )
                        )
                            specialCharacterDecoding(item.title)
                        else
                            "- -"
                    holder.securityNameEText.text = title

                    // Parse and set the date
                    if (!item.date.isNullOrEmpty() && !item.date.equals("null", ignoreCase = true)) {
                        val datePattern = "dd/MM/yyyy"
                        val inputFormat = SimpleDateFormat(datePattern)
                        var parsedDate: Date? = null
                        try {
                            parsedDate = inputFormat.parse(item.date)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                        val displayPattern = "dd MMM"
                        val displayFormat = SimpleDateFormat(displayPattern)
                        val reCreatedDate = if (parsedDate == null) "- -" else if (!item.time.isNullOrEmpty() && !item.time.equals("null", ignoreCase = true)) {
                            "${displayFormat.format(parsedDate)},${item.time}"
                        } else displayFormat.format(parsedDate)

                        holder.dateText.text = reCreatedDate
                    } else {
                        holder.dateText.text = "- -"
                    }

                    // Set click listener for item view
                    holder.itemView.setOnClickListener {
                        var header = item.header
                        if (!(item.fromScreen == null || !item.fromScreen.equals(
                                "FAVOURITES",
                                ignoreCase = true
                            ))
                        ) {
                            header = item.fromScreen
                        }
                        val intent = Intent(context, MktInsightPdfActivity::class.java)
                        intent.putExtra("header", header)
                        intent.putExtra("synopsis", item.synopsis)
                        intent.putExtra("Details", item)
                        context.startActivity(intent)
                    }
                }

                // Rows under the "STRATEGY,FX & MORE" header hide both sector/country views unless
                // the type is "COMPANY". A null type counts as not "COMPANY", so those rows are
                // hidden too.
                if (item.header != null && item.header.equals("STRATEGY,FX & MORE", true)
                    && !type.equals("COMPANY", true)
                ) {
                    holder.sectorCountryText.visibility = View.GONE
                    holder.sectorCountryEText.visibility = View.GONE
                }
            }

            // bookmark items
            if (item.fromScreen != null && item.fromScreen.equals("FAVOURITES", true)) {
                // Rows shown from favourites hide the bookmark button entirely, so no lookup or
                // add happens for them.
                holder.likeImageButton.visibility = View.GONE
            } else {
                holder.likeImageButton.visibility = View.VISIBLE

                val docId = item.docId
                val specialTitle = item.title

                // docId is the preferred bookmark key, and the title is checked through
                // isBookmarkExistSpecials only when docId is unusable. If neither is usable, no
                // lookup runs and the button keeps its current drawable.
                if (!docId.isNullOrEmpty() && docId != "null") {
                    // The coroutine starts on IO but switches straight to Main, so isBookmarkExist
                    // runs on the main thread before the drawables are set. The shared isLiked
                    // field is written and read within the same block, as the notNull rule
                    // requires.
                    CoroutineScope(Dispatchers.IO).launch {
                        withContext(Dispatchers.Main) {
                            isLiked = sharedViewModel?.isBookmarkExist(docId) ?: false
                            if (isLiked) {
                                holder.likeImageButton.setImageDrawable(
                                    ContextCompat.getDrawable(context, R.drawable.ic_like)
                                )
                                holder.likeImageButton.setBackground(
                                    ContextCompat.getDrawable(context, R.drawable.bg_filter_button)
                                )
                            } else {
                                holder.likeImageButton.setImageDrawable(
                                    ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
                                )
                                holder.likeImageButton.setBackground(
                                    ContextCompat.getDrawable(context, R.drawable.bg_home_card)
                                )
                            }
                        }
                    }
                } else if (!specialTitle.isNullOrEmpty() && specialTitle != "null") {
                    CoroutineScope(Dispatchers.IO).launch {
                        withContext(Dispatchers.Main) {
                            isLiked = sharedViewModel?.isBookmarkExistSpecials(specialTitle) ?: false

                            if (isLiked) {
                                holder.likeImageButton.setImageDrawable(
                                    ContextCompat.getDrawable(context, R.drawable.ic_like)
                                )
                                holder.likeImageButton.setBackground(
                                    ContextCompat.getDrawable(context, R.drawable.bg_filter_button)
                                )
                            } else {
                                holder.likeImageButton.setImageDrawable(
                                    ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
                                )
                                holder.likeImageButton.setBackground(
                                    ContextCompat.getDrawable(context, R.drawable.bg_home_card)
                                )
                            }
                        }
                    }
                }

                // On tap the lookup runs on IO, and the UI update runs on Main. The local isLiked
                // hides the class field, so the field is not touched here. When no usable key
                // exists the coroutine returns with no change. A bookmark is only added when none
                // exists; tapping an already bookmarked row does nothing.
                holder.likeImageButton.setOnClickListener {
                    CoroutineScope(Dispatchers.IO).launch {
                        var isLiked: Boolean
                        when {
                            !docId.isNullOrEmpty() && docId != "null" -> {
                                isLiked = sharedViewModel?.isBookmarkExist(docId) ?: false
                            }

                            !specialTitle.isNullOrEmpty() && specialTitle != "null" -> {
                                isLiked = sharedViewModel?.isBookmarkExistSpecials(specialTitle) ?: false
                            }

                            else -> {
                                return@launch
                            }
                        }
                        withContext(Dispatchers.Main) {
                            if (!isLiked) {
                                sharedViewModel?.addBookmark(item)
                                holder.likeImageButton.setImageDrawable(
                                    ContextCompat.getDrawable(context, R.drawable.ic_like)
                                )
                                holder.likeImageButton.setBackground(
                                    ContextCompat.getDrawable(context, R.drawable.bg_filter_button)
                                )
                            }
                        }
                    }
                }
            }

            // This override runs after every branch above. For categories starting with
            // "newsletter", it replaces the sector/country text with the category, the security
            // name with the title, and the title with the synopsis.
            var category = item.category
            if (!category.isNullOrEmpty() && category.startsWith("newsletter", true)) {
                holder.sectorCountryText.text = specialCharacterDecoding(item.category)
                holder.securityNameText.text = specialCharacterDecoding(item.title)
                holder.titleText.text = specialCharacterDecoding(item.synopsis)
            }

            // This runs last for SPECIALS rows. It shows the synopsis as the title when one exists
            // and forces sectorCountryText visible with the title, undoing the hides applied
            // earlier for SPECIALS.
            if (!item.header.isNullOrEmpty() && item.header.equals("SPECIALS", true)) {
                if (item.synopsis != null) {
                    holder.titleText.text = specialCharacterDecoding(item.synopsis)
                }
                holder.sectorCountryText.visibility = View.VISIBLE
                holder.sectorCountryText.text = specialCharacterDecoding(item.title)
            }

        }
    }

    /**
     * getItemViewType is not overridden, so every row is inflated from the same layout and
     * viewType is ignored. Passing false for attachToRoot lets RecyclerView attach the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketTalkViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_market_talk_revamp, parent, false)
        return MarketTalkViewHolder(itemView)
    }

    /**
     * position must be within 0 until size, or removeAt throws IndexOutOfBoundsException. Calling
     * notifyItemRemoved right after the removal keeps RecyclerView's count in step with
     * getItemCount.
     */
    fun removeItem(position: Int) {
        items?.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * position may range from 0 to size inclusive; a value equal to size appends at the end.
     */
    fun addItem(item: MarketTalkDataItem, position: Int) {
        items?.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * A null or empty argument is ignored and the old list stays, so passing an empty list cannot
     * clear the rows. No notify call is made, so the caller must refresh the adapter after a swap.
     */
    fun updateItems(newItems: MutableList<MarketTalkDataItem>?) {
        if (!newItems.isNullOrEmpty()) {
            items = newItems
        }

    }

    /**
     * Returns the live list rather than a copy, and throws NullPointerException if items is null.
     */
    fun getItemList(): List<MarketTalkDataItem> {
        return items!!
    }

    /**
     * Throws NullPointerException while items is null, so the adapter must be given a non-null
     * list before it is attached.
     */
    override fun getItemCount(): Int {
        return items!!.size
    }

    /**
     * Empty input or the "- -" placeholder hides the frame. Matching the buy or accumalate
     * strings, ignoring case, gives the bullish colour, and matching reduce or sell gives the
     * bearish colour. Any other non-empty value, for example "HOLD", gives the neutral colour.
     */
    private fun setRecoBackground(reco: String?, frame: FrameLayout) {
        if (reco.isNullOrEmpty() || reco.equals("- -", ignoreCase = true)) {
            frame.visibility = View.GONE
        } else {
            frame.visibility = View.VISIBLE
            if (reco.equals(context.getString(R.string.buy_text), ignoreCase = true) ||
                reco.equals(context.getString(R.string.accumalate_text), ignoreCase = true)
            ) {
                frame.setBackgroundColor(
                    context.resources.getColor(
                        R.color.bgrecolo_bullish_color
                    )
                )
            } else if (reco.equals(context.getString(R.string.reduce_text), ignoreCase = true) ||
                reco.equals(context.getString(R.string.sell_text), ignoreCase = true)
            ) {
                frame.setBackgroundColor(
                    context.resources.getColor(
                        R.color.bgreco_Bearish_color
                    )
                )
            } else {
                frame.setBackgroundColor(
                    context.resources.getColor(
                        R.color.bgreco_neutral_color
                    )
                )
            }
        }
    }

    /**
     * Looks up each view once when the holder is created, so binding does not repeat findViewById.
     * Every id must exist in item_market_talk_revamp: because each property is declared non-null,
     * a missing id throws NullPointerException when the holder is constructed.
     */
    class MarketTalkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val frame: FrameLayout = view.findViewById(R.id.mktTalkFrame)
        val actionText: TextView = view.findViewById(R.id.txtMktTalkAction)
        val sectorCountryText: TextView = view.findViewById(R.id.mktTalkSectorCountry)
        val sectorCountryEText: TextView = view.findViewById(R.id.mktTalkSectorCountryE)
        val securityNameText: TextView = view.findViewById(R.id.mktTalkSecurityName)
        val titleText: TextView = view.findViewById(R.id.mktTalkTitleName)
        val dateText: TextView = view.findViewById(R.id.mktDate)
        val layout: RelativeLayout = view.findViewById(R.id.layout)
        val securityNameEText: TextView = view.findViewById(R.id.mktTalkSecurityNameE)
        val layoutEtact: RelativeLayout = view.findViewById(R.id.layoutetact)
        val likeImageButton: ImageButton = view.findViewById(R.id.like_image_btn)
        val layoutOne: RelativeLayout = view.findViewById(R.id.layout1)
        val layoutTwo: RelativeLayout = view.findViewById(R.id.mktTalkTimeStampLayout)
    }

    companion object
}
