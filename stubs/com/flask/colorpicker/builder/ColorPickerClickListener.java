/*
 * Stand-in for the colour picker library's ColorPickerClickListener
 * (com.flask.colorpicker.builder), which no registry serves: the positive button's listener,
 * which receives the colour the user picked.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
