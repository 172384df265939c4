/*
 * Tests BlocksActivity's 10x10 board directly through its fields: status.pixelColor holds each
 * cell's colour, currentView is the shape waiting to be placed, and tetrisBlock holds the shape
 * definitions. The tests drag the waiting shape onto cells and check that it lands only where all
 * its cells are free and on the board. They also check that full rows and columns clear in one
 * drop, that all seven shapes come up next, and that the board survives leaving the screen.
 * Several tests overwrite pixelColor to set up a board first.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.bravivia.gamebox.lib.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BlocksActivityTest {

    /** Drags the waiting shape by its corner until its corner lies over the corner of cell (row, col). */
    private static void dropShapeAt(BlocksActivity blocks, int row, int col) {
        View shape = blocks.currentView;
        // Cell (row, col) lies at glv's left/top plus (size + 1) per cell. For example, with size
        // 30, cell (2, 3) starts at glv.getLeft() + 93. Grab and drop both add 5 px, so the corner
        // relation is kept.
        Screens.drag(blocks.getWindow().getDecorView(), shape.getX() + 5, shape.getY() + 5,
                blocks.glv.getLeft() + col * (blocks.size + 1) + 5, blocks.glv.getTop() + row * (blocks.size + 1) + 5);
        Screens.idle(50);
    }

    private static int count(BlocksActivity blocks, int color) {
        int n = 0;
        // A fresh new int[10][10] counts 100 for Color.TRANSPARENT, since that colour is 0.
        for (int[] row : blocks.status.pixelColor) for (int c : row) if (c == color) n++;
        return n;
    }

    @Test
    public void dragPlacesTheShapeTapRotatesPlusFiveAndNewGameAndTheBoardIsKept() {
        ActivityController<BlocksActivity> controller = Robolectric.buildActivity(BlocksActivity.class).setup();
        Screens.idle(300);
        BlocksActivity blocks = controller.get();
        View button = blocks.findViewById(R.id.newGameButton);
        Screens.touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        // A new game seeds five black cells.
        assertEquals(5, count(blocks, Color.BLACK));

        // The board is emptied so the first drop at (0, 0) cannot be blocked.
        blocks.status.pixelColor = new int[10][10];
        BlocksActivity.TetrisBlockView shape = blocks.currentView;
        dropShapeAt(blocks, 0, 0);
        for (Point p : shape.points) assertEquals(Common.color(2), blocks.status.pixelColor[p.y][p.x]);
        assertEquals(View.GONE, shape.getVisibility());
        assertNotSame(shape, blocks.currentView);

        blocks.currentView.points = blocks.tetrisBlock[4]; // the upright bar
        float x = blocks.currentView.getX() + 5, y = blocks.currentView.getY() + 5;
        Screens.tap(blocks.getWindow().getDecorView(), x, y);
        for (Point p : blocks.currentView.points) assertEquals(0, p.y); // now lying

        // After full teardown, a fresh start must show the four placed cells again, so the board
        // is kept across the screen's end.
        controller.pause().stop().destroy();
        BlocksActivity again = Screens.start(BlocksActivity.class);
        assertEquals(4, count(again, Common.color(2)));
        Screens.touch(again.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(100, count(again, Color.TRANSPARENT));
    }

    @Test
    public void aShapeSnapsOnlyWhereAllItsCellsAreFreeOnTheBoard() {
        BlocksActivity blocks = Screens.start(BlocksActivity.class);
        blocks.currentView.points = blocks.tetrisBlock[4];
        // The upright bar at (0, 0) covers rows 0 to 3 of column 0, so a black cell at row 3
        // blocks it.
        blocks.status.pixelColor[3][0] = Color.BLACK;
        View shape = blocks.currentView;
        dropShapeAt(blocks, 0, 0); // its lowest cell would cover the black one
        dropShapeAt(blocks, 7, 5); // it would stick out below the board
        assertSame(shape, blocks.currentView);
        assertEquals(1, count(blocks, Color.BLACK));
        // Rows 6 to 9 fit on the board, so this drop is accepted.
        dropShapeAt(blocks, 6, 5);
        assertNotSame(shape, blocks.currentView);
        assertEquals(4, count(blocks, Common.color(2)));
    }

    @Test
    public void fullRowsAndColumnsClearTogether() {
        BlocksActivity blocks = Screens.start(BlocksActivity.class);
        blocks.currentView.points = blocks.tetrisBlock[4];
        // Row 0 is black except column 0, and column 0 is black from row 4 down. The bar at (0, 0)
        // fills rows 0 to 3 of column 0, completing both lines at once.
        for (int i = 1; i < 10; i++) blocks.status.pixelColor[0][i] = Color.BLACK;
        for (int i = 4; i < 10; i++) blocks.status.pixelColor[i][0] = Color.BLACK;
        blocks.status.pixelColor[5][5] = Color.BLACK;
        dropShapeAt(blocks, 0, 0);
        // The 10 + 10 - 1 = 19 cells of row 0 and column 0 clear together, leaving only (5, 5), so
        // 99 cells are transparent.
        assertEquals(99, count(blocks, Color.TRANSPARENT));
        assertEquals(Color.BLACK, blocks.status.pixelColor[5][5]);
    }

    @Test
    public void everyOneOfTheSevenShapesComesNext() {
        BlocksActivity blocks = Screens.start(BlocksActivity.class);
        Set<Integer> next = new HashSet<>();
        // Up to 150 drops are made on a cleared board, stopping as soon as all seven currentBlock
        // values have been seen.
        for (int i = 0; i < 150 && next.size() < 7; i++) {
            blocks.status.pixelColor = new int[10][10];
            dropShapeAt(blocks, 0, 0);
            next.add(blocks.currentBlock);
        }
        assertEquals(7, next.size());
    }

    @Test
    public void newGameAndALeaveBeforeTheBoardIsBuiltWaitForIt() {
        ActivityController<BlocksActivity> controller = Robolectric.buildActivity(BlocksActivity.class).setup();
        // The press and the pause/resume come before any idle, so before the delayed board setup;
        // afterwards all 100 cells must be empty.
        Screens.touch(controller.get().findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 5, 5);
        controller.pause().resume();
        Screens.idle(300);
        assertEquals(100, count(controller.get(), Color.TRANSPARENT));
    }
}
