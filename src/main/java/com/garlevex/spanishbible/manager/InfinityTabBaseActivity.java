/*
 * Base activity that keeps a foreground flag, holds a drawer field for subclasses, and calls the
 * destroy() hook from onDestroy.
 */
package com.garlevex.spanishbible.manager;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.garlevex.spanishbible.navigationDrawer.NavigationDrawer;

public class InfinityTabBaseActivity extends AppCompatActivity {

    /**
     * True from onResume until onStop, so it stays true while the activity is paused but not yet
     * stopped.
     */
    private boolean isForeground=false;
    /**
     * Left null here; code that uses the drawer checks for null first.
     */
    protected NavigationDrawer navigationDrawer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public void onResume() {
        setForeground(true);
        super.onResume();
    }


    @Override
    public void onStop() {
        setForeground(false);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The hook runs before super.onDestroy, while subclass state is still in place.
        destroy();
        super.onDestroy();
    }

    /**
     * Releases what a subclass holds; called from onDestroy.
     */
    public void destroy() {
    }


    public boolean isForeground() {
        return isForeground;
    }

    public void setForeground(boolean isForeground) {
        this.isForeground = isForeground;
    }

    /**
     * Each call begins a new transaction, which the caller fills and commits.
     */
    public FragmentTransaction getSFM(){
        return getSupportFragmentManager().beginTransaction();
    }
}
