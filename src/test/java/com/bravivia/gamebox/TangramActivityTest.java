/*
 * Tests the tangram screen. Swipes on the new-game icon step through 21 puzzles, a tap shows the
 * pieces, and pieces are picked, moved, rotated and snapped on the board view. The board view's
 * class is private, so its paths, colours, types and flags are read by field name through
 * reflection. Picking relies on the hit bitmap: the test draws the board, writes the piece's grey
 * into mDrawBitmap at the press point, and then presses there.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.bravivia.gamebox.lib.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h700dp-land-xhdpi")
public class TangramActivityTest {
    private TangramActivity game;
    private View board;
    private View icon;

    @Before
    public void setUp() {
        game = Screens.start(TangramActivity.class);
        board = game.tview;
        icon = game.findViewById(R.id.newGameView);
    }

    /** The board view is a private class: its state is read by name. */
    private Object get(String name) throws Exception {
        // getDeclaredField on the runtime class finds only the fields that class declares itself.
        Field field = board.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(board);
    }

    private RectF bounds(int piece) throws Exception {
        // computeBounds with true gives exact bounds, so a move can be checked to half a pixel.
        RectF bounds = new RectF();
        ((Path[]) get("tangramPaths"))[piece].computeBounds(bounds, true);
        return bounds;
    }

    /** Draws the board as the screen does; it also snaps the moving piece. */
    private void draw() {
        // A fresh bitmap the size of the board is used each time; only the effects of the draw on
        // the board matter.
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Picks the piece at (x, y): the board's hit map holds grey (piece + 1) where the piece is drawn. */
    private void pick(int piece, int x, int y) throws Exception {
        draw();
        ((Bitmap) get("mDrawBitmap")).setPixel(x, y, Color.rgb(piece + 1, piece + 1, piece + 1));
        Screens.touch(board, MotionEvent.ACTION_DOWN, x, y);
    }

    @Test
    public void swipeTapDragRotateAndSnap() throws Exception {
        // A left swipe moves to the next puzzle (1 to 2). Two right swipes then go back from 2 to
        // 1 and wrap round to 21.
        Screens.drag(icon, 200, 50, 20, 50);
        assertEquals(2, game.tangramSVGIndex);
        Screens.drag(icon, 20, 50, 200, 50);
        Screens.drag(icon, 20, 50, 200, 50);
        assertEquals(21, game.tangramSVGIndex);

        Screens.tap(icon, 50, 50);
        assertTrue((Boolean) get("showPieces"));
        RectF start = bounds(2);
        // The picked piece takes colour 1. The move from (10, 10) to (60, 40) shifts it by (50,
        // 30).
        pick(2, 10, 10);
        assertEquals(Common.color(1), ((int[]) get("color"))[2]);
        Screens.touch(board, MotionEvent.ACTION_MOVE, 60, 40);
        RectF moved = bounds(2);
        assertEquals(start.left + 50, moved.left, 0.5);
        assertEquals(start.top + 30, moved.top, 0.5);

        View clock = game.findViewById(R.id.rotateClockButton);
        // A press and release on the clockwise button turns the piece and changes its bounds; the
        // drag on the rotator turns it again.
        Screens.touch(clock, MotionEvent.ACTION_DOWN, 5, 5);
        Screens.touch(clock, MotionEvent.ACTION_UP, 5, 5);
        assertNotEquals(moved, bounds(2));
        RectF turned = bounds(2);
        Screens.drag(game.findViewById(R.id.rotator), 50, 50, 50, 150);
        assertNotEquals(turned, bounds(2));

        // The info dialog's third radio button turns snapping on.
        Screens.touch(game.findViewById(R.id.infoButton), MotionEvent.ACTION_DOWN, 5, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse((Boolean) get("snappingEnabled"));
        dialog.findViewById(R.id.radioButton3).performClick();
        assertTrue((Boolean) get("snappingEnabled"));

        // Lay piece 2 just beside its own place, then drag it the last 20 px: it snaps and takes colour 2.
        Path place = ((Path[]) get("examplePaths"))[2];
        Path near = new Path(place);
        Matrix shift = new Matrix();
        shift.setTranslate(20, 20);
        near.transform(shift);
        ((Path[]) get("tangramPaths"))[2] = near;
        // The move from (60, 40) to (40, 20) shifts the piece by (-20, -20), back onto the place;
        // the draw then snaps it.
        Screens.touch(board, MotionEvent.ACTION_MOVE, 40, 20);
        draw();
        assertEquals(Common.color(2), ((int[]) get("color"))[2]);
        int[] type = (int[]) get("type");
        Path snapped = ((Path[]) get("tangramPaths"))[2];
        // Snapping may put the piece on any place of its own shape type. The check is by identity:
        // the snapped path must be that place's own Path object.
        boolean onAPlaceOfItsType = false;
        for (int i = 0; i < 7; i++) {
            onAPlaceOfItsType |= snapped == ((Path[]) get("examplePaths"))[i] && type[i] == type[2];
        }
        assertTrue(onAPlaceOfItsType);
    }

    @Test
    public void everyPuzzleParsesIntoTheSevenPieces() throws Exception {
        // Each of the 21 puzzles is checked, and a left swipe moves on; after 21 the index wraps
        // to 1.
        for (int n = 1; n <= 21; n++) {
            assertEquals(n, game.tangramSVGIndex);
            int[] types = ((int[]) get("type")).clone();
            Arrays.sort(types);
            // 1 square, 2 parallelogram, 3 small, 4 medium and 5 large triangles
            assertArrayEquals("tangram_" + n, new int[] {1, 2, 3, 3, 4, 5, 5}, types);
            Screens.drag(icon, 200, 50, 20, 50);
        }
        assertEquals(1, game.tangramSVGIndex);
    }

    @Test
    public void closingTheScreenStopsItsTimer() {
        // The screen is taken through pause, stop and destroy before its timer is used.
        TangramActivity closed = Robolectric.buildActivity(TangramActivity.class).setup().pause().stop().destroy().get();
        assertThrows(IllegalStateException.class, () -> closed.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1000));                          // a cancelled Timer takes no task
    }
}
