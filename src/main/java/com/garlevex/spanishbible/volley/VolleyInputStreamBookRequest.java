/*
 * Downloads a product's asset by its identifier from a base URL held in string resources. The
 * received bytes go to Zip.zip together with the activity and that identifier, and the outcome is
 * reported to the activity through VolleyInputStreamBookRequestInterface. startDownloadBook queues
 * a GET on the app-wide Volley queue; onResponse or onErrorResponse then calls
 * downloadBookFinished with true or false. Static helpers look up a product's directory and file
 * under the app's external files directory.
 */
package com.garlevex.spanishbible.volley;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.zip.Zip;

import java.io.File;

public class VolleyInputStreamBookRequest implements Response.Listener<byte[]>, Response.ErrorListener {
    private Activity activity;
    private Context context;
    private TMKProduct tmkProduct;

    private VolleyInputStreamBookRequestInterface onNotifyFinished;

    public VolleyInputStreamBookRequest(@NonNull final Activity activity, @NonNull final Context context, final TMKProduct tmkProduct) {
        this.activity = activity;
        this.context = context;
        this.tmkProduct = tmkProduct;
        // Throws ClassCastException unless the activity implements
        // VolleyInputStreamBookRequestInterface.
        this.onNotifyFinished = (VolleyInputStreamBookRequestInterface)activity;
    }



    public synchronized void startDownloadBook() {

        // The identifier is appended directly to the base URL, with no separator added.
        String url = this.context.getResources().getString(R.string.swncdn_assets) + this.tmkProduct.getAssetIdentifier();

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url, this, this, null);
        RequestQueue requestQueue = VolleySingleton.getInstance(this.context).getRequestQueue();
        requestQueue.add(request);
    }

    @Override
    public void onResponse(byte[] response) {

        Zip zip = new Zip();
        // Zip.zip runs before the callback, so downloadBookFinished(true) is called only after it
        // returns.
        zip.zip(response, this.activity, this.tmkProduct.getAssetIdentifier());

        onNotifyFinished.downloadBookFinished(true, this.tmkProduct);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        onNotifyFinished.downloadBookFinished(false, this.tmkProduct);
    }

    //Verificamos que exista el directorio del libro
    public static boolean existBookDirInInternalStorage(String bookDirectory, @NonNull Activity activity){

        // Despite the method name, this checks under getExternalFilesDir(null), the same root that
        // pathForInternalPath uses.
        String pathFile = activity.getExternalFilesDir(null).getPath() + "/" + bookDirectory + "/";
        File file = new File(pathFile);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    //Verificamos que exista el archivo del libro dentro de su directorio
    public static boolean existBookInInternalStorage(String bookDirectory, String bookFile, @NonNull Activity activity){

        String pathFile = activity.getExternalFilesDir(null).getPath() + "/" + bookDirectory + "/" + bookFile;
        File file = new File(pathFile);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    //Obtenemos el path del libro en el almacenamiento externo de la app
    public static String pathForInternalPath(TMKProduct tmkProduct, @NonNull Activity activity){
        // For asset "A1", UUID "u" and type "pdf", this gives the external files directory
        // followed by "/A1/u.pdf".
        String fileName = tmkProduct.getUUID() + "." + tmkProduct.getType();
        return activity.getExternalFilesDir(null).getPath() + "/" + tmkProduct.getAssetIdentifier() + "/" + fileName;
    }


    /**
     * The activity passed to the constructor must implement this interface; both download outcomes
     * are reported through downloadBookFinished.
     */
    public interface VolleyInputStreamBookRequestInterface{
        public void downloadBookFinished(boolean success, TMKProduct tmkProduct);
    }

}
