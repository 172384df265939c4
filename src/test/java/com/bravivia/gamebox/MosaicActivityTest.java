/*
 * Tests of MosaicActivity, a 10 by 10 grid whose tiles hold one digit each for the coloured
 * triangles they show. A tap turns a tile clockwise and redraws it, the info dialog picks the
 * second colour, and both the board and that colour are kept across the activity being stopped and
 * started again. Boards are set and read through restoreGameStatus and saveGameStatus, one
 * character per tile in row order.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MosaicActivityTest {

    @Test
    public void tapsTurnTilesAndThePickedColourAndBoardAreKept() {
        // The controller is kept so that this same instance can be paused and stopped later.
        ActivityController<MosaicActivity> controller = Robolectric.buildActivity(MosaicActivity.class).setup();
        Screens.idle(300);
        MosaicActivity game = controller.get();
        GridView grid = game.findViewById(R.id.gridView);
        // Tile side in pixels, so that tile / 2 aims at a tile's centre.
        int tile = grid.getWidth() / 10;
        // Tile (1, 2) holds 9: left and bottom triangles in colour 2.
        game.restoreGameStatus("0".repeat(12) + "9" + "0".repeat(87));
        // Cleared first so that wasInvalidated reflects only the coming tap.
        shadowOf(grid.getChildAt(12)).clearWasInvalidated();
        Screens.tap(grid, 2 * tile + tile / 2, tile + tile / 2);
        assertEquals('3', game.saveGameStatus().charAt(12));  // turned clockwise: left and top
        assertTrue(shadowOf(grid.getChildAt(12)).wasInvalidated());  // and drawn again
        Screens.tap(grid, 2 * tile + tile / 2, tile + tile / 2);
        assertEquals('6', game.saveGameStatus().charAt(12));  // top and right

        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 1, 1);
        // NEW GAME deals a different board from the one just turned.
        assertNotEquals("0".repeat(12) + "6" + "0".repeat(87), game.saveGameStatus());

        Dialog info = Screens.info(game, "Mosaic");
        Screens.touch(info.findViewById(R.id.Color2Button), MotionEvent.ACTION_DOWN, 1, 1);
        Screens.idle(100);
        // The colour picker is a second dialog; its content's first child holds the swatches in a
        // grid, which is its second child.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Swatch 15 is picked, and its text colour is the colour expected back.
        TextView picked = (TextView) ((GridView) picker.getChildAt(1)).getChildAt(15);
        Screens.touch(picked, MotionEvent.ACTION_DOWN, 1, 1);
        Screens.touch(info.findViewById(R.id.exitButton), MotionEvent.ACTION_DOWN, 1, 1);  // closing repaints the board
        assertEquals(picked.getCurrentTextColor(), game.getColor2());
        // The picked colour is also stored under "color2" in the activity's preferences.
        assertEquals(picked.getCurrentTextColor(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("MosaicActivity", Context.MODE_PRIVATE).getInt("color2", 0));

        String board = game.saveGameStatus();
        // Stopping the first instance saves the board and colour that the restart must bring back.
        controller.pause().stop();
        Screens.touchedAtOnce(MosaicActivity.class).pause().stop();  // touched and left within 200 ms
        MosaicActivity again = Screens.start(MosaicActivity.class);
        // A second screen that was touched and left at once did not overwrite the saved board.
        assertEquals(board, again.saveGameStatus());
        assertEquals(picked.getCurrentTextColor(), again.getColor2());

        Screens.exit(again);
    }

    @Test
    public void aTapInTheStripPastTheLastTileTurnsNone() {
        MosaicActivity game = Screens.start(MosaicActivity.class);
        GridView grid = game.findViewById(R.id.gridView);
        // Every tile set to 1, so that any turn would change the string.
        game.restoreGameStatus("1".repeat(100));
        Screens.tap(grid, grid.getWidth() - 1, 10);  // right of tile (0, 9)
        Screens.tap(grid, 10, grid.getHeight() - 1);  // below tile (9, 0)
        // Neither tap in the strip past the last tile turned anything.
        assertEquals("1".repeat(100), game.saveGameStatus());
    }
}
