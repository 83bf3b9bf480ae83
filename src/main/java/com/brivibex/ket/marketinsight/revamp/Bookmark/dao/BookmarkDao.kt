package com.brivibex.ket.marketinsight.revamp.Bookmark.dao

import androidx.lifecycle.LiveData
import com.brivibex.ket.marketinsight.revamp.Bookmark.entity.BookmarkEntity

/**
 * Access to the Bookmark table. The suspend functions run off the caller's thread; getAll is
 * observed and emits again after every change to the table.
 */
interface BookmarkDao {

    /** Stores the bookmark and returns the id of its row. */
    suspend fun insert(bookmark: BookmarkEntity): Long

    /** Removes the row with the bookmark's id. */
    suspend fun delete(bookmark: BookmarkEntity)

    suspend fun deleteByDocId(docId: String)

    suspend fun deleteByTitle(title: String)

    suspend fun countByDocId(docId: String): Int

    suspend fun countByTitle(title: String): Int

    fun getAll(): LiveData<List<BookmarkEntity>>
}
