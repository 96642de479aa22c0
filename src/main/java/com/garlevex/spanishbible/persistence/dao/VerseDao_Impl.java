/*
 * Implements VerseDao on top of a Room database. Each method binds its arguments into a pooled
 * RoomSQLiteQuery, runs it inside a transaction, and copies cursor rows into Verse, Chapter,
 * SearchMetaData or ChapterAndVersesReferences objects. Methods that return LiveData put the query
 * in a Callable, which the invalidation tracker reruns whenever a listed table changes; their
 * statement is released only when that Callable is finalized. The other methods run at once on the
 * calling thread and release the statement in finally. The chapter lookups read the chapter row,
 * seed two maps keyed by chapter id, and let two private loaders fill those maps from Verse and
 * Highlight in bind-limit-sized batches.
 */
package com.garlevex.spanishbible.persistence.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.ChapterAndVersesReferences;
import com.garlevex.spanishbible.persistence.model.HighlightText;
import com.garlevex.spanishbible.persistence.model.SearchMetaData;
import com.garlevex.spanishbible.persistence.model.Verse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class VerseDao_Impl implements VerseDao {
  /**
   * The single shared handle: every query, transaction and invalidation-tracker subscription in
   * this class goes through it, and the constructor only stores it.
   */
  private final RoomDatabase db;

  public VerseDao_Impl(RoomDatabase database) {
    this.db = database;
  }

  @Override
  public LiveData<ChapterAndVersesReferences> getAllVerses(final String chapterId) {
    // The statement comes from a shared pool and is sized for one placeholder. It must stay bound
    // for every rerun of the Callable below, so it is released in finalize rather than after the
    // first query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Chapter WHERE id = ?", 1);
    int _argIndex = 1;
    // A null chapterId is bound as SQL NULL, and `id = NULL` is never true in SQL. The query then
    // returns no rows, and the LiveData emits null.
    if (chapterId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapterId);
    }
    // Verse and Highlight are observed as well as Chapter because the result embeds rows from
    // both. A change to any of the three tables reruns call() and emits a freshly built object.
    return db.getInvalidationTracker().createLiveData(new String[]{"Verse","Highlight","Chapter"}, true, new Callable<ChapterAndVersesReferences>() {
      @Override
      public ChapterAndVersesReferences call() throws Exception {
        // The chapter read and the two relation queries share this transaction, so the verse and
        // highlight lists match the chapter row they are attached to.
        db.beginTransaction();
        try {
          // The cursor is walked twice: once to collect chapter ids as map keys, and once more to
          // build the result from the first row.
          final Cursor _cursor = DBUtil.query(db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            // Each map has one key per distinct non-null chapter id, mapped to a list that starts
            // empty. The relation loaders only append to lists whose key is already present, so a
            // chapter with no verses still ends up with an empty list rather than a missing one.
            final ArrayMap<String, ArrayList<Verse>> _collectionVerseList = new ArrayMap<String, ArrayList<Verse>>();
            final ArrayMap<String, ArrayList<HighlightText>> _collectionHighlightTextList = new ArrayMap<String, ArrayList<HighlightText>>();
            while (_cursor.moveToNext()) {
              // A row with a null id adds no key. Such a row later gets fresh empty lists in place
              // of fetched ones.
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final String _key = _cursor.getString(_cursorIndexOfId);
                ArrayList<Verse> _collection = _collectionVerseList.get(_key);
                if (_collection == null) {
                  _collection = new ArrayList<Verse>();
                  _collectionVerseList.put(_key, _collection);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final String _key_1 = _cursor.getString(_cursorIndexOfId);
                ArrayList<HighlightText> _collection_1 = _collectionHighlightTextList.get(_key_1);
                if (_collection_1 == null) {
                  _collection_1 = new ArrayList<HighlightText>();
                  _collectionHighlightTextList.put(_key_1, _collection_1);
                }
              }
            }
            // Rewinds the cursor after the key-collecting pass. The maps already hold every key,
            // so the loaders below can run before any object is built.
            _cursor.moveToPosition(-1);
            // Both loaders fill the lists held in these maps in place, so after these two calls
            // each key's list holds all matching Verse or HighlightText rows.
            __fetchRelationshipVerse(_collectionVerseList);
            __fetchRelationshipHighlightText(_collectionHighlightTextList);
            final ChapterAndVersesReferences _result;
            // Only the first row becomes the result; any later rows only added keys to the maps.
            // With no matching row the result is null, not an empty ChapterAndVersesReferences.
            if(_cursor.moveToFirst()) {
              final Chapter _tmpChapter;
              final boolean _tmp_1;
              // The Chapter is null only when all four columns are NULL. For example, a row with
              // id "x" and a NULL title still yields a Chapter whose title is null.
              _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfSort) && _cursor.isNull(_cursorIndexOfBookId);
              if (_tmp_1) {
                _tmpChapter = null;
              } else {
                _tmpChapter= new Chapter();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _tmpChapter.setId(_tmpId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _tmpChapter.setTitle(_tmpTitle);
                final Integer _tmpSort;
                // sort is read into an Integer, so a NULL column stays null instead of becoming 0
                // through getInt.
                if (_cursor.isNull(_cursorIndexOfSort)) {
                  _tmpSort = null;
                } else {
                  _tmpSort = _cursor.getInt(_cursorIndexOfSort);
                }
                _tmpChapter.setSort(_tmpSort);
                final String _tmpBookId;
                _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                _tmpChapter.setBookId(_tmpBookId);
              }
              // The lookup uses the same id that seeded the map, so it finds the list the loader
              // filled. When the id is NULL there is no key, and the fallback below supplies an
              // empty list so the setters never receive null.
              ArrayList<Verse> _tmpVerseListCollection = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final String _key_2 = _cursor.getString(_cursorIndexOfId);
                _tmpVerseListCollection = _collectionVerseList.get(_key_2);
              }
              if (_tmpVerseListCollection == null) {
                _tmpVerseListCollection = new ArrayList<Verse>();
              }
              ArrayList<HighlightText> _tmpHighlightTextListCollection = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final String _key_3 = _cursor.getString(_cursorIndexOfId);
                _tmpHighlightTextListCollection = _collectionHighlightTextList.get(_key_3);
              }
              if (_tmpHighlightTextListCollection == null) {
                _tmpHighlightTextListCollection = new ArrayList<HighlightText>();
              }
              _result = new ChapterAndVersesReferences();
              _result.setChapter(_tmpChapter);
              _result.setVerseList(_tmpVerseListCollection);
              _result.setHighlightTextList(_tmpHighlightTextListCollection);
            } else {
              _result = null;
            }
            // Marks the read-only transaction as successful so that endTransaction in the outer
            // finally commits rather than rolls back.
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      // Releasing here returns the bound statement to Room's pool only once the LiveData's
      // Callable is garbage collected. Until then, every invalidation rerun reuses the same
      // bindings.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ChapterAndVersesReferences getAllVersesSyn(final String chapterId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Chapter WHERE id = ?", 1);
    int _argIndex = 1;
    if (chapterId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapterId);
    }
    // Guards against running this blocking query while the thread is inside one of Room's
    // suspending (coroutine) transactions.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Walked twice for the same reason as in getAllVerses: the first pass collects keys and the
      // second builds the result.
      final Cursor _cursor = DBUtil.query(db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
        final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
        final ArrayMap<String, ArrayList<Verse>> _collectionVerseList = new ArrayMap<String, ArrayList<Verse>>();
        final ArrayMap<String, ArrayList<HighlightText>> _collectionHighlightTextList = new ArrayMap<String, ArrayList<HighlightText>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final String _key = _cursor.getString(_cursorIndexOfId);
            ArrayList<Verse> _collection = _collectionVerseList.get(_key);
            if (_collection == null) {
              _collection = new ArrayList<Verse>();
              _collectionVerseList.put(_key, _collection);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final String _key_1 = _cursor.getString(_cursorIndexOfId);
            ArrayList<HighlightText> _collection_1 = _collectionHighlightTextList.get(_key_1);
            if (_collection_1 == null) {
              _collection_1 = new ArrayList<HighlightText>();
              _collectionHighlightTextList.put(_key_1, _collection_1);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipVerse(_collectionVerseList);
        __fetchRelationshipHighlightText(_collectionHighlightTextList);
        final ChapterAndVersesReferences _result;
        // As in the LiveData variant, only the first row is mapped, and a missing row yields null.
        if(_cursor.moveToFirst()) {
          final Chapter _tmpChapter;
          final boolean _tmp_1;
          _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfSort) && _cursor.isNull(_cursorIndexOfBookId);
          if (_tmp_1) {
            _tmpChapter = null;
          } else {
            _tmpChapter= new Chapter();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _tmpChapter.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _tmpChapter.setTitle(_tmpTitle);
            final Integer _tmpSort;
            if (_cursor.isNull(_cursorIndexOfSort)) {
              _tmpSort = null;
            } else {
              _tmpSort = _cursor.getInt(_cursorIndexOfSort);
            }
            _tmpChapter.setSort(_tmpSort);
            final String _tmpBookId;
            _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
            _tmpChapter.setBookId(_tmpBookId);
          }
          ArrayList<Verse> _tmpVerseListCollection = null;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final String _key_2 = _cursor.getString(_cursorIndexOfId);
            _tmpVerseListCollection = _collectionVerseList.get(_key_2);
          }
          if (_tmpVerseListCollection == null) {
            _tmpVerseListCollection = new ArrayList<Verse>();
          }
          ArrayList<HighlightText> _tmpHighlightTextListCollection = null;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final String _key_3 = _cursor.getString(_cursorIndexOfId);
            _tmpHighlightTextListCollection = _collectionHighlightTextList.get(_key_3);
          }
          if (_tmpHighlightTextListCollection == null) {
            _tmpHighlightTextListCollection = new ArrayList<HighlightText>();
          }
          _result = new ChapterAndVersesReferences();
          _result.setChapter(_tmpChapter);
          _result.setVerseList(_tmpVerseListCollection);
          _result.setHighlightTextList(_tmpHighlightTextListCollection);
        } else {
          _result = null;
        }
        db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // The statement is released after the cursor closes because this method owns it outright.
        // Once released, it belongs to the pool again and must not be touched.
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Verse getFirstVerse(final String chapterId) {
    // There is no ORDER BY, so LIMIT 1 returns whichever matching row SQLite produces first, not
    // necessarily the one with the lowest sort.
    final String _sql = "SELECT * FROM Verse WHERE chapterId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (chapterId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapterId);
    }
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Single pass, so the cursor is read only once with moveToFirst.
      final Cursor _cursor = DBUtil.query(db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
        final int _cursorIndexOfIdChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
        final Verse _result;
        // A chapter id with no verses, or a null chapterId, yields null.
        if(_cursor.moveToFirst()) {
          _result = new Verse();
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _result.setId(_tmpId);
          final Integer _tmpSort;
          if (_cursor.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _cursor.getInt(_cursorIndexOfSort);
          }
          _result.setSort(_tmpSort);
          final String _tmpText;
          _tmpText = _cursor.getString(_cursorIndexOfText);
          _result.setText(_tmpText);
          final String _tmpIdChapter;
          _tmpIdChapter = _cursor.getString(_cursorIndexOfIdChapter);
          _result.setIdChapter(_tmpIdChapter);
        } else {
          _result = null;
        }
        db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public LiveData<List<SearchMetaData>> searchVersesByText(final String text) {
    // Verse text is matched by substring: the bound text is wrapped as '%' || ? || '%', so
    // searching "luz" matches any verse containing "luz" anywhere. Any % or _ in the input also
    // acts as a wildcard because there is no ESCAPE clause. A null argument makes the pattern
    // NULL, so no rows match. The LIKE condition sits in an inner join's ON clause, where it
    // filters the same way a WHERE clause would.
    final String _sql = "SELECT Book.title AS bookTitle, Chapter.title AS chapterTitle, Chapter.id AS idChapter, Verse.text AS text FROM Verse "
            + " INNER JOIN Chapter ON Chapter.id = verse.chapterId "
            + " INNER JOIN Book ON book.id = chapter.bookId AND text LIKE "
            + " '%' || ?  || '%' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    // All three joined tables are observed, so renaming a book or chapter refreshes the titles in
    // the results as well as the verse matches.
    return db.getInvalidationTracker().createLiveData(new String[]{"Verse","Chapter","Book"}, true, new Callable<List<SearchMetaData>>() {
      @Override
      public List<SearchMetaData> call() throws Exception {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, false, null);
          try {
            final int _cursorIndexOfBookTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "bookTitle");
            final int _cursorIndexOfChapterTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterTitle");
            final int _cursorIndexOfIdChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "idChapter");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            // The list is pre-sized to the row count. Each row becomes one SearchMetaData carrying
            // the book title, chapter title, chapter id and verse text aliased in the SELECT.
            final List<SearchMetaData> _result = new ArrayList<SearchMetaData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final SearchMetaData _item;
              _item = new SearchMetaData();
              final String _tmpBookTitle;
              _tmpBookTitle = _cursor.getString(_cursorIndexOfBookTitle);
              _item.setBookTitle(_tmpBookTitle);
              final String _tmpChapterTitle;
              _tmpChapterTitle = _cursor.getString(_cursorIndexOfChapterTitle);
              _item.setChapterTitle(_tmpChapterTitle);
              final String _tmpIdChapter;
              _tmpIdChapter = _cursor.getString(_cursorIndexOfIdChapter);
              _item.setIdChapter(_tmpIdChapter);
              final String _tmpText;
              _tmpText = _cursor.getString(_cursorIndexOfText);
              _item.setText(_tmpText);
              _result.add(_item);
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Verse>> getVerseByChapterAndSort(final String idChapter, final int sort,
      final int endSort) {
    // The sort range is inclusive at both ends. For example, sort 3 and endSort 5 return the
    // chapter's verses with sort 3, 4 and 5, while sort 6 and endSort 5 return an empty list.
    // There is no ORDER BY, so row order is whatever SQLite yields.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Verse WHERE  chapterId =? AND sort >=? AND sort <=? ", 3);
    int _argIndex = 1;
    if (idChapter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idChapter);
    }
    _argIndex = 2;
    // The int bounds are bound as longs, which widens them without loss.
    _statement.bindLong(_argIndex, sort);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endSort);
    // Only Verse is read, so only Verse changes rerun this query.
    return db.getInvalidationTracker().createLiveData(new String[]{"Verse"}, true, new Callable<List<Verse>>() {
      @Override
      public List<Verse> call() throws Exception {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfIdChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
            final List<Verse> _result = new ArrayList<Verse>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Verse _item;
              _item = new Verse();
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              _item.setId(_tmpId);
              final Integer _tmpSort;
              if (_cursor.isNull(_cursorIndexOfSort)) {
                _tmpSort = null;
              } else {
                _tmpSort = _cursor.getInt(_cursorIndexOfSort);
              }
              _item.setSort(_tmpSort);
              final String _tmpText;
              _tmpText = _cursor.getString(_cursorIndexOfText);
              _item.setText(_tmpText);
              final String _tmpIdChapter;
              _tmpIdChapter = _cursor.getString(_cursorIndexOfIdChapter);
              _item.setIdChapter(_tmpIdChapter);
              _result.add(_item);
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Verse>> getVersesOfTheDay(final String chapterSort, final int sort,
      final int endSort, final String bookTitle) {
    // Selects verses whose sort lies in [sort, endSort] inside chapters that have the given sort
    // and belong to a book with the given title. chapterSort is a String but is compared against
    // Chapter.sort.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Verse WHERE sort >=? AND sort <=? "
            + " AND chapterId IN (SELECT id FROM Chapter AS CH WHERE sort =? AND bookId IN( SELECT id FROM Book WHERE title =?  ))", 4);
    // Binding follows the order of the placeholders in the SQL, not the order of the method
    // parameters: the sort bounds take slots 1 and 2, chapterSort slot 3 and bookTitle slot 4.
    // Swapping either pair would silently change the result.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sort);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endSort);
    _argIndex = 3;
    // A null chapterSort or bookTitle binds NULL, and an equality against NULL never matches, so
    // the list comes back empty.
    if (chapterSort == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapterSort);
    }
    _argIndex = 4;
    if (bookTitle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookTitle);
    }
    // Chapter and Book are observed as well as Verse because both subqueries read them.
    return db.getInvalidationTracker().createLiveData(new String[]{"Verse","Chapter","Book"}, true, new Callable<List<Verse>>() {
      @Override
      public List<Verse> call() throws Exception {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfIdChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
            // Every matching row becomes a Verse. An empty match gives an empty list, never null.
            final List<Verse> _result = new ArrayList<Verse>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Verse _item;
              _item = new Verse();
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              _item.setId(_tmpId);
              final Integer _tmpSort;
              if (_cursor.isNull(_cursorIndexOfSort)) {
                _tmpSort = null;
              } else {
                _tmpSort = _cursor.getInt(_cursorIndexOfSort);
              }
              _item.setSort(_tmpSort);
              final String _tmpText;
              _tmpText = _cursor.getString(_cursorIndexOfText);
              _item.setText(_tmpText);
              final String _tmpIdChapter;
              _tmpIdChapter = _cursor.getString(_cursorIndexOfIdChapter);
              _item.setIdChapter(_tmpIdChapter);
              _result.add(_item);
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Verse getVerseOfTheDaySimple(final String chapterSort, final int sort, final int endSort,
      final String bookTitle) {
    final String _sql = "SELECT * FROM Verse WHERE sort >=? AND sort <=? "
            + " AND chapterId IN (SELECT id FROM Chapter AS CH WHERE sort =? AND bookId IN( SELECT id FROM Book WHERE title =?  ))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sort);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endSort);
    _argIndex = 3;
    if (chapterSort == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapterSort);
    }
    _argIndex = 4;
    if (bookTitle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookTitle);
    }
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
        final int _cursorIndexOfIdChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
        final Verse _result;
        // Without an ORDER BY, the verse returned is whichever matching row SQLite yields first.
        if(_cursor.moveToFirst()) {
          _result = new Verse();
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _result.setId(_tmpId);
          final Integer _tmpSort;
          if (_cursor.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _cursor.getInt(_cursorIndexOfSort);
          }
          _result.setSort(_tmpSort);
          final String _tmpText;
          _tmpText = _cursor.getString(_cursorIndexOfText);
          _result.setText(_tmpText);
          final String _tmpIdChapter;
          _tmpIdChapter = _cursor.getString(_cursorIndexOfIdChapter);
          _result.setIdChapter(_tmpIdChapter);
        } else {
          _result = null;
        }
        db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<Verse> getVersesOfTheDaySimple(final String chapterSort, final int sort,
      final int endSort, final String bookTitle) {
    final String _sql = "SELECT * FROM Verse WHERE sort >=? AND sort <=? "
            + " AND chapterId IN (SELECT id FROM Chapter WHERE sort =? AND bookId IN( SELECT id FROM Book WHERE title =?  ))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sort);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endSort);
    _argIndex = 3;
    if (chapterSort == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapterSort);
    }
    _argIndex = 4;
    if (bookTitle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookTitle);
    }
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
        final int _cursorIndexOfIdChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
        // The result is empty rather than null when no verse matches.
        final List<Verse> _result = new ArrayList<Verse>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final Verse _item;
          _item = new Verse();
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item.setId(_tmpId);
          final Integer _tmpSort;
          if (_cursor.isNull(_cursorIndexOfSort)) {
            _tmpSort = null;
          } else {
            _tmpSort = _cursor.getInt(_cursorIndexOfSort);
          }
          _item.setSort(_tmpSort);
          final String _tmpText;
          _tmpText = _cursor.getString(_cursorIndexOfText);
          _item.setText(_tmpText);
          final String _tmpIdChapter;
          _tmpIdChapter = _cursor.getString(_cursorIndexOfIdChapter);
          _item.setIdChapter(_tmpIdChapter);
          _result.add(_item);
        }
        db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Appends to each list in _map every Verse whose chapterId equals that list's key. It opens no
   * transaction of its own, so it relies on the caller's transaction for a consistent read.
   */
  private void __fetchRelationshipVerse(final ArrayMap<String, ArrayList<Verse>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // An empty key set means there is nothing to fetch. It also avoids building an invalid `IN ()`
    // clause.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Split large key sets into batches that fit SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // The batch maps hold the same list objects as _map, so filling a batch fills the caller's
      // lists. For example, if the limit were 999, then 2,500 keys would go out as batches of 999,
      // 999 and 502.
      ArrayMap<String, ArrayList<Verse>> __tmpMap = new ArrayMap<String, ArrayList<Verse>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int __tmpIndex = 0;
      int __mapIndex = 0;
      final int __limit = _map.size();
      while (__mapIndex < __limit) {
        __tmpMap.put(_map.keyAt(__mapIndex), _map.valueAt(__mapIndex));
        __mapIndex++;
        __tmpIndex++;
        // A full batch is at most the limit, so the recursive call skips this branch and runs a
        // single query. The batch map is then replaced, not cleared, because the recursive call
        // has already finished with it.
        if (__tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipVerse(__tmpMap);
          __tmpMap = new ArrayMap<String, ArrayList<Verse>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          __tmpIndex = 0;
        }
      }
      // Sends the final partial batch; a key count that is an exact multiple of the limit leaves
      // __tmpIndex at 0 and skips this.
      if (__tmpIndex > 0) {
        __fetchRelationshipVerse(__tmpMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder is appended per key, so three keys produce `IN (?,?,?)`.
    _stringBuilder.append("SELECT `id`,`sort`,`text`,`chapterId` FROM `Verse` WHERE `chapterId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement's argument count equals the key count because the IN list holds the only
    // placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set iteration order. Any order works because IN does not depend on
    // order.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing. Without the key column no row can be
      // matched to a list, so the loader returns and leaves every list as it was.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "chapterId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndex(_cursor, "sort");
      final int _cursorIndexOfText = CursorUtil.getColumnIndex(_cursor, "text");
      final int _cursorIndexOfIdChapter = CursorUtil.getColumnIndex(_cursor, "chapterId");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey;
          _tmpKey = _cursor.getString(_itemKeyIndex);
          // A row is attached only if its chapterId is a key in this map. A NULL chapterId or an
          // unknown key skips the row.
          final ArrayList<Verse> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final Verse _item_1;
            _item_1 = new Verse();
            // Each field is copied only when its column exists. A missing column leaves that field
            // as the new Verse's default.
            if (_cursorIndexOfId != -1) {
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              _item_1.setId(_tmpId);
            }
            if (_cursorIndexOfSort != -1) {
              final Integer _tmpSort;
              if (_cursor.isNull(_cursorIndexOfSort)) {
                _tmpSort = null;
              } else {
                _tmpSort = _cursor.getInt(_cursorIndexOfSort);
              }
              _item_1.setSort(_tmpSort);
            }
            if (_cursorIndexOfText != -1) {
              final String _tmpText;
              _tmpText = _cursor.getString(_cursorIndexOfText);
              _item_1.setText(_tmpText);
            }
            if (_cursorIndexOfIdChapter != -1) {
              final String _tmpIdChapter;
              _tmpIdChapter = _cursor.getString(_cursorIndexOfIdChapter);
              _item_1.setIdChapter(_tmpIdChapter);
            }
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same batching and in-place filling as __fetchRelationshipVerse, but it reads the Highlight
   * table and matches on its idChapter column. Each HighlightText is appended to the list whose
   * key equals that idChapter.
   */
  private void __fetchRelationshipHighlightText(
      final ArrayMap<String, ArrayList<HighlightText>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Split large key sets into batches that fit SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<HighlightText>> __tmpMap = new ArrayMap<String, ArrayList<HighlightText>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int __tmpIndex = 0;
      int __mapIndex = 0;
      final int __limit = _map.size();
      while (__mapIndex < __limit) {
        __tmpMap.put(_map.keyAt(__mapIndex), _map.valueAt(__mapIndex));
        __mapIndex++;
        __tmpIndex++;
        if (__tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipHighlightText(__tmpMap);
          __tmpMap = new ArrayMap<String, ArrayList<HighlightText>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          __tmpIndex = 0;
        }
      }
      if (__tmpIndex > 0) {
        __fetchRelationshipHighlightText(__tmpMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The Highlight table's link column is named idChapter, whereas Verse uses chapterId. Each
    // loader must therefore key on its own column name.
    _stringBuilder.append("SELECT `id`,`idChapter`,`color`,`date` FROM `Highlight` WHERE `idChapter` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(db, _stmt, false, null);
    try {
      // A missing idChapter column returns early, leaving every highlight list empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "idChapter");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfIdChapter = CursorUtil.getColumnIndex(_cursor, "idChapter");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndex(_cursor, "color");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndex(_cursor, "date");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey;
          _tmpKey = _cursor.getString(_itemKeyIndex);
          final ArrayList<HighlightText> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final HighlightText _item_1;
            _item_1 = new HighlightText();
            if (_cursorIndexOfId != -1) {
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              _item_1.setId(_tmpId);
            }
            if (_cursorIndexOfIdChapter != -1) {
              final String _tmpIdChapter;
              _tmpIdChapter = _cursor.getString(_cursorIndexOfIdChapter);
              _item_1.setIdChapter(_tmpIdChapter);
            }
            if (_cursorIndexOfColor != -1) {
              final Integer _tmpColor;
              // color is kept as an Integer, so a NULL color stays null.
              if (_cursor.isNull(_cursorIndexOfColor)) {
                _tmpColor = null;
              } else {
                _tmpColor = _cursor.getInt(_cursorIndexOfColor);
              }
              _item_1.setColor(_tmpColor);
            }
            if (_cursorIndexOfDate != -1) {
              final long _tmpDate;
              // date is read through getLong into a primitive long, so unlike color it cannot stay
              // null.
              _tmpDate = _cursor.getLong(_cursorIndexOfDate);
              _item_1.setDate(_tmpDate);
            }
            // Highlights are appended in cursor order. Several highlights with the same idChapter
            // all go into that chapter's single list.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
