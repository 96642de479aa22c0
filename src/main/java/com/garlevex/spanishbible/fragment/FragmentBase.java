/*
 * Base fragment for deferred fragment transactions. show, hide, remove and add each post a
 * Runnable with a delay and commit the transaction only while allowActions is true; otherwise they
 * post themselves again with the same delay. Arguments arrive in an untyped List<Object> whose
 * order differs per method, so callers must match each method's layout or the casts fail at run
 * time. The dead flag ends only hide's retry loop; show and remove retry until actions are
 * allowed, and add stops once this fragment is added.
 */
package com.garlevex.spanishbible.fragment;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class FragmentBase extends Fragment {

    /**
     * Gate for every transaction here; while false, posted operations keep re-posting.
     */
    private boolean allowActions = true;

    /**
     * Read only by hide, where true makes a blocked hide give up instead of retrying.
     */
    private boolean dead = false;

    public boolean isAllowActions() {
        return allowActions;
    }

    public void setAllowActions(boolean allowActions) {
        this.allowActions = allowActions;
    }

    public boolean isDead() {
        return dead;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    // Arguments: delay, fragment manager, fragment. Retries after the delay while actions are not allowed.
    public void show(List<Object> params) {

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isAllowActions()) {
                    ((FragmentManager)params.get(1)).beginTransaction().show((Fragment) params.get(2)).commit();
                } else {
                    show(params);
                }

            }
        }, (Integer) params.get(0));

    }

    /**
     * Same argument layout as show: delay, fragment manager, fragment.
     */
    public void hide(List<Object> params) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isAllowActions()) {
                    ((FragmentManager)params.get(1)).beginTransaction().hide((Fragment)params.get(2)).commit();
                } else if (!isDead()) {
                    hide(params);
                }

            }
        }, (Integer) params.get(0));

    }

    /**
     * Same argument layout as show: delay, fragment manager, fragment.
     */
    public void remove(List<Object> params) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // While getActivity() returns null the removal is re-posted. This check
                // comes before the allowActions check.
                if (getActivity() == null) {
                    remove(params);
                    return;
                }

                if (isAllowActions()) {
                    ((FragmentManager)params.get(1)).beginTransaction().remove((Fragment)params.get(2)).commit();
                } else {
                    remove(params);
                }

            }
        }, (Integer) params.get(0));

    }

    /**
     * Runs at once with no retry, so a removal blocked by a null activity or by allowActions is
     * simply dropped.
     */
    public void removeNow(List<Object> params) {

        if (getActivity() == null) {
            return;
        }

        if (isAllowActions()) {
            ((FragmentManager)params.get(1)).beginTransaction().remove((Fragment)params.get(2)).commit();
        }

    }

    // Arguments: fragment manager, bundle, fragment, container id, delay.
    public void add(List<Object> params) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Arguments are set on the target fragment before the add transaction is
                // committed.
                if (isAllowActions()) {
                    ((Fragment)params.get(2)).setArguments((Bundle)params.get(1));
                    ((FragmentManager)params.get(0)).beginTransaction()
                            .add((Integer)params.get(3), (Fragment)params.get(2))
                            .commit();
                } else {
                    // isAdded() refers to this base fragment, not the one being added: once this
                    // fragment is added, a blocked add is dropped.
                    if (!isAdded()) {
                        add(params);
                    }
                }

            }
        }, (Integer) params.get(4));

    }

}
