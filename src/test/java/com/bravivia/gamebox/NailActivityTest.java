/*
 * Tests of NailActivity's drawing paper, whose class is private, so its lists of points, segments,
 * areas and selected points are read by name through reflection. Each tap is followed by a draw
 * onto an off-screen bitmap the size of the paper. The tests build closed chains of points, select
 * corners to colour an area through the colour picker, then split, snap, move and delete points,
 * and finally check that destroying the screen cancels its timer.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class NailActivityTest {
    private NailActivity game;
    private View paper;

    @Before
    public void setUp() {
        game = Screens.start(NailActivity.class);
        paper = game.paper;
    }

    /** The paper is a private class: its state is read by name. */
    @SuppressWarnings("unchecked")
    private <T> T get(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private List<Point> points() throws Exception {
        return get(paper, "points");
    }

    private void tap(int x, int y) {
        Screens.tap(paper, x, y);
        paper.draw(new Canvas(Bitmap.createBitmap(paper.getWidth(), paper.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the corners in a chain from the first (a new point joins the selected one), back to the first. */
    private void loop(int... xy) {
        // The first corner is tapped twice before the chain goes on; each later corner is joined
        // to the selected point, and the final tap on the first corner closes the loop.
        tap(xy[0], xy[1]);
        tap(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            tap(xy[i], xy[i + 1]);
        }
        tap(xy[0], xy[1]);
    }

    private List<?> areas() throws Exception {
        return get(paper, "areas");
    }

    @Test
    public void pointsLinesAnAreaSplitMoveAndDelete() throws Exception {
        // A closed triangle gives three points and three segments.
        loop(100, 100, 500, 100, 300, 400);
        assertEquals(3, points().size());
        assertEquals(3, ((List<?>) get(paper, "lineSegments")).size());

        // With the first corner already selected, tapping the other two corners shows the colour
        // picker; swatch 1 fills a blue area with three corners.
        tap(500, 100);
        tap(300, 400);
        assertEquals(View.VISIBLE, game.colorPicker.getVisibility());
        Screens.touch(game.colorPicker.sViews[1], MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(1, areas().size());
        assertEquals(Color.BLUE, (int) get(areas().get(0), "color"));
        assertEquals(3, ((Point[]) get(areas().get(0), "points")).length);

        tap(300, 102);                      // on the line from (100,100) to (500,100)
        assertEquals(4, points().size());
        // The split point is added both to the points and to the area's corners.
        assertEquals(4, ((Point[]) get(areas().get(0), "points")).length);

        Screens.drag(paper, 300, 400, 300, 600);
        // Dragging the corner at (300, 400) moves the same point to the drop position.
        assertEquals(new Point(300, 600), points().get(2));

        // Two taps on a point remove it, taking the count from four back to three.
        tap(100, 100);
        tap(100, 100);
        assertEquals(3, points().size());
    }

    @Test
    public void aTapOnALineWithAPointSelectedJoinsTheSnappedPoint() throws Exception {
        loop(100, 100, 500, 100, 300, 400);
        // A point far from the triangle adds a point joined to the selected first corner.
        tap(700, 700);                      // joined to the selected first corner
        tap(300, 120);                      // 20 px below the line from (100,100) to (500,100)
        List<Point> selected = get(paper, "selectedPoints");
        assertEquals(1, selected.size());
        assertTrue(points().contains(selected.get(0)));
        // The tap 20 px below the line is snapped onto it at y = 100 and becomes the single
        // selected point, which is also in the point list.
        assertEquals(100, selected.get(0).y);
    }

    @Test
    public void splittingADiagonalOfAnAreaKeepsItsCorners() throws Exception {
        // A closed square; three of its corners are then selected and filled with swatch 0.
        loop(100, 100, 500, 100, 500, 500, 100, 500);
        tap(500, 100);
        tap(500, 500);
        tap(100, 500);
        Screens.touch(game.colorPicker.sViews[0], MotionEvent.ACTION_DOWN, 5, 5);
        tap(500, 500);
        tap(100, 100);                      // the diagonal from (500,500) to (100,100)
        // Joins (500,500) to (100,100) and taps near the middle of that diagonal to split it.
        tap(300, 310);
        Point[] corners = get(areas().get(0), "points");
        for (Point corner : corners) {
            // After the split, none of the area's corners may be null.
            assertTrue(corner != null);
        }
    }

    @Test
    public void closingTheScreenStopsItsTimer() {
        // The full lifecycle runs through to destroy.
        NailActivity closed = Robolectric.buildActivity(NailActivity.class).setup().pause().stop().destroy().get();
        assertThrows(IllegalStateException.class, () -> closed.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1000));                          // a cancelled Timer takes no task
    }
}
