/*
 * Runs DBUtil.validateDatabase on the application context and reports success when it returns
 * normally, or failure when it throws; failure is final, with no retry.
 */
package com.garlevex.spanishbible.workmanagertask;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.garlevex.spanishbible.persistence.DBUtil;

public class WorkManagerSqliteDatabaseBibleCopy extends WorkManagerBase {

    public WorkManagerSqliteDatabaseBibleCopy(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {

        if(prepareDataBase()){
            return Result.success();
        }

        // A failed worker also fails any work that WorkManager has chained after it, so that work
        // does not run.
        return Result.failure();
    }

    /**
     * Errors from validateDatabase are printed and give false, so doWork reports failure.
     */
    private boolean prepareDataBase() {

        try {
            DBUtil utils = new DBUtil(getAC());

            utils.validateDatabase();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
