/*
 * Validates the bundled SQLite database through DBUtil, then opens it with DataBaseManager and, if
 * a TMKBook table is present, reads the book list and logs its size. A validation failure is only
 * printed, so the open, the table check and the read still run, and the manager is closed at the
 * end.
 */
package com.garlevex.spanishbible.workmanagertask;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.garlevex.spanishbible.persistence.DBUtil;
import com.garlevex.spanishbible.persistence.DataBaseManager;

import java.util.ArrayList;

public class DataBaseInstructions {
    private Context context;

    public DataBaseInstructions(Context context) {
        this.context = context;
    }

    public void startDataBaseInstructions() {

        try {
            DBUtil dbUtil = new DBUtil(context);
            dbUtil.validateDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DataBaseManager dbManager = new DataBaseManager(context);
        dbManager.openDateBase();
        if (checkForTableExists(dbManager)) {
            ArrayList books = dbManager.getListBooks();
            if (books != null) {
                Log.i("Migration", "Sqlite check tables query: " + books.size());
            }
        }
        dbManager.close();
    }

    /**
     * Looks up sqlite_master for a table named TMKBook. A null manager or an unopened database
     * gives false without any query, and the cursor is closed on both the found and not-found
     * paths.
     */
    private boolean checkForTableExists(DataBaseManager dbManager) {
        if (dbManager == null || dbManager.database == null)
            return false;
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name='TMKBook'";
        Cursor cursor = dbManager.database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}
