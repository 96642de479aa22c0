/*
 * Shows an indefinite no-internet snackbar whose retry action calls snackbarComponentAction on the
 * activity given to the constructor. That activity must implement SnackbarFragmentInterface, or
 * the constructor's cast throws ClassCastException. dismiss only works after addSnackbar, the only
 * place snackbar is assigned.
 */
package com.garlevex.spanishbible.smallComponent;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.garlevex.spanishbible.R;

/**
 * Component to notify internet unavailability.
 */
public class SnackbarComponent {

    protected SnackbarFragmentInterface snackbarFragmentInterface;
    private Snackbar snackbar;

    public SnackbarComponent(Activity activity) {
        snackbarFragmentInterface = (SnackbarFragmentInterface) activity;
    }

    /**
     * Each call replaces the stored snackbar, so dismiss hides only the most recent one.
     */
    public void addSnackbar(View view, Activity activity) {
        snackbar = Snackbar
                .make(view, activity.getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                .setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        snackbarFragmentInterface.snackbarComponentAction();
                    }
                });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }

    public void dismiss() {
        snackbar.dismiss();
    }

    public interface SnackbarFragmentInterface {

        public void snackbarComponentAction();
    }

}
