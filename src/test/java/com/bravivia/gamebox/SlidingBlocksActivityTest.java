/*
 * Tests the 4 x 4 sliding puzzle through its JSON board, in which value 15 is the hole and the
 * solved board lists 0 to 15 in order. Tiles move by drags across the grid view, measured in units
 * of game.size. Each tile's background colour shows whether the tile sits in the solved run
 * counted from the top-left. A board is preset by writing the "status" preference before
 * Screens.start builds the screen.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.bravivia.gamebox.lib.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SlidingBlocksActivityTest {

    /**
     * The solved board: cell i holds value i, with the hole (15) in the last cell.
     */
    static final String SOLVED = "{\"board\":[0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15]}";

    /**
     * Reads the solid colour of a cell's GradientDrawable background.
     */
    static int colour(SlidingBlocksActivity game, int cell) {
        return ((GradientDrawable) game.mViews[cell].getBackground()).getColor().getDefaultColor();
    }

    /**
     * Drags from the centre of cell (row1, col1) to the centre of (row2, col2). For example, with
     * size 287, cell (3, 0) is at (143.5, 1004.5).
     */
    static void drag(SlidingBlocksActivity game, int row1, int col1, int row2, int col2) {
        float s = game.size;
        Screens.drag(game.findViewById(R.id.gridView), (col1 + .5f) * s, (row1 + .5f) * s, (col2 + .5f) * s, (row2 + .5f) * s);
    }

    @Test
    public void startsSolvedAndNewGameShufflesByLegalSlides() {
        SlidingBlocksActivity game = Screens.start(SlidingBlocksActivity.class);
        assertEquals(SOLVED, game.toJson());
        // Cell 14 of the solved board is in place, so it has the in-place colour.
        assertEquals(Common.color(3), colour(game, 14));

        View newGame = game.findViewById(R.id.newGameButton);
        // A shuffle may land back on the solved board, so New Game is touched up to three times.
        for (int tries = 0; tries < 3 && game.toJson().equals(SOLVED); tries++) {
            Screens.touch(newGame, MotionEvent.ACTION_DOWN, 10, 10);
        }
        int[] board = new int[16];
        // inversions counts pairs that are out of order, hole is the index of value 15, and
        // inPlace is the length of the run 0, 1, 2... from the first cell.
        int inversions = 0, hole = 0, inPlace = 0;
        for (int i = 0; i < 16; i++) {
            board[i] = game.pixelValue[i / 4][i % 4];
            for (int j = 0; j < i; j++) inversions += board[j] > board[i] ? 1 : 0;
            if (board[i] == 15) hole = i;
        }
        while (board[inPlace] == inPlace) inPlace++;
        // The values 0 to 15 sum to 120, a check that the shuffle kept the 16 values.
        assertEquals(120, Arrays.stream(board).sum());
        // every slide swaps the hole with a neighbour: the permutation's parity follows the hole's distance
        assertEquals((3 - hole / 4 + 3 - hole % 4) % 2, inversions % 2);
        // Some cell among the first 15 is out of place, so the board is not solved.
        assertTrue(inPlace < 15);
        for (int i = 0; i < 15; i++) {
            // Tiles before the first misplaced cell have colour 3 and the rest are light grey; the
            // hole is skipped.
            if (board[i] != 15) assertEquals(i < inPlace ? Common.color(3) : Color.LTGRAY, colour(game, i));
        }
    }

    @Test
    public void onlyATileNextToTheHoleSlidesIntoIt() {
        // saved board: solved but for the hole before tile 15
        RuntimeEnvironment.getApplication().getSharedPreferences("SlidingBlocksActivity", Context.MODE_PRIVATE).edit()
                .putString("status", SOLVED.replace("14,15", "15,14")).commit();
        SlidingBlocksActivity game = Screens.start(SlidingBlocksActivity.class);
        // Cell 15 holds tile 14, which is out of place, so it shows light grey.
        assertEquals(Color.LTGRAY, colour(game, 15));

        // Cell (3, 0) is two columns from the hole at (3, 2), and (2, 3) is diagonal to it, so
        // neither drag changes the board.
        drag(game, 3, 0, 3, 2);
        drag(game, 2, 3, 3, 2);
        assertEquals(SOLVED.replace("14,15", "15,14"), game.toJson());

        // Tile 14 at (3, 3) is next to the hole, so it slides in and the board is solved.
        drag(game, 3, 3, 3, 2);
        assertEquals(SOLVED, game.toJson());
        assertEquals(Common.color(3), colour(game, 14));
    }

    @Test
    public void aPressPastTheLastRowOrColumnMovesNoTile() {
        SlidingBlocksActivity game = Screens.start(SlidingBlocksActivity.class);
        float s = game.size;
        // the grid is 1152 px and tiles 287 px: x / size and y / size are 4 from 1148 on
        Screens.drag(game.findViewById(R.id.gridView), 4 * s + 3, 3.5f * s, 3.5f * s, 3.5f * s);
        // The second drag starts 3 px below the last row, so neither starting point falls on one
        // of the 4 x 4 cells.
        Screens.drag(game.findViewById(R.id.gridView), 3.5f * s, 4 * s + 3, 3.5f * s, 3.5f * s);
        assertEquals(SOLVED, game.toJson());
    }

    @Test
    public void aPauseBeforeTheBoardIsBuiltKeepsTheSavedBoard() {
        String board = SOLVED.replace("14,15", "15,14");
        RuntimeEnvironment.getApplication().getSharedPreferences("SlidingBlocksActivity", Context.MODE_PRIVATE).edit()
                .putString("status", board).commit();
        SlidingBlocksActivity game = Screens.touchedAtOnce(SlidingBlocksActivity.class).pause().resume().get();  // touched and paused within 200 ms
        Screens.idle(300);
        // The board saved before the start is unchanged after the early pause and the setup that
        // follows it.
        assertEquals(board, game.toJson());
    }
}
