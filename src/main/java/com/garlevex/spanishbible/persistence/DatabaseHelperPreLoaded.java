/*
 * Gives raw SQLiteDatabase access to the same file Room uses, by sharing
 * AppDatabase.DATABASE_NAME. createDataBase delegates to DBUtil and must run before openDataBase,
 * because opening read-write without a create flag fails when the file is absent. The table-name
 * constants let callers write raw queries against the same tables.
 */
package com.garlevex.spanishbible.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garlevex.spanishbible.persistence.db.AppDatabase;

import java.sql.SQLException;

/**
 * Opens the preloaded bible file (the one Room later migrates) as it is: no version handling, so
 * its user_version stays as copied and Room's migrations still run.
 */
public class DatabaseHelperPreLoaded {

    public static String DB_NAME = AppDatabase.DATABASE_NAME;

    public static final String TMKBook = "TMKBook";
    public static final String TMKChapter = "TMKChapter";
    public static final String TMKVerse = "TMKVerse";

    protected Context context;

    public SQLiteDatabase database;

    public DatabaseHelperPreLoaded(Context context) {
        this.context = context;
    }

    /**
     * Copies the bundled file from the raw resource when it is not on the device yet.
     */
    public void createDataBase() throws Exception {
        new DBUtil(context).validateDatabase();
    }

    public void openDataBase() throws SQLException {
        // The file is located through getDatabasePath, the same directory Room and SqLiteHelper
        // resolve.
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        // A close before any open does nothing; after close the field still points at the closed
        // database.
        if (database != null) {
            database.close();
        }
    }
}
