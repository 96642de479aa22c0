/*
 * Declares the Room database for the app's eight entity tables at schema version 4 and hands out
 * one shared instance through getInstance, which builds it under a lock from the application
 * context. When an older file is opened, Room runs the three migrations in sequence up to version
 * 4. The first creates the app tables, copies books, chapters and verses out of the TMK tables and
 * then drops those tables. The second rebuilds Highlight with a date column, and the third adds
 * verseOfTheDay and tmkproduct. The first and third migrations also enqueue a one-time WorkManager
 * job after their SQL.
 */
package com.garlevex.spanishbible.persistence.db;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.garlevex.spanishbible.persistence.dao.BookDao;
import com.garlevex.spanishbible.persistence.dao.ChapterDao;
import com.garlevex.spanishbible.persistence.dao.FavoriteDao;
import com.garlevex.spanishbible.persistence.dao.HighlightTextDao;
import com.garlevex.spanishbible.persistence.dao.PurchaseDao;
import com.garlevex.spanishbible.persistence.dao.TMKProductDao;
import com.garlevex.spanishbible.persistence.dao.VerseDao;
import com.garlevex.spanishbible.persistence.dao.VerseOfTheDayDao;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.Favorite;
import com.garlevex.spanishbible.persistence.model.HighlightText;
import com.garlevex.spanishbible.persistence.model.Purchase;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.persistence.model.Verse;
import com.garlevex.spanishbible.persistence.model.VerseOfTheDay;
import com.garlevex.spanishbible.workmanagertask.WorkManagerSqliteDatabaseUserCopy;
import com.garlevex.spanishbible.workmanagertask.WorkManagerTMKProduc;

/**
 * Room validates each listed entity against the schema it opens, so every entity here needs a
 * matching table after migration or opening fails; exportSchema = false means no schema JSON is
 * written at build time.
 */
@Database(entities = {Book.class, Chapter.class, Verse.class, HighlightText.class, Favorite.class, Purchase.class,
        VerseOfTheDay.class, TMKProduct.class}, version = AppDatabase.DATABASE_VERSION, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "bibledatabase.db";

    // Must equal the target of the last registered migration (MIGRATION_3_4 ends at 4); raising it
    // without a migration from 4 makes Room throw when it opens a version 4 file, since no
    // destructive fallback is configured.
    protected static final int DATABASE_VERSION = 4;

    // Guards the lazy creation of INSTANCE, which is only read and assigned while this lock is
    // held.
    private static final Object sLock = new Object();
    private static AppDatabase INSTANCE;
    /**
     * Runs when Room opens a version 1 file, as the bundled bible is when first copied. Room checks
     * the resulting schema against the entities, so every table, column and index name here must
     * match them exactly.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {

        // Room calls this from the open helper's upgrade step, which runs inside a transaction, so
        // an exception from any statement below rolls back every table created or dropped here.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i("Migration", "MIGRATION_1_2");
            database.execSQL("CREATE TABLE Book (" +
                    "id TEXT PRIMARY KEY NOT NULL, " +
                    "title TEXT, " +
                    "sort INTEGER, " +
                    "chapterCount INTEGER);");

            database.execSQL("CREATE TABLE Chapter (" +
                    "id TEXT PRIMARY KEY NOT NULL, " +
                    "bookId TEXT NOT NULL, " +
                    "title TEXT, " +
                    "sort INTEGER, " +
                    "FOREIGN KEY(bookId) " +
                    "REFERENCES Book(id));");

            database.execSQL("CREATE TABLE Verse (" +
                    "id TEXT PRIMARY KEY NOT NULL, " +
                    "chapterId TEXT NOT NULL, " +
                    "text TEXT, " +
                    "sort INTEGER, " +
                    "FOREIGN KEY(chapterId) " +
                    "REFERENCES Chapter(id))");

            // id is both the primary key and a foreign key to Verse.id, so each verse can have at
            // most one highlight row.
            database.execSQL("CREATE TABLE Highlight (" +
                    "id TEXT PRIMARY KEY NOT NULL, " +
                    "idChapter TEXT, " +
                    "color INTEGER, " +
                    "FOREIGN KEY(id) " +
                    "REFERENCES Verse(id), " +
                    "FOREIGN KEY(idChapter) " +
                    "REFERENCES Chapter(id))");

            // AUTOINCREMENT pairs with Favorite's autoGenerate key; idbook and idchapter reference
            // Book and Chapter, while idfirstverse has no foreign key and only gets the index
            // created below.
            database.execSQL("CREATE TABLE Favorite (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "title TEXT, " +
                    "note TEXT, " +
                    "verse_metadata TEXT, " +
                    "idfirstverse TEXT, " +
                    "idchapter TEXT, " +
                    "idbook TEXT, " +
                    "FOREIGN KEY(idbook) " +
                    "REFERENCES Book(id), " +
                    "FOREIGN KEY(idchapter) " +
                    "REFERENCES Chapter(id))");

            database.execSQL("CREATE TABLE purchase (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "name TEXT, " +
                    "type TEXT, " +
                    "description TEXT, " +
                    "asset_identifier TEXT, " +
                    "product_Identifier TEXT, " +
                    "uuid TEXT);");

            // Each index name here is the one declared on the entity's @Index, for example
            // index_Favorite_idfirstverse on Favorite and the two Highlight indexes on
            // HighlightText.
            database.execSQL("CREATE INDEX index_Verse_chapterId " +
                    "ON Verse (chapterId);");

            database.execSQL("CREATE INDEX index_Chapter_bookId " +
                    "ON Chapter (bookId);");

            database.execSQL("CREATE INDEX index_Chapter_HighlightId " +
                    "ON Highlight (idChapter);");

            database.execSQL("CREATE INDEX index_Verse_HighlightId " +
                    "ON Highlight (id);");

            database.execSQL("CREATE INDEX index_Favorite_idfirstverse " +
                    "ON Favorite (idfirstverse);");

            // The copy renames columns: uuid becomes id, and bookUuid or chapterUuid becomes the
            // foreign key column. Parents are copied before children, Book then Chapter then
            // Verse, and each source table is dropped only after its rows are copied.
            database.execSQL("INSERT INTO Book(id, title, sort, chapterCount) " +
                    "SELECT uuid, title, sort, chapterCount FROM TMKBook;");
            database.execSQL("DROP TABLE TMKBook;");

            database.execSQL("INSERT INTO Chapter(id, bookId, title, sort) " +
                    "SELECT uuid, bookUuid, title, sort FROM TMKChapter;");
            database.execSQL("DROP TABLE TMKChapter;");

            database.execSQL("INSERT INTO Verse(id, chapterId, text, sort) " +
                    "SELECT uuid, chapterUuid, text, sort FROM TMKVerse;");
            database.execSQL("DROP TABLE TMKVerse;");

            Log.e("Migration", "End Migration Process");

            // Enqueued on this upgrade path, which fresh installs also take (the bundled file is version 1).
            OneTimeWorkRequest sqliteTask = new OneTimeWorkRequest.Builder(WorkManagerSqliteDatabaseUserCopy.class)
                    .build();
            // enqueue returns without waiting for the job, which WorkManager runs on its own
            // thread.
            WorkManager.getInstance().beginWith(sqliteTask).enqueue();
        }
    };

    // Rebuilds Highlight by copy and rename; the INSERT omits date, so each copied row takes the
    // default 0, e.g. a row (V, C, 5) becomes (V, C, 5, 0).
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i("Migration", "MIGRATION_2_3");
            database.execSQL("CREATE TABLE Highlight2 (" +
                    "id TEXT PRIMARY KEY NOT NULL, " +
                    "idChapter TEXT, " +
                    "color INTEGER, " +
                    "date INTEGER NOT NULL default 0," +
                    "FOREIGN KEY(id) " +
                    "REFERENCES Verse(id), " +
                    "FOREIGN KEY(idChapter) " +
                    "REFERENCES Chapter(id))");
            database.execSQL("INSERT INTO Highlight2(id, idChapter, color) " +
                    "SELECT id, idChapter, color FROM Highlight;");
            // Dropping Highlight also drops its two indexes, freeing their names; they are
            // recreated only after the rename because they must target the table called Highlight.
            database.execSQL("DROP TABLE Highlight;");
            database.execSQL("ALTER TABLE Highlight2 RENAME TO Highlight;");
            database.execSQL("CREATE INDEX index_Chapter_HighlightId " +
                    "ON Highlight (idChapter);");
            database.execSQL("CREATE INDEX index_Verse_HighlightId " +
                    "ON Highlight (id);");
        }
    };

    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.i("Migration", "MIGRATION_3_4");
            database.execSQL("CREATE TABLE verseOfTheDay (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "year INTEGER NOT NULL, " +
                    "month INTEGER NOT NULL, " +
                    "day INTEGER NOT NULL, " +
                    "book TEXT, " +
                    "chapter TEXT, " +
                    "startVerse TEXT, " +
                    "endVerse TEXT);");
            // Columns backed by primitive boolean or int fields in TMKProduct are INTEGER NOT
            // NULL, as Room maps primitives to non-null columns, while String fields stay
            // nullable.
            database.execSQL("CREATE TABLE tmkproduct (" +
                    "objectId TEXT PRIMARY KEY NOT NULL, " +
                    "assetIdentifier TEXT, " +
                    "description TEXT, " +
                    "development INTEGER NOT NULL, " +
                    "hasAudio INTEGER NOT NULL, " +
                    "isBarbour INTEGER NOT NULL, " +
                    "isDownloadable INTEGER NOT NULL, " +
                    "isFeatured INTEGER NOT NULL, " +
                    "isLifeway INTEGER NOT NULL, " +
                    "name TEXT, " +
                    "author TEXT, " +
                    "production INTEGER NOT NULL, " +
                    "productIdentifier TEXT, " +
                    "sales INTEGER NOT NULL, " +
                    "sortOrder INTEGER NOT NULL, " +
                    "type TEXT, " +
                    "uuid TEXT, " +
                    "createdAt TEXT, " +
                    "updatedAt TEXT, " +
                    "isOwner INTEGER NOT NULL, " +
                    "amazonDescriptionURL TEXT);");

            // Scheduled when upgrading from version 3, which fresh installs also pass through.
            OneTimeWorkRequest sqliteTask = new OneTimeWorkRequest.Builder(WorkManagerTMKProduc.class)
                    .build();
            WorkManager.getInstance().beginWith(sqliteTask).enqueue();
        }
    };


    // Every call after the first returns the same instance and ignores its Context; only the
    // application context is kept. build() does not open the file, so the migrations and their
    // jobs run on the first DAO query.
    public static AppDatabase getInstance(final Context context) {
        Log.i("Migration", "getInstance()");
        synchronized (sLock) {
            if (INSTANCE == null) {
                // Room chains migrations by version: a version 2 file runs MIGRATION_2_3 then
                // MIGRATION_3_4.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                        .addMigrations(MIGRATION_1_2)
                        .addMigrations(MIGRATION_2_3)
                        .addMigrations(MIGRATION_3_4)
                        .build();
            }
            return INSTANCE;
        }
    }

    public abstract BookDao bookDao();

    public abstract ChapterDao chapterDao();

    public abstract VerseDao verseDao();

    public abstract FavoriteDao favoriteDao();

    public abstract HighlightTextDao highlightTextDao();

    public abstract PurchaseDao purchaseDao();

    public abstract VerseOfTheDayDao verseOfTheDayDao();

    public abstract TMKProductDao tmkProductDao();
}
