/*
 * Gives callers add, delete, count and observe operations on bookmarks without touching Room
 * directly. Building a repository fetches the shared database and its DAO. Each suspend method
 * forwards to one DAO call, and getAllBookmarks returns the DAO's LiveData, which updates as rows
 * change.
 */
package com.brivibex.ket.marketinsight.revamp.Bookmark.repository

import android.content.Context
import androidx.lifecycle.LiveData
import com.brivibex.ket.marketinsight.revamp.Bookmark.db.BookmarkDatabase
import com.brivibex.ket.marketinsight.revamp.Bookmark.dao.BookmarkDao
import com.brivibex.ket.marketinsight.revamp.Bookmark.entity.BookmarkEntity

class BookmarkRepository(context: Context) {

    private val database: BookmarkDatabase = BookmarkDatabase.getDatabase(context)
    private val dao: BookmarkDao = database.getBookmarkDao()

    suspend fun addBookmark(bookmark: BookmarkEntity): Long {
        val id = dao.insert(bookmark)
        // Writes the new row id back onto the caller's entity so that later deletes or updates
        // through it match the stored row.
        bookmark.id = id
        return id
    }

    fun createEmptyBookmark(): BookmarkEntity {
        return BookmarkEntity()
    }

    suspend fun deleteBookmark(bookmark: BookmarkEntity) {
        dao.delete(bookmark)
    }

    suspend fun deleteBookmark(docId: String) {
        dao.deleteByDocId(docId)
    }

    /**
     * Goes through deleteByTitle, while the docId overload of deleteBookmark goes through
     * deleteByDocId.
     */
    suspend fun removeBookmarkByKey(key: String) {
        dao.deleteByTitle(key)
    }

    /**
     * Unlike addBookmark, this discards the id returned by insert, so a new entity keeps its
     * original id field.
     */
    suspend fun saveBookmark(bookmark: BookmarkEntity) {
        dao.insert(bookmark)
    }

    suspend fun getBookmarkCount(docId: String): Int {
        return dao.countByDocId(docId)
    }

    suspend fun getBookmarkCountByKey(key: String): Int {
        return dao.countByTitle(key)
    }

    fun getAllBookmarks(): LiveData<List<BookmarkEntity>> {
        return dao.getAll()
    }
}
