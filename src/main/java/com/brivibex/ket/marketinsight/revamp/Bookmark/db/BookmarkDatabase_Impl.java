/*
 * Backs a Room database holding one table, Bookmark, at schema version 3. The open helper built in
 * createOpenHelper creates the table on a new file, checks on later opens that the columns on disk
 * match the expected layout, and drops the table when a destructive migration runs. A single DAO
 * is created lazily and shared by all callers, and the invalidation tracker watches the Bookmark
 * table so its observers are told of writes. clearAllTables empties the table and compacts the
 * file, and getAutoMigrations supplies the one automatic migration Room may run on upgrade.
 */
package com.brivibex.ket.marketinsight.revamp.Bookmark.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.brivibex.ket.marketinsight.revamp.Bookmark.dao.BookmarkDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDatabase_Impl extends BookmarkDatabase {

    // volatile so that a thread reading a non-null reference outside the lock also sees a fully
    // built DAO.
    private volatile BookmarkDao _bookmarkDao;

    // Double-checked locking: the unlocked read avoids synchronizing on every call after the
    // first, and the second null check inside the lock stops two threads that both saw null from
    // creating two DAOs.
    @Override
    public BookmarkDao getBookmarkDao() {
        if (_bookmarkDao != null) {
            return _bookmarkDao;
        } else {
            synchronized (this) {
                if (_bookmarkDao == null) {
                    _bookmarkDao = new BookmarkDaoImpl(this);
                }
                return _bookmarkDao;
            }
        }
    }

    // With no shadow tables and no views, only the Bookmark table itself is tracked, so observers
    // hear of writes to that table alone.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Bookmark");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 3 given to the delegate is the schema version Room compares with the version stored
        // in the file to decide whether to create, migrate or just open it.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These columns must match the 19 entries built in onValidateSchema below, or that check fails
                // when the database opens. AUTOINCREMENT keeps ids of deleted bookmarks from being
                // handed out again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `docId` TEXT, `image` TEXT, `url` TEXT, `title` TEXT, `productName` TEXT, `synopsis` TEXT, `country` TEXT, `countryName` TEXT, `sector` TEXT, `date` TEXT, `time` TEXT, `type` TEXT, `count` TEXT, `stockName` TEXT, `stockCode` TEXT, `industry` TEXT, `category` TEXT, `header` TEXT)");
                // room_master_table keeps a single row, always at id 42, whose hash identifies
                // this schema; RoomOpenHelper compares it on each open with the first hash passed
                // to its constructor below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '390e8a4fa51ddd41487e3a7cfbbb3132')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used for a destructive migration: the table and its rows are removed before
                // createAllTables rebuilds them, and then each registered callback is told through
                // onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `Bookmark`");
                if (BookmarkDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = BookmarkDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        BookmarkDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs only after the tables were created for a new file, passing the database to
                // each callback registered on the builder.
                if (BookmarkDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = BookmarkDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        BookmarkDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase and the invalidation tracker are set up before any user callback runs,
                // so a callback that queries or observes through this database finds it ready.
                BookmarkDatabase_Impl.this.mDatabase = _db;
                BookmarkDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (BookmarkDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = BookmarkDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        BookmarkDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's full-text-search sync triggers after any migration.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each entry gives the column name, SQLite type, not-null flag, primary key
                // position and default value; only id has a primary key position, 1, and every
                // column is nullable, matching the CREATE TABLE statement.
                final HashMap<String, TableInfo.Column> _columnsBookmark = new HashMap<String, TableInfo.Column>(19);
                _columnsBookmark.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsBookmark.put("docId", new TableInfo.Column("docId", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("productName", new TableInfo.Column("productName", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("synopsis", new TableInfo.Column("synopsis", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("sector", new TableInfo.Column("sector", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("count", new TableInfo.Column("count", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("stockName", new TableInfo.Column("stockName", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("stockCode", new TableInfo.Column("stockCode", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("industry", new TableInfo.Column("industry", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("header", new TableInfo.Column("header", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBookmark = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBookmark = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBookmark = new TableInfo("Bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
                // TableInfo.read inspects the live table in the file, so the comparison sees the
                // layout as it really is, including whatever a migration just changed.
                final TableInfo _existingBookmark = TableInfo.read(_db, "Bookmark");
                // A mismatch, for example a migration that leaves out a column, gives a failed
                // result whose message lists the expected and found layouts; Room then refuses to
                // open the database with that message.
                if (!_infoBookmark.equals(_existingBookmark)) {
                    return new RoomOpenHelper.ValidationResult(false, "Bookmark(com.brivibex.ket.marketinsight.revamp.Bookmark.Bookmark).\n"
                            + " Expected:\n" + _infoBookmark + "\n"
                            + " Found:\n" + _existingBookmark);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "390e8a4fa51ddd41487e3a7cfbbb3132", "7954e6d8606f11d464efcc668e7a9805");
        // The helper comes from whatever factory the builder configured, under the configured file
        // name; a null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Deleting everything is blocking work, so calling this from the main thread throws.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // setTransactionSuccessful is reached only when the DELETE succeeded; otherwise
            // endTransaction rolls the transaction back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Bookmark`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block runs even on failure. A full WAL checkpoint writes the log back
            // into the main file and VACUUM then shrinks it, but VACUUM is skipped while a
            // caller's outer transaction is still open, because SQLite cannot vacuum inside a
            // transaction.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // Holds a single migration instance, HeaderColumnMigration, which Room adds to the
        // migrations it may run when opening a file with an older version.
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[]{new HeaderColumnMigration()});
        return _autoMigrations;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // The set is empty, so no spec object has to be given on the builder.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecs;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Lists the converter classes the DAO needs; Room checks, when the database is built, that
        // each of them was supplied on the builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(BookmarkDao.class, BookmarkDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
