/*
 * Tests of RowColActivity's 8 by 8 grid, where mViews is indexed row * 8 + col. Tapping an inner
 * cell places the offered digit shown in mbv; row 7 and column 7 hold sums whose backgrounds turn
 * green when the placed digits add up to them and stay red otherwise. The first digit offered is
 * 3, and NEW GAME empties the board.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RowColActivityTest {

    /** Taps cell (row, col) 3 px inside its lower right corner: cells are 100 px with 1 px between. */
    private static void tapCell(RowColActivity game, int row, int col) {
        // Cells repeat every 101 px, so row 6, column 6 is tapped at (703, 703).
        Screens.tap((View) game.mViews[0].getParent(), col * 101 + 97, row * 101 + 97);
    }

    private static int colorOf(RowColActivity game, int row, int col) {
        return ((ColorDrawable) game.mViews[row * 8 + col].getBackground()).getColor();
    }

    @Test
    public void aTapPlacesTheOfferedDigitInAnyInnerCellAndNewGameDealsAgain() {
        RowColActivity game = Screens.start(RowColActivity.class);
        tapCell(game, 0, 0);
        assertEquals(3, game.mViews[0].value);
        // The next digit offered is read from the label before it is placed.
        int next = Integer.parseInt(game.mbv.getText().toString());
        tapCell(game, 6, 6);
        assertEquals(next, game.mViews[6 * 8 + 6].value);

        ViewGroup root = game.findViewById(R.id.root);
        // The third child of the root is NEW GAME, which acts on the finger's lift.
        Screens.touch(root.getChildAt(2), MotionEvent.ACTION_UP, 5, 5); // NEW GAME
        assertEquals(0, game.mViews[0].value + game.mViews[6 * 8 + 6].value);
        // After the new deal, row 0's sum is red again.
        assertEquals(Color.RED, colorOf(game, 0, 7));
    }

    @Test
    public void aSumTurnsGreenWhenItsDigitsMeetItAndStaysRedOtherwise() {
        RowColActivity game = Screens.start(RowColActivity.class);
        int target = game.pixelValue[0][7];
        for (int col = 0; col < 7; col++) {
            // Spreads the target over seven cells: for 23, 23 / 7 = 3 with a remainder of 2, so
            // the first two cells get 4 and the other five get 3, making 8 + 15 = 23.
            game.digit = target / 7 + (col < target % 7 ? 1 : 0);
            tapCell(game, 0, col);
        }
        assertEquals(Color.GREEN, colorOf(game, 0, 7));
        assertEquals(Color.RED, colorOf(game, 1, 7));
        // Row 1 is still empty, and each column sum has only one digit in it, so they stay red.
        for (int col = 0; col < 7; col++) assertEquals(Color.RED, colorOf(game, 7, col));
    }

    @Test
    public void aFingerLiftedPastTheGridsEdgePlacesNoDigit() {
        RowColActivity game = Screens.start(RowColActivity.class);
        View grid = (View) game.mViews[0].getParent();
        // Each drag lifts the finger beyond the 800 px grid, to the right, below or above it.
        Screens.drag(grid, 750, 50, 850, 50);
        Screens.drag(grid, 50, 750, 50, 850);
        Screens.drag(grid, 50, 50, 50, -150);
        for (int row = 0; row < 7; row++) assertEquals(0, game.pixelValue[row][0] + game.pixelValue[0][row]);
        // No digit was used, so the first offer of 3 is still shown.
        assertEquals("3", game.mbv.getText().toString());
    }
}
