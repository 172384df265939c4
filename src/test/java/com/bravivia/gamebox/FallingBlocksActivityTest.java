/*
 * Robolectric tests for FallingBlocksActivity. They move, turn and drop a block by touches on the
 * grid view, and step the game by calling animation() directly. Board cells are
 * pixelColor[row][column], and a block Point holds its row in x and its column in y. The status
 * values the tests rely on are: 0 while a new block waits, 1 while it falls, 2 once it has landed,
 * and 3 after a row check. The last test ties the game's java.util.Timer to the activity's
 * lifetime.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravivia.gamebox.lib.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class FallingBlocksActivityTest {

    /**
     * Cancelling the Timer leaves animation() as the only thing that advances the game, so each
     * step is predictable.
     */
    private static FallingBlocksActivity startWithoutTimer() {
        FallingBlocksActivity game = Screens.start(FallingBlocksActivity.class);
        game.timer.cancel();
        return game;
    }

    @Test
    public void dragMovesTapTurnsTapLowDropsAndTheBlockFallsOnTheTimer() throws InterruptedException {
        FallingBlocksActivity game = Screens.start(FallingBlocksActivity.class);
        View grid = game.findViewById(R.id.gridView);
        int size = game.size;
        // A bar lying in row 2, columns 4 to 7.
        game.block = new Point[]{new Point(2, 4), new Point(2, 5), new Point(2, 6), new Point(2, 7)};
        // A drag of two cells to the right moves the bar from column 4 to column 6.
        Screens.drag(grid, 5 * size, 2 * size, 7 * size + 5, 2 * size);
        assertEquals(6, game.block[0].y);
        // A tap near the top of the grid turns the block instead of moving it.
        Screens.tap(grid, 5 * size, size);
        for (Point p : game.block) assertEquals(6, p.y); // the bar now stands, in rows 0 to 3
        // Colour 1 marks the falling block on the board.
        assertEquals(Common.color(1), game.pixelColor[0][6]);

        // A tap low on the grid drops the block and sets status 1.
        Screens.tap(grid, 5 * size, 10 * size);
        assertEquals(1, game.status);
        int row = game.block[0].x;
        Thread.sleep(1400); // the Timer ticks every 300 ms after its first second
        Screens.idle(10);
        game.timer.cancel();
        // At least one tick has moved the block down a row.
        assertTrue(game.block[0].x > row);
        while (game.status == 1) game.animation();
        // The bar lands in rows 10 to 13 of column 6, and its cells change to colour 2.
        for (int r = 10; r < 14; r++) assertEquals(Common.color(2), game.pixelColor[r][6]);
        game.animation();
        game.animation();
        assertEquals(0, game.status); // a new block waits
    }

    /**
     * Row 13 is full, and row 12 holds one cell at column 0. After the row is removed, that cell
     * drops into row 13 and the other cells of row 13 turn white.
     */
    @Test
    public void aFullRowIsRemovedAndTheRowsAboveComeDown() {
        FallingBlocksActivity game = startWithoutTimer();
        Arrays.fill(game.pixelColor[13], Common.color(2));
        game.pixelColor[12][0] = Common.color(2);
        game.status = 2;
        game.animation();
        assertEquals(Common.color(2), game.pixelColor[13][0]);
        assertEquals(Color.WHITE, game.pixelColor[13][1]);
        assertEquals(Color.WHITE, game.pixelColor[12][0]);
        game.animation();
        assertEquals(3, game.status);
    }

    @Test
    public void aLandedBlockInTheTopRowsEndsTheGameUntilNewGame() {
        FallingBlocksActivity game = startWithoutTimer();
        TextView score = game.findViewById(R.id.scoreView);
        Point[] landed = game.block;
        // A settled cell as high as row 3 is enough to end the game once the landing is checked.
        game.pixelColor[3][0] = Common.color(2);
        game.status = 2;
        game.animation();
        game.animation();
        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals("GAME OVER", score.getText().toString());
        assertSame(landed, game.block); // no new block comes
        // A deep copy of the board, so the later comparison shows that touches and a tick changed
        // nothing after game over.
        int[][] board = Arrays.stream(game.pixelColor).map(int[]::clone).toArray(int[][]::new);
        View grid = game.findViewById(R.id.gridView);
        Screens.tap(grid, 5 * game.size, game.size);        // would turn the block
        Screens.tap(grid, 5 * game.size, 10 * game.size);   // would let it fall
        game.animation();
        assertTrue(Arrays.deepEquals(board, game.pixelColor));

        // New Game reacts to ACTION_DOWN. It hides the GAME OVER text and repaints the board, so
        // the old cell becomes light grey.
        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.GONE, score.getVisibility());
        assertEquals(Color.LTGRAY, game.pixelColor[3][0]);
    }

    @Test
    public void everyOneOfTheSevenBlocksComes() {
        FallingBlocksActivity game = startWithoutTimer();
        Set<String> shapes = new HashSet<>();
        // New games are started, up to 150 times, until seven different spawn positions have been
        // seen.
        for (int i = 0; i < 150 && shapes.size() < 7; i++) {
            Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 5, 5);
            shapes.add(Arrays.toString(game.block));
        }
        assertEquals(7, shapes.size());
    }

    @Test
    public void newGameBeforeTheGridIsBuiltWaitsForItAndTheTimerEndsWithTheScreen() {
        // Built without Screens.start, so New Game is pressed before the first idle, that is,
        // before the grid is laid out.
        ActivityController<FallingBlocksActivity> controller = Robolectric.buildActivity(FallingBlocksActivity.class).setup();
        FallingBlocksActivity game = controller.get();
        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 5, 5);
        // Once the grid is laid out, the new block is painted in colour 1 at its first cell.
        Screens.idle(300);
        assertEquals(Common.color(1), game.pixelColor[game.block[0].x][game.block[0].y]);
        controller.pause().stop().destroy();
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // this shows that destroying the activity cancels it.
        assertThrows(IllegalStateException.class, () -> game.timer.schedule(new TimerTask() { public void run() { } }, 0));
    }
}
