/*
 * Gives player fragments a foreground check that is delegated entirely to the host activity.
 */
package com.garlevex.spanishbible.fragment;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.manager.InfinityTabBaseActivity;

/**
 * Base of the player fragments: isForeground() follows the host activity (from onResume to onStop).
 */
public abstract class MediaPlayerBaseFragment extends Fragment {

    public boolean isForeground() {
        // False when detached, because getActivity() is null and instanceof fails, or when hosted
        // by another activity type.
        return getActivity() instanceof InfinityTabBaseActivity && ((InfinityTabBaseActivity) getActivity()).isForeground();
    }
}
