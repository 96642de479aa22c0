/*
 * One test launches the app through Splash and prints the screen it opens. It builds whatever
 * activity Splash started, waits until that activity shows text, lets background work settle, and
 * prints the title and visible texts. It then lays the window out at 480×800, draws it into a
 * bitmap and saves it. texts walks the view tree depth-first to gather what is shown.
 */
package com.garlevex.spanishbible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garlevex.spanishbible.store.BillingHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): launches the app from its launcher intent, as Android would, with
 * the billing stand-in bound, and prints the screen Splash opens; writes target/start.png.
 * Run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        // Connected before launch, so billing is in place when the app's screens start.
        BillingHost.connect();
        Intent next = launch();
        System.out.println("Splash started: " + next.getComponent().getClassName());
        // The class is loaded by the name in the intent, so any screen Splash picks can be built,
        // and it is checked to be an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Each poll first runs pending main-thread messages, then waits until at least one visible
        // TextView has text.
        waitFor(() -> { shadowOf(android.os.Looper.getMainLooper()).idle(); return texts(screen.getWindow().getDecorView(), new StringBuilder()).length() > 0; });
        // Two seconds of real time let background loads finish, and idle then delivers their
        // results to the views.
        Thread.sleep(2000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbarFavorite);
        // toolbarFavorite exists only on some screens; otherwise the activity title is printed.
        System.out.println("Title: " + (toolbar != null ? toolbar.getTitle() : screen.getTitle()));
        System.out.println(texts(screen.getWindow().getDecorView(), new StringBuilder()));
        View root = screen.getWindow().getDecorView();
        // NATIVE graphics mode makes drawing produce real pixels. EXACTLY specs force the 480×800
        // size whatever the layout asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The visible texts of a view tree, one a line, in layout order (the first rows of lists). */
    private static StringBuilder texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return out;
        // The 2000-character cap is checked before appending, so one text can take the total past
        // 2000. After that, later texts are left out but the walk goes on.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && out.length() < 2000) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
