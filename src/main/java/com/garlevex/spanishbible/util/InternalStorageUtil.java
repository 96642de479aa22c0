/*
 * Writes a bitmap as PNG into an app-private file named by the given title and reads it back by
 * that name. Failure is reported as false or null instead of being thrown.
 */
package com.garlevex.spanishbible.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class InternalStorageUtil {


    /**
     * MODE_PRIVATE replaces any existing file with that name, and the quality of 100 has no effect
     * on lossless PNG.
     */
    public static boolean saveImageToInternalStorage(Bitmap image, Activity activity, String devotionalTitle) {
        try {
            // Use the compress method on the Bitmap object to write image to
            // the OutputStream
            FileOutputStream fos = activity.getApplicationContext().openFileOutput(devotionalTitle, Context.MODE_PRIVATE);

            // Writing the bitmap to the output stream
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns null if the file is missing, unreadable or not decodable, since decodeStream returns
     * null on bad data and any exception is swallowed.
     */
    public static Bitmap getImageIntoInternalStorage(String filename, Activity activity) {
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(activity.getApplicationContext().getFileStreamPath(filename))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
        }
        return bitmap;
    }
}
