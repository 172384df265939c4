/*
 * Plays the solitaire screen by touches at fixed pixel positions on its board view (the first
 * child of root) and checks the card piles. Piles are preset by replacing their card lists, so a
 * test can stage one move and see whether the game accepts it. Buttons are found among root's
 * children by their text and then tapped.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Cards: suit * 13 + rank, suits 0 clubs, 1 diamonds, 2 hearts, 3 spades; rank 0 is "2" ... 12 is "A". */
@RunWith(RobolectricTestRunner.class)
public class SolitaireActivityTest {
    private SolitaireActivity game;
    private View board;

    @Before
    public void setUp() {
        game = Screens.start(SolitaireActivity.class);
        // The board is root's first child, and every drag and stock tap goes to it.
        board = game.root.getChildAt(0);
    }

    /** Slots 0..6 left to right: columns below, foundations 0..3 and the turned pile (5) on top. */
    private void drag(int fromSlot, boolean fromTop, int toSlot, boolean toTop) {
        // Slot n sits at x = 95 + 170 n, so slot 5 is at 945. y 400 is the top row and 700 is the
        // columns.
        Screens.drag(board, 95 + 170 * fromSlot, fromTop ? 400 : 700, 95 + 170 * toSlot, toTop ? 400 : 700);
    }

    private void tapStock() {
        // A press at (1100, 400), right of slot 5 in the top row, turns one stock card.
        Screens.touch(board, MotionEvent.ACTION_DOWN, 1100, 400);
    }

    /**
     * Replaces the pile's cards with a new mutable list, so the game can still add and remove
     * cards.
     */
    private static void lay(SolitaireActivity.CardPile pile, Integer... cards) {
        pile.cards = new ArrayList<>(List.of(cards));
    }

    private void tap(String text) {
        // Taps every TextView child whose text matches exactly.
        for (int i = 0; i < game.root.getChildCount(); i++) {
            View view = game.root.getChildAt(i);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                Screens.tap(view, 10, 10);
            }
        }
    }

    @Test
    public void turnTheStockDragACardUndoAndNewGame() {
        assertEquals(24, game.stockCards.cards.size());
        List<Integer> stock = new ArrayList<>(game.stockCards.cards);
        // Twenty-four taps turn the whole stock, leaving the last stock card first in the turned
        // pile. One more tap puts all of them back in the original order.
        for (int i = 0; i < 24; i++) {
            tapStock();
        }
        assertEquals(24, game.turnedCards.cards.size());
        assertEquals(stock.get(23), game.turnedCards.cards.get(0));
        tapStock();
        assertEquals(stock, game.stockCards.cards);
        assertTrue(game.turnedCards.cards.isEmpty());

        // Column 0 is emptied while column 1 keeps its two dealt cards. The top card, at index 1,
        // is dragged to the empty column, and Undo puts it back.
        lay(game.columnCards[0]);
        int top = game.columnCards[1].cards.get(1);
        drag(1, false, 0, false);
        assertEquals(List.of(top), game.columnCards[0].cards);
        tap("UNDO");
        assertTrue(game.columnCards[0].cards.isEmpty());
        assertEquals(2, game.columnCards[1].cards.size());

        tap("NEW GAME");
        // New Game deals again: 24 cards in the stock and seven in the last column.
        assertEquals(24, game.stockCards.cards.size());
        assertEquals(7, game.columnCards[6].cards.size());
    }

    @Test
    public void cardsMoveByTheRulesAndNeverOntoTheTurnedPile() {
        lay(game.turnedCards, 25);          // diamonds A
        lay(game.columnCards[0], 0);        // clubs 2
        lay(game.columnCards[1], 11);       // clubs K
        lay(game.columnCards[2], 38);       // hearts A
        lay(game.columnCards[3], 26);       // hearts 2
        // A drag onto the turned pile is refused, even with a King.
        drag(1, false, 5, true);
        assertEquals(List.of(25), game.turnedCards.cards);
        drag(1, false, 2, false);           // a King on an Ace: refused
        assertEquals(List.of(38), game.columnCards[2].cards);
        drag(3, false, 0, true);            // a 2 on an empty foundation: refused
        // The hearts Ace starts foundation 0, and the hearts 2 can then go on it.
        drag(2, false, 0, true);
        drag(3, false, 0, true);
        assertEquals(List.of(38, 26), game.colorCards[0].cards);
        // The diamonds Ace from the turned pile goes onto the clubs 2 in column 0.
        drag(5, true, 0, false);            // an Ace on a 2
        assertEquals(List.of(0, 25), game.columnCards[0].cards);
    }
}
