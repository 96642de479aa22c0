/*
 * Opens the shared database name at version 1 with empty create and upgrade callbacks, so the
 * framework makes the file and sets its version while no tables are created.
 */
package com.garlevex.spanishbible.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the databases directory and an empty file at DB_PATH, which DBUtil then overwrites
 * with the bundled bible.
 */
public class SqLiteHelper extends SQLiteOpenHelper {

    public String DB_PATH;

    public SqLiteHelper(Context context) {
        super(context, DatabaseHelperPreLoaded.DB_NAME, null, 1);
        // Only the full path under the app's databases directory is computed here; nothing is
        // opened or created yet.
        DB_PATH = context.getDatabasePath(DatabaseHelperPreLoaded.DB_NAME).getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
