/*
 * Rolls the spirograph's moving ring with touch moves around a circle of radius 300 centred at
 * (800, 500) on the paper view, and reads the view's private state by reflection. The touch angle,
 * measured clockwise from the top, drives the fixed-ring angle and the round count. These in turn
 * set the moving ring's angle, its centre M2 and the pen points.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A fixed landscape screen keeps the ring sizes and pixel positions that the asserts use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h700dp-land-xhdpi")
public class SpirographActivityTest {

    /**
     * Reads a private field declared by owner's exact class, looked up by name; the cast to T is
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T> T get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void dragAroundTheFixedRingRollsTheMovingRingAndDrawsThePen() throws Exception {
        SpirographActivity game = Screens.start(SpirographActivity.class);
        View paper = game.paper;
        // (800, 200) is the top of the circle. Each move adds 10 degrees clockwise, reaching 400
        // degrees after 40 moves.
        Screens.touch(paper, MotionEvent.ACTION_DOWN, 800, 200);
        for (int degrees = 10; degrees <= 400; degrees += 10) {
            double a = Math.toRadians(degrees);
            Screens.touch(paper, MotionEvent.ACTION_MOVE, (float) (800 + 300 * Math.sin(a)), (float) (500 - 300 * Math.cos(a)));
        }
        List<Point> trace = get(paper, "points");
        // One point per move, one full round counted, and 400 - 360 = 40 degrees left on the fixed
        // ring.
        assertEquals(40, trace.size());
        assertEquals(1, (int) get(paper, "nrOfRounds"));
        assertEquals(40, (int) get(paper, "angleFixedRing"), 1);
        // Rolled 400 degrees of the ring of radius 50 on a ring of radius 84: 400 * 50 / 84 = 238 degrees.
        assertEquals(238, (int) get(paper, "angleMovingRing"), 2);

        Point m2 = get(paper, "M2");
        // M2 lies 50 + 84 = 134 px from the centre, and the pen lies 67 px from M2.
        assertEquals(134, Math.hypot(m2.x - 800, m2.y - 500), 5);
        Point pen = trace.get(39);
        assertEquals(67, Math.hypot(pen.x - m2.x, pen.y - m2.y), 2);
    }

    @Test
    public void aRollBackPastTheTopCountsTheRoundBackAndAPointWithinReachMovesNothing() throws Exception {
        SpirographActivity game = Screens.start(SpirographActivity.class);
        View paper = game.paper;
        Screens.touch(paper, MotionEvent.ACTION_DOWN, 800, 200);
        // The same path, counterclockwise to -400 degrees.
        for (int degrees = -10; degrees >= -400; degrees -= 10) {
            double a = Math.toRadians(degrees);
            Screens.touch(paper, MotionEvent.ACTION_MOVE, (float) (800 + 300 * Math.sin(a)), (float) (500 - 300 * Math.cos(a)));
        }
        List<Point> trace = get(paper, "points");
        assertEquals(-2, (int) get(paper, "nrOfRounds")); // -400 degrees: twice past the top, then 320
        assertEquals(-238, (int) get(paper, "angleMovingRing"), 2);
        // Consecutive pen points stay under 60 px apart, including where the angle wraps past the
        // top.
        for (int i = 1; i < trace.size(); i++) {
            assertTrue(Math.hypot(trace.get(i).x - trace.get(i - 1).x, trace.get(i).y - trace.get(i - 1).y) < 60);
        }

        Point m2 = get(paper, "M2");
        // (800, 450) is 50 px from the centre, well inside 134, so the move changes neither M2 nor
        // the trace.
        Screens.touch(paper, MotionEvent.ACTION_MOVE, 800, 450);    // closer to the centre than 50 + 84
        assertEquals(m2, get(paper, "M2"));
        assertEquals(40, trace.size());
    }
}
