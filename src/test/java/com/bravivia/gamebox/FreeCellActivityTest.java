/*
 * Robolectric tests for FreeCellActivity. Every move is a drag on root's first child, from one
 * slot to another, at pixel positions worked out from the slot number and row. lay() replaces a
 * pile's cards to build the exact position a rule needs. The foundations are colorCards, the free
 * cells are stockCards on top slots 4 to 7, and the columns are columnCards. The tests cover free
 * cells, foundations, column building, undo, new game, the info text, and the redraw of a card
 * that a move uncovers.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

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
public class FreeCellActivityTest {
    private FreeCellActivity game;

    @Before
    public void setUp() {
        game = Screens.start(FreeCellActivity.class);
    }

    /** Slots 0..7 left to right; the top row holds the foundations (0..3) and the free cells (4..7). */
    private void drag(int fromSlot, boolean fromTop, int toSlot, boolean toTop) {
        // Slot x is 90 + 140 * slot; the top row is at y 390 and the columns at y 700. For
        // example, free cell slot 4 is 650,390.
        Screens.drag(game.root.getChildAt(0), 90 + 140 * fromSlot, fromTop ? 390 : 700, 90 + 140 * toSlot, toTop ? 390 : 700);
    }

    private static void lay(FreeCellActivity.CardPile pile, Integer... cards) {
        // Puts the cards in a mutable list, so the game can add to and remove from the pile.
        pile.cards = new ArrayList<>(List.of(cards));
    }

    /**
     * Returns the first TextView whose text starts with the given prefix; failing that, it throws
     * with the prefix.
     */
    private View child(String text) {
        for (int i = 0; i < game.root.getChildCount(); i++) {
            View view = game.root.getChildAt(i);
            if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
                return view;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void dragToAFreeCellUndoNewGameAndInfo() {
        // Column 0 is dealt seven cards, and its top card is the last in the list.
        assertEquals(7, game.columnCards[0].cards.size());
        int top = game.columnCards[0].cards.get(6);
        // Top slot 4 is free cell 0, so the card goes to stockCards[0].
        drag(0, false, 4, true);
        assertEquals(List.of(top), game.stockCards[0].cards);
        assertEquals(6, game.columnCards[0].cards.size());

        Screens.tap(child("UNDO"), 10, 10);
        assertEquals(top, (int) game.columnCards[0].cards.get(6));
        assertTrue(game.stockCards[0].cards.isEmpty());

        drag(1, false, 5, true);
        // New Game empties the free cells, deals again and clears the move history.
        Screens.tap(child("NEW GAME"), 10, 10);
        assertTrue(game.stockCards[1].cards.isEmpty());
        assertEquals(7, game.columnCards[1].cards.size());
        assertTrue(game.moves.isEmpty());

        Screens.tap(child("INFO"), 10, 10);
        assertTrue(child("FreeCell").isShown());
    }

    @Test
    public void anOccupiedFreeCellRefusesACard() {
        lay(game.stockCards[0], 3);         // clubs 5
        lay(game.columnCards[0], 28);       // hearts 4
        drag(0, false, 4, true);
        assertEquals(List.of(3), game.stockCards[0].cards);
        assertEquals(List.of(28), game.columnCards[0].cards);
    }

    @Test
    public void foundationsBuildUpBySuitFromTheAce() {
        lay(game.columnCards[0], 26);       // hearts 2
        lay(game.columnCards[1], 27, 38);   // hearts 3, hearts A
        // A 2 on an empty foundation is refused; only the Ace may start it.
        drag(0, false, 0, true);
        assertTrue(game.colorCards[0].cards.isEmpty());
        drag(1, false, 0, true);
        drag(0, false, 0, true);
        // 38 is 2 * 13 + 12, the hearts Ace, followed by 26, the hearts 2.
        assertEquals(List.of(38, 26), game.colorCards[0].cards);
        lay(game.columnCards[2], 40);       // spades 3
        // A spades 3 on the hearts 2 is refused because the suit differs, whereas the hearts 3
        // from column 1 is accepted.
        drag(2, false, 0, true);
        drag(1, false, 0, true);
        assertEquals(List.of(38, 26, 27), game.colorCards[0].cards);
    }

    @Test
    public void columnsTakeOppositeColourOneRankLowerOrAnyCardWhenEmpty() {
        lay(game.columnCards[0], 0);        // clubs 2
        lay(game.columnCards[1], 25);       // diamonds A
        lay(game.columnCards[2], 11);       // clubs K
        lay(game.columnCards[3], 47);       // spades 10
        lay(game.columnCards[4], 33);       // hearts 9
        lay(game.columnCards[5], 46);       // spades 9
        lay(game.columnCards[6]);
        drag(2, false, 1, false);           // a King on an Ace: refused
        assertEquals(List.of(25), game.columnCards[1].cards);
        drag(5, false, 3, false);           // same colour: refused
        assertEquals(List.of(47), game.columnCards[3].cards);
        // A red 9 on a black 10 is one rank lower in the opposite colour, so it is accepted.
        drag(4, false, 3, false);
        assertEquals(List.of(47, 33), game.columnCards[3].cards);
        drag(1, false, 0, false);           // an Ace on a 2
        assertEquals(List.of(0, 25), game.columnCards[0].cards);
        // An empty column takes any card, even a King.
        drag(2, false, 6, false);
        assertEquals(List.of(11), game.columnCards[6].cards);

        Screens.tap(child("UNDO"), 10, 10);
        // Two undos reverse the last two moves, latest first: the King returns to column 2, then
        // the Ace to column 1.
        Screens.tap(child("UNDO"), 10, 10);
        assertEquals(List.of(25), game.columnCards[1].cards);
        assertEquals(List.of(11), game.columnCards[2].cards);
    }

    @Test
    public void theCardUncoveredInAColumnIsDrawnAgainWithItsFullFace() {
        // One full draw first, so the views start clean before the move.
        game.root.draw(new Canvas(Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888)));
        int beneath = game.columnCards[0].cards.get(5);
        drag(0, false, 4, true);
        assertTrue(game.mViews[beneath].fullyVisible);
        assertTrue(game.mViews[beneath].isDirty());  // its compact label is not kept on screen
    }
}
