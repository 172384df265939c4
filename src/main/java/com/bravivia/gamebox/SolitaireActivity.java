/*
 * Runs a solitaire game on a board laid out in fixed pixels. There are 52 card views, numbered 0
 * to 51, with suit number / 13 and rank number % 13. Each pile view keeps its cards in an integer
 * list, and the last element is the top card. One full-board touch layer drives play: a press on
 * the stock turns a card, and press, move and release drag a copy of a pile's top card, with the
 * drop handed to moveCard. moveCard checks the color-pile or column rule and calls doMove, which
 * edits the lists, pushes a Move for undoTapped, and calls showGame. showGame flips each column's
 * top card face up and repositions every card view.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.InfoButton;

import java.util.ArrayList;
import java.util.Collections;

public class SolitaireActivity extends AppCompatActivity {
    /**
     * Extra card view that follows the finger during a drag while the real view of the dragged
     * card is hidden; its visible flag is set only once, in onCreate, so the dragged card is
     * always drawn face up.
     */
    CardView movingView;
    FrameLayout root;

    /**
     * Undo stack of drag moves, newest last. Only doMove pushes, undoTapped pops, and initGame
     * empties it, so stock taps cannot be undone.
     */
    ArrayList<Move> moves;


    CardPile stockCards;
    CardPile turnedCards;
    CardPile colorCards[];
    CardPile columnCards[];
    /**
     * Pile the dragged card was lifted from. It is null when the press hit no non-empty pile, and
     * then the release moves nothing.
     */
    CardPile departingPile;
    CardPile landingPile;

    /**
     * Card size in pixels. The pile coordinates here and the boxes in pileForPosition assume it:
     * columns start 170 px apart, which leaves a 20 px gap between 150 px cards.
     */
    int cardWidth = 150;
    int cardHeight = 225;
    /**
     * Offset from the touch point to the dragged card's top-left corner, so the card keeps its
     * grip point while it follows the finger.
     */
    int dX;
    int dY;
    /**
     * Card number of the last lifted card. It is not cleared after a drop, so release and cancel
     * show that view again even when nothing new was lifted.
     */
    int movingItem;

    /**
     * One view per card number, so the index equals the card number; a view's visible flag means
     * face up.
     */
    CardView[] mViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_solitaire);
        getSupportActionBar().hide();

        root = findViewById(R.id.root);

        // Layer of 1200 by 1800 px added first, below all piles and cards. Piles and card views
        // register no listeners of their own, so touch positions are mapped back to piles by
        // pileForPosition.
        View touchView = new View(this);
        FrameLayout.LayoutParams params;
        params = Common.params(1200, 1800, 0, 0);
        root.addView(touchView, params);
        touchView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return handleTouchEvent(view, event);
            }
        });
        // Type 1 is only a starting value; each ACTION_DOWN that lifts a card overwrites it with
        // that card's number.
        movingView =  new CardView(this, 1);
        params = Common.params(cardWidth, cardHeight, 100, 1500);
        movingView.visible = true;
        movingView.setVisibility(View.GONE);
        root.addView(movingView, params);

        // Seven columns 170 px apart at y = 600. pileForPosition hard-codes the same x ranges, so
        // moving a pile here requires changing it there too.
        columnCards = new CardPile[7];
        columnCards[0] = new CardPile(this, 20, 600, Color.LTGRAY);
        columnCards[1] = new CardPile(this, 190, 600, Color.LTGRAY);
        columnCards[2] = new CardPile(this, 360, 600, Color.LTGRAY);
        columnCards[3] = new CardPile(this, 530, 600, Color.LTGRAY);
        columnCards[4] = new CardPile(this, 700, 600, Color.LTGRAY);
        columnCards[5] = new CardPile(this, 870, 600, Color.LTGRAY);
        columnCards[6] = new CardPile(this, 1040, 600, Color.LTGRAY);
        for (int i = 0; i < 7; i++) {
            root.addView(columnCards[i], columnCards[i].params);
        }
        // Four green color piles for building each suit up from the Ace; they reuse the x
        // positions of the first four columns.
        colorCards = new CardPile[4];
        colorCards[0] = new CardPile(this, 20, 300, Color.rgb(0, 128, 0));
        colorCards[1] = new CardPile(this, 190, 300, Color.rgb(0, 128, 0));
        colorCards[2] = new CardPile(this, 360, 300, Color.rgb(0, 128, 0));
        colorCards[3] = new CardPile(this, 530, 300, Color.rgb(0, 128, 0));
        for (int i = 0; i < 4; i++) {
            root.addView(colorCards[i], colorCards[i].params);
        }
        // The turned pile and the stock sit above columns 5 and 6. The stock has no box in
        // pileForPosition, so nothing can be dropped on it.
        turnedCards = new CardPile(this, 870, 300, Color.GRAY);
        root.addView(turnedCards, turnedCards.params);

        stockCards = new CardPile(this, 1040, 300, Color.GRAY);
        root.addView(stockCards, stockCards.params);

        Button button = new Button(this);
        button.setText("NEW GAME");
        root.addView(button, Common.params(280, 130, 50, 100));
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Acts on release only, and returning true consumes the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    newGameTapped();
                return true;
            }
        });
        new InfoButton(this, root, "<h2>Solitaire</h2>\n" +
                "\n" +
                "The <b>game</b> shows a board with playing cards.\n" +
                "<br>There are 7 columns with cards, initially filled randomly.\n" +
                "<br>There are 4 green fields where cards can be placed. These places are to be filled with cards\n" +
                "of the same color, in the order A, 2, 3, 4, 5, 6, 7, 8, 9, 10, J, Q, K.\n" +
                "<br>There is a pile of not-visible cards (the \"stock\")\n" +
                "<br>There is a pile of visible cards (the \"turned cards\")\n" +
                "<br> The player can move around cards, according to following rules\n" +
                "<br> -- In a column, only the last card can be moved\n"+
                "<br> -- On a green or gray field, any card can be moved\n" +
                "<br> -- From the \"turned cards\" only the last card can be moved\n" +
                "<br> -- When a green field is empty, only an \"A\" can be moved to there\n" +
                "<br> -- When a green field not is empty, only a card with the same color and a rank one higher then\n" +
                "the rank of the existing card can be moved to there\n" +
                "<br> -- A card can be moved to a column when the existing card on the column and the moving card\n" +
                "<br> ---- have different colors, so a red card on a black card and v.v.\n" +
                "<br> ---- the rank of the moving card is one lower than the rank of the existing card\n" +
                "<br>The player can get a card from \"the stock\" by tapping the stock. The card is moved to the \"turned cards\".\n" +
                "<br>When \"the stock\" is empty, the player can tap the field of the stock. The stock is filled again.");

        button = new Button(this);
        button.setText("UNDO");
        root.addView(button, Common.params(280, 130, 550, 100));
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    undoTapped();
                return true;
            }
        });

        // All 52 card views start stacked at the stock position, face down, and raised above the
        // piles; initGame then assigns them to piles.
        mViews = new CardView[52];
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = new CardView(this, i);
            FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(cardWidth, cardHeight);
            param1.leftMargin = stockCards.X;
            param1.topMargin = stockCards.Y;
            root.addView(mViews[i], param1);
            mViews[i].visible = false;
            mViews[i].bringToFront();
        }
        // Must run last, because it fills the piles' lists and positions the card views created
        // above.
        initGame();
    }

    private void initGame() {
        // New lists replace the old ones, so a new game discards every placed card as well as the
        // undo history.
        stockCards.cards = new ArrayList<Integer>();
        turnedCards.cards = new ArrayList<Integer>();

        colorCards[0].cards = new ArrayList<Integer>();
        colorCards[1].cards = new ArrayList<Integer>();
        colorCards[2].cards = new ArrayList<Integer>();
        colorCards[3].cards = new ArrayList<Integer>();

        columnCards[0].cards = new ArrayList<Integer>();
        columnCards[1].cards = new ArrayList<Integer>();
        columnCards[2].cards = new ArrayList<Integer>();
        columnCards[3].cards = new ArrayList<Integer>();
        columnCards[4].cards = new ArrayList<Integer>();
        columnCards[5].cards = new ArrayList<Integer>();
        columnCards[6].cards = new ArrayList<Integer>();

        moves = new ArrayList<Move>();

        // The stock starts in card-number order 0 to 51 and is shuffled only after every view has
        // been turned face down.
        for (int i = 0; i < 52; i++) {
            stockCards.cards.add(i);
        }


        for (int j = 0; j < mViews.length; j++) {
            mViews[j].visible = false;
        }
        Collections.shuffle(stockCards.cards);

        // Deals 1 + 2 + ... + 7 = 28 cards from the front of the stock, column j getting j + 1
        // cards, which leaves 24 in the stock. Only the last card dealt to each column is face up.
        for (int j = 0; j < 7; j++) {
            for (int k = 0; k < j+1; k++) {
                int cardNr = stockCards.cards.get(0);
                // The Integer cast makes remove delete by value; with a plain int it would delete
                // by index.
                stockCards.cards.remove((Integer) cardNr);
                columnCards[j].cards.add(cardNr);
                if (k == j)
                    mViews[cardNr].visible = true;
            }
        }

        showGame();
    }

    private void newGameTapped() {
        initGame();
    }

    private void undoTapped()
    {
        if (moves.size() > 0) {
            int en = moves.size()-1;
            Move laatsteMove = moves.get(en);
            boolean visibleBeforeMove = laatsteMove.prevCardVisibleBeforeMove;
            CardPile landingPile = laatsteMove.landingPile;
            CardPile departingPile = laatsteMove.departingPile;
            int cardNr = laatsteMove.cardNr;

            // Reverses the recorded move by appending the card back on top of its departing pile.
            landingPile.cards.remove((Integer)cardNr);
            departingPile.cards.add(cardNr);
            // The card now below the returned one gets back the face-up state recorded in doMove.
            // A column card that showGame flipped up after the move therefore turns face down
            // again, and showGame leaves it so because it flips only top cards.
            int ix = departingPile.cards.indexOf(laatsteMove.cardNr);
            if (ix > 0) {
                int cardNr2 = departingPile.cards.get(ix - 1);
                mViews[cardNr2].visible = visibleBeforeMove;
            }
            showGame();
            // en is an int, so this removes the newest entry by index.
            moves.remove(en);
        }

    }

    /**
     * Rebuilds the whole board from the pile lists; it must be called after every list change.
     */
    private void showGame() {
        int i;
        // Flipping each non-empty column's top card face up here is how a covered card is revealed
        // once the card above it leaves.
        for (i = 0; i < 7; i++) {
            if (columnCards[i].cards.size() > 0) {
                int cardNr = columnCards[i].cards.get((columnCards[i].cards.size() - 1));
                mViews[cardNr].visible = true;
            }
        }
        // Drawing order matters. Every showCard raises its view to the front, so later piles and
        // later cards lie above earlier ones.
        for (i = 0; i < 7; i++) {
            showColumn(i);
        }
        for (i = 0; i < 4; i++) {
            showColor(i);
        }
        showStock();
        showTurned();
    }

    /**
     * Stacks every stock card at one spot in list order, so the last card, which stockCardsTapped
     * turns next, ends up on top.
     */
    private void showStock() {
        if (stockCards.cards.size() > 0)
            for (int i = 0; i < stockCards.cards.size(); i++) {
                showCard(stockCards.cards.get(i),stockCards.X ,stockCards.Y);
            }
    }

    /**
     * Same stacking for the turned pile: the card turned last lies on top and is the one a drag
     * lifts.
     */
    private void showTurned() {
        if (turnedCards.cards.size() > 0)
            for (int i = 0; i < turnedCards.cards.size(); i++) {
                showCard(turnedCards.cards.get(i), turnedCards.X, turnedCards.Y);
        }
    }

    /**
     * Only the top card of a color pile is repositioned and raised. Cards below keep the place
     * they got while they were on top, which is the same spot.
     */
    private void showColor(int color) {
        if (colorCards[color].cards.size() > 0) {
            int i = colorCards[color].cards.size() - 1;
            showCard(colorCards[color].cards.get(i), colorCards[color].X, colorCards[color].Y);
        }
    }

    /**
     * Lays cards downward 50 px apart, so each covered card shows a 50 px strip. For example, the
     * seventh card of a column lands at y = 600 + 6 × 50 = 900.
     */
    private void showColumn(int column) {
        if (columnCards[column].cards.size() == 0) return;

        for (int i = 0; i < columnCards[column].cards.size(); i++) {
            int cardNr = columnCards[column].cards.get(i);
            int x = columnCards[column].X;
            int y = columnCards[column].Y + 50 * i;
            showCard(cardNr, x, y);
            if (i == columnCards[column].cards.size()-1)
                showCard(cardNr,x,y);
        }
    }


    /**
     * Moves a card view by giving it new layout params at (x, y), raises it above its siblings,
     * and invalidates it so a changed face-up flag is redrawn.
     */
    private void showCard(int cardNr, int x, int y) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        params.leftMargin = x;
        params.topMargin = y;
        mViews[cardNr].setLayoutParams(params);
        mViews[cardNr].bringToFront();
        mViews[cardNr].invalidate();
    }

    private boolean handleTouchEvent(View view, MotionEvent event) {
        int X = (int) event.getX();
        int Y = (int) event.getY();
        int eventaction = event.getAction();

        FrameLayout.LayoutParams params;
        switch (eventaction) {

            case MotionEvent.ACTION_DOWN:

                // A press strictly inside the stock area turns a card. A press exactly on its edge
                // falls through to pileForPosition, which returns null there.
                if ((X > stockCards.X) && (X < stockCards.X + cardWidth) &&
                        (Y > stockCards.Y) && (Y < stockCards.Y + cardHeight)) {
                    // op de stock card getikt
                    stockCardsTapped();
                    // Returning false on ACTION_DOWN stops the rest of this gesture from reaching
                    // the listener, so no move or drop follows.
                    return false; // zodat er geen move wordt gemaakt
                }

                // no pile to drag from unless a card is picked up below
                departingPile = null;
                // Only the top card of the pressed pile is lifted, wherever in the pile the press
                // lands. Its real view is hidden and movingView takes its place.
                CardPile cp = pileForPosition(X,Y);
                if (cp != null) {
                    if (pileForPosition(X,Y).cards.size() > 0) {
                        ArrayList<Integer> cards = pileForPosition(X,Y).cards;
                        int ix = cards.size()-1;
                        departingPile = pileForPosition(X,Y);
                        movingItem = departingPile.cards.get(ix);
                        mViews[movingItem].setVisibility(View.GONE);
                        movingView.type = movingItem;
                        movingView.setVisibility(View.VISIBLE);
                        // getLeft and getTop are relative to the shared frame, which matches the
                        // touch coordinates because the touch layer sits at the frame's origin.
                        dX = X - mViews[movingItem].getLeft();
                        dY = Y - mViews[movingItem].getTop();
                    }
                    params = Common.params(cardWidth, cardHeight, X - dX, Y - dY);
                    movingView.setLayoutParams(params);
                    movingView.bringToFront();
                }
                break;

            case MotionEvent.ACTION_UP:
                // The real card view is shown again before the drop; the lists then decide where
                // showGame places it.
                movingView.setVisibility(View.GONE);
                mViews[movingItem].setVisibility(View.VISIBLE);

                // A drop onto a gap between piles, onto the stock, or exactly on y = 600 matches
                // no pile and leaves the card where it was.
                if (departingPile != null && pileForPosition(X,Y) != null) {
                    landingPile = pileForPosition(X, Y);
                    // moveCard simply ignores an illegal drop, and showGame below redraws the
                    // board in either case.
                    moveCard(departingPile, landingPile, movingItem);
                }
                movingView.setVisibility(View.GONE);
                showGame();
                break;

            case MotionEvent.ACTION_MOVE:
                // With nothing lifted, movingView stays GONE, so this only moves a hidden view.
                params = Common.params(cardWidth, cardHeight, X - dX, Y - dY);
                movingView.setLayoutParams(params);
                break;

            case MotionEvent.ACTION_CANCEL:
                // A drag the system takes over moves nothing: the card shows in its place again.
                movingView.setVisibility(View.GONE);
                mViews[movingItem].setVisibility(View.VISIBLE);
                break;

            default:
                break;

        }
        return true;
    }

    /**
     * Turns the top stock card or, when the stock is empty, recycles the turned pile. Neither case
     * is recorded for undo.
     */
    private void stockCardsTapped() {
        if (stockCards.cards.size() > 0) {
            // Takes the last element, which is the card showStock draws on top.
            int ix = stockCards.cards.size() - 1;
            int cardNr = stockCards.cards.get(ix);

            stockCards.cards.remove((Integer) cardNr);
            turnedCards.cards.add(cardNr);
            mViews[cardNr].visible = true;
            showGame();
        }
        else {
            // The turned list itself becomes the stock and is reversed so the cards come back in
            // the same order. For example, turned [a, b, c] with c on top becomes stock [c, b, a],
            // and the next tap turns a first again.
            stockCards.cards = turnedCards.cards;
            Collections.reverse(stockCards.cards);
            turnedCards.cards = new ArrayList<Integer>();
            for (int i = 0; i < stockCards.cards.size(); i++) {
                int cardNr = stockCards.cards.get(i);
                mViews[cardNr].visible = false;
            }
            showGame();
        }
    }

    private void moveCard(CardPile departingPile, CardPile landingPile, int movingItem) {
        // Card number n has suit n / 13 and rank n % 13, where rank 0 is a 2 and rank 12 an Ace.
        // For example, card 25 is suit 1, rank 12.
        int suitMovingItem = movingItem / 13;
        int nrMovingItem = movingItem % 13;
        if (landingPile == turnedCards) // cards can not be moved to the turned cards
            return;

        // Green color piles accept same-suit cards in the order Ace, 2, 3 and so on up to King.
        if ((landingPile == colorCards[0]) || (landingPile == colorCards[1]) || (landingPile == colorCards[2]) || (landingPile == colorCards[3])) {
            //colorcard
            if (landingPile.cards.size() == 0) {
                if (nrMovingItem == 12) // Ace is the card with nr 12 0 is the 2
                    // for a colorcard one can begin with an Ace
                    doMove(departingPile,landingPile, movingItem);
            } else {
                int ix = landingPile.cards.size() - 1;
                int cardNr = landingPile.cards.get(ix);
                int suit = cardNr / 13;
                int nr = cardNr % 13;

                // The Ace has the highest rank number, so Ace followed by 2 needs this special
                // case. From there ranks rise by one, up to the King at rank 11.
                if ((suitMovingItem == suit) && (nr == 12) && (nrMovingItem == 0)) {
                    // a 2 may be placed on an Ace
                    doMove(departingPile,landingPile, movingItem);
                    return;
                } else if ((suitMovingItem == suit) && (nrMovingItem == nr + 1)) {
                    // moving to a card of the same suit, with a higher nr
                    doMove(departingPile,landingPile, movingItem);
                }
            }
        } else {
            // play field
            // for an empty column any card can be moved
            // for a non empty column one can move a lower card of the **other** color
            if (landingPile.cards.size() == 0) {
                // An empty column accepts a card of any rank.
                doMove(departingPile,landingPile, movingItem);
            } else {
                if (departingPile.cards.size() > 0) {
                    int ix = landingPile.cards.size() - 1;
                    int cardNr = landingPile.cards.get(ix);
                    int suit = cardNr / 13;
                    int nr = cardNr % 13;

                    // Columns descend by one rank with alternating colors. For example, a red 9
                    // (rank 7) is accepted on a black 10 (rank 8), and the Ace (rank 12) on a 2.
                    if (differentColors(suitMovingItem, suit) && ((nrMovingItem + 1) % 13 == (nr + 1) % 13 - 1)) {
                        // Nothing can be placed on an Ace in a column: with n = 12 the right side
                        // is 13 % 13 - 1 = -1, which no remainder equals.
                        doMove(departingPile,landingPile, movingItem);
                    }
                }
            }
        }
    }

    /**
     * Applies a move that moveCard has already accepted, redraws the board, and pushes the Move
     * that undoTapped reverses.
     */
    private void doMove(CardPile departingPile, CardPile landingPile, int cardNr) {
        boolean visibleBeforeMove = false;
        int ix = 0;
        // The face-up state of the card right under the moved one is read before showGame can flip
        // it, because undo needs the earlier value. ix > 0 means such a card exists.
        ix = departingPile.cards.indexOf(cardNr);
        if (ix > 0) {
            int cardNr2 = departingPile.cards.get(ix - 1);
            visibleBeforeMove = mViews[cardNr2].visible;
        }
        departingPile.cards.remove((Integer)cardNr);
        landingPile.cards.add(cardNr);
        showGame();
        moves.add(new Move(departingPile, landingPile,cardNr, visibleBeforeMove));
    }

    /**
     * Moves a card and every card after it in its pile to the end of column toCol, all face up. It
     * records no Move and does not redraw.
     */
    private void moveSetOfCards(int cardNr, int toCol) {
        int ix = -1;
        CardPile cp = currentPileOfCard(cardNr);
        for (int i = 0; i < cp.cards.size(); i++) {
            if (cp.cards.get(i) == cardNr) {
                ix = i;
                break;
            }
        }
        for (int j = ix; j < cp.cards.size(); j++) {
            int cardNr2 = cp.cards.get(j);
            columnCards[toCol].cards.add(cardNr2);
            mViews[cardNr2].visible = true;
        }
        // Removes cards by value from the end back to ix. Going backward keeps each remaining
        // index valid while the list shrinks.
        for (int j = cp.cards.size()-1; j >= ix; j--) {
            int cardNr2 = cp.cards.get(j);
            cp.cards.remove((Integer) cardNr2);
        }
    }
    /**
     * Recycles the turned pile, unreversed, together with all face-down column cards. They are
     * pooled and shuffled, then each face-down column slot is refilled from the front of the pool.
     */
    private void emptyStockTapped_alternative() {
        stockCards.cards = turnedCards.cards;
        turnedCards.cards = new ArrayList<Integer>();
        for (int i = 0; i < stockCards.cards.size(); i++) {
            int cardNr = stockCards.cards.get(i);
            mViews[cardNr].visible = false;
        }

        // each card of the columns which is not visible is added to the stock cards
        for (int i = 0; i < 7; i++) {
            if (columnCards[i].cards.size() > 0) {
                for (int j = 0; j < columnCards[i].cards.size(); j++) {
                    int cardNr = columnCards[i].cards.get(j);
                    if (mViews[cardNr].visible == false)
                        stockCards.cards.add(cardNr);
                }
            }
        }

        // shuffle the stock cards
        Collections.shuffle(stockCards.cards);

        // each card of the columns which is not visible is replaced with the next card in the stock cards
        for (int i = 0; i < 7; i++) {
            // Every face-down slot takes one pool card. For example, 10 turned plus 21 hidden
            // cards make a pool of 31, and after 21 refills 10 remain in the stock. Since all pool
            // cards are face down, the refilled slots stay face down.
            if (columnCards[i].cards.size() > 0) {
                for (int j = 0; j < columnCards[i].cards.size(); j++) {
                    int cardNr = columnCards[i].cards.get(j);
                    if (mViews[cardNr].visible == false) {
                        int cardNr2 = stockCards.cards.get(0);
                        stockCards.cards.remove((Integer)cardNr2);
                        columnCards[i].cards.set(j, cardNr2);
                    }
                }
            }
        }
        showGame();
    }

    /**
     * Finds the pile whose list holds the card, checking the turned pile, then the columns, then
     * the color piles; a card in none of them is taken to be in the stock.
     */
    private CardPile currentPileOfCard(int cardNr) {
        if (turnedCards.cards.contains(cardNr))
            return turnedCards;
        for (int i = 0; i < 7; i++) {
            if (columnCards[i].cards.contains(cardNr))
                return columnCards[i];
        }
        for (int i = 0; i < 4; i++) {
            if (colorCards[i].cards.contains(cardNr))
                return colorCards[i];
        }
        return stockCards;
    }
    /**
     * Maps a point to a pile using 150 px boxes that match the pile x positions. Below y = 600 it
     * gives a column, whose area reaches the bottom as the column grows; above it, a color pile or
     * the turned pile. For example, (400, 900) gives column 2.
     */
    private CardPile pileForPosition(int X, int Y) {
        if ((X > 20) && (X < 170) && (Y > 600))
            return columnCards[0];
        if ((X > 190) && (X < 340) && (Y > 600))
            return columnCards[1];
        if ((X > 360) && (X < 510) && (Y > 600))
            return columnCards[2];
        if ((X > 530) && (X < 680) && (Y > 600))
            return columnCards[3];
        if ((X > 700) && (X < 850) && (Y > 600))
            return columnCards[4];
        if ((X > 870) && (X < 1020) && (Y > 600))
            return columnCards[5];
        if ((X > 1040) && (X < 1190) && (Y > 600))
            return columnCards[6];

        if ((X > 20) && (X < 170) && (Y < 600))
            return colorCards[0];
        if ((X > 190) && (X < 340) && (Y < 600))
            return colorCards[1];
        if ((X > 360) && (X < 510) && (Y < 600))
            return colorCards[2];
        if ((X > 530) && (X < 680) && (Y < 600))
            return colorCards[3];
        if ((X > 870) && (X < 1020) && (Y < 600))
            return turnedCards;

        return null;
    }


    /**
     * Undo record of one doMove: both piles, the card, and whether the card left on top of the
     * departing pile was face up before the move.
     */
    private class Move {
        public CardPile departingPile;
        public CardPile landingPile;
        public int cardNr;
        public boolean prevCardVisibleBeforeMove;
        public Move(CardPile departingPile, CardPile landingPile, int cardNr, boolean iets) {
            this.departingPile = departingPile;
            this.landingPile = landingPile;
            this.cardNr = cardNr;
            this.prevCardVisibleBeforeMove = iets;
        }
    }

    /**
     * Colored View marking a pile's slot. X and Y are its top-left corner, also used to place
     * cards, and cards lists card numbers bottom to top.
     */
    public class CardPile extends View{
        public int color;
        public int X;
        public int Y;
        FrameLayout.LayoutParams params;
        public ArrayList<Integer> cards;
        public CardPile(Context context, int X, int Y, int color) {
            super(context);
            this.X = X;
            this.Y = Y;
            this.color = color;
            // Built from the outer cardWidth and cardHeight, so those field values must be set
            // before any pile is constructed.
            params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
            params.leftMargin = X;
            params.topMargin = Y;
            this.setBackgroundColor(color);
            cards = new ArrayList<Integer>();
        }

    }

    /**
     * Suits 0 and 3 form one color, 1 and 2 the other; a same-color pair, or any suit outside 0 to
     * 3, returns false.
     */
    private boolean differentColors(int this_suit, int other_suit)
    {
        if ((this_suit == 0) && ((other_suit == 1) || (other_suit == 2)))
            return true;
        if ((this_suit == 1) && ((other_suit == 0) || (other_suit == 3)))
            return true;
        if ((this_suit == 2) && ((other_suit == 0) || (other_suit == 3)))
            return true;
        if ((this_suit == 3) && ((other_suit == 1) || (other_suit == 2)))
            return true;
        return false;
    }
    /**
     * Draws one card: a white background with a 2 px black border always, plus suit and rank text
     * only when visible is true, so a face-down card shows blank.
     */
    public class CardView extends View {
        private Paint drawPaint;
        private final int paintColor = Color.BLACK;
        public boolean visible;
        public int type;

        public CardView(Context context, int type) {
            super(context);
            setupPaint();
            setupBorder();
            this.type = type;
            this.visible = false;
        }

        private void setupBorder() {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.WHITE);
            shape.setStroke(2, paintColor);
            this.setBackground(shape);
        }

        private void setupPaint() {
            drawPaint = new Paint();
            drawPaint.setColor(paintColor);
            drawPaint.setStyle(Paint.Style.FILL);
            drawPaint.setTextSize(30);
        }
        @Override
        protected void onDraw(Canvas canvas) {
            String symbols[] = {"\u2663","\u2666","\u2665","\u2660"};
            // type must lie in 0 to 51. type / 13 picks the suit symbol and type % 13 the rank
            // name, where index 12 is the Ace.
            int suit = type / 13;
            int nr = type % 13;
            String nrs[] = {"2","3","4","5","6","7","8","9","10","J","Q","K","A"};
            String s = symbols[suit] + "   " +nrs[nr];
            if (this.visible) {
                canvas.drawText(s, 50, 30, drawPaint);
            }

        }

    }

}
