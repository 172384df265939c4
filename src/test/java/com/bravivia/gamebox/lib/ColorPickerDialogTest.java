/*
 * Robolectric tests for the colour picker dialog. Each test opens the dialog over the main
 * activity with a listener that records every selection and cancel into events. It then checks the
 * grid's size and column count, the cell colours read through colour, and the events a touch
 * produces.
 */
package com.bravivia.gamebox.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravivia.gamebox.MainActivity;
import com.bravivia.gamebox.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

    /**
     * The listener and the assertions share this list, and JUnit builds a fresh test instance,
     * with a fresh list, for each test.
     */
    final List<String> events = new ArrayList<>();
    final ColorPickerDialogListener listener = new ColorPickerDialogListener() {
        @Override
        public void userSelectedAValue(int color) {
            events.add("colour " + Integer.toHexString(color));
        }

        @Override
        public void userCanceled() {
            events.add("cancel");
        }
    };

    static int colour(ColorPickerDialog dialog, int cell) {
        // Each adapter item is the cell view itself, and its background ColorDrawable holds the
        // colour shown.
        return ((ColorDrawable) ((View) dialog.gridView.getAdapter().getItem(cell)).getBackground()).getColor();
    }

    @Test
    public void cellsShowTheTableInItsOrderAndExitCancelsOnRelease() {
        ColorPickerDialog dialog = new ColorPickerDialog(Screens.start(MainActivity.class), listener);
        dialog.show();
        Screens.idle(50);
        assertEquals(10, dialog.gridView.getNumColumns());
        assertEquals(140, dialog.gridView.getAdapter().getCount());
        assertEquals(Color.parseColor("#FFFFFF"), colour(dialog, 0));
        assertEquals(Color.parseColor("#660000"), colour(dialog, 14)); // the table's second row
        // This is the last of the 140 cells.
        assertEquals(Color.parseColor("#FFADD0"), colour(dialog, 139));

        // The exit view is the third child of the grid's parent.
        View exit = ((ViewGroup) dialog.gridView.getParent()).getChildAt(2);
        Screens.touch(exit, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(dialog.isShowing());
        // Only the release closes the dialog and reports the cancel.
        Screens.touch(exit, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("cancel"), events);
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land-xxhdpi")
    public void landscapeLaysTheSameTableOutInFourteenColumns() {
        ColorPickerDialog dialog = new ColorPickerDialog(Screens.start(MainActivity.class), listener);
        dialog.show();
        Screens.idle(50);
        assertEquals(14, dialog.gridView.getNumColumns());
        assertEquals(140, dialog.gridView.getAdapter().getCount());
        // With 14 columns, cell 14 falls in the second grid row yet holds the same colour, so the
        // order does not depend on the layout.
        assertEquals(Color.parseColor("#660000"), colour(dialog, 14));
    }

    @Test
    public void aDialogShownAfterItsTwentyMsStillShowsItsCellsAndTakesATap() {
        ColorPickerDialog dialog = new ColorPickerDialog(Screens.start(MainActivity.class), listener);
        // Waiting 50 ms before show checks that a dialog shown late still sizes its cells and
        // takes touches.
        Screens.idle(50);
        dialog.show();
        Screens.idle(50);
        View cell = (View) dialog.gridView.getAdapter().getItem(14);
        assertEquals(105, cell.getWidth()); // (1060 - 9) / 10
        assertEquals(105, cell.getHeight());
        // A press alone selects a cell. The listener gets the colour as ARGB, which is ff660000
        // for cell 14.
        Screens.touch(cell, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(List.of("colour ff660000"), events);
    }
}
