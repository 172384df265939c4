/*
 * Tests of MultiMatchActivity on a 9 by 9 board of numbers, where a triple is two one-digit cells
 * plus a cell holding their product. Boards are seeded as JSON under "status" in preferences, and
 * cells are tapped by index in row order. A judged triple is shown at alpha 128 for about a
 * second; a right one is then cleared to 0 and scored by where its cells lie, while a wrong one is
 * only deselected.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravivia.gamebox.lib.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiMatchActivityTest {

    /** Taps inside each cell's lower right corner: cells lie size + margin apart. */
    private static void tapCells(MultiMatchActivity game, int... cells) {
        // Cells lie one step apart: with size 120 and margin 10, cell 10 (row 1, column 1) is
        // tapped at (249, 249).
        int step = game.size + game.margin;
        for (int cell : cells) {
            // cell % 9 gives the column and cell / 9 gives the row.
            Screens.tap(game.findViewById(R.id.gridView), cell % 9 * step + game.size - 1, cell / 9 * step + game.size - 1);
        }
    }

    /** Saves a board whose first cells hold the triple 3, 12, 4; the rest hold 2. */
    private static void savedTripleFirst() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MultiMatchActivity", Context.MODE_PRIVATE).edit()
                .putString("status", "{\"board\":[3,12,4" + ",2".repeat(78) + "]}").commit();
    }

    private static int value(MultiMatchActivity game, int cell) {
        // pixelValue is indexed [row][col].
        return game.pixelValue[cell / 9][cell % 9];
    }

    @Test
    public void aRightTripleIsClearedAfterASecond() {
        MultiMatchActivity game = Screens.start(MultiMatchActivity.class);
        int[] triple = null;
        // The loops look for two cells a and b with values under 10 whose product is the value of
        // a third cell p above 10; they stop at the first such triple, whose cells are tapped with
        // the product last.
        for (int p = 0; p < 81 && triple == null; p++) {
            for (int a = 0; a < 81 && triple == null; a++) {
                for (int b = a + 1; b < 81; b++) {
                    if (a != p && b != p && value(game, p) > 10 && value(game, a) < 10 && value(game, b) < 10 && value(game, a) * value(game, b) == value(game, p)) {
                        triple = new int[]{a, b, p};
                        break;
                    }
                }
            }
        }
        tapCells(game, triple);
        // Alpha 128 marks the triple while it waits to be judged.
        assertEquals(128, game.selectedPointAlpha);
        Screens.idle(1000);
        for (int cell : triple) {
            assertEquals(0, value(game, cell));
            // A cleared cell holds 0 and shows no text.
            assertEquals("", game.mViews[cell].getText().toString());
        }
        assertNull(game.selectedPoint1);

        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 1, 1);
        // NEW GAME refills the board, so the first cleared cell holds a value again.
        assertTrue(value(game, triple[0]) > 1);
        Screens.info(game, "MultiMatch");
        Screens.exit(game);
    }

    @Test
    public void triplesScoreByPlaceAndWrongOnesAreDropped() {
        int[] board = new int[81];
        Arrays.fill(board, 2);
        board[0] = 3; board[1] = 12; board[2] = 4;        // around: 12 touches 3 and 4
        board[18] = 3; board[22] = 5; board[26] = 15;     // in row 2
        board[36] = 6; board[59] = 7; board[80] = 42;     // elsewhere
        RuntimeEnvironment.getApplication().getSharedPreferences("MultiMatchActivity", Context.MODE_PRIVATE).edit()
                .putString("status", "{\"board\":" + Arrays.toString(board) + "}").commit();
        MultiMatchActivity game = Screens.start(MultiMatchActivity.class);
        TextView score = game.findViewById(R.id.scoreView);

        // A wrong triple is dimmed too, then dropped without clearing or scoring.
        tapCells(game, 36, 59, 26);  // 6 x 7 is not 15
        assertEquals(128, game.selectedPointAlpha);
        Screens.idle(1000);
        assertNull(game.selectedPoint1);
        assertEquals(15, value(game, 26));
        assertEquals("0  +  0  +  0  =  0", score.getText().toString());

        // Taps in the order 0, 2, 1 put the product last.
        tapCells(game, 0, 2, 1);
        assertEquals(Common.color(1), game.selectedPointColor);
        // The last term rises by 3 for each right triple (3, 6, 9); the triple around 12 adds 9 to
        // the first term, and the row 2 triple adds 6 to the second.
        assertEquals("9  +  0  +  3  =  12", score.getText().toString());
        // Cell 40 is tapped while the triple shows, yet the triple still scores once.
        tapCells(game, 40);  // a tap while the triple shows is not judged again
        Screens.idle(1000);
        tapCells(game, 26, 18, 22);
        // The selection colour follows how many triples have been scored: colour 1, then 2, then
        // 3.
        assertEquals(Common.color(2), game.selectedPointColor);
        assertEquals("9  +  6  +  6  =  21", score.getText().toString());
        Screens.idle(1000);
        tapCells(game, 36, 80, 59);
        assertEquals(Common.color(3), game.selectedPointColor);
        assertEquals("9  +  6  +  9  =  24", score.getText().toString());
        Screens.idle(1000);
        // Cells 0, 1 and 2 now hold 0, so they make no triple and the score stays the same.
        tapCells(game, 0, 2, 1);  // cleared cells make no triple
        Screens.idle(1000);
        assertEquals("9  +  6  +  9  =  24", score.getText().toString());
    }

    @Test
    @Config(qualifiers = "w410dp-h800dp-xxhdpi")  // 1182 px: 130 px cells leave a 4 px strip
    public void aTapInTheStripPastTheLastCellSelectsNone() {
        MultiMatchActivity game = Screens.start(MultiMatchActivity.class);
        View grid = game.findViewById(R.id.gridView);
        tapCells(game, 0, 1);
        // The corner tap lands in the 4 px strip, so no third cell is picked and the two picked
        // cells stay at full alpha.
        Screens.tap(grid, grid.getWidth() - 1, grid.getHeight() - 1);
        assertNull(game.selectedPoint3);
        assertEquals(255, game.selectedPointAlpha);
    }

    @Test
    public void aBoardLeftEarlyStaysAndNewGameDropsThePendingRemoval() {
        savedTripleFirst();
        // A screen touched and left at once must not overwrite the saved board.
        Screens.touchedAtOnce(MultiMatchActivity.class).pause().stop();  // touched and left within 200 ms
        MultiMatchActivity game = Screens.start(MultiMatchActivity.class);
        assertEquals(12, value(game, 1));
        tapCells(game, 0, 2, 1);
        // NEW GAME during the shown second drops the removal: the new board keeps values in cells
        // 0 to 2, and the selection resets.
        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 1, 1);
        Screens.idle(1000);
        assertTrue(value(game, 0) > 0 && value(game, 1) > 0 && value(game, 2) > 0);
        assertNull(game.selectedPoint1);
        assertEquals(255, game.selectedPointAlpha);
    }

    @Test
    public void aScreenLeftAndBackWhileATripleShowsKeepsTheSavedBoard() {
        savedTripleFirst();
        ActivityController<MultiMatchActivity> controller = Robolectric.buildActivity(MultiMatchActivity.class).setup();
        Screens.idle(300);
        MultiMatchActivity game = controller.get();
        tapCells(game, 0, 2, 1);
        // Pausing saves the board and resuming restores it with the triple still in place, so the
        // pending removal is gone.
        controller.pause().resume();  // within the second the triple shows
        Screens.idle(1000);
        assertEquals(12, value(game, 1));  // as saved, with the triple
        assertNull(game.selectedPoint1);
        tapCells(game, 0, 2, 1);
        // After the restore, the same taps are judged as a new triple.
        assertEquals(128, game.selectedPointAlpha);  // judged again
    }
}
