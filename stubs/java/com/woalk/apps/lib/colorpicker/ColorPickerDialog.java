/*
 * STAND-IN for the woalk colour picker dialog (com.woalk.apps.lib.colorpicker, never published):
 * a grid of coloured swatches; tapping one hands its colour to the listener and closes the dialog.
 */
package com.woalk.apps.lib.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

public class ColorPickerDialog extends DialogFragment {

    private ColorPickerSwatch.OnColorSelectedListener listener;

    public static ColorPickerDialog newInstance(String title, int[] colors, int selected, int columns, int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putIntArray("colors", colors);
        args.putInt("selected", selected);
        args.putInt("columns", columns);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        float density = getResources().getDisplayMetrics().density;
        int side = (int) (48 * density);
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(args.getInt("columns"));
        for (int color : args.getIntArray("colors")) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            // the colour now chosen gets a dark ring
            swatch.setStroke((int) (2 * density), color == args.getInt("selected") ? Color.DKGRAY : Color.LTGRAY);
            View view = new View(getActivity());
            view.setBackground(swatch);
            view.setTag(color);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onColorSelected(color);
                }
                dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(side / 8, side / 8, side / 8, side / 8);
            grid.addView(view, params);
        }
        return new AlertDialog.Builder(getActivity()).setTitle(args.getString("title")).setView(grid).create();
    }
}
