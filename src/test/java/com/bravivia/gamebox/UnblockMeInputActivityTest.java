/*
 * Robolectric tests for the puzzle editor. draw presses and releases over board cells to add a
 * block, and tapButton taps a child of root. The tests check the blocks list, then load a saved
 * puzzle in the game activity.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnblockMeInputActivityTest {

    /** Presses cell (col1, row1) of the 160 px board at (100, 300) and lets go over cell (col2, row2). */
    private static void draw(UnblockMeInputActivity editor, int col1, int row1, int col2, int row2) {
        View window = editor.getWindow().getDecorView();
        // 180 and 380 are the board origin plus half a 160 px cell, so each touch lands in the
        // middle of its cell.
        Screens.touch(window, MotionEvent.ACTION_DOWN, 180 + 160 * col1, 380 + 160 * row1);
        Screens.touch(window, MotionEvent.ACTION_UP, 180 + 160 * col2, 380 + 160 * row2);
    }

    /** NEW GAME and SAVE are root's fourth and fifth children. */
    private static void tapButton(UnblockMeInputActivity editor, int child) {
        Screens.tap(((ViewGroup) editor.findViewById(R.id.root)).getChildAt(child), 5, 5);
    }

    @Test
    public void dragsDrawTwoAndThreeLongBlocksTheFirstRedAndNewGameClears() {
        UnblockMeInputActivity editor = Screens.start(UnblockMeInputActivity.class);
        ViewGroup root = editor.findViewById(R.id.root);
        int views = root.getChildCount();
        draw(editor, 0, 2, 1, 2);
        draw(editor, 3, 1, 5, 1);
        draw(editor, 4, 3, 4, 4);
        draw(editor, 5, 2, 5, 4);
        assertEquals(4, editor.blocks.size());
        // A positive type is a lying block and a negative one is upright, and its size is the
        // block's length in cells.
        int[] types = {2, 3, -2, -3};
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], editor.blocks.get(i).type);
            assertEquals(i == 0 ? Color.RED : Color.BLUE, editor.blocks.get(i).color);
        }
        // Block 1 starts in column 3, row 1, so its margins are 110 and 305, shifted by three
        // columns and one row of 160 px.
        assertEquals(110 + 3 * 160, editor.blocks.get(1).params.leftMargin);
        assertEquals(305 + 160, editor.blocks.get(1).params.topMargin);

        tapButton(editor, 3);
        assertEquals(0, editor.blocks.size());
        // New game removes the block views and leaves root with the children it had before.
        assertEquals(views, root.getChildCount());
    }

    @Test
    public void aSavedPuzzleIsPlayedInUnblockMe() {
        UnblockMeInputActivity editor = Screens.start(UnblockMeInputActivity.class);
        draw(editor, 1, 2, 2, 2);
        draw(editor, 4, 1, 4, 2);
        tapButton(editor, 4);

        UnblockMeActivity game = Screens.start(UnblockMeActivity.class);
        // New game picks a level each time, so it is pressed up to 100 times until the saved
        // two-block puzzle comes up.
        for (int i = 0; i < 100 && game.mViews.length != 2; i++) {
            Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 5, 5);
        }
        Screens.idle(10);
        assertEquals(2, game.mViews.length);
        // The red block drawn at column 1 and the upright block drawn at row 1 land on the
        // matching grid positions in the game.
        assertEquals(50 + 160, game.mViews[0].getX(), 0);
        assertEquals(400 + 160, game.mViews[1].getY(), 0);
        UnblockMeActivityTest.slide(game, game.mViews[0], 400, 0);
        assertEquals(50 + 2 * 160, game.mViews[0].getX(), 0); // stopped by the drawn upright block
    }
}
