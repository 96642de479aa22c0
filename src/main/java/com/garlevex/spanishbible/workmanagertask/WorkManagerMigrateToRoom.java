/*
 * Checks whether the legacy SQLite database already holds a TMKBook table, and if it does, logs
 * the book count and succeeds. Otherwise it deletes the database named AppDatabase.DATABASE_NAME,
 * has DBUtil create or copy the database, and asks WorkManager for a retry. The next run then
 * repeats the table check against the newly created file. Errors while creating are only printed,
 * so the worker keeps returning retry until the table is found.
 */
package com.garlevex.spanishbible.workmanagertask;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.garlevex.spanishbible.persistence.DBUtil;
import com.garlevex.spanishbible.persistence.DataBaseManager;
import com.garlevex.spanishbible.persistence.db.AppDatabase;

import java.util.ArrayList;

public class WorkManagerMigrateToRoom extends Worker {
    public WorkManagerMigrateToRoom(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        if(prepareDataBase()){
            return Result.success();
        }

        // Retry lets the next attempt confirm that the table exists rather than assume the copy
        // worked.
        return ListenableWorker.Result.retry();
    }

    private boolean prepareDataBase() {

        /**
         * Si la base de datos existe y tiene datos
         */
        DataBaseManager dbManager = new DataBaseManager(getApplicationContext());
        dbManager.openDateBase();
        if (checkForTableExists(dbManager)) {
            ArrayList books = dbManager.getListBooks();
            if (books != null) {
                Log.e("Migration", "Sqlite test query: " + books.size());
            }
            dbManager.close();
            return true;
        }

        dbManager.close();

        /**
         * no existe la base de datos o no tiene datos
         */
        getApplicationContext().deleteDatabase(AppDatabase.DATABASE_NAME);
        try {
            DBUtil utils = new DBUtil(getApplicationContext());

            /**
             * Crea/Copia la base de datos
             */
            utils.createDataBase();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same check as in DataBaseInstructions: a null manager or database gives false, and otherwise
     * any row for TMKBook in sqlite_master gives true.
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
