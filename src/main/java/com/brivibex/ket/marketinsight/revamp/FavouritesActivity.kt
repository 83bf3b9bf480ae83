/*
 * Lists saved bookmarks in a swipeable RecyclerView, and shows a message instead when there are
 * none. onCreate runs its steps in a fixed order: it looks up the views, obtains the shared view
 * model, and registers an observer that copies every stored bookmark into display items. It then
 * builds the adapter over that same list. Swiping a row deletes it from storage and from the list,
 * and a snackbar offers to restore it.
 */
package com.brivibex.ket.marketinsight.revamp

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import d4.InsightItem as MarketTalkDataItem
import app.ui.SecureActivity
import com.google.android.material.snackbar.Snackbar
import com.brivibex.ket.R
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel

class FavouritesActivity : SecureActivity() {
    private lateinit var viewModel: SharedViewModel
    /**
     * The adapter is built over this list object, and the observer clears and refills it in place.
     * It must therefore not be replaced with a new list.
     */
    private var bookmarks: ArrayList<MarketTalkDataItem> = ArrayList()
    private lateinit var header: TextView
    private lateinit var adapter: MktTalkAdapter
    private lateinit var backButton: Button
    private lateinit var favouritesRecyclerview: RecyclerView
    private lateinit var noDataTextView: TextView
    private lateinit var coordinatorLayout: CoordinatorLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        initViewModel()
        retrieveBookmarksFromDatabase()
        setupRecyclerView()
    }

    private fun setupSwipeToDelete() {
        val swipeHandler = object : SwipeDecorationCallback(this) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The row's current adapter index is used to find the bookmark, to remove it, and
                // later to reinsert it at the same place.
                val position = viewHolder.adapterPosition
                val bookmarkToDelete = adapter.getItemList()[position]

                // Delete from database first
                if (bookmarkToDelete.docId != null) {
                    // Items with a docId are deleted by that id; items without one fall back to
                    // deleteBookmarkSpecials, which is keyed by title.
                    viewModel.deleteBookmark(bookmarkToDelete.docId)
                } else {
                    viewModel.deleteBookmarkSpecials(bookmarkToDelete.title)
                }

                // Remove from adapter
                adapter.removeItem(position)

                // Show undo snackbar
                val snackbar = Snackbar.make(
                    coordinatorLayout, "Article Deleted...", Snackbar.LENGTH_LONG
                )
                // The undo action captures the deleted item and its original index. It stores the
                // item again through the view model, puts it back at that index, and scrolls there
                // so it is visible.
                snackbar.setAction("UNDO") {
                    // Re-insert the deleted item
                    viewModel.insertBookmark(bookmarkToDelete)
                    adapter.addItem(bookmarkToDelete, position)
                    favouritesRecyclerview.scrollToPosition(position)
                }
                snackbar.setActionTextColor(Color.YELLOW)
                snackbar.show()
            }
        }

        // Rows respond to swipes only once the helper is attached; without it, onSwiped is never
        // called.
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(favouritesRecyclerview)
    }

    private fun initViewModel() {
        // A ViewModelProvider scoped to this activity keeps returning the same SharedViewModel,
        // created through the application-level AndroidViewModelFactory.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)
        viewModel = ViewModelProvider(this, factory).get(
            SharedViewModel::class.java)
    }

    private fun retrieveBookmarksFromDatabase() {
        // The adapter is assigned later, in setupRecyclerView, so this callback relies on not
        // running until onCreate has returned. Each delivery rebuilds the whole list, which is why
        // the adapter is told that everything changed.
        viewModel.getAllBookmarks().observe(this) { bookmarkList ->
            bookmarks.clear()
            for (entity in bookmarkList) {
                val item = MarketTalkDataItem()
                item.id = entity.id
                item.docId = entity.docId
                item.image = entity.image
                item.url = entity.url
                item.title = entity.title
                item.productName = entity.productName
                item.synopsis = entity.synopsis
                item.country = entity.country
                item.countryName = entity.country
                item.sector = entity.sector
                item.sectorName = entity.sector
                item.date = entity.date
                item.time = entity.time
                item.type = entity.type
                item.count = entity.count
                item.stockName = entity.stockName
                item.stockCode = entity.stockCode
                item.industryName = entity.industryName
                item.header = entity.header
                // Every item is tagged as coming from the favourites screen.
                item.fromScreen = "FAVOURITES"
                item.category = entity.category
                bookmarks.add(item)
            }
            adapter.notifyDataSetChanged()

            // The list and the message are swapped on each delivery, so an empty result shows the
            // message rather than a blank list.
            if (bookmarks.isEmpty()) {
                favouritesRecyclerview.visibility = View.GONE
                noDataTextView.visibility = View.VISIBLE
            } else {
                favouritesRecyclerview.visibility = View.VISIBLE
                noDataTextView.visibility = View.GONE
            }
        }

    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        favouritesRecyclerview.layoutManager = layoutManager

        adapter = MktTalkAdapter(this, bookmarks, null, null)
        favouritesRecyclerview.adapter = adapter
        adapter.notifyDataSetChanged()

        // Swipe handling is attached only after the adapter is assigned, because onSwiped reads
        // it.
        setupSwipeToDelete()
    }

    private fun initViews() {
        // A custom title must be requested before setContentView, and setFeatureInt installs its
        // layout only after the content has been set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.activity_favourites)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_text)

        header = findViewById(R.id.title_mi_revamp)
        header.setText("FAVOURITES")
        favouritesRecyclerview = findViewById(R.id.favourites_recyclerview)
        noDataTextView = findViewById(R.id.favourites_no_data_text)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        backButton = findViewById(R.id.miDonebutton)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
