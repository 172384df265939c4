/*
 * Drives the Scrabble screen with touches in screen coordinates and checks the shared gameStatus
 * model against the views. A drag from a rack slot view (mViews2) to a board square view (mViews)
 * lays a letter. The tests then click Play, Reject, Pass, Quit and New Game. Every test starts
 * through Screens.touchedAtOnce, so a touch and a NEW GAME tap have already arrived before the
 * board was built.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScrabbleActivityTest {
    private ScrabbleActivity game;

    @Before
    public void setUp() {
        game = Screens.touchedAtOnce(ScrabbleActivity.class).get();  // a touch and NEW GAME wait for the board
        // Runs the looper past the 200 ms delayed setup, so mViews and mViews2 exist before any
        // test drags.
        Screens.idle(300);
    }

    /**
     * Finds the screen position of the view's middle: its top-left from getLocationOnScreen plus
     * half its size. For example, a 100 x 60 view at (20, 400) gives (70, 430).
     */
    private static int[] centre(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new int[] {location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    /** A finger on the screen (the code reads raw screen coordinates) from one point to another. */
    private void drag(int[] from, int[] to) {
        // The decor view fills the window from (0, 0), so screen coordinates given to it land
        // where a finger's would.
        Screens.drag(game.getWindow().getDecorView(), from[0], from[1], to[0], to[1]);
    }

    /**
     * Drags rack slot `slot` onto board square (row, col), from one view's centre to the other's.
     */
    private void lay(int slot, int row, int col) {
        drag(centre(game.mViews2[slot]), centre(game.mViews[row][col]));
    }

    /**
     * Returns the model's own array, so a test that compares before and after a move must clone it
     * first.
     */
    private String[] rack(int player) {
        return game.gameStatus.playerBoard[player];
    }

    @Test
    public void layPlayRejectPassQuitAndNewGame() {
        // The letter is read before the drag, because laying it leaves "" in slot 2.
        String letter = rack(0)[2];
        lay(2, 7, 7);
        assertEquals(letter, game.gameStatus.gameBoard[7][7]);
        assertEquals(letter, game.mViews[7][7].getText().toString());
        assertEquals("", rack(0)[2]);

        // Playing refills the rack with one tile from the basket, which drops from 86 to 85. The
        // turn then passes to player 1, whose rack the slot views show.
        game.playButton.performClick();
        assertEquals(letter, game.gameStatus.gameBoard[7][7]);
        assertFalse(Arrays.asList(rack(0)).contains(""));
        assertEquals(85, game.gameStatus.basket.size());
        assertEquals(1, game.gameStatus.activePlayerNr);
        assertEquals(rack(1)[0], game.mViews2[0].getText().toString());

        // Reject undoes the last play. The letter goes back to player 0's rack and the drawn tile
        // goes back to the basket (85 to 86). Reject then stays off until there is a new play.
        assertTrue(game.rejectButton.isEnabled());
        game.rejectButton.performClick();
        assertEquals("", game.gameStatus.gameBoard[7][7]);
        assertTrue(Arrays.asList(rack(0)).contains(letter));
        assertEquals(86, game.gameStatus.basket.size());
        assertTrue(game.gameStatus.lastWordRejected);
        assertFalse(game.rejectButton.isEnabled());

        // Player 1 lays a tile and passes, and the turn returns to player 0.
        lay(0, 3, 3);
        game.passButton.performClick();     // the letter laid goes back to the rack
        assertEquals("", game.gameStatus.gameBoard[3][3]);
        assertFalse(Arrays.asList(rack(1)).contains(""));
        assertEquals(0, game.gameStatus.activePlayerNr);

        // After Quit the game takes no more moves: Play is disabled and a drag leaves the square
        // empty.
        game.quitButton.performClick();
        assertFalse(game.playButton.isEnabled());
        lay(0, 5, 5);
        assertEquals("", game.gameStatus.gameBoard[5][5]);

        // New Game restarts with full racks, player 0 to move and the basket at 86 again.
        game.newGameButton.performClick();
        assertTrue(game.playButton.isEnabled());
        assertEquals(86, game.gameStatus.basket.size());
        assertEquals(0, game.gameStatus.activePlayerNr);
        assertEquals(rack(0)[0], game.mViews2[0].getText().toString());
    }

    @Test
    public void aDragFromNoTileOrToNoSquareMovesNothing() {
        // The rack is cloned because the array itself changes when a tile is laid.
        String[] before = rack(0).clone();
        // A drag that starts on an empty board square instead of a rack tile places nothing.
        drag(centre(game.mViews[1][1]), centre(game.mViews[3][3]));
        assertEquals("", game.gameStatus.gameBoard[3][3]);

        lay(0, 0, 0);
        // The point is half a square plus 10 px below the centre of the middle square of the last
        // row, so it lies under the board.
        int[] belowTheBoard = centre(game.mViews[14][7]);
        belowTheBoard[1] += game.mViews[14][7].getHeight() / 2 + 10;
        drag(centre(game.mViews2[1]), belowTheBoard);
        // Slot 0 landed on (0, 0), while slot 1, dropped off the board, stayed in the rack.
        assertEquals(before[0], game.gameStatus.gameBoard[0][0]);
        assertEquals(before[1], rack(0)[1]);
    }

    @Test
    public void aLaidSquareTakesNoSecondLetterAndAnEmptyPlayLeavesNothingToReject() {
        String[] before = rack(0).clone();
        // The second drag onto (5, 5) is refused: the square keeps slot 0's letter and slot 1
        // keeps its own.
        lay(0, 5, 5);
        lay(1, 5, 5);
        assertEquals(before[0], game.gameStatus.gameBoard[5][5]);
        assertEquals(before[1], rack(0)[1]);

        // The first click plays slot 0's letter and hands the turn to index 1. That player's empty
        // play leaves nothing for Reject.
        game.playButton.performClick();
        game.playButton.performClick();     // player 2 plays without laying a letter
        assertFalse(game.rejectButton.isEnabled());
    }
}
