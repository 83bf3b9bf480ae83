package com.brivibex.ket.marketinsight.revamp.Bookmark.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 2 to 3: bookmarks gained the header column (for example "SPECIALS").
 */
class HeaderColumnMigration : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `Bookmark` ADD COLUMN `header` TEXT")
    }
}
