package com.garlevex.spanishbible.persistence;

import android.content.Context;
import android.util.Log;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.preference.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DBUtil {

    Context mContext;

    public DBUtil( Context context) {
        mContext = context;
    }

    /**
     * The copy runs only when no file exists at the preloaded database path, so an existing
     * database is never overwritten. A fresh copy also resets the stored "mode" preference to
     * "day".
     */
    public void validateDatabase(){
        if (!checkDataBase(getDBPath())) {
            // The database is not on the device. Fetch it from raw resource.
            Preferences.saveString(mContext, "mode", "day");
            createDataBase();
        } else {
            Log.i("Migration", "sqlite OLD database EXIST!");
        }
    }

    public void createDataBase() {

        Log.i("Migration", "Creating sqlite database...");

        SqLiteHelper sqLiteHelper = new SqLiteHelper(mContext);
        sqLiteHelper.getReadableDatabase();
        sqLiteHelper.close();
        copyDataBase(sqLiteHelper.DB_PATH);

    }

    /**
     * Get data base path
     */
    private String getDBPath() {
        return mContext.getDatabasePath(DatabaseHelperPreLoaded.DB_NAME).getPath();
    }


    /**
     * Check if the database already exist to avoid re-copying the file each time
     *
     */
    private boolean checkDataBase(String dbPath) {
        File file = new File(dbPath);
        return file.exists();
    }

    /**
     * Copy the database file from raw resource to the database path
     */
    private void copyDataBase(final String dbPath) {
        //Open the empty db as the output stream
        try (InputStream myInput = mContext.getResources().openRawResource(R.raw.bibledatabase);
             OutputStream myOutput = new FileOutputStream(dbPath)) {

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream. Only length bytes are written because the last
            // chunk is usually shorter than 1024.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            Log.e("Migration", "Copy sqlite database done!");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Migration", "Error copy database : " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
