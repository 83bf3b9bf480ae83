package com.brivibex.ket.marketinsight.revamp.Bookmark.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One saved research item, a row of the Bookmark table. Every field is optional; id is assigned by
 * the database on insert. industryName is stored in the "industry" column.
 */
@Entity(tableName = "Bookmark")
class BookmarkEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var docId: String? = null
    var image: String? = null
    var url: String? = null
    var title: String? = null
    var productName: String? = null
    var synopsis: String? = null
    var country: String? = null
    var countryName: String? = null
    var sector: String? = null
    var date: String? = null
    var time: String? = null
    var type: String? = null
    var count: String? = null
    var stockName: String? = null
    var stockCode: String? = null
    @ColumnInfo(name = "industry")
    var industryName: String? = null
    var category: String? = null
    var header: String? = null
}
