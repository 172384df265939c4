/*
 * Callbacks through which InfoViewDialog reports closing, picked swatch colors and radio
 * selections.
 */
package com.bravivia.gamebox.lib;

public interface InfoViewDialogListener {
    public void userCanceled();

    public void userSelectedColor(int button, int color);

    public void userSelectedRadioButton(int button);
}
