/*
 * STAND-IN for the colour swatch of the woalk colour picker library (com.woalk.apps.lib.colorpicker,
 * never published): only the listener the app implements.
 */
package com.woalk.apps.lib.colorpicker;

public class ColorPickerSwatch {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
