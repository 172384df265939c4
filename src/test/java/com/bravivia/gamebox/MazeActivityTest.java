/*
 * Tests of MazeActivity, where a tap turns one cell's walls clockwise and the routes then found
 * are scored. startClosed waits for the maze and then stands every wall, so each test opens only
 * the walls it needs; tap aims at a cell's centre and then idles a second so the turn and the
 * route search finish. Walls are stored as wallExists[row][col][side]; a cell's bottom is the TOP
 * of the cell below it, and its right side is the LEFT of the cell to its right.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MazeActivityTest {

    /**
     * The side indices are taken from the activity so they match its wall array.
     */
    static final int TOP = MazeActivity.TOP, LEFT = MazeActivity.LEFT;

    /** A maze with every wall standing. */
    static MazeActivity startClosed() {
        MazeActivity game = Screens.touchedAtOnce(MazeActivity.class).get();  // a touch and NEW GAME wait for the maze
        // Gives the maze time to be built before its walls are overwritten.
        Screens.idle(300);
        for (boolean[][] row : game.maze.wallExists) {
            for (boolean[] cell : row) Arrays.fill(cell, true);
        }
        return game;
    }

    static void tap(MazeActivity game, int row, int col) {
        // Aims at the cell's centre: with size 115, column 1 gives x = 1.5 * 115 = 172.5.
        Screens.tap(game.maze, (col + .5f) * game.size, (row + .5f) * game.size);
        Screens.idle(1000);
    }

    @Test
    public void aTapOpensAWayAndTheRoutesEndingNearestTheCornerAreDrawn() {
        MazeActivity game = startClosed();
        boolean[][][] walls = game.maze.wallExists;
        // These three lines open a way down column 0 from (0,0) through (1,0) to (2,0), and open
        // the bottom of (2,1).
        walls[1][0][TOP] = false;
        walls[2][0][TOP] = false;
        walls[3][1][TOP] = false;
        // (2,1) is open below only; turned clockwise its left side opens onto (2,0)
        tap(game, 2, 1);
        assertFalse(walls[2][1][LEFT]);
        // The old bottom opening has turned to the left, so the bottom is closed again.
        assertTrue(walls[3][1][TOP]);

        // The drawn route is the one with the lowest score, and only one route may have it.
        int best = game.lines.stream().mapToInt(line -> line.score).min().getAsInt();
        MazeActivity.Line drawn = game.lines.stream().filter(line -> line.score == best).findFirst().get();
        assertEquals(1, game.lines.stream().filter(line -> line.score == best).count());
        // The points run from the corner down column 0 to the tapped cell, given as (row, col)
        // with (0,0) listed twice.
        assertArrayEquals(new Point[] {new Point(0, 0), new Point(0, 0), new Point(1, 0), new Point(2, 0), new Point(2, 1)}, drawn.points);

        // NEW GAME drops the routes and builds a fresh maze in which some walls are open.
        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(game.lines.isEmpty());
        assertTrue(Arrays.deepToString(game.maze.wallExists).contains("false"));
    }

    @Test
    public void aTapTurnsTheCellsWallsClockwise() {
        MazeActivity game = startClosed();
        boolean[][][] walls = game.maze.wallExists;
        // Only the left side of (5,5) and its bottom, which is the TOP of (6,5), start open.
        walls[5][5][LEFT] = false;
        walls[6][5][TOP] = false;
        tap(game, 5, 5);
        // top <- left, right <- top, bottom <- right, left <- bottom
        assertEquals("false true true false", walls[5][5][TOP] + " " + walls[5][6][LEFT] + " " + walls[6][5][TOP] + " " + walls[5][5][LEFT]);
    }

    @Test
    public void aTapPastTheLastRowOrColumnTurnsNoWall() {
        MazeActivity game = startClosed();
        // Opening one wall of the last cell means a stray turn of that cell would show up in the
        // snapshot.
        game.maze.wallExists[9][9][TOP] = false;
        String walls = Arrays.deepToString(game.maze.wallExists);
        // the view is 1152 px, ten 115 px cells and a 2 px strip
        Screens.tap(game.maze, 10 * game.size + 1, 9 * game.size + 5);
        Screens.tap(game.maze, 9 * game.size + 5, 10 * game.size + 1);
        Screens.idle(1000);
        // The wall array must be unchanged.
        assertEquals(walls, Arrays.deepToString(game.maze.wallExists));
    }
}
