/*
 * Base class for the app's workers, with accessors for the application context and its resources.
 * Static helpers build one-time work requests and a connected-network constraint, so that workers
 * and outside callers can set up requests before they enqueue them. Subclasses supply the real
 * doWork.
 */
package com.garlevex.spanishbible.workmanagertask;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class WorkManagerBase extends Worker {

    public WorkManagerBase(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    protected Context getAC() {
        return getApplicationContext();
    }

    protected Resources getACR() {
        return getApplicationContext().getResources();
    }

    protected Resources getRes() {
        return getAC().getResources();
    }

    @NonNull
    @Override
    public Result doWork() {
        return null;
    }

    /**
     * Builds a request with the given input data and constraints. Its tag is always the fixed
     * string "chapter" whatever TAG is passed, so every request built here shares that one tag.
     */
    public static OneTimeWorkRequest createOneTimeWork(Class<? extends Worker> workerClass, Data data, Constraints networkConstraints, String TAG) {
        return new OneTimeWorkRequest.Builder(workerClass)
                .setInputData(data)
                .addTag("chapter")
                .setConstraints(networkConstraints)
                .build();
    }

    /**
     * Builds a request with no constraints, tagged with TAG, so it may start without a network.
     */
    public static OneTimeWorkRequest createOneTimeWork(Class<? extends Worker> workerClass, Data data, String TAG) {
        return new OneTimeWorkRequest.Builder(workerClass)
                .setInputData(data).
                addTag(TAG).build();
    }

    // checking for active internet connection
    public static Constraints getNetworkConstraints() {
        // Work built with this waits until the device reports a connected network of any type.
        return new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
    }
}
