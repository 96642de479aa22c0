/*
 * Writes the downloaded bytes to assetIdentifier.zip in the app's external files directory and
 * makes the target folder if it is missing. It then unpacks the archive into that folder with
 * Utils.unzip and deletes the archive.
 */
package com.garlevex.spanishbible.zip;

import android.app.Activity;

import com.garlevex.spanishbible.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Unpacks a downloaded e-book archive into getExternalFilesDir(null)/<assetIdentifier>/.
 */
public class Zip {

    public void zip(byte[] data, Activity activity, String assetIdentifier) {
        String directory = "/" + assetIdentifier;
        File archive = new File(activity.getExternalFilesDir(null), assetIdentifier + ".zip");
        try (FileOutputStream out = new FileOutputStream(archive)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            // If the archive can't be written, the method stops here and nothing is unpacked.
            return;
        }
        if (!Utils.existdirectory(activity, directory)) {
            Utils.createdirectory(activity, directory);
        }
        Utils.unzip(archive.getPath(), activity.getExternalFilesDir(null).getPath() + directory + "/");
        archive.delete();
    }
}
