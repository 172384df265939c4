/*
 * Robolectric tests for MatchActivity on a 9 by 9 board held as pixelValue[row][column], with cell
 * index = row * 9 + column. The centre cell 40 is empty, marked -1, and each of 40 symbols appears
 * exactly twice. The tests cover clearing a pair, letting go of a bad selection, touches past the
 * last tile, and keeping the saved board when the screen pauses early.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {

    static void tap(MatchActivity game, int cell) {
        // Taps the centre of a cell; for cell 10 that is 1.5 * size on both axes.
        Screens.tap(game.findViewById(R.id.gridView), (cell % 9 + .5f) * game.size, (cell / 9 + .5f) * game.size);
    }

    static int value(MatchActivity game, int cell) {
        return game.pixelValue[cell / 9][cell % 9];
    }

    /** Checks the board holds each of the 40 symbols twice and the empty centre, and returns the twin of cell 0. */
    static int fortyPairsAndTwinOfFirst(MatchActivity game) {
        int[] count = new int[40];
        int twin = -1;
        for (int cell = 0; cell < 81; cell++) {
            // Cell 40 is skipped because its -1 would fall outside the count array.
            if (cell != 40) count[value(game, cell)]++;
            // With each symbol shown twice, the last cell that matches cell 0 is its only twin.
            if (cell > 0 && value(game, cell) == value(game, 0)) twin = cell;
        }
        assertEquals(-1, value(game, 40));
        for (int n : count) assertEquals(2, n);
        return twin;
    }

    @Test
    public void anEqualPairIsClearedAndNewGameDealsAgain() {
        MatchActivity game = Screens.start(MatchActivity.class);
        int twin = fortyPairsAndTwinOfFirst(game);
        tap(game, 0);
        tap(game, twin);
        // A cleared tile is set to -1, like the empty centre.
        assertEquals(-1, value(game, 0));
        assertEquals(-1, value(game, twin));
        assertNull(game.selectedPoint1);

        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 10, 10);
        fortyPairsAndTwinOfFirst(game);
    }

    @Test
    public void unequalTilesOrOneTileTwiceAreLetGo() {
        MatchActivity game = Screens.start(MatchActivity.class);
        // A JSON snapshot, to show that no tap changed the board.
        String board = game.toJson();
        // Cells 1 and 2 cannot both equal cell 0, because each symbol is shown only twice.
        int other = value(game, 1) != value(game, 0) ? 1 : 2;
        tap(game, 0);
        tap(game, other);
        tap(game, 0);
        // Tapping the same tile a second time lets it go instead of pairing it with itself.
        tap(game, 0);
        assertEquals(board, game.toJson());
        assertNull(game.selectedPoint1);
        assertNull(game.selectedPoint2);
    }

    /** 1080 px wide: the grid is 1032 px, nine 114 px tiles and a 6 px strip past the last row and column. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTouchPastTheNinthRowAndColumnSelectsNothing() {
        MatchActivity game = Screens.start(MatchActivity.class);
        int twin = fortyPairsAndTwinOfFirst(game);
        // A tap 2 px past the ninth row and column. The pair that follows still clears, which
        // shows the tap left no selection behind.
        Screens.tap(game.findViewById(R.id.gridView), 9 * game.size + 2, 9 * game.size + 2);
        tap(game, 0);
        tap(game, twin);
        assertEquals(-1, value(game, twin));
    }

    @Test
    public void aPauseBeforeTheBoardIsDealtKeepsTheSavedBoard() {
        ActivityController<MatchActivity> first = Robolectric.buildActivity(MatchActivity.class).setup();
        Screens.idle(300);
        String board = first.get().toJson();
        first.pause();
        MatchActivity game = Screens.touchedAtOnce(MatchActivity.class).pause().resume().get();  // touched and paused within 200 ms
        Screens.idle(300);
        assertEquals(board, game.toJson());
    }
}
