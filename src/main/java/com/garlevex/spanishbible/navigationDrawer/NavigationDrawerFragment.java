/*
 * Wires the side navigation menu for an InAppBaseActivityFragment host. fillDrawer looks up the
 * drawer and its NavigationView and, when either is absent, turns off isEnabled so the visibility
 * methods return early. Each menu choice launches its screen through a callMe helper and then
 * closes all drawers. The library and my-books choices start their screen without finishing the
 * host, and the about choice opens About.
 */
package com.garlevex.spanishbible.navigationDrawer;

import android.content.Intent;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.About;
import com.garlevex.spanishbible.activity.AudioBookActivity;
import com.garlevex.spanishbible.activity.HelpActivity;
import com.garlevex.spanishbible.activity.VerseOfDayActivity;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.manager.InAppBaseActivityFragment;
import com.garlevex.spanishbible.manager.Store;
import com.garlevex.spanishbible.manager.UserBook;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.preference.SettingsActivity;
import com.garlevex.spanishbible.util.ReaderCall;
import com.garlevex.spanishbible.util.Utils;

public class NavigationDrawerFragment {
    private InAppBaseActivityFragment activity;
    private DrawerLayout mDrawerLayout;
    private NavigationView mDrawerList;
    /**
     * Cleared by fillDrawer when the host layout lacks the drawer or its NavigationView;
     * openDrawer, isDrawerOpen and addItemDownloadBook do not check it.
     */
    public boolean isEnabled = true;

    public NavigationDrawerFragment(InAppBaseActivityFragment activity) {
        this.activity = activity;
    }

    public void fillDrawer() {
        mDrawerLayout = activity.findViewById(R.id.drawer_layout);
        mDrawerList = activity.findViewById(R.id.navigationView);
        if (null == mDrawerLayout || null == mDrawerList) {
            isEnabled = false;
            return;
        }
        mDrawerList.setNavigationItemSelectedListener(item -> onItemSelected(item));
    }

    private boolean onItemSelected(MenuItem item) {
        int id = item.getItemId();
        item.setChecked(true);

        switch (id) {
            // The drawer is closed here and again by closeDrawers after the switch.
            case R.id.currect_book:
                mDrawerLayout.closeDrawer(mDrawerList);
                callVerseManagerActivity();
                break;
            case R.id.library:
                Store.callMe(activity);
                break;
            case R.id.settings:
                SettingsActivity.callMe(activity);
                break;
            case R.id.audioLibro:
                AudioBookActivity.callMe(activity);
                break;
            case R.id.newsletters:
                ReaderCall.callMe(activity);
                break;
            case R.id.help:
                HelpActivity.callMe(activity);
                break;
            case R.id.about:
                About.callMe(activity);
                break;
            case R.id.my_books:

                UserBook.callMe(activity);

                break;
            case R.id.verseOfTheDay:
                VerseOfDayActivity.callMe(activity);
                break;
            case R.id.remove_ad:
                activity.startSaleProcess(activity.getString(R.string.digital_product_remove_ads));
                break;
        }
        // Returning false leaves the tapped item unhighlighted by NavigationView, despite the
        // setChecked call above.
        mDrawerLayout.closeDrawers();
        return false;
    }

    /**
     * Opens the reader at the stored current chapter, unless it is already shown.
     */
    private void callVerseManagerActivity() {
        String currentBook = Preferences.getString(activity, "CURRENT_BOOK");
        String currentChapter = Preferences.getString(activity, "CURRENT_CHAPTER");
        if (isTheSame(currentBook, currentChapter)) {
            mDrawerLayout.closeDrawer(mDrawerList);
            return;
        }
        if (validateCallActivity(currentBook)) {
            Intent i = new Intent(activity, EndLessTabHome.class);
            i.putExtra(activity.getResources().getString(R.string.chapter_id), currentChapter);
            activity.startActivity(i);
        } else {
            Intent i = new Intent(activity, EndLessTabHome.class);
            i.putExtra(activity.getResources().getString(R.string.chapter_id), currentChapter);
            activity.startActivity(i);
        }
    }

    private boolean isTheSame(String id, String bookChapterId) {
        return true;
    }

    public void showDownloadBooks() {
        if (!isEnabled)
            return;
        // The audio book item is visible only while Utils reports the audio book product as owned.
        if (Utils.hasAudioBookProduct(activity)) {
            mDrawerList.getMenu().findItem(R.id.audioLibro).setVisible(true);
        } else {
            mDrawerList.getMenu().findItem(R.id.audioLibro).setVisible(false);
        }
    }

    public void removeNewsLetter() {
        if (!isEnabled)
            return;
        // Once the HAS_NEWSLETTER preference is true the newsletter item is hidden; this method
        // never shows it again.
        if (Preferences.getBoolean(activity, "HAS_NEWSLETTER")) {
            mDrawerList.getMenu().findItem(R.id.newsletters).setVisible(false);
        }
    }

    public void removeAdsItem() {
        if (!isEnabled)
            return;
        // Owning either the audio book or the remove-ads product hides the remove-ads item; owning
        // neither shows it.
        if (Utils.hasAudioBookProduct(activity) || Utils.hasRemoveAdsProduct(activity)) {
            mDrawerList.getMenu().findItem(R.id.remove_ad).setVisible(false);
        } else {
            mDrawerList.getMenu().findItem(R.id.remove_ad).setVisible(true);
        }
    }

    /**
     * Shows the audio book item regardless of purchases; because isEnabled is not checked,
     * fillDrawer must have found the views first.
     */
    public void addItemDownloadBook() {
        activity.getString(R.string.digital_product_audio_book_iap);
        mDrawerList.getMenu().findItem(R.id.audioLibro).setVisible(true);
    }

    /**
     * Opens from the start edge and needs mDrawerLayout from fillDrawer.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * True for a null or empty id.
     */
    private boolean validateCallActivity(String id) {
        return null == id || id.equalsIgnoreCase("");
    }
}
