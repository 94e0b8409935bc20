package com.flask.colorpicker;

/**
 * Stand-in for the colour picker library's OnColorSelectedListener: told of each touched colour.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
