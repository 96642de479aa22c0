/*
 * Opens a book in FolioReader once write-external-storage permission is granted, and for
 * non-owners closes the reader after a timed preview. Without the permission, callReader only
 * requests it with code GALLERY_REQUEST and returns without opening anything, so the book opens
 * only on a later call after the grant. callMe starts the newsletter activity and expects a result
 * under request code 1818.
 */
package com.garlevex.spanishbible.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.folioreader.FolioReader;
import com.garlevex.spanishbible.R;
import com.dorrerex.allpassnewsletter.NewsletterActivity;

public class ReaderCall {

    private static final int GALLERY_REQUEST = 102;
    private static final String[] WRITE_EXTERNAL_STORAGE_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Preview length in milliseconds: 20000 gives non-owners 20 seconds before the reader closes.
     */
    public static final int PREVIEW_BOOK_TIME = 20000;

    public static void callReader(Activity activity, String bookUrl, boolean isOwner) {
        int permission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    WRITE_EXTERNAL_STORAGE_PERMS,
                    GALLERY_REQUEST);
        } else {
            openBook(bookUrl);
            validateOwner(activity, isOwner);
        }
    }

    private static void validateOwner(Activity activity, boolean isOwner) {
        if (!isOwner) {
            Utils.showMessage(activity.getApplicationContext(), activity.getResources().getText(R.string.preview_book_time_text));
            // The no-argument Handler posts to the calling thread's looper, so callReader must run
            // on a thread that has one, such as the main thread.
            new Handler().postDelayed(() -> FolioReader.get().close(), PREVIEW_BOOK_TIME);
        }
    }

    private static void openBook(String bookUrl) {
        FolioReader.get()
                .openBook(bookUrl);
    }

    public static void callMe(Activity activity) {
        Intent intent = new Intent(activity, NewsletterActivity.class);
        activity.startActivityForResult(intent, 1818);
    }
}
