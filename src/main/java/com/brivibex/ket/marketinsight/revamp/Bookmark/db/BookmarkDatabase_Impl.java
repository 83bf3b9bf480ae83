package com.brivibex.ket.marketinsight.revamp.Bookmark.db;

import androidx.room.n_2;
import androidx.room.r0_2;
import androidx.room.w_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import m0.f_2;

import n0.g_2;

import dao.BookmarkDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDatabase_Impl extends BookmarkDatabase {

    private volatile BookmarkDao _bookmarkDao;

    @Override
    public BookmarkDao getBookmarkDao() {
        // The volatile read plus the re-check inside synchronized mean at most one BookmarkDaoImpl
        // is made, even when threads race here.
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

    @Override
    protected w_2 g() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new w_2(this, _shadowTablesMap, _viewTables, "Bookmark");
    }

    @Override
    protected g_2 h(n_2 configuration) {
        final r0_2 _openCallback = new r0_2(configuration, new r0_2.a_2(3) {
            @Override
            public void a(androidx.sqlite.db.a_2 _db) {
                // These columns must match the 19 entries built in g below, or that check fails
                // when the database opens. AUTOINCREMENT keeps ids of deleted bookmarks from being
                // handed out again.
                _db.p("CREATE TABLE IF NOT EXISTS `Bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `docId` TEXT, `image` TEXT, `url` TEXT, `title` TEXT, `productName` TEXT, `synopsis` TEXT, `country` TEXT, `countryName` TEXT, `sector` TEXT, `date` TEXT, `time` TEXT, `type` TEXT, `count` TEXT, `stockName` TEXT, `stockCode` TEXT, `industry` TEXT, `category` TEXT, `header` TEXT)");
                _db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single row in room_master_table.
                // This string must equal the first of the two strings passed after the callback
                // below.
                _db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '390e8a4fa51ddd41487e3a7cfbbb3132')");
            }

            @Override
            public void b(androidx.sqlite.db.a_2 _db) {
                // Only Bookmark is dropped. room_master_table stays, and its row is overwritten by
                // the next INSERT OR REPLACE.
                _db.p("DROP TABLE IF EXISTS `Bookmark`");
                // The list may be null, and then the loop is skipped.
                if (BookmarkDatabase_Impl.this.g != null) {
                    for (int _i = 0, _size = BookmarkDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        BookmarkDatabase_Impl.this.g.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void c(androidx.sqlite.db.a_2 _db) {
                if (BookmarkDatabase_Impl.this.g != null) {
                    for (int _i = 0, _size = BookmarkDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        BookmarkDatabase_Impl.this.g.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void d(androidx.sqlite.db.a_2 _db) {
                BookmarkDatabase_Impl.this.a = _db;
                BookmarkDatabase_Impl.this.x(_db);
                if (BookmarkDatabase_Impl.this.g != null) {
                    for (int _i = 0, _size = BookmarkDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        BookmarkDatabase_Impl.this.g.get(_i).c(_db);
                    }
                }
            }

            @Override
            public void e(androidx.sqlite.db.a_2 _db) {
            }

            @Override
            public void f(androidx.sqlite.db.a_2 _db) {
                m0.c_2.b(_db);
            }

            @Override
            protected r0_2.b_2 g(androidx.sqlite.db.a_2 _db) {
                // Expected shape of Bookmark. The capacity of 19 equals the column count, and only
                // id has 1 as the fourth argument, matching its PRIMARY KEY.
                final HashMap<String, f_2.a_2> _columnsBookmark = new HashMap<String, f_2.a_2>(19);
                _columnsBookmark.put("id", new f_2.a_2("id", "INTEGER", false, 1, null, 1));
                _columnsBookmark.put("docId", new f_2.a_2("docId", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("image", new f_2.a_2("image", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("url", new f_2.a_2("url", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("title", new f_2.a_2("title", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("productName", new f_2.a_2("productName", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("synopsis", new f_2.a_2("synopsis", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("country", new f_2.a_2("country", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("countryName", new f_2.a_2("countryName", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("sector", new f_2.a_2("sector", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("date", new f_2.a_2("date", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("time", new f_2.a_2("time", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("type", new f_2.a_2("type", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("count", new f_2.a_2("count", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("stockName", new f_2.a_2("stockName", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("stockCode", new f_2.a_2("stockCode", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("industry", new f_2.a_2("industry", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("category", new f_2.a_2("category", "TEXT", false, 0, null, 1));
                _columnsBookmark.put("header", new f_2.a_2("header", "TEXT", false, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysBookmark = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesBookmark = new HashSet<f_2.d_2>(0);
                final f_2 _infoBookmark = new f_2("Bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
                // Describes the table as it exists in the opened database.
                final f_2 _existingBookmark = f_2.a(_db, "Bookmark");
                // Any difference returns false, with both the expected and the found description
                // in the message.
                if (!_infoBookmark.equals(_existingBookmark)) {
                    return new r0_2.b_2(false, "Bookmark(com.brivibex.ket.marketinsight.revamp.Bookmark.Bookmark).\n"
                            + " Expected:\n" + _infoBookmark + "\n"
                            + " Found:\n" + _existingBookmark);
                }
                return new r0_2.b_2(true, null);
            }
        }, "390e8a4fa51ddd41487e3a7cfbbb3132", "7954e6d8606f11d464efcc668e7a9805");
        final g_2.b_2 _sqliteConfig = g_2.b_2.a(configuration.b)
                .c(configuration.c)
                .b(_openCallback)
                .a();
        return configuration.a.a(_sqliteConfig);
    }

    @Override
    public List<l0.b_2> j(Map<Class<? extends l0.a_2>, l0.a_2> autoMigrationSpecs) {
        // HeaderColumnMigration is the only entry.
        final List<l0.b_2> _autoMigrations = Arrays.asList(new l0.b_2[]{new HeaderColumnMigration()});
        return _autoMigrations;
    }

    @Override
    public Set<Class<? extends l0.a_2>> p() {
        final HashSet<Class<? extends l0.a_2>> _autoMigrationSpecs = new HashSet<Class<? extends l0.a_2>>();
        return _autoMigrationSpecs;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> q() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Keyed by the DAO interface, with the converter list taken from its implementation.
        _typeConvertersMap.put(BookmarkDao.class, BookmarkDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
