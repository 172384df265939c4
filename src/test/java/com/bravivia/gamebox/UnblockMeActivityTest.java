/*
 * Robolectric tests for the sliding-block game. slide and Screens.drag press on a block through
 * the window's decor view. The tests then read block positions from mViews, whose first entry is
 * the red block. Positions work out as 50 + 160 * column across and 400 + 160 * row down.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnblockMeActivityTest {

    /** Drags the block by (dx, dy) in 20 px steps, as a finger moves. */
    static void slide(Activity screen, View block, int dx, int dy) {
        View window = screen.getWindow().getDecorView();
        // Pressing 20 px inside the block's top left corner keeps the finger on the block.
        float x = block.getX() + 20, y = block.getY() + 20;
        // Example: a dx of 600 gives 30 moves of 20 px. A move under 20 px gives zero steps, so
        // only the down and up events are sent.
        int steps = Math.max(Math.abs(dx), Math.abs(dy)) / 20;
        Screens.touch(window, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= steps; i++) {
            // Integer division places each move on the straight line from the start point to the
            // end point.
            Screens.touch(window, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
            Screens.idle(1);
        }
        Screens.touch(window, MotionEvent.ACTION_UP, x + dx, y + dy);
        Screens.idle(10);
    }

    @Test
    public void theRedBlockLeavesByTheExitOnceTheWayIsFreeAndNewGamePicksALevel() {
        UnblockMeActivity game = Screens.start(UnblockMeActivity.class);
        View red = game.mViews[0];
        slide(game, red, 600, 0);
        assertEquals(50 + 3 * 160, red.getX(), 0); // stopped by the upright block in column 5
        // Moving block 3 down 200 px clears red's row, so the next slide can reach the exit.
        slide(game, game.mViews[3], 0, 200);
        assertEquals(400 + 3 * 160, game.mViews[3].getY(), 0);
        slide(game, red, 800, 0);
        View grid = game.findViewById(R.id.gridBackgroundView);
        assertTrue(red.getX() > grid.getRight());

        // New game builds fresh block views, so red is a new view, back at the left.
        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 5, 5);
        Screens.idle(10);
        assertNotSame(red, game.mViews[0]);
        assertEquals(50, game.mViews[0].getX(), 0);
    }

    @Test
    public void wallsAndBlocksStopABlockAndTheRightWallOpensOnlyAtTheExit() {
        UnblockMeActivity game = Screens.start(UnblockMeActivity.class);
        slide(game, game.mViews[2], 0, -400); // up until the lying block in row 1
        assertEquals(400 + 2 * 160, game.mViews[2].getY(), 0);
        // A move left from column 0 meets the left wall and leaves red where it is.
        slide(game, game.mViews[0], -40, 0);
        assertEquals(50, game.mViews[0].getX(), 0);
        slide(game, game.mViews[1], 100, 0); // row 1 has no exit
        assertEquals(50 + 3 * 160, game.mViews[1].getX(), 0);
    }

    @Test
    public void aQuickDragStopsAtABlockInTheWayAndNewGameWaitsForTheBoard() {
        ActivityController<UnblockMeActivity> controller = Robolectric.buildActivity(UnblockMeActivity.class).setup();
        // New game is pressed straight after setup. The 300 ms idle lets the new board appear
        // before the test uses it.
        Screens.touch(controller.get().findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 5, 5);
        Screens.idle(300);
        UnblockMeActivity game = controller.get();
        ViewGroup root = game.findViewById(R.id.root);
        assertEquals(root.getChildCount() - 3, game.mViews.length); // button bar, grid, exit

        View red = game.mViews[0];
        // This is a single move of 960 px, and red must still stop before the block rather than
        // pass it.
        Screens.drag(game.getWindow().getDecorView(), red.getX() + 20, red.getY() + 20, red.getX() + 980, red.getY() + 20);
        Screens.idle(10);
        assertEquals(50 + 480, red.getX(), 0); // the second step would jump the upright block in column 5
    }
}
