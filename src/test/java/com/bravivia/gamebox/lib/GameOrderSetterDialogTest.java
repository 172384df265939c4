/*
 * Robolectric test for the game order dialog. A press on a tile hides that tile and shows
 * movingView with its text. A move drags movingView after the finger, the release puts the tile
 * back, and OK closes the dialog.
 */
package com.bravivia.gamebox.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravivia.gamebox.MainActivity;
import com.bravivia.gamebox.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameOrderSetterDialogTest {

    @Test
    public void pressedTileFollowsTheFingerAndComesBackAndOkCloses() {
        GameOrderSetterDialog dialog = new GameOrderSetterDialog(Screens.start(MainActivity.class));
        dialog.show();
        Screens.idle(50);
        View ok = ((ViewGroup) dialog.gridView.getParent()).getChildAt(3);
        assertEquals(17, dialog.gridView.getAdapter().getCount());

        Screens.touch(dialog.gridView, MotionEvent.ACTION_DOWN, 600, 300); // column 2, row 1
        // Column 2, row 1 is tile 6, so each row holds four tiles. That tile hides while its
        // moving copy is shown.
        assertEquals(View.GONE, dialog.mViews[6].getVisibility());
        assertEquals(View.VISIBLE, dialog.movingView.getVisibility());
        assertEquals("6", dialog.movingView.getText().toString());
        Screens.idle(20);
        Screens.touch(dialog.gridView, MotionEvent.ACTION_MOVE, 700, 900);
        Screens.idle(20);
        // The moving copy stays 270 px left of and 530 px above the finger.
        assertEquals(700 - 270, dialog.movingView.getX(), 0.5);
        assertEquals(900 - 530, dialog.movingView.getY(), 0.5);
        Screens.touch(dialog.gridView, MotionEvent.ACTION_UP, 700, 900);
        assertEquals(View.VISIBLE, dialog.mViews[6].getVisibility());
        assertEquals(View.GONE, dialog.movingView.getVisibility());

        Screens.touch(dialog.gridView, MotionEvent.ACTION_DOWN, 600, 1300); // past the last tile: ignored
        assertEquals(View.GONE, dialog.movingView.getVisibility());
        Screens.touch(dialog.gridView, MotionEvent.ACTION_UP, 600, 1300);

        // OK is the fourth child of the grid's parent.
        Screens.tap(ok, 5, 5);
        assertFalse(dialog.isShowing());
    }
}
