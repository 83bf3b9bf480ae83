/*
 * Keeps one shared Room database named "Bookmarks" that hands out the bookmark DAO. The first call
 * to getDatabase builds it from the application context, and every later call returns that same
 * instance.
 */
package com.brivibex.ket.marketinsight.revamp.Bookmark.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.brivibex.ket.marketinsight.revamp.Bookmark.dao.BookmarkDao

abstract class BookmarkDatabase : RoomDatabase() {

    abstract fun getBookmarkDao(): BookmarkDao

    companion object {
        private var instance: BookmarkDatabase? = null

        /**
         * Synchronized so that two threads calling at once cannot each build a separate database.
         */
        @Synchronized
        fun getDatabase(context: Context): BookmarkDatabase {
            if (instance == null) {
                // When the schema version changes without a migration, the tables are dropped and
                // recreated, so stored bookmarks are lost.
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    BookmarkDatabase::class.java, "Bookmarks"
                ).fallbackToDestructiveMigration().build()
            }
            return instance as BookmarkDatabase
        }
    }
}
