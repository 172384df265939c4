/*
 * Robolectric tests for DrawActivity on a 1000dp by 700dp landscape xhdpi screen, driven by
 * simulated touches. Shapes are found among game.root's children by their left and top positions.
 * One is dragged from the palette at x 1700 onto the paper, then selected, resized by the handle
 * that selection adds as root's last child, turned by a RangeSlider, and the paper is tapped to
 * add a dot. The second test checks that a handle keeps resizing the shape it was created for
 * after another shape is selected.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.slider.RangeSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h700dp-land-xhdpi")
public class DrawActivityTest {

    /**
     * Scans from the last child to the first, so a view added later at the same spot is found
     * before an older one; the thrown error carries the sought coordinates.
     */
    private static View at(DrawActivity game, int left, int top) {
        for (int i = game.root.getChildCount() - 1; i >= 0; i--) {
            View view = game.root.getChildAt(i);
            if (view.getLeft() == left && view.getTop() == top) {
                return view;
            }
        }
        throw new AssertionError(left + "," + top);
    }

    @Test
    public void dragAShapeOntoThePaperResizeRotateAndDot() {
        DrawActivity game = Screens.start(DrawActivity.class);
        int views = game.root.getChildCount();

        View rectangle = at(game, 1700, 100);
        // A finger on the screen, with a layout pass after each move as on a device.
        View window = game.getWindow().getDecorView();
        int[] from = new int[2];
        rectangle.getLocationOnScreen(from);
        Screens.touch(window, MotionEvent.ACTION_DOWN, from[0] + 50, from[1] + 50);
        // Two moves of -600,+150 each, each followed by a layout pass, so the shape follows the
        // finger step by step.
        for (int step = 1; step <= 2; step++) {
            Screens.touch(window, MotionEvent.ACTION_MOVE, from[0] + 50 - 600 * step, from[1] + 50 + 150 * step);
            Screens.idle(50);
        }
        // The lift is where the last move ended: 50 - 1200 = -1150 and 50 + 300 = 350. The shape's
        // top-left therefore goes from 1700,100 to 500,400.
        Screens.touch(window, MotionEvent.ACTION_UP, from[0] - 1150, from[1] + 350);
        Screens.idle(50);
        assertEquals(500, rectangle.getLeft());
        assertEquals(400, rectangle.getTop());
        // Dropping a shape adds one child, because the palette gets a new rectangle in the old
        // place.
        assertEquals(views + 1, game.root.getChildCount());
        at(game, 1700, 100);                // a fresh rectangle in the palette

        Screens.tap(rectangle, 50, 50);
        Screens.idle(50);
        assertEquals(rectangle, game.currentView);
        // Selecting a shape adds its handle as root's newest child.
        View handle = game.root.getChildAt(game.root.getChildCount() - 1);
        // Drags the handle by +50,+30, so the 100 by 100 rectangle becomes 150 by 130.
        Screens.drag(handle, 90, 90, 140, 120);
        Screens.idle(50);
        assertEquals(150, rectangle.getWidth());
        assertEquals(130, rectangle.getHeight());

        RangeSlider slider = (RangeSlider) at(game, 50, 1080);
        // A tap halfway along the slider should turn the shape to about 180 degrees; the assertion
        // allows 10 degrees either way.
        Screens.tap(slider, slider.getWidth() / 2f, 25);
        assertEquals(180, rectangle.getRotation(), 10);

        views = game.root.getChildCount();
        Screens.tap(game.paper, 800, 300);
        // The dot is added to root at once, before any layout pass.
        assertEquals(views + 1, game.root.getChildCount());
        // The dot gets its position only after this layout pass, which at() then reads.
        Screens.idle(50);
        at(game, 850, 350);                 // the dot where the paper, at 50,50, was tapped
    }

    @Test
    public void aHandleResizesItsOwnShapeAfterAnotherIsTapped() {
        DrawActivity game = Screens.start(DrawActivity.class);
        View circle = at(game, 1700, 300);
        View rectangle = at(game, 1700, 100);
        Screens.tap(circle, 50, 50);
        Screens.idle(50);
        // This handle belongs to the circle. Tapping the rectangle next must not move the handle
        // over to it.
        View handle = game.root.getChildAt(game.root.getChildCount() - 1);
        Screens.tap(rectangle, 50, 50);
        Screens.drag(handle, 90, 90, 140, 120);
        Screens.idle(50);
        assertEquals(150, circle.getWidth());
        assertEquals(100, rectangle.getWidth());
    }
}
