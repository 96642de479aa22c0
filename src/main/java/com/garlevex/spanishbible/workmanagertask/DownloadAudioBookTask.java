/*
 * Queues one WorkManager job that runs WorkManagerDownloadBook for the given book, passing its
 * title and id as input data under keys read from string resources. The request carries the
 * chained-task tag resource and no network constraint, and it is enqueued at once.
 */
package com.garlevex.spanishbible.workmanagertask;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.Book;

public class DownloadAudioBookTask {
    private Context context;

    public DownloadAudioBookTask(Context context) {
        this.context = context;
    }

    public void start(Book book) {

        String title = book.getTitle();
        String idBook = book.getId();

        OneTimeWorkRequest downloadBookWork = WorkManagerBase.createOneTimeWork(WorkManagerDownloadBook.class,
                new Data.Builder()
                        .putString(context.getResources().getString(R.string.title_data), title)
                        .putString(context.getResources().getString(R.string.id_book_data), idBook)
                        .build(),
                context.getResources().getString(R.string.workManager_ChainedTask_Tag));
        WorkManager.getInstance(context).enqueue(downloadBookWork);
    }
}
