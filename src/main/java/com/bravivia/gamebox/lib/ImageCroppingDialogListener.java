/*
 * Callbacks through which the crop dialog returns the chosen bitmap or reports a cancel.
 */
package com.bravivia.gamebox.lib;

import android.graphics.Bitmap;

// Listener
public interface ImageCroppingDialogListener {
    public void userSelectedAValue(Bitmap bitmap);
    public void userCanceled();
}
