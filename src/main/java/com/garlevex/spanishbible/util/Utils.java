/*
 * Static helpers with no mutable state, only two string constants, so any method can be called in
 * any order from any screen. The helpers cover text work (stripping accents, bolding a search
 * match, padding chapter numbers and replacing spaces to build audio names) and file work under
 * the app's external files directory (unzipping, loading stored PNGs, checking and creating
 * folders). They also parse the raw verse JSON into verse-of-the-day records, resize views and set
 * up toolbars on a passed-in activity, decide from purchases and connectivity whether ads run,
 * share verses by clipboard and send chooser, and map playback states to short strings.
 */
package com.garlevex.spanishbible.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.music.player.MusicService;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.Verse;
import com.garlevex.spanishbible.persistence.model.VerseOfTheDay;
import com.garlevex.spanishbible.preference.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

    public static final String ERROR_TRACKING = "ERROR_TRACKING";
    /**
     * Log tag used only by the instance-ID request below.
     */
    private static final String TAG = "MyFirebaseMsgService";

    public static String cleanStringDiacriticalMarks(String query) {
        // NFD splits an accented letter into its base letter plus a combining mark, and the regex
        // then deletes the marks, so "Génesis" becomes "Genesis" and "ñ" becomes "n".
        return Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context reports no network instead of throwing, so callers may pass a context
        // that is already gone.
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any non-null active network info counts as available; no further state of that
            // network is read here.
            return connectivityManager.getActiveNetworkInfo() != null ? true : false;
        }
    }

    public static void showMessage(Context context, CharSequence message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static Bitmap loadImageStored(Activity activity, String imageTitle) {
        Bitmap bitmap = null;
        // Images are expected as <title>.png in the audioBook folder of the app's external files
        // directory; that directory must be mountable, since its path is read without a null
        // check.
        File file = new File(activity.getExternalFilesDir(null).getPath() + "/audioBook/",
                imageTitle + ".png");

        try {
            // decodeFile returns null for a missing or unreadable file, and an OutOfMemoryError is
            // caught as well, so callers must handle a null bitmap in every failure case.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * The target location is joined to each entry name by plain concatenation, so it must end with
     * a path separator.
     */
    public static void unzip(String _zipFile, String _targetLocation) {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(_zipFile))) {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                // Directory entries create nothing, so a file inside a folder only extracts if
                // that folder already exists; otherwise its FileOutputStream fails and that entry
                // alone is skipped.
                if (ze.isDirectory()) {
                } else {
                    // Each entry has its own try, so one failing file is logged and extraction
                    // moves on to the next; an error from the outer stream ends the whole run.
                    try {
                        File outFile = new File(_targetLocation + ze.getName());
                        // skip entries that would be written outside the target location
                        if (!outFile.getCanonicalPath().startsWith(new File(_targetLocation).getCanonicalPath() + File.separator)) {
                            continue;
                        }
                        try (FileOutputStream fout = new FileOutputStream(outFile)) {
                            // Copies one byte per read until read returns -1, which ZipInputStream
                            // reports at the end of the current entry rather than the end of the
                            // archive.
                            for (int c = zin.read(); c != -1; c = zin.read()) {
                                fout.write(c);
                            }
                        }

                        zin.closeEntry();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a single parcelable under the given key in a fresh bundle, e.g. for a fragment's
     * arguments or an intent's extras.
     */
    public static Bundle addExtras(String key, Parcelable parcelableExtra) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, parcelableExtra);
        return bundle;
    }


    public static String roundingValue(float value, String modeFormat) {
        // The symbols start from the default locale, but the decimal separator is forced to '.' so
        // output does not depend on the device language.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat roundingModeFormat = new DecimalFormat(modeFormat, decimalFormatSymbols);
        // DOWN truncates toward zero instead of rounding, so 3.789f with pattern "0.00" yields
        // "3.78", not "3.79".
        roundingModeFormat.setRoundingMode(RoundingMode.DOWN);
        return roundingModeFormat.format(value);
    }

    public static String readJsonFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int i;
        byte[] buffer = new byte[1024];
        try {
            // Reads in 1024-byte chunks and appends only the i bytes each read actually filled.
            while ((i = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, i);
            }
            outputStream.close();
            inputStream.close();

        } catch (IOException e) {

        }
        // Bytes are decoded with the platform default charset; if an IOException ends reading
        // early, whatever arrived before it is returned.
        return outputStream.toString();
    }


    public static VerseOfTheDay[] loadVerseOfDays(Context context) {
        // The whole raw verses resource is loaded into memory as one string before Gson maps it
        // onto an array of records.
        String jsonFile = Utils.readJsonFile(context.getResources().openRawResource(R.raw.verses));
        Gson gson = new Gson();
        return gson.fromJson(jsonFile, VerseOfTheDay[].class);
    }

    /**
     * Result lies in [min, max): max is exclusive. For max 10 and min 3, nextInt(7) gives 0..6, so
     * the result is 3..9. max must be greater than min, or nextInt throws on a non-positive bound.
     */
    public static int generateRandom(int max, int min) {
        return new Random().nextInt(max - min) + min;
    }

    public static float pxFromDp(final Context context, final float dp) {
        // Multiplies by the screen density factor, so 16 dp at density 3.0 gives 48.0 px; callers
        // cast to int, which truncates.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void changeLayoutParamsWeight(Activity activity, int layout, int mWeight) {
        // Height 0 with a weight makes the weight alone decide the view's share of the parent
        // LinearLayout's free space; the new params replace any existing ones, margins included.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

        layoutParams.weight = mWeight;
        LinearLayout l = activity.findViewById(layout);
        // A missing view id is ignored silently here, unlike the changeLayoutParams overloads,
        // which dereference the view directly.
        if (l != null) {
            l.setLayoutParams(layoutParams);
        }
    }


    public static void changeLayoutParamsScrollWeight(Activity activity, int scrollView, int mWeight) {
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

        layoutParams.weight = mWeight;
        ScrollView l = activity.findViewById(scrollView);
        if (l != null) {
            l.setLayoutParams(layoutParams);
        }
    }

    /**
     * height is in dp. The value 1 acts as a hide signal: the layout becomes invisible and
     * disabled but still takes 1 dp. Any other value shows and enables it at that height. The
     * layout's parent must be a ConstraintLayout or the cast throws.
     */
    public static void changeLayoutParams(View view, Context context, int height, int res) {
        LinearLayout linearLayout = view.findViewById(res);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                linearLayout.getLayoutParams();
        if (height == 1) {
            linearLayout.setVisibility(View.INVISIBLE);
            linearLayout.setEnabled(false);
            // At density 2.625, 1 dp becomes 2.625 px and the int cast keeps 2 px.
            params.height = (int) Utils.pxFromDp(context, height);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setEnabled(true);
            params.height = (int) Utils.pxFromDp(context, height);
        }

        linearLayout.setLayoutParams(params);
    }

    /**
     * Same sizing and hide rule as above, but the layout is looked up in the activity and density
     * comes from its application context.
     */
    public static void changeLayoutParams(Activity activity, int height, int res) {
        LinearLayout linearLayout = activity.findViewById(res);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                linearLayout.getLayoutParams();
        if (height == 1) {
            linearLayout.setVisibility(View.INVISIBLE);
            linearLayout.setEnabled(false);
            params.height = (int) Utils.pxFromDp(activity.getApplicationContext(), height);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setEnabled(true);
            params.height = (int) Utils.pxFromDp(activity.getApplicationContext(), height);
        }

        linearLayout.setLayoutParams(params);
    }

    /**
     * Looks the layout up inside the given view but reads density from the activity's application
     * context.
     */
    public static void changeLayoutParams(Activity activity, View view, int height, int res) {
        LinearLayout linearLayout = view.findViewById(res);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                linearLayout.getLayoutParams();
        if (height == 1) {
            linearLayout.setVisibility(View.INVISIBLE);
            linearLayout.setEnabled(false);
            params.height = (int) Utils.pxFromDp(activity.getApplicationContext(), height);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setEnabled(true);
            params.height = (int) Utils.pxFromDp(activity.getApplicationContext(), height);
        }

        linearLayout.setLayoutParams(params);
    }

    /**
     * height 1 collapses the tab bar to 0 by 0 px; any other value restores wrap-content height
     * and full width. The tab layout's parent must be a LinearLayout for the cast to succeed.
     */
    public static void changeTabLayoutParams(Activity activity, int height, int res) {
        TabLayout tabLayout = activity.findViewById(res);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                tabLayout.getLayoutParams();

        if (height == 1) {
            params.height = 0;
            params.width = 0;
        } else {
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        tabLayout.setLayoutParams(params);
    }


    public static void changeLinearLayoutParams(Activity activity, float height, int res) {

        // Builds fresh params at full width with the dp height converted to pixels; they replace
        // the view's existing params.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.pxFromDp(activity.getApplicationContext(), height));

        LinearLayout l = activity.findViewById(res);
        if (l != null) {
            l.setLayoutParams(layoutParams);
        }
    }


    /**
     * Must run after the content view is set, since the toolbar is found by id R.id.appbar;
     * without it setSupportActionBar gets null and getSupportActionBar then fails.
     */
    public static void setupToolbar(AppCompatActivity activity, int toolbarTitle) {
        Toolbar toolbar = activity.findViewById(R.id.appbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(activity.getResources().getString(toolbarTitle));
    }

    public static void setupToolbarNavigation(AppCompatActivity activity, int toolbarTitle) {
        Toolbar toolbar = activity.findViewById(R.id.appbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(activity.getResources().getString(toolbarTitle));
        ActionBar actionBar = activity.getSupportActionBar();

        // Uses the menu icon in place of the default back arrow, so the home button opens a menu
        // rather than visibly going back.
        actionBar.setHomeAsUpIndicator(R.mipmap.menu_white);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public static void setupToolbarFavorite(AppCompatActivity activity, int toolbarTitle) {
        // Same as setupToolbarNavigation but for the toolbar with id R.id.toolbarFavorite.
        Toolbar toolbar = activity.findViewById(R.id.toolbarFavorite);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(activity.getResources().getString(toolbarTitle));

        ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setHomeAsUpIndicator(R.mipmap.menu_white);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public static void setupToolbarFavorite2(FragmentActivity activity, int toolbarTitle) {
        Toolbar toolbar = activity.findViewById(R.id.toolbarFavorite);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        toolbar.setTitle(activity.getResources().getString(toolbarTitle));

        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

        actionBar.setHomeAsUpIndicator(R.mipmap.menu_white);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    public static void showNavigationIcon(AppCompatActivity activity, boolean value, int toolbarTitle) {
        // Requires a support action bar already installed by one of the setup methods above, or
        // actionBar is null.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.mipmap.menu_white);
        actionBar.setDisplayHomeAsUpEnabled(value);
    }

    public static int getScreenWidthInDPs(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Converts pixels to dp and rounds: 1080 px at density 2.625 gives 411.43, returned as
        // 411.
        return Math.round((float) dm.widthPixels / dm.density);
    }

    public static int getScreenHeightInDPs(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return Math.round((float) dm.heightPixels / dm.density);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(params);
        return webView;
    }

    /**
     * name is appended directly to the external files path, so it must start with a separator,
     * e.g. "/audioBook". A null activity returns false.
     */
    public static boolean existdirectory(Activity activity, String name) {
        String path;
        if (activity != null) {
            path = activity.getExternalFilesDir(null).getPath() + name;
            File folder = new File(path);

            if (folder.exists()){
                return true;
            }
        }
        return false;

    }

    public static boolean createdirectory(Activity activity, String name) {
        String path;
        if (activity != null) {
            path = activity.getExternalFilesDir(null).getPath() + name;
            File folder = new File(path);
        // mkdir makes only the last path level; it returns false if the folder already exists or
        // its parent is missing.
        if(folder.mkdir()){
            return true;
        }
        }
        return false;
    }

    public static boolean hasRemoveAdsProduct(Context context) {
        // Ownership is read from a boolean preference keyed by the product id string itself.
        return Preferences.getBoolean(context, context.getString(R.string.digital_product_remove_ads));
    }

    public static boolean hasAudioBookProduct(Context context) {
        return Preferences.getBoolean(context, context.getString(R.string.digital_product_audio_book_iap));
    }

    public static void shareVerse(ArrayList<Verse> verseList, Activity activity, Book book, Chapter chapter) {
        // Empty or null lists share nothing; book and chapter must be non-null once there is at
        // least one verse.
        if (verseList == null || verseList.isEmpty()) {
            return;
        }

        // Header line, e.g. book "Juan" and chapter "3" give "Juan 3" and a newline.
        String text = book.getTitle() + " " + chapter.getTitle() + "\n";

        boolean isFirstElement = true;
        StringBuilder stringBuilder = new StringBuilder();
        for (Verse verse : verseList) {
            // The flag puts a newline only between verses, so verses "A" and "B" become "A\nB"
            // with no trailing break.
            if (isFirstElement) {
                isFirstElement = false;
            } else {
                stringBuilder.append("\n");
            }

            stringBuilder.append(verse.getText());
        }
        // A blank line, a space, then the app's name and store link close the shared text.
        stringBuilder.append("\n\n " + activity.getResources().getText(R.string.google_play_store_app_name).toString() + " " + activity.getResources().getText(R.string.google_play_store_app_url).toString());
        // Below API 11 only the old text clipboard exists; newer versions use ClipData. Either way
        // the full text is copied before the chooser opens.
        if (Build.VERSION.SDK_INT < 11) {
            @SuppressWarnings("deprecation")
            android.text.ClipboardManager ca = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ca.setText(text + stringBuilder.toString());
        } else {
            android.content.ClipboardManager ca = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", text + stringBuilder.toString());
            ca.setPrimaryClip(clip);
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text + stringBuilder.toString());
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.share)));
    }

    /**
     * Product ids are the book ids from the books array in order, then the remove-ads id, then the
     * audio-book id.
     */
    public static ArrayList<String> createListOfProductsForPurchase(Context context) {
        String[] booksId = context.getResources().getStringArray(R.array.books_array);
        ArrayList<String> productList = new ArrayList<String>(Arrays.asList(booksId));
        productList.add(context.getString(R.string.digital_product_remove_ads));
        productList.add(context.getString(R.string.digital_product_audio_book_iap));
        return productList;
    }


    public static String getBookNameForAudio(Book book, String blank) {
        // Every space is replaced, so "1 Samuel" with "_" gives "1_Samuel".
        return book.getTitle().replace(" ", blank);
    }

    public static String getBookNameForAudio(String book, String blank) {
        return book.replace(" ", blank);
    }


    public static String getChapterNameForAudio(Chapter chapter) {
        return addConfig(chapter.getTitle());
    }

    public static String getChapterNameForAudio(String chapter) {
        return addConfig(chapter);
    }


    /**
     * Pads one-digit chapters to two characters for audio names: "5" gives "05", "12" stays "12".
     * A null title returns null; a non-numeric title makes parseInt throw NumberFormatException.
     */
    public static String addConfig(String chapter) {
        if (chapter != null) {
            int cap = Integer.parseInt(chapter);
            if (cap < 10) {
                return  "0" + chapter;
            }
            return chapter;
        }
        return null;
    }

    public static ProgressDialog createProgressDialog(Context context, CharSequence message) {
        // The dialog is only built, with a fixed downloading title, and is cancellable; the caller
        // must show and dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getResources().getString(R.string.downloading_chapter));
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);

        return progressDialog;
    }

    /**
     * Produces "<b>word</b> verse", with the bold word followed by one space.
     */
    public static StringBuilder getStringBuilder(String word, String verse) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.
                append("<b>")
                .append(word)
                .append("</b> ")
                .append(verse);

        return stringBuilder;
    }

    /**
     * Bolds the middle piece and leaves the surrounding text as it is, for the match split done in
     * boldText.
     */
    private static StringBuilder getStringBuilder(String preText, String stringPortion, String postText) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.
                append(preText)
                .append("<b>")
                .append(stringPortion)
                .append("</b>")
                .append(postText);

        return stringBuilder;
    }

    /**
     * The match ignores case; the pieces are cut from the verse itself. Only the first
     * occurrence is bolded. The word must occur in verse, otherwise startIndex is -1 and substring
     * throws.
     */
    public static StringBuilder boldText(String verse, String word) {
        String strPlain = verse.toLowerCase();
        String strPlainPortion = word.toLowerCase();
        int startIndex = strPlain.indexOf(strPlainPortion);
        int endIndex = startIndex + word.length();
        String preText = verse.substring(0, startIndex);
        String stringPortion = verse.substring(startIndex, endIndex);
        String postText = verse.substring(endIndex);

        // Example: verse "En el Principio", word "principio" gives "En el <b>Principio</b>".
        return getStringBuilder(preText, stringPortion, postText);
    }

    /**
     * Ads run only when neither the audio-book nor the remove-ads product is owned and a network
     * is available; either purchase turns them off even offline.
     */
    public static boolean willAdsProcessBeExecuted(Context context) {
        if (Utils.hasAudioBookProduct(context)) return false;
        if (Utils.hasRemoveAdsProduct(context)) return false;
        if (!Utils.isNetworkAvailable(context)) return false;
        return true;
    }


    public static void firebaseTestRequest(Context context) {
        // The request is asynchronous: this method returns at once and the listener runs later
        // with the result.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed task logs its exception and stops, so no token line is logged.
                        if (!task.isSuccessful()) {
                            Log.i(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // The token is formatted into a string resource and only logged; context
                        // is captured by the listener and used when it fires.
                        Log.i(TAG, context.getString(R.string.msg_token_fmt, token));
                    }
                });
    }

    /**
     * Maps playback states to the short strings used as state metadata. Unmatched states, like
     * STATE_NONE, give "none". MusicService.STATE_DOWNLOAD must be a compile-time constant
     * distinct from the other cases for the switch to compile.
     */
    public static String getMetadataStateValue(int state) {
        switch (state) {
            case PlaybackState.STATE_PLAYING:
                return String.format("%s", "play");
            case PlaybackState.STATE_PAUSED:
                return String.format("%s", "pause");
            case PlaybackState.STATE_SKIPPING_TO_NEXT:
                return String.format("%s", "nextPage");
            case PlaybackState.STATE_SKIPPING_TO_PREVIOUS:
                return String.format("%s", "previousPage");
            case MusicService.STATE_DOWNLOAD:
                // A download state is reported as "100" rather than a word.
                return String.format("%s", "100");
            case PlaybackState.STATE_NONE:
                return String.format("%s", "none");
            default:
                return String.format("%s", "none");
        }
    }

}
