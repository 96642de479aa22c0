/*
 * Wires the side navigation menu of an in-app-purchase activity and shows or hides its items.
 * fillDrawer must run first: it finds the drawer and its NavigationView, and if either is missing
 * it sets isEnabled to false so the visibility methods return early. openDrawer, isDrawerOpen and
 * addItemDownloadBook do not check that flag. Each menu choice launches its screen through the
 * matching callMe helper and then closes the drawer.
 */
package com.garlevex.spanishbible.navigationDrawer;

import android.content.Intent;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.AudioBookActivity;
import com.garlevex.spanishbible.activity.HelpActivity;
import com.garlevex.spanishbible.activity.PrivacyPolicyActivity;
import com.garlevex.spanishbible.activity.VerseOfDayActivity;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.fragment.InfinityViewPagerFragment;
import com.garlevex.spanishbible.manager.InAppBaseActivity;
import com.garlevex.spanishbible.manager.Store;
import com.garlevex.spanishbible.manager.UserBook;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.preference.SettingsActivity;
import com.garlevex.spanishbible.util.ReaderCall;
import com.garlevex.spanishbible.util.Utils;

public class NavigationDrawer {
    private InAppBaseActivity activity;
    private DrawerLayout mDrawerLayout;
    private NavigationView mDrawerList;
    /**
     * Set to false by fillDrawer when the layout lacks the drawer views; the visibility methods
     * check it before touching the menu.
     */
    public boolean isEnabled = true;

    public NavigationDrawer(InAppBaseActivity activity) {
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
            case R.id.currect_book:
                mDrawerLayout.closeDrawer(mDrawerList);
                callVerseManagerActivity();
                break;
            case R.id.library:
                // When the host is already Store, it is finished after the new library screen
                // starts, so it does not stay below it in the back stack.
                if (activity instanceof Store) {
                    Store.callMe(activity);
                    activity.finish();
                } else {
                    Store.callMe(activity);
                }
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
                PrivacyPolicyActivity.callMe(activity);
                break;
            case R.id.my_books:
                // From Store or UserBook, the current screen is finished after launching UserBook;
                // from any other screen it stays underneath.
                if (activity instanceof Store || activity instanceof UserBook) {
                    UserBook.callMe(activity);
                    activity.finish();
                } else {
                    UserBook.callMe(activity);
                }
                break;
            case R.id.verseOfTheDay:
                VerseOfDayActivity.callMe(activity);
                break;
            case R.id.remove_ad:
                activity.startSaleProcess(activity.getString(R.string.digital_product_remove_ads));
                break;
        }
        // Every choice ends by closing all drawers, even though the current-book case has already
        // closed one. Returning false tells NavigationView not to show the item as selected,
        // despite the setChecked call above.
        mDrawerLayout.closeDrawers();
        return false;
    }

    /**
     * Opens the reader at the stored current chapter, unless it is already shown.
     */
    private void callVerseManagerActivity() {
        String currentBook = Preferences.getString(activity, InfinityViewPagerFragment.BOOK_PREFERENCE);
        String currentChapter = Preferences.getString(activity, InfinityViewPagerFragment.CHAPTER_PREFERENCE);
        // When the reader is already the host activity, only the drawer is closed and nothing is
        // launched.
        if (isTheSame(currentBook, currentChapter)) {
            mDrawerLayout.closeDrawer(mDrawerList);
            return;
        }
        // With no stored book, the reader opens at the chapter id from the genesis_chapter_one
        // string resource; otherwise it opens at the stored chapter.
        if (validateCallActivity(currentBook)) {
            Intent i = new Intent(activity, EndLessTabHome.class);
            i.putExtra(activity.getResources().getString(R.string.chapter_id), activity.getString(R.string.genesis_chapter_one));
            activity.startActivity(i);
        } else {
            Intent i = new Intent(activity, EndLessTabHome.class);
            i.putExtra(activity.getResources().getString(R.string.chapter_id), currentChapter);
            activity.startActivity(i);
        }
    }

    /**
     * Both arguments are ignored; the answer depends only on the host being EndLessTabHome.
     */
    private boolean isTheSame(String id, String bookChapterId) {
        // The reader saves its shown chapter as the current one, so there it is already open.
        return activity instanceof EndLessTabHome;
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
        // only ever hides it.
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
     * Shows the audio book item regardless of purchases and without checking isEnabled, so
     * fillDrawer must have found the views first.
     */
    public void addItemDownloadBook() {
        activity.getString(R.string.digital_product_audio_book_iap);
        mDrawerList.getMenu().findItem(R.id.audioLibro).setVisible(true);
    }

    /**
     * Opens from the start edge; needs mDrawerLayout set by fillDrawer, as does isDrawerOpen.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * True for a null or empty id, which selects the default first chapter in
     * callVerseManagerActivity.
     */
    private boolean validateCallActivity(String id) {
        return null == id || id.equalsIgnoreCase("");
    }


}
