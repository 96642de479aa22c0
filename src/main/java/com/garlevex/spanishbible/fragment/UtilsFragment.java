/*
 * Static helpers that replace the fragment in a container with a committed replace transaction,
 * returning whether one was made. replaceVisibleFragment also requires the old fragment to be
 * visible and returns false otherwise; both return false when a required argument is null.
 */
package com.garlevex.spanishbible.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class UtilsFragment {
    public static boolean replaceVisibleFragment(final Fragment oldFragment, final Fragment newFragment, final FragmentManager fragmentManager, int layoutId) {
        if (newFragment != null && fragmentManager != null && oldFragment != null) {
            if (oldFragment.isVisible()) {
                // commit schedules the transaction rather than running it at once, so true means
                // the replace was queued.
                fragmentManager.beginTransaction().replace(layoutId, newFragment).commit();
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static boolean replaceFragment(final Fragment newFragment, final FragmentManager fragmentManager, int layoutId) {
        if (newFragment != null && fragmentManager != null) {
            fragmentManager.beginTransaction().replace(layoutId, newFragment).commit();
            return true;
        } else {
            return false;
        }
    }
}
