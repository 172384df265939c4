package com.bravivia.gamebox.lib;

/**
 * Receives the picked ARGB color, or a cancel, from ColorPickerDialog.
 */
public interface ColorPickerDialogListener {
    void userSelectedAValue(int color);
    void userCanceled();
}
