/*
 * Implements the bookmark DAO by hand on a RoomDatabase. insert and the delete methods run on
 * Dispatchers.IO inside runInTransaction, the counts run a single query, and getAll wraps a
 * full-table query in LiveData from the invalidation tracker. Rows are mapped to BookmarkEntity
 * column by column through read and text.
 */
package com.brivibex.ket.marketinsight.revamp.Bookmark.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import com.brivibex.ket.marketinsight.revamp.Bookmark.dao.BookmarkDao
import com.brivibex.ket.marketinsight.revamp.Bookmark.entity.BookmarkEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * BookmarkDao on the database's own connection. Writes run in a transaction of the RoomDatabase,
 * so its invalidation tracker sees them and getAll emits the new list. Values are bound as
 * parameters.
 */
class BookmarkDaoImpl(private val database: RoomDatabase) : BookmarkDao {

    override suspend fun insert(bookmark: BookmarkEntity): Long = withContext(Dispatchers.IO) {
        val values = ContentValues()
        // A null id leaves the column out of the insert, so the table's own default for it applies
        // instead of an explicit null.
        bookmark.id?.let { values.put("id", it) }
        values.put("docId", bookmark.docId)
        values.put("image", bookmark.image)
        values.put("url", bookmark.url)
        values.put("title", bookmark.title)
        values.put("productName", bookmark.productName)
        values.put("synopsis", bookmark.synopsis)
        values.put("country", bookmark.country)
        values.put("countryName", bookmark.countryName)
        values.put("sector", bookmark.sector)
        values.put("date", bookmark.date)
        values.put("time", bookmark.time)
        values.put("type", bookmark.type)
        values.put("count", bookmark.count)
        values.put("stockName", bookmark.stockName)
        values.put("stockCode", bookmark.stockCode)
        // The industryName property is stored in the industry column; read maps it back the same
        // way.
        values.put("industry", bookmark.industryName)
        values.put("category", bookmark.category)
        values.put("header", bookmark.header)
        // runInTransaction returns the block's value, the new row id, which becomes the result of
        // withContext and so of insert.
        database.runInTransaction<Long> {
            // CONFLICT_ABORT makes a constraint clash fail this statement instead of replacing an
            // existing row.
            database.openHelper.writableDatabase.insert(TABLE, SQLiteDatabase.CONFLICT_ABORT, values)
        }
    }

    override suspend fun delete(bookmark: BookmarkEntity) {
        // The id is bound as given; a null id binds NULL, and id = NULL matches no row in SQL, so
        // nothing is deleted.
        write("DELETE FROM `Bookmark` WHERE `id` = ?", bookmark.id)
    }

    override suspend fun deleteByDocId(docId: String) {
        write("DELETE FROM `Bookmark` WHERE `docId` = ?", docId)
    }

    override suspend fun deleteByTitle(title: String) {
        write("DELETE FROM `Bookmark` WHERE `title` = ?", title)
    }

    override suspend fun countByDocId(docId: String): Int =
        count("SELECT COUNT(*) FROM `Bookmark` WHERE `docId` = ?", docId)

    override suspend fun countByTitle(title: String): Int =
        count("SELECT COUNT(*) FROM `Bookmark` WHERE `title` = ?", title)

    override fun getAll(): LiveData<List<BookmarkEntity>> {
        // false means the query is not wrapped in a transaction; the lambda reruns each time the
        // Bookmark table is invalidated while the LiveData is observed.
        return database.invalidationTracker.createLiveData(arrayOf(TABLE), false) {
            // use closes the cursor even if mapping a row throws.
            database.query("SELECT * FROM `Bookmark`", null).use { cursor ->
                val list = ArrayList<BookmarkEntity>()
                while (cursor.moveToNext()) {
                    list.add(read(cursor))
                }
                list
            }
        }
    }

    private suspend fun write(sql: String, arg: Any?) = withContext(Dispatchers.IO) {
        database.runInTransaction {
            database.openHelper.writableDatabase.execSQL(sql, arrayOf(arg))
        }
    }

    private suspend fun count(sql: String, arg: String): Int = withContext(Dispatchers.IO) {
        // COUNT(*) always yields one row; the 0 fallback covers only a cursor with no row at all.
        database.query(sql, arrayOf<Any?>(arg)).use { cursor ->
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        }
    }

    private fun read(cursor: Cursor): BookmarkEntity {
        val entity = BookmarkEntity()
        val idIndex = cursor.getColumnIndexOrThrow("id")
        // isNull is checked before getLong, because getLong on a NULL column gives 0 and would
        // make an unset id look like 0.
        entity.id = if (cursor.isNull(idIndex)) null else cursor.getLong(idIndex)
        entity.docId = text(cursor, "docId")
        entity.image = text(cursor, "image")
        entity.url = text(cursor, "url")
        entity.title = text(cursor, "title")
        entity.productName = text(cursor, "productName")
        entity.synopsis = text(cursor, "synopsis")
        entity.country = text(cursor, "country")
        entity.countryName = text(cursor, "countryName")
        entity.sector = text(cursor, "sector")
        entity.date = text(cursor, "date")
        entity.time = text(cursor, "time")
        entity.type = text(cursor, "type")
        entity.count = text(cursor, "count")
        entity.stockName = text(cursor, "stockName")
        entity.stockCode = text(cursor, "stockCode")
        entity.industryName = text(cursor, "industry")
        entity.category = text(cursor, "category")
        entity.header = text(cursor, "header")
        return entity
    }

    private fun text(cursor: Cursor, column: String): String? {
        val index = cursor.getColumnIndexOrThrow(column)
        // isNull is checked first so that a NULL column stays null in the entity.
        return if (cursor.isNull(index)) null else cursor.getString(index)
    }

    companion object {
        /**
         * Used by insert and by the getAll tracker, while the SQL strings spell `Bookmark`
         * literally, so renaming the table means changing both.
         */
        private const val TABLE = "Bookmark"

        /** No type converters are needed: every column is TEXT or INTEGER. */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
