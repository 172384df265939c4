/*
 * Drives AdminActivity's ten-tile grid through Screens touches. Touching tile 2 opens a dialog
 * with a 140-cell colour table. Touching a cell closes the dialog, stores that colour as
 * Common.color(3), one index above the tile, and repaints the tile. Touching tile 9 then restores
 * green, and the exit button finishes the screen.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bravivia.gamebox.lib.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

    @Test
    public void pickedColourRepaintsTheTileAndIsSavedAndRResetsIt() {
        AdminActivity admin = Screens.start(AdminActivity.class);
        GridView tiles = admin.findViewById(R.id.gridView1);
        assertEquals(10, tiles.getChildCount());

        Screens.touch(tiles.getChildAt(2), MotionEvent.ACTION_DOWN, 5, 5);
        Dialog picker = ShadowDialog.getLatestDialog();
        Screens.idle(50);
        // Inside the dialog's content root, the first child is a frame whose second child is the
        // colour grid.
        ViewGroup frame = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView table = (GridView) frame.getChildAt(1);
        assertEquals(140, table.getAdapter().getCount());
        View cell = table.getChildAt(15);
        int picked = ((ColorDrawable) cell.getBackground()).getColor();
        Screens.touch(cell, MotionEvent.ACTION_DOWN, 5, 5);

        assertFalse(picker.isShowing());
        // The picked colour must differ from green, or the later reset check would prove nothing.
        assertNotEquals(Color.GREEN, picked);
        assertEquals(picked, Common.color(3));
        assertEquals(picked, tileColour(tiles, 2));

        Screens.touch(tiles.getChildAt(9), MotionEvent.ACTION_DOWN, 5, 5);
        // This gives the reset 300 ms of looper time before the checks.
        Screens.idle(300);
        assertEquals(Color.GREEN, Common.color(3));
        assertEquals(Color.GREEN, tileColour(tiles, 2));

        Screens.touch(admin.findViewById(R.id.exitButton), MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(admin.isFinishing());
    }

    private static int tileColour(GridView tiles, int i) {
        // The tile's fill is read from the adapter's view for position i, as a GradientDrawable.
        return ((GradientDrawable) ((View) tiles.getAdapter().getItem(i)).getBackground()).getColor().getDefaultColor();
    }
}
