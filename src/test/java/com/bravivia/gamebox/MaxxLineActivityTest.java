/*
 * Robolectric tests of MaxxLineActivity that seed its saved preferences, a game mode plus a board
 * string with one digit per tile, so that onResume restores a known layout. They then tap tiles
 * through the Screens helpers and check tile types, the colour of the longest line, the score text
 * and the two-number robot score on the extra button. Tap positions come from game.size, the side
 * of one tile in pixels.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bravivia.gamebox.lib.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class MaxxLineActivityTest {

    /** Starts the game with a saved mode and board (one digit a tile), as onResume restores them. */
    private static MaxxLineActivity startWith(int mode, String board) {
        // commit() writes the values at once, so they are stored before the activity is started
        // and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MaxxLineActivity", Context.MODE_PRIVATE).edit()
                .putInt("gameMode", mode).putString("status", board).commit();
        return Screens.start(MaxxLineActivity.class);
    }

    private static void tapTile(MaxxLineActivity game, int row, int col) {
        // x comes from the column and y from the row, each plus half a tile to aim at the tile's
        // centre; with size 100, row 1 and column 1 tap at (150, 150).
        Screens.tap(game.findViewById(R.id.gridView), col * game.size + game.size / 2, row * game.size + game.size / 2);
    }

    @Test
    public void tapTurnsATileAndMultiModeShowsTheRobotsLines() {
        MaxxLineActivity game = Screens.start(MaxxLineActivity.class);
        // On the default ten-wide board, tile 11 is row 1, column 1, which is the tile tapped
        // next.
        int type = game.mViews[11].type;
        tapTile(game, 1, 1);
        // Types 0 to 3 step round in a cycle (3 goes back to 0), while 4 and 5 swap with each
        // other, since 9 - 4 = 5 and 9 - 5 = 4.
        assertEquals(type < 4 ? (type + 1) % 4 : 9 - type, game.mViews[11].type);
        // The longest stored line is found by size, and its first tile must carry colour 1.
        ArrayList<Integer> longest = Collections.max(game.lines, Comparator.comparing(ArrayList::size));
        assertEquals(Common.color(1), game.mViews[longest.get(0)].paintColor);

        // The third radio button in the info dialog switches to the 15 by 15 board, so 225 tiles.
        Screens.info(game, "MaxxLine").findViewById(R.id.radioButton3).performClick();
        assertEquals(225, game.mViews.length);
        tapTile(game, 7, 7);
        Button extra = game.findViewById(R.id.extraButton);
        assertEquals(View.VISIBLE, extra.getVisibility());
        // In this mode the extra button shows both robots' scores as two numbers joined by " - ".
        assertTrue(extra.getText().toString(), extra.getText().toString().matches("\\d+ - \\d+"));

        Screens.exit(game);
    }

    @Test
    public void linesScoreAndTheLongestIsDrawnInColourOne() {
        // Rows 0 and 1: straight lines of 10; a closed loop at rows 2-3, columns 0-1 (stored as 5
        // entries); every other tile a corner that joins nothing.
        String board = "4444444444" + "4444444444" + "2300000000" + "1000000000" + "0".repeat(60);
        // Mode 1 restores the 100-tile board from the string above.
        MaxxLineActivity game = startWith(1, board);
        TextView score = game.findViewById(R.id.scoreView);
        // The three terms combine as 30 + 20 - 76 = -26.
        assertEquals("30  +  20  -  76  =  -26", score.getText().toString());
        // Rows 0 and 1 are equally long, yet only row 0's line is coloured: its last tile 9 takes
        // colour 1, while row 1's tile 19 and loop tile 20 stay black.
        assertEquals(Common.color(1), game.mViews[9].paintColor);
        assertEquals(Color.BLACK, game.mViews[19].paintColor);
        assertEquals(Color.BLACK, game.mViews[20].paintColor);

        GridView grid = game.findViewById(R.id.gridView);
        // The invalidation flags are cleared here so that the later check sees only the redraws
        // caused by the tap.
        shadowOf(grid.getChildAt(0)).clearWasInvalidated();
        shadowOf(grid.getChildAt(19)).clearWasInvalidated();
        tapTile(game, 0, 0);  // the straight turns upright: row 0 keeps 9 tiles, row 1 is the longest
        assertEquals(5, game.mViews[0].type);
        // Both the turned tile and the tile of the newly longest line must be redrawn.
        assertTrue(shadowOf(grid.getChildAt(0)).wasInvalidated() && shadowOf(grid.getChildAt(19)).wasInvalidated());
        // The middle term falls from 20 to 0 and the third rises from 76 to 77, giving 30 + 0 - 77
        // = -47.
        assertEquals("30  +  0  -  77  =  -47", score.getText().toString());
        assertEquals(Common.color(1), game.mViews[19].paintColor);
        assertEquals(Color.BLACK, game.mViews[9].paintColor);
    }

    @Test
    public void multiScoreHoldsWhenRobotOnesLineReachesRobotTwo() {
        // Robot 1 (tile 0) leads along row 0 to tile 13; robot 2 (tile 224) up column 14 to tile 14.
        StringBuilder board = new StringBuilder("44444444444444" + "2");
        // Each of rows 1 to 14 holds 14 corner tiles and then a type 5 tile in column 14, so every
        // row has 15 digits and the board has 225.
        for (int row = 1; row < 15; row++) {
            board.append("00000000000000").append("5");
        }
        // Mode 3 plays the robots on the 15 by 15 board.
        MaxxLineActivity game = startWith(3, board.toString());
        Button extra = game.findViewById(R.id.extraButton);
        assertEquals(View.VISIBLE, extra.getVisibility());
        // Robot 1's line counts 14 tiles and robot 2's counts 15.
        assertEquals("14 - 15", extra.getText().toString());

        tapTile(game, 0, 0);  // robots do not turn
        assertEquals(4, game.mViews[0].type);
        tapTile(game, 0, 14);  // right-bottom becomes bottom-left: the two lines join
        // Once the lines join, both robots score the same 29.
        assertEquals("29 - 29", extra.getText().toString());
    }

    @Test
    public void aTapInTheStripPastTheLastTileTurnsNone() {
        // Mode 1 with every tile set to 0, so any turned tile would change the saved string.
        MaxxLineActivity game = startWith(1, "0".repeat(100));
        View grid = game.findViewById(R.id.gridView);
        Screens.tap(grid, grid.getWidth() - 1, game.size / 2);  // right of tile 9, not tile 10
        Screens.tap(grid, game.size / 2, grid.getHeight() - 1);  // below tile 90
        // The saved board still matches the seeded one, so neither tap in the leftover strip
        // turned a tile.
        assertEquals("0".repeat(100), game.saveGameStatus());
    }

    @Test
    public void leavingBeforeTheGridIsBuiltKeepsTheMode() {
        // Only the mode is saved here, with no board.
        RuntimeEnvironment.getApplication().getSharedPreferences("MaxxLineActivity", Context.MODE_PRIVATE).edit()
                .putInt("gameMode", 2).commit();
        Screens.touchedAtOnce(MaxxLineActivity.class).pause().stop();  // touched and left within 200 ms
        // Mode 2 survives the early exit, since the next start still builds 225 tiles.
        assertEquals(225, Screens.start(MaxxLineActivity.class).mViews.length);
    }
}
