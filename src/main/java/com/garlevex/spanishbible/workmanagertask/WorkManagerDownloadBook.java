package com.garlevex.spanishbible.workmanagertask;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.repository.BookRepository;
import com.garlevex.spanishbible.persistence.repository.ChapterRepository;

import java.util.List;

/**
 * Turns one book into a chain of per-chapter audio downloads, then appends the job for the book
 * with the next sort value, so books are processed one after another.
 */
public class WorkManagerDownloadBook extends WorkManagerBase {
    public WorkManagerDownloadBook(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        String nombreLibro = getInputData().getString(getACR().getString(R.string.title_data));
        String id = getInputData().getString(getACR().getString(R.string.id_book_data));
        // The chain is only enqueued from here; this worker returns success without waiting for
        // the chapters to download.
        createChaptersTasks(id, nombreLibro);
        return Result.success(setParameters(nombreLibro));
    }

    private Data setParameters(String title_status) {
        // We can pass any data type supported by setInputData here.
        return new Data.Builder()
                .putString("title_status", title_status)
                .build();
    }


    /**
     * Create Download Tasks List For Chapters
     */
    private void createChaptersTasks(String id, String bookTitle) {
        //Obtener lista de todos los capitulos
        ChapterRepository chapterRepository = new ChapterRepository(getAC());
        List<Chapter> chapterList = chapterRepository.getAllChaptersByBookIdSimple(id);

        startChainedTask(chapterList, id, bookTitle);
    }

    /**
     * Tareas Encadenadas
     */
    private void startChainedTask(List<Chapter> chapterList, String id, String bookTitle) {

        // Stays null until the first chapter; beginWith starts the chain and each then appends a
        // step. Chapters therefore run one at a time in list order, each waiting for a connected
        // network.
        WorkContinuation workContinuation = null;

        // For each chapter of the book
        for (Chapter chapter : chapterList) {

            //Obteniendo Titulo y Posicion del Chapter
            String nombreCapitulo = chapter.getTitle();

            //Obteniendo el mWorkRequestChapter con los datos
            OneTimeWorkRequest mWorkRequestChapter = createOneTimeWork(WorkManagerDownloadAudio.class,
                    new Data.Builder()
                            .putString(getACR().getString(R.string.title_data), bookTitle)
                            .putString(getACR().getString(R.string.chapter_title_data), nombreCapitulo)
                            .build(), getNetworkConstraints(), bookTitle);

            if (workContinuation == null)
                workContinuation = WorkManager.getInstance(getApplicationContext()).beginWith(mWorkRequestChapter);
            else
                workContinuation = workContinuation.then(mWorkRequestChapter);
        }

        createNextBookWork(workContinuation, id);
    }

    private void createNextBookWork(WorkContinuation workContinuation, String id) {

        // The next book is the one whose sort is the current sort plus one, so sort 5 leads to
        // sort 6. When the repository returns null, the chain ends after this book.
        Book mBook = nextBook(id);
        if (mBook != null) {
            //Obteniendo el mWorkRequestBook con los datos
            OneTimeWorkRequest mWorkRequestBook = createOneTimeWork(WorkManagerDownloadBook.class,
                    new Data.Builder()
                            .putString(getACR().getString(R.string.title_data), mBook.getTitle())
                            .putString(getACR().getString(R.string.id_book_data), mBook.getId())
                            .build(), mBook.getTitle());
            // A book with no chapters begins the chain with the next book.
            workContinuation = workContinuation == null ? WorkManager.getInstance(getApplicationContext()).beginWith(mWorkRequestBook)
                    : workContinuation.then(mWorkRequestBook);
        }

        // A single enqueue covers all the chapter steps plus the optional next-book step; there is
        // nothing to enqueue for a book with no chapters and no next book.
        if (workContinuation != null) workContinuation.enqueue();
    }


    private Book nextBook(String id) {
        //Book current
        BookRepository repository = new BookRepository(getAC());
        Book bookCurrent = repository.findBookById(id);
        // findBookById is dereferenced directly, so id must match a stored book.
        return repository.getBookBySort(bookCurrent.getSort() + 1);
    }
}
