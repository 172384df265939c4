/*
 * Robolectric tests for HiddenMatchActivity, a memory game of cards laid in nrCol columns, size +
 * margin pixels apart. Two taps turn two cards, and the next tap settles the pair: an unequal pair
 * turns back, an equal pair is removed. The info dialog switches from 16 to 36 cards. Removed
 * cards must survive leaving and reopening the activity until New Game is pressed.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HiddenMatchActivityTest {

    /** Taps inside the card's lower right corner: cards lie size + margin apart. */
    private static void tapCard(HiddenMatchActivity game, int index) {
        int step = game.size + game.margin;
        // For index 5 with four columns, the tap lands at step + size - 1 on both axes, the last
        // pixel of the card in row 1, column 1.
        Screens.tap(game.findViewById(R.id.gridView), index % game.nrCol * step + game.size - 1, index / game.nrCol * step + game.size - 1);
    }

    /** The first card after card 0 whose picture equals (or differs from) card 0's. */
    private static int partnerOfFirst(HiddenMatchActivity game, boolean equal) {
        // Starts at card 1 and keeps going until the equality matches the wish; the loop assumes
        // such a card exists.
        int other = 1;
        while ((game.mViews[other].nr == game.mViews[0].nr) != equal) other++;
        return other;
    }

    @Test
    public void anUnequalPairTurnsBackAndTheDialogGivesSixBySix() {
        HiddenMatchActivity game = Screens.start(HiddenMatchActivity.class);
        // The default board has 16 cards.
        assertEquals(16, game.mViews.length);
        int other = partnerOfFirst(game, false);
        tapCard(game, 0);
        tapCard(game, other);
        assertTrue(game.mViews[0].mVisible && game.mViews[other].mVisible);
        tapCard(game, 15);  // the next tap only turns the pair back
        assertFalse(game.mViews[0].mVisible || game.mViews[other].mVisible || game.mViews[15].mVisible);
        assertFalse(game.mViews[0].removed || game.mViews[other].removed);

        // Opens the info dialog titled HiddenMatch.
        Dialog info = Screens.info(game, "HiddenMatch");
        // The second radio button picks the 36 card board, which takes effect when the dialog
        // closes.
        info.findViewById(R.id.radioButton2).performClick();
        Screens.touch(info.findViewById(R.id.exitButton), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(36, game.mViews.length);

        Screens.exit(game);
    }

    @Test
    public void anEqualPairIsRemovedAndStaysRemoved() {
        ActivityController<HiddenMatchActivity> controller = Robolectric.buildActivity(HiddenMatchActivity.class).setup();
        // A pass of the main looper, so the board is dealt before the taps.
        Screens.idle(300);
        HiddenMatchActivity game = controller.get();
        int partner = partnerOfFirst(game, true);
        tapCard(game, 0);
        tapCard(game, partner);
        // The third tap settles the equal pair and removes both cards.
        tapCard(game, 5);
        assertTrue(game.mViews[0].removed && game.mViews[partner].removed);
        tapCard(game, 0);  // a removed card does not turn over
        assertFalse(game.mViews[0].mVisible);
        // A card1 of -1 means no card is waiting for its partner.
        assertEquals(-1, game.card1);

        controller.pause().stop();
        Screens.touchedAtOnce(HiddenMatchActivity.class).pause().stop();  // touched and left within 200 ms
        HiddenMatchActivity again = Screens.start(HiddenMatchActivity.class);
        // The reopened activity restores the same deal and its removed cards.
        assertEquals(game.mViews[0].nr, again.mViews[0].nr);
        assertTrue(again.mViews[0].removed && again.mViews[partner].removed);
        Screens.touch(again.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 1, 1);
        assertFalse(again.mViews[0].removed || again.mViews[partner].removed);
    }

    @Test
    @Config(qualifiers = "w410dp-h800dp-xxhdpi")  // 1182 px: 294 px cards leave a 3 px strip
    public void aTapInTheStripPastTheLastCardTurnsNone() {
        HiddenMatchActivity game = Screens.start(HiddenMatchActivity.class);
        View grid = game.findViewById(R.id.gridView);
        Screens.tap(grid, grid.getWidth() - 1, 10);  // right of card 3, not card 4
        Screens.tap(grid, grid.getWidth() - 1, grid.getHeight() - 1);
        // Neither tap selected a card.
        assertEquals(-1, game.card1);
        assertFalse(game.mViews[4].mVisible);
    }
}
