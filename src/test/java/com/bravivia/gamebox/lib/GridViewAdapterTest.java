/*
 * Checks that a GridView fed by GridViewAdapter still shows the stored view object for each
 * position after it is scrolled, and that cells take the height passed to the adapter.
 */
package com.bravivia.gamebox.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.bravivia.gamebox.MainActivity;
import com.bravivia.gamebox.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridViewAdapterTest {

    @Test
    public void aScrolledGridShowsEachPositionsOwnView() {
        Activity host = Screens.start(MainActivity.class);
        // 40 cells of 100 x 100 px in 4 columns; the grid shows 3 of their 10 rows at a time.
        View[] cells = new View[40];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new TextView(host);
            ((TextView) cells[i]).setText("" + i);
        }
        GridView grid = new GridView(host);
        grid.setAdapter(new GridViewAdapter(host, cells, 100));
        grid.setNumColumns(4);
        host.addContentView(grid, new FrameLayout.LayoutParams(400, 300));
        Screens.idle(50);

        // Moving the finger 260 px up scrolls a later row into first place, and idling lets layout
        // catch up before positions are read.
        Screens.drag(grid, 200, 280, 200, 20); // the finger pulls the rows up
        Screens.idle(50);
        int first = grid.getFirstVisiblePosition();
        assertTrue(first > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // assertSame demands the identical object, so child i must be cells[first + i]; a
            // reused view holding another position's text fails here.
            assertSame("cell " + (first + i), cells[first + i], grid.getChildAt(i));
        }
        // The last visible cell, even when cut by the grid's bottom edge, still measures the 100
        // px given to the adapter.
        assertEquals(100, cells[first + grid.getChildCount() - 1].getHeight());
    }
}
