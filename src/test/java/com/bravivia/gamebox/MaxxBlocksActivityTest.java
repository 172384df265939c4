/*
 * Robolectric tests for MaxxBlocksActivity, a 10 by 10 colour board saved as a 100-digit string
 * under "status" and restored by onResume. A drag swaps two neighbouring cells. A swap that joins
 * no cell of the moved colour is undone. The score text has the form "a  +  b  -  c  =  d", and
 * after a kept swap its subtracted count falls by the lone cells it joined. The board must survive
 * leaving and reopening the activity until New Game is pressed.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MaxxBlocksActivityTest {

    /** Rows 0-1 colour 0 (20 cells), row 2 colour 1 (10 cells), rows 3-9 a checkerboard of 2 and 3. */
    private static final String BOARD;
    static {
        StringBuilder board = new StringBuilder("0".repeat(20) + "1".repeat(10));
        for (int cell = 30; cell < 100; cell++) {
            // Even row + column gives colour 2, odd gives 3; for example, (3,0) is 3, while (3,1)
            // and (4,0) are 2.
            board.append((cell / 10 + cell % 10) % 2 == 0 ? '2' : '3');
        }
        BOARD = board.toString();
    }

    /** Starts the game with BOARD saved, as onResume restores it. */
    private static ActivityController<MaxxBlocksActivity> startWithBoard() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MaxxBlocksActivity", Context.MODE_PRIVATE).edit()
                .putString("status", BOARD).commit();
        ActivityController<MaxxBlocksActivity> controller = Robolectric.buildActivity(MaxxBlocksActivity.class).setup();
        // Lets the grid lay out and restore the saved board.
        Screens.idle(300);
        return controller;
    }

    private static void dragCell(MaxxBlocksActivity game, int row, int col, int toRow, int toCol) {
        // Half a cell, so touches land on cell centres.
        int half = game.size / 2;
        Screens.drag(game.findViewById(R.id.gridView), col * game.size + half, row * game.size + half,
                toCol * game.size + half, toRow * game.size + half);
    }

    @Test
    public void dragSwapsNeighboursScoresAndTheBoardIsKept() {
        ActivityController<MaxxBlocksActivity> controller = startWithBoard();
        MaxxBlocksActivity game = controller.get();
        TextView score = game.findViewById(R.id.scoreView);
        assertEquals("60  +  20  -  70  =  10", score.getText().toString());

        dragCell(game, 3, 1, 3, 0);  // colour 2 moves left next to the 2 below (4, 0): kept
        assertEquals(2, game.pixelColor[3][0]);
        assertEquals(3, game.pixelColor[3][1]);
        // New areas (3,0)+(4,0) and (3,1)+(3,2)+(4,1): five lone cells fewer.
        assertEquals("60  +  20  -  65  =  15", score.getText().toString());

        String board = game.saveGameStatus();
        // Leaves the screen after a swap, so the reopened game must restore the board it saved.
        controller.pause().stop();
        Screens.touchedAtOnce(MaxxBlocksActivity.class).pause().stop();  // touched and left within 200 ms
        MaxxBlocksActivity again = Screens.start(MaxxBlocksActivity.class);
        assertEquals(board, again.saveGameStatus());
        Screens.touch(again.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 1, 1);
        // New Game deals a different board, which is then the one saved.
        assertNotEquals(board, again.saveGameStatus());

        // Opens the info dialog titled MaxxBlock, then leaves the game.
        Screens.info(again, "MaxxBlock");
        Screens.exit(again);
    }

    @Test
    public void aSwapThatJoinsNoColourIsUndone() {
        MaxxBlocksActivity game = startWithBoard().get();
        // Row 2 is all colour 1 and row 1 is colour 0, so a 3 moved into row 2 touches no 3, and
        // the swap is undone.
        dragCell(game, 3, 0, 2, 0);  // colour 3 up into row 2 touches no 3
        assertEquals(BOARD, game.saveGameStatus());
        dragCell(game, 3, 0, 3, 10);  // beyond the board
        assertEquals(BOARD, game.saveGameStatus());
        int last = game.findViewById(R.id.gridView).getWidth() - 1;  // in the strip past column 9
        // A drag starting in the strip past column 9 is ignored.
        Screens.drag(game.findViewById(R.id.gridView), last, 10, last - game.size / 2, 10);
        assertEquals(BOARD, game.saveGameStatus());
    }
}
