/*
 * Connects bookmark screens to BookmarkRepository. It turns feed items into BookmarkEntity rows,
 * answers whether a bookmark exists by counting matches, and deletes rows by entity, docId or
 * title. Every write is started with launch in viewModelScope and returns at once, so callers get
 * no completion signal, and the work is cancelled if the ViewModel is cleared. The existence
 * checks suspend until the count arrives. All calls share the one repository field, and
 * onLikeClicked routes a like toggle to either add or delete.
 */
package com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.brivibex.ket.marketinsight.revamp.Bookmark.repository.BookmarkRepository

import d4.InsightItem as MarketTalkDataItem

import com.brivibex.ket.marketinsight.revamp.Bookmark.entity.BookmarkEntity

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SharedViewModel(application: Application) : AndroidViewModel(application) {

    private val tag = "SharedViewModel"
    /**
     * Built with the application context, so the repository holds no reference to an activity.
     */
    private val repository = BookmarkRepository(getApplication())

    /**
     * Every stored bookmark; the list is emitted again after each change.
     */
    fun getAllBookmarks(): LiveData<List<BookmarkEntity>> = repository.getAllBookmarks()

    /**
     * The count runs in viewModelScope rather than the caller's scope, so clearing the ViewModel
     * cancels it and await then throws instead of returning.
     */
    suspend fun isBookmarkExist(docId: String): Boolean {
        return viewModelScope.async {
            val count = repository.getBookmarkCount(docId)
            // Any positive count counts as existing: 0 gives false, while 1 or a duplicate count
            // of 2 gives true.
            count > 0

        }.await()
    }

    /**
     * Same check, but matches on the title through the repository's key-based count, pairing with
     * deleteBookmarkSpecials.
     */
    suspend fun isBookmarkExistSpecials(title: String): Boolean {
        return viewModelScope.async {
            val count = repository.getBookmarkCountByKey(title)
            count > 0


        }.await()
    }

    /**
     * The id is not copied from data, so the entity keeps whatever id createEmptyBookmark gives
     * it, and header is set only here.
     */
    fun addBookmark(data: MarketTalkDataItem) {
        viewModelScope.launch {
            val bookmarkEntity =
                    repository.createEmptyBookmark().apply {

                        docId = data.docId
                        image = data.image
                        url = data.url
                        title = data.title
                        productName = data.productName
                        // A missing, empty or literal "null" value falls back to the alternative field
                        synopsis = if (data.synopsis != null && !data.synopsis!!.equals("null", ignoreCase = true)) {
                            // For example, synopsis "NULL" or "" stores description, while "Rates
                            // steady" is kept as is.
                            if (data.synopsis!!.isNotEmpty()) data.synopsis else data.description
                        }
                        else
                        {
                            data.description
                        }
                        // Same fallback rule: country "null" with countryName "Japan" stores
                        // "Japan".
                        country = if (data.country != null && !data.country!!.equals("null", ignoreCase = true)) {
                            if (data.country!!.isNotEmpty()) data.country else data.countryName
                        }
                        else
                        {
                            data.countryName
                        }
                        // Same fallback rule again, with sectorName as the alternative.
                        sector = if (data.sector != null && !data.sector!!.equals("null", ignoreCase = true)) {
                            if (data.sector!!.isNotEmpty()) data.sector else data.sectorName
                        }
                        else
                        {
                            data.sectorName
                        }
                        date = data.date
                        time = data.time
                        type = data.type
                        count = data.count
                        stockName = data.stockName
                        stockCode = data.stockCode
                        industryName = data.industryName
                        category = data.category
                        header = data.header
                    }

            // The returned id is used only for the log line below.
            val newBookmarkId = repository.addBookmark(bookmarkEntity)

            Log.i(tag, "New bookmark $newBookmarkId added to the database.")
        }
    }

    /**
     * Differs from addBookmark: it copies data.id, skips the synopsis fallback, leaves header
     * unset, and writes through saveBookmark without logging.
     */
    fun insertBookmark(data: MarketTalkDataItem) {
        viewModelScope.launch {
            val bookmarkEntity =
                    repository.createEmptyBookmark().apply {

                        id = data.id
                        docId = data.docId
                        image = data.image
                        url = data.url
                        title = data.title
                        productName = data.productName
                        // Copied raw, so an empty or literal "null" synopsis is stored unchanged.
                        synopsis = data.synopsis
                        country = if (data.country != null && !data.country!!.equals("null", ignoreCase = true)) {
                            if (data.country!!.isNotEmpty()) data.country else data.countryName
                        }
                        else
                        {
                            data.countryName
                        }
                        sector = if (data.sector != null && !data.sector!!.equals("null", ignoreCase = true)) {
                            if (data.sector!!.isNotEmpty()) data.sector else data.sectorName
                        }
                        else
                        {
                            data.sectorName
                        }

                        date = data.date
                        time = data.time
                        type = data.type
                        count = data.count
                        stockName = data.stockName
                        stockCode = data.stockCode
                        industryName = data.industryName
                        category = data.category
                    }

            repository.saveBookmark(bookmarkEntity)
        }
    }

    /**
     * Removes by title key, the same key isBookmarkExistSpecials checks.
     */
    fun deleteBookmarkSpecials(title: String) {
        viewModelScope.launch {

            repository.removeBookmarkByKey(title)
        }
    }

    fun deleteBookmark(bookmark: BookmarkEntity) {
        viewModelScope.launch {
            repository.deleteBookmark(bookmark)
        }
    }

    /**
     * Overload keyed by docId; this is the path onLikeClicked uses when a like is taken back.
     */
    fun deleteBookmark(docId: String) {
        viewModelScope.launch {
            repository.deleteBookmark(docId)
        }
    }

    /**
     * A like stores the item as a bookmark; taking the like back removes it by docId.
     */
    fun onLikeClicked(liked: Boolean, data: MarketTalkDataItem) {
        // No existence check is made here, so each like starts a fresh addBookmark call.
        if (liked) {
            addBookmark(data)
        } else {
            deleteBookmark(data.docId)
        }
    }
}
