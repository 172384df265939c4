/*
 * A single-screen FreeCell solitaire game. onCreate builds a FrameLayout with eight columns, four
 * green foundation piles, four gray free cells and 52 card views, then calls initGame to shuffle
 * and deal. A full-screen touch layer turns drags into moves: the press picks the top card of the
 * pile under the finger, a floating card follows the finger, and the release asks moveCard whether
 * the drop is legal. Each CardPile keeps a list of card numbers; every accepted move changes these
 * lists, redraws all cards through showGame and pushes a Move record that undoTapped pops. A card
 * number n encodes suit n / 13 and rank n % 13, with rank index 0 meaning "2" and 12 meaning "A".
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

/**
 * Holds the whole game state as fields shared by the touch handler, the move rules and the redraw
 * methods, all of which run on the UI thread.
 */
public class FreeCellActivity extends AppCompatActivity {
    /**
     * Every card view and every pile placeholder uses this 120 x 180 pixel size; piles sit 140
     * pixels apart, which leaves a 20 pixel gap between neighbours.
     */
    int cardWidth = 120;
    int cardHeight = 180;

    FrameLayout root;
    /**
     * stockCards are the four gray free cells, colorCards the four green foundations and
     * columnCards the eight playing columns; initGame replaces their card lists.
     */
    CardPile[] stockCards;
    CardPile[] colorCards;
    CardPile[] columnCards;
    /**
     * Indexed by card number, so mViews[n] is always the view for card n, whatever pile the card
     * is in.
     */
    CardView[] mViews;
    CardView movingView;     // View currently moving

    /**
     * Set on ACTION_DOWN to the pile the card was picked from, or left null when the press hit no
     * card, which makes the following ACTION_UP do nothing.
     */
    CardPile departingPile;
    CardPile landingPile;
    /**
     * Undo stack: doMove appends, undoTapped removes from the end, and initGame starts a fresh
     * list so undo never reaches into the previous game.
     */
    ArrayList<Move> moves;

    /**
     * Keeps its last value after a drag ends, so ACTION_UP and ACTION_CANCEL can refer to it even
     * when the current press picked nothing.
     */
    int movingItem;         // nr of card currently moving
    int dX;                 // relative x-position of card in moving
    /**
     * Together with dX, the offset of the finger inside the picked card, subtracted from later
     * touch positions so the card does not jump to the finger.
     */
    int dY;

    /**
     * Draws one playing card on a white background with a black border; what it draws depends on
     * the visible, fullyVisible and dyslexic flags.
     */
    public class CardView extends View {
        private final int paintColor = Color.BLACK;
        private Paint drawPaint;

        /**
         * Card number 0..51; onDraw splits it into suit type / 13 and rank type % 13.
         */
        public int type;
        public boolean visible = false;
        public boolean fullyVisible = false;
        public boolean dyslexic = false;            // draw cards with special attention for dyslexic people

        public CardView(Context context, int type) {
            super(context);
            setupPaint();
            setupBorder();
            this.type = type;
            visible = false;
            fullyVisible = false;
            // The constructor overrides the field initialiser, so fully visible cards take the pip
            // layout below unless dyslexic is changed afterwards.
            dyslexic = true;
        }

        /**
         * A GradientDrawable is used as background so the card gets both a fill colour and a 2
         * pixel outline.
         */
        private void setupBorder() {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE); // set inside color
            gradientDrawable.setStroke(2, Color.BLACK); // set stroke color and width
            setBackground(gradientDrawable);
        }

        private void setupPaint() {
            drawPaint = new Paint();
            drawPaint.setColor(paintColor);
            drawPaint.setStyle(Paint.Style.FILL);
            drawPaint.setTextSize(30);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Example: type 34 gives suitNr 2 (♥) and rankNr 8, which indexes "10" in the ranks
            // array, so the label becomes "♥   10".
            int suitNr = type / 13;
            int rankNr = type % 13;
            String[] suits = new String[]{"♣", "♦", "♥", "♠"};
            String[] ranks = new String[]{"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
            String text = suits[suitNr] + "   " + ranks[rankNr];

            // Covered cards in a column show only this one-line label near their top, the strip
            // that stays visible under the next card 50 pixels lower.
            if (visible && ! fullyVisible) {
                drawPaint.setTextSize(30);
                canvas.drawText(text, 25, 30, drawPaint);
            }

            // Plain layout: small suit symbol at the top left and a large rank text below it.
            if (visible && fullyVisible && !dyslexic) {
                drawPaint.setTextSize(30);
                canvas.drawText(suits[suitNr], 20, 30, drawPaint);
                drawPaint.setTextSize(60);
                canvas.drawText(ranks[rankNr], 40, 100, drawPaint);
            }

            // Pip layout: the number of suit symbols matches the card's value, so the rank is
            // readable without the rank text.
            if (visible && fullyVisible && dyslexic) {
                // Each case sets its own text size before drawing, because drawPaint is shared and
                // keeps whatever size the last card left on it.
                switch (rankNr) {
                    case 0:
                        // draw for "2"
                        drawPaint.setTextSize(40);
                        canvas.drawText(suits[suitNr], 40, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 40, 120, drawPaint);
                        break;
                    case 1:
                        // draw for "3"
                        drawPaint.setTextSize(30);
                        canvas.drawText(suits[suitNr], 40, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 40, 100, drawPaint);
                        canvas.drawText(suits[suitNr], 40, 150, drawPaint);
                        break;
                    case 2:
                        // draw for "4"
                        drawPaint.setTextSize(30);
                        canvas.drawText(suits[suitNr], 20, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 70, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 20, 150, drawPaint);
                        canvas.drawText(suits[suitNr], 70, 150, drawPaint);
                        break;
                    case 3:
                        // draw for "5"
                        drawPaint.setTextSize(30);
                        canvas.drawText(suits[suitNr], 20, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 70, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 20, 150, drawPaint);
                        canvas.drawText(suits[suitNr], 70, 150, drawPaint);
                        canvas.drawText(suits[suitNr], 45, 100, drawPaint);
                        break;
                    case 4:
                        // draw for "6"
                        drawPaint.setTextSize(30);
                        canvas.drawText(suits[suitNr], 20, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 70, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 20, 150, drawPaint);
                        canvas.drawText(suits[suitNr], 70, 150, drawPaint);
                        canvas.drawText(suits[suitNr], 20, 100, drawPaint);
                        canvas.drawText(suits[suitNr], 70, 100, drawPaint);
                        break;
                    case 5:
                        // draw for "7"
                        drawPaint.setTextSize(30);
                        canvas.drawText(suits[suitNr], 10, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 80, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 10, 150, drawPaint);
                        canvas.drawText(suits[suitNr], 80, 150, drawPaint);
                        canvas.drawText(suits[suitNr], 10, 100, drawPaint);
                        canvas.drawText(suits[suitNr], 80, 100, drawPaint);
                        canvas.drawText(suits[suitNr], 45, 100, drawPaint);
                        break;

                    case 6:
                        // draw for "8"
                        drawPaint.setTextSize(30);
                        canvas.drawText(suits[suitNr], 20, 30, drawPaint);
                        canvas.drawText(suits[suitNr], 70, 30, drawPaint);
                        canvas.drawText(suits[suitNr], 20, 70, drawPaint);
                        canvas.drawText(suits[suitNr], 70, 70, drawPaint);
                        canvas.drawText(suits[suitNr], 20, 110, drawPaint);
                        canvas.drawText(suits[suitNr], 70, 110, drawPaint);
                        canvas.drawText(suits[suitNr], 20, 150, drawPaint);
                        canvas.drawText(suits[suitNr], 70, 150, drawPaint);
                        break;
                    case 7:
                        // draw for "9"
                        drawPaint.setTextSize(30);
                        canvas.drawText(suits[suitNr], 10, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 45, 50, drawPaint);
                        canvas.drawText(suits[suitNr], 80, 50, drawPaint);

                        canvas.drawText(suits[suitNr], 10, 100, drawPaint);
                        canvas.drawText(suits[suitNr], 45, 100, drawPaint);
                        canvas.drawText(suits[suitNr], 80, 100, drawPaint);

                        canvas.drawText(suits[suitNr], 10, 150, drawPaint);
                        canvas.drawText(suits[suitNr], 80, 150, drawPaint);

                        canvas.drawText(suits[suitNr], 45, 150, drawPaint);
                        break;
                    case 8:
                        // draw for "10"
                        drawPaint.setTextSize(30);
                        drawPaint.setTextSize(30);
                        canvas.drawText(suits[suitNr],  10,  30, drawPaint);
                        canvas.drawText(suits[suitNr],  45,  30, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  30, drawPaint);

                        canvas.drawText(suits[suitNr],  10,  70, drawPaint);
                        canvas.drawText(suits[suitNr],  45,  70, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  70, drawPaint);

                        canvas.drawText(suits[suitNr],  10,  110, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  110, drawPaint);

                        canvas.drawText(suits[suitNr],  45,  110, drawPaint);

                        canvas.drawText(suits[suitNr],  45,  150, drawPaint);
                        break;

                    case 9:
                        // draw for "J"
                        drawPaint.setTextSize(25);
                        canvas.drawText(suits[suitNr],  10,  30, drawPaint);
                        canvas.drawText(suits[suitNr],  45,  30, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  30, drawPaint);

                        canvas.drawText(suits[suitNr],  10,  70, drawPaint);
                        canvas.drawText(suits[suitNr],  45,  70, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  70, drawPaint);

                        canvas.drawText(suits[suitNr],  10,  110, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  110, drawPaint);

                        canvas.drawText(suits[suitNr],  45,  110, drawPaint);

                        canvas.drawText(suits[suitNr],  10,  150, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  150, drawPaint);
                        break;

                    case 10:
                        // draw for "Q"
                        drawPaint.setTextSize(25);
                        canvas.drawText(suits[suitNr],  10,  30, drawPaint);
                        canvas.drawText(suits[suitNr],  45,  30, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  30, drawPaint);

                        canvas.drawText(suits[suitNr],  10,  70, drawPaint);
                        canvas.drawText(suits[suitNr],  45,  70, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  70, drawPaint);

                        canvas.drawText(suits[suitNr],  10,  110, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  110, drawPaint);

                        canvas.drawText(suits[suitNr],  45,  110, drawPaint);

                        canvas.drawText(suits[suitNr],  10,  150, drawPaint);
                        canvas.drawText(suits[suitNr],  45,  150, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  150, drawPaint);
                        break;

                    case 11:
                        // draw for "K"
                        drawPaint.setTextSize(25);
                        canvas.drawText(suits[suitNr],  10,  30, drawPaint);
                        canvas.drawText(suits[suitNr],  45,  30, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  30, drawPaint);

                        canvas.drawText(suits[suitNr],  10,  65, drawPaint);
                        canvas.drawText(suits[suitNr],  45,  65, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  65, drawPaint);

                        canvas.drawText(suits[suitNr],  10,  100, drawPaint);
                        canvas.drawText(suits[suitNr],  45,  100, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  100, drawPaint);

                        canvas.drawText(suits[suitNr],  10,  135, drawPaint);
                        canvas.drawText(suits[suitNr],  45,  135, drawPaint);
                        canvas.drawText(suits[suitNr],  80,  135, drawPaint);

                        canvas.drawText(suits[suitNr],  45,  170, drawPaint);
                        break;

                    case 12:
                        // draw for "A"
                        drawPaint.setTextSize(60);
                        // The ace gets one large symbol; the size is then put back to 30 for the
                        // next draw.
                        canvas.drawText(suits[suitNr], 30, 90, drawPaint);
                        drawPaint.setTextSize(30);
                        break;

                    // For any non-negative type, rankNr is 0..12 and has its own case above.
                    default:
                        drawPaint.setTextSize(60);
                        canvas.drawText(suits[suitNr], 40, 100, drawPaint);

                }
            }

        }
    }

    /**
     * A coloured placeholder View that marks where a pile lies on screen and holds the pile's
     * cards; the card views themselves are positioned over it.
     */
    public class CardPile extends View {
        public int X;   // X-position (left top)
        public int Y;   // Y-position (left top)
        public int color;
        /**
         * Ordered bottom to top: the last element is the card that can be picked up and that new
         * cards land on.
         */
        public ArrayList<Integer> cards;        // empty list, if no cards
        FrameLayout.LayoutParams params;

        public CardPile (Context context, int X0, int Y0, int color0) {
            super(context);
            this.X = X0;
            this.Y = Y0;
            this.color = color0;
            // X and Y become the margins inside the FrameLayout, so X, Y and the hit areas in
            // pileForPosition all use the same pixel coordinates.
            this.params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
            this.params.leftMargin = X;
            this.params.topMargin = Y;
            this.setBackgroundColor(color);
            this.cards = new ArrayList<>();
        }
    }

    /**
     * One entry of the undo stack: the pile the card left, the pile it landed on, the card number
     * and the visible flag of the card that was under it.
     */
    private class Move {
        public CardPile departingPile;
        public CardPile landingPile;
        public int cardNr;
        /**
         * Copied by doMove from the visible flag of the card beneath the moved one, and written
         * back to that card by undoTapped.
         */
        public boolean prevCardVisibleBeforeMove;
        // for UNDO moves stack

        public Move (CardPile from, CardPile to, int nr, boolean prevVisible) {
            this.departingPile = from;
            this.landingPile = to;
            this.cardNr = nr;
            this.prevCardVisibleBeforeMove = prevVisible;
        }
    }

    /**
     * Builds the board in a fixed order: the touch layer first, then buttons, pile placeholders
     * and card views, and only then initGame, which needs all pile arrays and views in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pile positions and hit areas are fixed pixel values laid out for a portrait screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_freecell);
        getSupportActionBar().hide();

        root = findViewById(R.id.root);

        // add move listener, so I know when a card is to be moved and picks up
        View touchLayer = new View(this);
        // A transparent 1200 x 1800 view that receives the drag gestures; its event coordinates
        // are compared directly with the pile margins.
        FrameLayout.LayoutParams p2 = Common.params(1200, 1800, 0, 0);
        root.addView(touchLayer, p2);
        touchLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return handleTouchEvent(view, motionEvent);
            }
        });

        // add card for temporarily view of the moving card
        movingView = new CardView(this, 1);
        // The single view that follows the finger during a drag; its type is replaced with the
        // dragged card's number on each press, so the 1 here is only a starting value.
        FrameLayout.LayoutParams p = Common.params(cardWidth, cardHeight, 100, 1500);
        // visible is true but fullyVisible stays false, so the dragged card draws with the
        // one-line label; GONE hides it until a drag starts.
        movingView.visible = true;
        movingView.setVisibility(View.GONE);
        root.addView(movingView, p);

        Button button = new Button(this);
        button.setText("NEW GAME");
        root.addView(button, Common.params(280, 130, 50,100));
        // Returning true consumes every event on the button, and only the release starts a new
        // game.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    newGameTapped();
                }
                return true;
            }
        });

        // create instance of Info button
        String infoText = "<h2>FreeCell</h2>\n" +
                "\n" +
                "The <b>game</b> shows a board with playing cards.\n" +
                "<br>There are 8 columns with cards, initially filled randomly.\n" +
                "<br>There are 4 green fields where cards can be placed. These places are to be filled with cards\n" +
                "of the same color, in the order A, 2, 3, 4, 5, 6, 7, 8, 9, 10, J, Q, K.\n" +
                "<br>There are 4 gray fields where cards can be \"parked temporarily\". Each filed con contain just 1 card.\n" +
                "<br> The player can move around cards, according to following rules\n" +
                "<br> -- In a column, only the last card can be moved\n" +
                "<br> -- On a green or gray field, any card can be moved\n" +
                "<br> -- When a green field is empty, only an \"A\" can be moved to there\n" +
                "<br> -- When a green field not is empty, only a card with the same color and a rank one higher then\n" +
                "the rank of the existing card can be moved to there\n" +
                "<br> -- When a gray field is empty, any card can be moved to there\n" +
                "<br> -- When a gray field is not empty, no other card can be moved to there\n" +
                "<br> -- A card can be moved to a column when the existing card on the column and the moving card\n" +
                "<br> ---- have different colors, so a red card on a black card and v.v.\n" +
                "<br> ---- the rank of the moving card is one lower than the rank of the existing card";

        // InfoButton receives the root layout together with the HTML rule text shown to the
        // player.
        InfoButton infoButton = new InfoButton(this, root, infoText);

        Button bUNDO = new Button(this);
        bUNDO.setText("UNDO");
        root.addView(bUNDO, Common.params(280, 130, 550,100));
        // Same pattern as the new game button: the action runs on release only.
        bUNDO.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    undoTapped();
                }
                return true;
            }
        });


        // define columns (playing cards)
        int YcolumnTop = 600;
        // Columns start at x = 20 and step by 140 pixels, ending at x = 1000, all at y = 600.
        columnCards = new CardPile[8];
        columnCards[0] = new CardPile(this,   20, YcolumnTop, Color.LTGRAY);
        columnCards[1] = new CardPile(this,  160, YcolumnTop, Color.LTGRAY);
        columnCards[2] = new CardPile(this,  300, YcolumnTop, Color.LTGRAY);
        columnCards[3] = new CardPile(this,  440, YcolumnTop, Color.LTGRAY);
        columnCards[4] = new CardPile(this,  580, YcolumnTop, Color.LTGRAY);
        columnCards[5] = new CardPile(this,  720, YcolumnTop, Color.LTGRAY);
        columnCards[6] = new CardPile(this,  860, YcolumnTop, Color.LTGRAY);
        columnCards[7] = new CardPile(this, 1000, YcolumnTop, Color.LTGRAY);
        for (int i = 0; i <8 ;i++) {
            root.addView(columnCards[i], columnCards[i].params);
        }

        // define color-cells
        int YcolorTop = 300;
        // The four foundations share the row at y = 300 with the free cells, taking the left half
        // at x = 20 to 440.
        colorCards = new CardPile[4];
        int colorGreen = Color.rgb(0, 128, 0);
        colorCards[0] = new CardPile(this,   20, YcolorTop, colorGreen);
        colorCards[1] = new CardPile(this,  160, YcolorTop, colorGreen);
        colorCards[2] = new CardPile(this,  300, YcolorTop, colorGreen);
        colorCards[3] = new CardPile(this,  440, YcolorTop, colorGreen);
        for (int i = 0; i <4 ;i++) {
            root.addView(colorCards[i], colorCards[i].params);
        }

        // define stock-cells
        int YstockTop = 300;
        // The free cells take the right half of the top row, x = 580 to 1000.
        stockCards = new CardPile[4];
        stockCards[0] = new CardPile(this,  580, YstockTop, Color.GRAY);
        stockCards[1] = new CardPile(this,  720, YstockTop, Color.GRAY);
        stockCards[2] = new CardPile(this,  860, YstockTop, Color.GRAY);
        stockCards[3] = new CardPile(this, 1000, YstockTop, Color.GRAY);
        for (int i = 0; i <4 ;i++) {
            root.addView(stockCards[i], stockCards[i].params);
        }

        // define cards
        mViews = new CardView[52];
        // Views are added after the placeholders so they draw on top of them; each starts at the
        // first free cell's position until showGame moves it.
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = new CardView(this, i);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
            params.leftMargin = stockCards[0].X;
            params.topMargin = stockCards[0].Y;
            root.addView(mViews[i], params);
            mViews[i].visible = true;
            // All 52 cards are shown face up; visible is never set false in this screen, only
            // copied and restored by the undo logic.
            mViews[i].bringToFront();
        }

        initGame();
    }

    private void initGame() {
        // clear all piles
        stockCards[0].cards = new ArrayList<>();
        stockCards[1].cards = new ArrayList<>();
        stockCards[2].cards = new ArrayList<>();
        stockCards[3].cards = new ArrayList<>();
        colorCards[0].cards = new ArrayList<>();
        colorCards[1].cards = new ArrayList<>();
        colorCards[2].cards = new ArrayList<>();
        colorCards[3].cards = new ArrayList<>();
        columnCards[0].cards = new ArrayList<>();
        columnCards[1].cards = new ArrayList<>();
        columnCards[2].cards = new ArrayList<>();
        columnCards[3].cards = new ArrayList<>();
        columnCards[4].cards = new ArrayList<>();
        columnCards[5].cards = new ArrayList<>();
        columnCards[6].cards = new ArrayList<>();
        columnCards[7].cards = new ArrayList<>();
        moves = new ArrayList<>();

        // shuffle cards (in stock)
        for (int i = 0; i < 52; i++) {
            // The full deck 0..51 is put into the first free cell's list only as a place to
            // shuffle it before dealing.
            stockCards[0].cards.add(i);
        }
        Collections.shuffle(stockCards[0].cards);

        // distribute them over respective columns
        for (int i = 0; i < 52; i++) {
            int cardNr = stockCards[0].cards.get(0);
            // Integer.valueOf makes remove delete by value; with a plain int, ArrayList.remove
            // would treat the number as an index. As the numbers are unique this removes element
            // 0.
            stockCards[0].cards.remove(Integer.valueOf(cardNr));
            // Round-robin deal: 52 = 6 x 8 + 4, so columns 0 to 3 get 7 cards and columns 4 to 7
            // get 6.
            int  colNr = i % 8;
            columnCards[colNr].cards.add(cardNr);
        }

        // The dealt layout appears only after this call moves every card view to its pile.
        showGame();
    }

    private void newGameTapped() {
        // Deals a new shuffled game at once and drops the undo history with it.
        initGame();
    }

    /**
     * Repositions every card view from the pile lists; every move and undo calls this instead of
     * moving single views.
     */
    private void showGame() {
        for (int i = 0; i < 8; i++) {
            showColumn(i);
        }

        for (int i = 0; i < 4; i++) {
            showColor(i);
        }

        for (int i = 0; i < 4; i++) {
            showStock(i);
        }
    }

    /**
     * Shows the first card of a free cell; moveCard only lets a card into an empty free cell, so
     * there is at most one.
     */
    private void showStock(int index) {
        if (stockCards[index].cards.size() > 0) {
            showCard(stockCards[index].cards.get(0), stockCards[index].X, stockCards[index].Y, true);
        }
    }

    /**
     * Foundations show only their last card, placed on top of the ones under it.
     */
    private void showColor(int index) {
        if (colorCards[index].cards.size() > 0) {
            int lastIndex = colorCards[index].cards.size() -1;
            showCard(colorCards[index].cards.get(lastIndex), colorCards[index].X, colorCards[index].Y, true);
        }
    }

    private void showColumn(int index) {
        for (int i = 0; i < columnCards[index].cards.size(); i++) {
            int card  = columnCards[index].cards.get(i);
            int X = columnCards[index].X;
            // Each card sits 50 pixels below the previous one, e.g. a 7-card column at Y = 600 has
            // cards at 600, 650, ..., 900.
            int Y = columnCards[index].Y + i * 50;

            // Every card is placed with the one-line label first; the last card is placed a second
            // time with fullyVisible set, so only the top card of a column shows its full face.
            showCard(card, X, Y, false);
            if (i == (columnCards[index].cards.size() - 1)) {
                showCard(card, X, Y, true);
            }
        }
    }

    /**
     * Moves card view `card` to the given spot through new layout params and sets how much of it
     * is drawn.
     */
    private void showCard(int card, int X, int Y, boolean fullyVisible) {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        p.leftMargin = X;
        p.topMargin = Y;
        mViews[card].setLayoutParams(p);
        mViews[card].fullyVisible = fullyVisible;
        // Calling bringToFront in the order the piles are walked stacks later cards over earlier
        // ones, so each column card covers the one above it.
        mViews[card].bringToFront();
        // invalidate is needed because a change of fullyVisible alone does not redraw the view.
        mViews[card].invalidate();
    }

    /**
     * Drag handling: DOWN picks the top card of the touched pile and shows the floating copy, MOVE
     * follows the finger, UP drops it through moveCard, and CANCEL puts the card back without a
     * move.
     */
    private boolean handleTouchEvent (View view, MotionEvent motionEvent) {
        // x and y are relative to the touch layer and compared with the same pixel values used for
        // the pile margins.
        int x =  (int) motionEvent.getX();
        int y = (int) motionEvent.getY();

        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Cleared first, so a press on an empty pile or outside all piles leaves nothing
                // to drop on release.
                departingPile = null;
                CardPile touchedPile = pileForPosition(x, y);
                if (touchedPile != null) {
                    if (touchedPile.cards.size() > 0) {
                        // Only the last card of a pile is picked, wherever in the column's area
                        // the press lands.
                        int topCardIndex = touchedPile.cards.size() -1;
                        departingPile = touchedPile;
                        movingItem = departingPile.cards.get(topCardIndex);
                        // make original card invisible
                        mViews[movingItem].setVisibility(View.GONE);

                        // configure the moving view
                        movingView.type = movingItem;
                        movingView.setVisibility(View.VISIBLE);

                        // Example: a card at left 160, top 900 pressed at (200, 950) gives dX = 40
                        // and dY = 50, so the floating card starts exactly over the original.
                        dX = x - mViews[movingItem].getLeft();
                        dY = y - mViews[movingItem].getTop();
                   }

                    // Also runs after a press on an empty pile, then with the offsets of the last
                    // drag, while the floating view stays hidden.
                    FrameLayout.LayoutParams p = Common.params(cardWidth, cardHeight, x - dX, y - dY);
                    movingView.setLayoutParams(p);
                    movingView.bringToFront();
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                        // The floating card follows the finger keeping the same offset found on
                        // the press.
                        FrameLayout.LayoutParams p = Common.params(cardWidth, cardHeight, x - dX, y - dY);
                        movingView.setLayoutParams(p);
                return true;

            case MotionEvent.ACTION_UP:
                // The original card view is shown again before the move is judged; showGame below
                // then places it in its new pile or back in its old one.
                movingView.setVisibility(View.GONE);
                mViews[movingItem].setVisibility(View.VISIBLE);

                // A release on no pile, or a press that picked no card, leaves all piles
                // unchanged.
                if (departingPile == null || pileForPosition(x, y) == null) {
                    // no card picked up, or player wants to cancel the move
                } else {
                    // moveCard applies the rules and may refuse the move; the card then returns to
                    // its pile on the next redraw.
                    landingPile = pileForPosition(x, y);
                    moveCard(departingPile, landingPile, movingItem);
                }
                movingView.setVisibility(View.GONE);
                // Redraws even when nothing moved, so a refused or cancelled drop puts the card
                // back in place.
                showGame();
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A drag the system takes over moves nothing: the card shows in its place again.
                movingView.setVisibility(View.GONE);
                // No showGame is needed here, because the pile lists were not changed while the
                // card was hidden.
                mViews[movingItem].setVisibility(View.VISIBLE);
                return true;

            default:
                return true;

        }
    }

    /**
     * Maps a touch point to a pile by fixed x ranges 140 pixels wide: y above 600 means a column,
     * y below 600 the top row. Points exactly on a boundary, left of x = 20 or right of x = 1140
     * give null.
     */
    private CardPile pileForPosition(int upX, int upY) {
        // Example: a release at (500, 950) is in the 440..580 band below 600 and returns
        // columnCards[3].
        if ((upX > 20) && (upX < 160) && (upY > 600)) {
            return columnCards[0];
        }

        // Each band also covers the 20 pixel gap to the right of its pile, so x = 150 still counts
        // as column 0.
        if ((upX > 160) && (upX < 300) && (upY > 600)) {
            return columnCards[1];
        }

        if ((upX > 300) && (upX < 440) && (upY > 600)) {
            return columnCards[2];
        }

        if ((upX > 440) && (upX < 580) && (upY > 600)) {
            return columnCards[3];
        }

        if ((upX > 580) && (upX < 720) && (upY > 600)) {
            return columnCards[4];
        }

        if ((upX > 720) && (upX < 860) && (upY > 600)) {
            return columnCards[5];
        }

        if ((upX > 860) && (upX < 1000) && (upY > 600)) {
            return columnCards[6];
        }

        if ((upX > 1000) && (upX < 1140) && (upY > 600)) {
            return columnCards[7];
        }

        // The top row has no lower limit on y, so any point above y = 600 in these bands, even
        // near the buttons, counts as that foundation or free cell.
        if ((upX > 20) && (upX < 160) && (upY < 600)) {
            return colorCards[0];
        }

        if ((upX > 160) && (upX < 300) && (upY < 600)) {
            return colorCards[1];
        }

        if ((upX > 300) && (upX < 440) && (upY < 600)) {
            return colorCards[2];
        }

        if ((upX > 440) && (upX < 580) && (upY < 600)) {
            return colorCards[3];
        }

        // Example: a release at (700, 350) returns stockCards[0], the first free cell.
        if ((upX > 580) && (upX < 720) && (upY < 600)) {
            return stockCards[0];
        }

        if ((upX > 720) && (upX < 860) && (upY < 600)) {
            return stockCards[1];
        }

        if ((upX > 860) && (upX < 1000) && (upY < 600)) {
            return stockCards[2];
        }

        if ((upX > 1000) && (upX < 1140) && (upY < 600)) {
            return stockCards[3];
        }


            // well, not a valid landing point
        return null;
    }

    /**
     * Reverts only the last move on the stack; with no moves recorded nothing happens.
     */
    private void undoTapped() {
        if (moves.size() > 0) {
            int undoIndex = moves.size() -1;
            Move move = moves.get(undoIndex);
            boolean prevCardVisibleBeforeMove = move.prevCardVisibleBeforeMove;
            CardPile landingPile = move.landingPile;
            CardPile departingPile = move.departingPile;
            int cardNr = move.cardNr;
            // Deletes by value with Integer.valueOf and appends the card to the end of the pile it
            // came from, which restores it as that pile's top card.
            landingPile.cards.remove(Integer.valueOf(cardNr));
            departingPile.cards.add(cardNr);
            // The card just added is the last element, so the card below it is at cardIndex - 1;
            // that card gets back the visible flag it had before the move.
            int cardIndex = departingPile.cards.indexOf(move.cardNr);
            if (cardIndex > 0) {
                int prevCardNr = departingPile.cards.get(cardIndex - 1);
                mViews[prevCardNr].visible = prevCardVisibleBeforeMove;
            }
            showGame();
            // The record is dropped only after the board is redrawn, so the next undo reverts the
            // move before this one.
            moves.remove(undoIndex);
        }
    }

    /**
     * Checks a drop against the rules of the target pile and calls doMove only when it is allowed;
     * a refused drop simply returns. The dragged card is still in departingPile while this runs.
     */
    private void moveCard(CardPile departingPile, CardPile landingPilePoint, int cardNr) {
        // test if card can be moved to landing point
        // generic rules:
        // -- a card can be moved to a specific pile, when the landingpoint is empty
        // -- any card can land on an empty "gray" point
        // -- of the landing points are "colored", which means that the landingppoint is marked e.g. GREEN
        // -- an "A" of color hearts (e.g.) can land on the GREEN landingpoint
        // -- a card can land on the same cplored GREEN landingpoint when the previous card has lower rank and same color
        int cardSuit = cardNr / 13;
        // Rank index 12 is the ace and 0 the "2", so the ace is the lowest card in play although
        // it has the highest index.
        int cardRank = cardNr % 13;

        // Free cells take any card, but only when empty; dropping a card back on its own free cell
        // is refused because the cell still holds it.
        if ((landingPilePoint == stockCards[0]) || (landingPilePoint == stockCards[1])
                || (landingPilePoint == stockCards[2]) || (landingPilePoint == stockCards[3])) {
            // to a gray landing point; MUST have empty spot
            if (landingPilePoint.cards.size() == 0 ) {
                doMove(departingPile, landingPilePoint, cardNr);
            }
            return;
        }

        if ((landingPilePoint == colorCards[0]) || (landingPilePoint == colorCards[1])
                || (landingPilePoint == colorCards[2]) || (landingPilePoint == colorCards[3])) {
            if (landingPilePoint.cards.size() == 0) {
                // an empty point; only an "A" can be placed
                if (cardRank == 12) {
                        doMove(departingPile, landingPilePoint, cardNr);
                        return;
                }
            }

            if (landingPilePoint.cards.size() > 0) {
                // there is at least 1 card at the landing point
                int lastIndex = landingPilePoint.cards.size() - 1;
                int landingCard = landingPilePoint.cards.get(lastIndex);
                int landingCardSuit = landingCard / 13;
                int landingCardRank = landingCard % 13;

                // a "2" of the same suit can be placed on an "A"
                if ((cardSuit == landingCardSuit) && (landingCardRank == 12) && (cardRank == 0)) {
                    doMove(departingPile, landingPilePoint, cardNr);
                    return;
                }

                // From the "2" upward the indices run in order, e.g. ♥3 (27, rank 1) may go on ♥2
                // (26, rank 0). A card dropped back on its own foundation fails both tests,
                // because it is the top card there.
                if ((cardSuit == landingCardSuit) && (cardRank == landingCardRank + 1)) {
                    doMove(departingPile, landingPilePoint, cardNr);
                }
            }
            return;
        }

            // to a normal column-landing point
        if (landingPilePoint.cards.size() == 0) {
            // column is empty, so any card can be placed here
            doMove(departingPile, landingPilePoint, cardNr);
            return;
        }

        // The dragged card is still in departingPile here, so this holds for any drag that picked
        // a card.
        if (departingPile.cards.size() > 0) {

            // for landing pilePoint there is a previous card on which the moving card may fall
            // cards must have different color AND rank of moving card must be rank of landing card - 1
            int landingCardIndex = landingPilePoint.cards.size() - 1;
            int landingtCard = landingPilePoint.cards.get(landingCardIndex);
            int landingCardSuit = landingtCard / 13;
            int landingCardRank = landingtCard % 13;
            // Dropping a card back on its own column is refused here, because the top card there
            // is the card itself and has the same suit.
            if (differentColors(cardSuit, landingCardSuit)) {
                // Example: ♠ 9 (46, rank 7) may go on ♥ 10 (34, rank 8). The Ace (rank index 12)
                // counts as one: it fits on a "2" and no card fits on it.
                if ((cardRank + 1) % 13 == (landingCardRank + 1) % 13 - 1) {
                    doMove(departingPile, landingPilePoint, cardNr);
                }
            }
        }
    }

    /**
     * Carries out a move that moveCard has allowed: it records the visible flag of the card
     * beneath, moves the number between the two lists, redraws and pushes the Move for undo.
     */
    private void doMove(CardPile departingPile, CardPile landingPile, int cardNr) {
        // get index of the departing "cardNr" from departingPile
        int index = departingPile.cards.indexOf(cardNr);
        boolean previousWasFullyVisible = false;
        // index is 0 when the card was the only one in its pile; then there is no card beneath and
        // false is recorded.
        if (index > 0) {
            int previousCard = departingPile.cards.get(index -1);
            previousWasFullyVisible = mViews[previousCard].visible;
        }
        // Integer.valueOf makes this remove the card number rather than the element at that index.
        departingPile.cards.remove(Integer.valueOf(cardNr));
        landingPile.cards.add(cardNr);
        showGame();
        // The record is pushed after the move, so undoTapped can always take the last entry as the
        // most recent move.
        moves.add(new Move(departingPile, landingPile, cardNr, previousWasFullyVisible));
    }

    /**
     * Moves a card together with all cards after it in its pile onto the end of column colIndex,
     * keeping their order.
     */
    private void moveSetOfCards(int cardNr, int colIndex) {
        // get cards on the current column
        CardPile currentPileOfCard = currentPileOfCard(cardNr);

        // find the index of the current put-down card
        int cIndex = -1;
        // If cardNr is in no pile, currentPileOfCard returns an empty pile, cIndex stays -1 and
        // the get below throws IndexOutOfBoundsException.
        for (int i = 0; i < currentPileOfCard.cards.size(); i++) {
            if (currentPileOfCard.cards.get(i) == cardNr) {
                cIndex = i;
                break;
            }
        }

        int startCardNr = currentPileOfCard.cards.get(cIndex);

        for (int i = cIndex; i < currentPileOfCard.cards.size(); i++) {

        }

        // copy all successive cards to the new column
        for (int i = cIndex; i < currentPileOfCard.cards.size(); i++) {
            // The cards are appended first, from cIndex to the end, before anything is removed
            // from the source pile.
            int fromCardNr = currentPileOfCard.cards.get(i);
            columnCards[colIndex].cards.add(fromCardNr);
            mViews[fromCardNr].visible = true;
        }

        // delete all successive cards from the departing column
        for (int i = currentPileOfCard.cards.size() - 1; i >= cIndex; i--) {
            // Walks from the end down to cIndex, so each removal takes the current last element
            // and the lower indices still to be visited stay valid.
            int fromCardNr = currentPileOfCard.cards.get(i);
            currentPileOfCard.cards.remove(Integer.valueOf(fromCardNr));
        }
    }

    /**
     * True when cardNr is the last, movable card of any column, foundation or free cell; false
     * when it lies under another card or in no pile.
     */
    private boolean lastCardInPile(int cardNr) {
        // loop over columns
        for (int i = 0; i < 8; i++) {
            if (columnCards[i].cards.size() > 0) {
                int lastCardIndex = columnCards[i].cards.size() - 1;
                // The Integer from the list is unboxed here, so the comparison is on the card's
                // value and not on object identity.
                if (columnCards[i].cards.get(lastCardIndex) == cardNr) {
                    return true;
                }
            }
        }

        // loop over color-lines
        for (int i = 0; i < 4; i++) {
            if (colorCards[i].cards.size() > 0) {
                int lastCardIndex = colorCards[i].cards.size() - 1;
                if (colorCards[i].cards.get(lastCardIndex) == cardNr) {
                    return true;
                }
            }
        }

        // loop over stock-cards
        for (int i = 0; i < 4; i++) {
            if (stockCards[i].cards.size() > 0) {
                int lastCardIndex = stockCards[i].cards.size() - 1;
                if (stockCards[i].cards.get(lastCardIndex) == cardNr) {
                    return true;
                }
            }
        }

        // no luck
        return false;
    }

    /**
     * Finds the pile holding cardNr, searching columns first, then foundations, then free cells.
     * When no pile holds it, a new empty black pile at 0,0, never added to the layout, is returned
     * instead of null.
     */
    private CardPile currentPileOfCard(int cardNr) {
        // loop over columns
        for (int i = 0; i < 8; i++) {
            if (columnCards[i].cards.contains(cardNr)) {
                return columnCards[i];
            }
        }

        // loop over color-lines
        for (int i = 0; i < 4; i++) {
            if (colorCards[i].cards.contains(cardNr)) {
                return colorCards[i];
            }
        }

        // loop over stock-cards
        for (int i = 0; i < 4; i++) {
            if (stockCards[i].cards.contains(cardNr)) {
                return stockCards[i];
            }
        }

        // no luck
        return new CardPile(this, 0, 0, Color.BLACK);
    }

    /**
     * True only for one red and one black suit; equal colours and suit numbers outside 0..3 give
     * false.
     */
    private boolean differentColors(int cardSuit1, int cardSuit2) {
        // Suits 0=clubs, 1=diamonds, 2=hearts, 3=spades
        // clubs and spades are black, diamonds and hearts are red
        if ((cardSuit1 == 0) && ((cardSuit2 == 1) || (cardSuit2 == 2))) {
            // Example: differentColors(0, 2) pairs ♣ with ♥ and is true, while differentColors(1,
            // 2), ♦ with ♥, falls through to false.
            return true;
        }

        if ((cardSuit1 == 1) && ((cardSuit2 == 0) || (cardSuit2 == 3))) {
            return true;
        }
        if ((cardSuit1 == 2) && ((cardSuit2 == 0) || (cardSuit2 == 3))) {
            return true;
        }
        if ((cardSuit1 == 3) && ((cardSuit2 == 1) || (cardSuit2 == 2))) {
            return true;
        }

        // Reached for same-colour pairs such as clubs with spades, which moveCard then refuses for
        // column drops.
        return false;
    }

}
