/*
 * Robolectric tests for the Triplets board. Each test seeds a 10 by 10 board through the
 * activity's saved preferences, starts the activity, then drives it with drags, taps and looper
 * time, and checks pixelColor, eventEnabled and toJson. startWithBoard must run before the other
 * helpers, since the activity reads the seeded board when it starts. drag turns board cells into
 * view pixels using the activity's size, and until and fullWithoutLines check how the cascade
 * progresses and how it ends. An empty cell reads as -1 throughout.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.bravivia.gamebox.lib.Common;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TripletsActivityTest {

    /**
     * Colour index 5 is outside the 1 to 4 that startWithBoard cycles through, so grey appears
     * only in the three chosen cells.
     */
    static final int GREY = Common.color(5);

    /** Colours 1-4 in a pattern without three in a line, grey in the given cells (row * 10 + column). */
    static TripletsActivity startWithBoard(int grey1, int grey2, int grey3) {
        JSONArray board = new JSONArray();
        for (int i = 0; i < 100; i++) {
            // The colour index is (row + 2 * column) % 4 + 1, so a row alternates two colours and
            // a column cycles through all four, and no line exists. Example: cell 45 is row 4,
            // column 5, giving (4 + 10) % 4 + 1 = 3.
            board.put(i == grey1 || i == grey2 || i == grey3 ? GREY : Common.color((i / 10 + 2 * (i % 10)) % 4 + 1));
        }
        // commit writes synchronously, so the board is stored under the key status before the
        // activity starts and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("TripletsActivity", Context.MODE_PRIVATE).edit()
                .putString("status", "{\"board\":" + board + "}").commit();
        return Screens.start(TripletsActivity.class);
    }

    static void drag(TripletsActivity game, int row1, int col1, int row2, int col2) {
        float s = game.size;
        // Each point is the centre of its cell: x comes from the column and y from the row, scaled
        // by the cell size in pixels.
        Screens.drag(game.findViewById(R.id.gridView), (col1 + .5f) * s, (row1 + .5f) * s, (col2 + .5f) * s, (row2 + .5f) * s);
    }

    /** Runs the main looper in 10 ms steps until the condition holds (at most 1 s). */
    static void until(BooleanSupplier condition) {
        // This takes at most 100 steps, and the assertion fails the test if the condition still
        // does not hold.
        for (int ms = 0; ms < 1000 && !condition.getAsBoolean(); ms += 10) Screens.idle(10);
        assertTrue(condition.getAsBoolean());
    }

    static boolean fullWithoutLines(int[][] cells) {
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 10; c++) {
                // A cell of -1 means the board is not full. The c < 8 and r < 8 bounds keep the
                // three-cell checks inside the array.
                if (cells[r][c] == -1 || c < 8 && cells[r][c] == cells[r][c + 1] && cells[r][c] == cells[r][c + 2]
                        || r < 8 && cells[r][c] == cells[r + 1][c] && cells[r][c] == cells[r + 2][c]) return false;
            }
        }
        return true;
    }

    @Test
    public void aSwapMakingALineStaysAndTheCascadeClearsDropsAndRefills() {
        // Grey sits at (5,2), (5,3) and (4,4). The drag below moves the grey at (4,4) down to
        // (5,4), which completes a grey row of three.
        TripletsActivity game = startWithBoard(52, 53, 44);
        assertTrue(fullWithoutLines(game.pixelColor));
        int[][] before = new int[10][];
        for (int r = 0; r < 10; r++) before[r] = game.pixelColor[r].clone();

        drag(game, 4, 4, 5, 4);
        assertEquals(GREY, game.pixelColor[5][4]);
        assertEquals(before[5][4], game.pixelColor[4][4]);
        // before now holds the board as it stands after the swap, and the shift checks below
        // compare against it.
        before[4][4] = before[5][4];
        // Input stays off while the cascade runs.
        assertFalse(game.eventEnabled);
        until(() -> game.pixelColor[5][2] == -1);
        for (int c = 3; c < 5; c++) assertEquals(-1, game.pixelColor[5][c]);
        // the emptied cells rise one row a step by swaps; the cells above them fall
        until(() -> game.pixelColor[0][2] == -1);
        for (int c = 2; c < 5; c++) {
            assertEquals(-1, game.pixelColor[0][c]);
            // Each of columns 2 to 4 has moved down one row, so row r now holds what row r - 1
            // held.
            for (int r = 1; r < 6; r++) assertEquals(before[r - 1][c], game.pixelColor[r][c]);
        }
        // After the refill the board is full again, input is back on and the new cells formed no
        // line.
        Screens.idle(3000);
        assertTrue(game.eventEnabled);
        assertTrue(fullWithoutLines(game.pixelColor));

        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(fullWithoutLines(game.pixelColor));
    }

    @Test
    public void aSwapMakingNoLineIsUndone() {
        TripletsActivity game = startWithBoard(52, 53, 44);
        String board = game.toJson();
        // Swapping the grey at (4,4) with (4,5) makes no three in a line, so the swap is reversed
        // and the board ends exactly as saved.
        drag(game, 4, 4, 4, 5);
        Screens.idle(1000);
        assertEquals(board, game.toJson());
        assertTrue(game.eventEnabled);
    }

    @Test
    public void aColumnLineIsFilledFromAbove() {
        // Grey sits at (2,7), (3,7) and (4,6). Moving the grey at (4,6) right completes a grey
        // column of three in rows 2 to 4.
        TripletsActivity game = startWithBoard(27, 37, 46);
        int top = game.pixelColor[0][7], second = game.pixelColor[1][7];
        drag(game, 4, 6, 4, 7);
        until(() -> game.pixelColor[2][7] == -1);
        // the lowest empty cell takes the nearest colour above it, one cell a step
        until(() -> game.pixelColor[3][7] != -1);
        // Three cells emptied, so each remaining colour falls three rows: row 1's colour lands in
        // row 4 and row 0's in row 3.
        assertEquals(second, game.pixelColor[4][7]);
        assertEquals(top, game.pixelColor[3][7]);
        assertEquals(-1, game.pixelColor[0][7]);
        Screens.idle(3000);
        assertTrue(fullWithoutLines(game.pixelColor));
    }

    @Test
    public void aTapWhileTheCascadeRunsStartsNoSecondOne() {
        TripletsActivity game = startWithBoard(52, 53, 44);
        int[][] before = new int[10][];
        for (int r = 0; r < 10; r++) before[r] = game.pixelColor[r].clone();
        before[4][4] = before[5][4];
        drag(game, 4, 4, 5, 4);
        // The tap comes 150 ms into the cascade. The end state must match the single cascade of
        // the first test.
        Screens.idle(150);
        Screens.tap(game.findViewById(R.id.gridView), 5, 5);
        until(() -> game.pixelColor[0][2] == -1);
        for (int c = 2; c < 5; c++) {
            for (int r = 1; r < 6; r++) assertEquals(before[r - 1][c], game.pixelColor[r][c]);
        }
    }

    @Test
    public void aSwapMakingALineInThePressedCellStays() {
        // Grey sits at (5,0), (5,1) and (4,2). The drag starts on (5,2), so the line forms in the
        // pressed cell rather than in the target cell.
        TripletsActivity game = startWithBoard(50, 51, 42);
        drag(game, 5, 2, 4, 2);
        assertEquals(GREY, game.pixelColor[5][2]);
        assertFalse(game.eventEnabled);
        Screens.idle(3000);
        assertTrue(fullWithoutLines(game.pixelColor));
    }

    @Test
    public void aPressPastTheLastRowOrColumnMovesNothingAndAnEarlyPauseKeepsTheBoard() {
        String board = startWithBoard(52, 53, 44).toJson();
        TripletsActivity game = Screens.touchedAtOnce(TripletsActivity.class).pause().resume().get();  // touched and paused within 200 ms
        // After the quick pause and resume, the board must match the one saved before.
        Screens.idle(300);
        assertEquals(board, game.toJson());
        // Both drags below start in the strip past the last column or row and end inside the
        // board, and neither may swap anything.
        float s = game.size;
        // the grid is 1152 px: ten 115 px cells and a 2 px strip
        Screens.drag(game.findViewById(R.id.gridView), 10 * s + 1, 5.5f * s, 9.5f * s, 5.5f * s);
        Screens.drag(game.findViewById(R.id.gridView), 5.5f * s, 10 * s + 1, 5.5f * s, 9.5f * s);
        Screens.idle(1000);
        assertEquals(board, game.toJson());
    }
}
