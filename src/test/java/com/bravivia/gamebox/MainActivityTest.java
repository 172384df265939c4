/*
 * A Robolectric test of the home screen. It checks that the grid of game tiles has six entries,
 * and that clicking each one starts the game at that position in the list. Each game is then built
 * from the captured intent, and its board must have been filled.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachTileOpensItsGameWithItsBoard() {
        MainActivity main = Screens.start(MainActivity.class);
        GridView tiles = main.findViewById(R.id.gridView);
        assertEquals(6, tiles.getAdapter().getCount());

        List<Class<? extends Activity>> games = List.of(MosaicActivity.class, MaxxBlocksActivity.class, MaxxLineActivity.class,
                HiddenMatchActivity.class, MultiMatchActivity.class, CalcGameActivity.class);
        for (int i = 0; i < games.size(); i++) {
            ((View) tiles.getAdapter().getItem(i)).performClick();
            // Robolectric records the started intent without launching the activity.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(games.get(i).getName(), intent.getComponent().getClassName());

            Activity game = Robolectric.buildActivity(games.get(i), intent).setup().get();
            // Lets the boards fill, which happens after layout.
            Screens.idle(300);
            GridView board = game.findViewById(R.id.gridView);
            ViewGroup frame = game.findViewById(R.id.gridFrameLayout);
            // CalcGame builds its calculator in the grid's frame, the others fill the grid.
            assertTrue(games.get(i).getSimpleName(), board.getChildCount() > 0 || frame.getChildCount() > 2);
        }
    }
}
