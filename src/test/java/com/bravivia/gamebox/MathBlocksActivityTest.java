/*
 * Robolectric tests for MathBlocksActivity on a 10 by 10 board. Each cell holds an exponent c and
 * shows 2^c. The board is saved as a 100-digit string under "status" in the activity's
 * preferences, and onResume reads it back. Dragging between equal neighbours merges them into the
 * next power, and the gap is refilled from the top over later frames. An unequal drag, or a press
 * past the last row or column, leaves the board unchanged.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bravivia.gamebox.lib.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MathBlocksActivityTest {

    // Counters (2^c is shown), row by row: column 3 holds 5 6 7 8 1 above the pair 2 2 in row 5.
    static final String BOARD = "4445444444" + "4446444444" + "4447444444" + "4448444444" + "4441444444"
            + "4442244444" + "4".repeat(40);

    /** The board the activity saved last time, as its onResume reads it back. */
    static void saved(String status) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MathBlocksActivity", Context.MODE_PRIVATE)
                .edit().putString("status", status).commit();
    }

    static void drag(MathBlocksActivity game, int row1, int col1, int row2, int col2) {
        // Drags between cell centres.
        float s = game.size;
        Screens.drag(game.findViewById(R.id.gridView), (col1 + .5f) * s, (row1 + .5f) * s, (col2 + .5f) * s, (row2 + .5f) * s);
    }

    @Test
    public void equalNeighboursMergeTheGapIsRefilledFromTheTopAndTheBoardIsKept() {
        saved(BOARD);
        ActivityController<MathBlocksActivity> controller = Robolectric.buildActivity(MathBlocksActivity.class).setup();
        MathBlocksActivity game = controller.get();
        Screens.idle(300);
        // Restoring and saving again gives the same string.
        assertEquals(BOARD, game.saveGameStatus());

        // The two 2s in row 5 merge into column 4 as a 3, shown as 8 in view 54 (row 5 * 10 +
        // column 4).
        drag(game, 5, 3, 5, 4);
        assertEquals("8", game.mViews[54].getText().toString());
        assertEquals(0, game.pixelValue[5][3]);
        Screens.idle(600);
        // the gap rose one row per 50 ms step; the top cell got a new counter
        String column3 = "" + game.pixelValue[1][3] + game.pixelValue[2][3] + game.pixelValue[3][3] + game.pixelValue[4][3] + game.pixelValue[5][3];
        // The cells above the gap have each moved down one row.
        assertEquals("56781", column3);
        assertEquals(3, game.pixelValue[5][4]);
        // The new top cell holds an exponent from 1 to 4.
        assertTrue(game.pixelValue[0][3] >= 1 && game.pixelValue[0][3] <= 4);

        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 10, 10);
        // New Game deals 100 exponents, each from 1 to 4.
        assertTrue(game.saveGameStatus().matches("[1-4]{100}"));
        controller.pause();
        // Activity.getPreferences uses the activity's class name as the file name, so this reads
        // the "MathBlocksActivity" file that saved() writes.
        assertEquals(game.saveGameStatus(), game.getPreferences(Context.MODE_PRIVATE).getString("status", ""));
    }

    @Test
    public void unequalNeighboursStayAndColourOneWithoutRedStillDraws() {
        Common.setColor(1, Color.BLUE);
        saved(BOARD);
        MathBlocksActivity game = Screens.start(MathBlocksActivity.class);
        // A 2 and the 4 below it are unequal, so nothing moves.
        drag(game, 5, 3, 6, 3);
        Screens.idle(300);
        assertEquals(BOARD, game.saveGameStatus());
        // View 13 is row 1, column 3, which holds exponent 6 and shows 64.
        TextView cell = game.mViews[13];
        assertEquals("64", cell.getText().toString());
        // The background is the blue set for colour 1, with alpha 0xDD.
        assertEquals(0xDD0000FF, ((ColorDrawable) cell.getBackground()).getColor());
    }

    @Test
    public void aPressPastTheLastRowOrColumnMovesNothingAndAnEarlyPauseKeepsTheBoard() {
        saved(BOARD);
        MathBlocksActivity game = Screens.touchedAtOnce(MathBlocksActivity.class).pause().resume().get();  // touched and paused within 200 ms
        Screens.idle(300);
        assertEquals(BOARD, game.saveGameStatus());
        float s = game.size;
        // the grid is 1152 px: ten 115 px cells and a 2 px strip
        Screens.drag(game.findViewById(R.id.gridView), 10 * s + 1, 5.5f * s, 9.5f * s, 5.5f * s);
        Screens.drag(game.findViewById(R.id.gridView), 5.5f * s, 10 * s + 1, 5.5f * s, 9.5f * s);
        Screens.idle(300);
        assertEquals(BOARD, game.saveGameStatus());
    }
}
