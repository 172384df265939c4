/*
 * Runs a two-player Scrabble-style game on one screen. A 15-by-15 board and a 7-slot rack of
 * TextViews are built once after layout, and a separate touch view receives every touch. Dragging
 * a rack tile onto an empty square moves its letter from the rack array to the board array. All
 * game state sits in the inner GameStatus object: each button or drop changes it and then calls
 * updateStatus, which redraws the board, the shown rack and the button states from that state.
 * playerNr and opponentNr swap after each play or pass, lettersLaid counts drops in the current
 * turn, and lastPlayedWord links a turn to the reject and pass buttons.
 */
package com.bravivia.gamebox;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridLinesView;
import com.bravivia.gamebox.lib.GridViewAdapter;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ListIterator;

public class ScrabbleActivity extends AppCompatActivity {

    GridLinesView glv;
    /**
     * Board squares indexed [row][column], null until setUpBoard runs; each shows the string at
     * the same place in gameStatus.gameBoard.
     */
    TextView[][] mViews;
    /**
     * Rack tiles, null until setUpPlayersBoard runs; slot i shows playerBoard[playerNr][i].
     */
    TextView[] mViews2;
    int nrRow, nrCol, nrChars, size, margin;
    /**
     * playerNr is the player who moves and whose rack is shown; opponentNr is the other one, whose
     * last word the reject button sends back. They swap in nextPlayer.
     */
    int playerNr, opponentNr;
    GameStatus gameStatus;
    View touchEventView;
    FrameLayout root;
    /**
     * Floating tile that follows the finger during a drag; it is hidden again when the finger
     * lifts.
     */
    TextView movingView;
    Button newGameButton, playButton, rejectButton, passButton, quitButton;
    /**
     * orig is the rack slot being dragged, or -1 when the touch did not start on a lettered tile.
     */
    int orig, origRow, origCol;
    String[] temp;
    View boardview;
    int lettersLaid;    // letters laid on the board this turn

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrabble);
        getSupportActionBar().hide();

        // GameStatus already deals both racks, so the rack views built later read their letters
        // from it.
        gameStatus = new GameStatus();
        playerNr = 0;
        opponentNr = 1;
        setupUI();
    }

    private void setupUI() {
        glv = findViewById(R.id.boardLinesView);
        boardview = findViewById(R.id.boardView);
        touchEventView = findViewById(R.id.touchEventView);
        root = findViewById(R.id.root);
        newGameButton = findViewById(R.id.newGameButton);
        newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
        playButton = findViewById(R.id.playButton);
        playButton.setBackground(Common.roundedShape(Color.LTGRAY));
        rejectButton = findViewById(R.id.rejectButton);
        rejectButton.setBackground(Common.roundedShape(Color.LTGRAY));
        passButton = findViewById(R.id.passButton);
        passButton.setBackground(Common.roundedShape(Color.LTGRAY));
        quitButton = findViewById(R.id.quitButton);
        quitButton.setBackground(Common.roundedShape(Color.LTGRAY));
        showButtons();

        movingView = new TextView(this);
        movingView.setBackgroundColor(Color.DKGRAY);
        // The start position given here is replaced as soon as a drag begins.
        FrameLayout.LayoutParams params = Common.params(100, 100, 100, 1500);
        movingView.setVisibility(View.GONE);
        root.addView(movingView, params);

        // All dragging goes through this view rather than through the GridViews; returning true on
        // ACTION_DOWN keeps the MOVE and UP events of the gesture coming to it.
        touchEventView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(v, event);
                return true;
            }
        });

        // create board (nr of row's + nr of columns) and set chars
        nrRow = 15; nrCol = 15; nrChars = 7;

        // setup board
        glv.nrRow = nrRow;
        glv.nrCol = nrCol;

        margin = 3; // set spacing

        // build the boards once the layout has been measured
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpBoard();
                setUpPlayersBoard();
            }
        }, 200);
    }

    private void setUpBoard() {
        GridView gv = findViewById(R.id.boardView);
        int gvWidth = gv.getWidth();
        // The width left after the nrCol - 1 gaps is split evenly: a 1080-pixel grid gives (1080 -
        // 14*3) / 15 = 1038 / 15 = 69 pixels per square, with the remainder dropped by integer
        // division.
        size = (gvWidth - (nrCol - 1)*margin) / nrCol;

        mViews = new TextView[nrRow][nrCol];
        for(int i = 0; i < nrRow; i++) {
            for(int j = 0; j < nrCol; j++) {
                mViews[i][j] = new TextView(this);
                mViews[i][j].setBackgroundColor(Color.WHITE);
                mViews[i][j].setTextSize(15);
                mViews[i][j].setText("");
                mViews[i][j].setGravity(Gravity.CENTER);
                mViews[i][j].setTypeface(mViews[i][j].getTypeface(), Typeface.BOLD);
            }
        }
        gv.setAdapter(new GridViewAdapter(this, mViews, size));
        gv.setBackgroundColor(Color.GRAY);
        gv.setNumColumns(nrCol);
        gv.setHorizontalSpacing(margin);
        gv.setVerticalSpacing(margin);
    }

    private void setUpPlayersBoard() {
        GridView gv = findViewById(R.id.charsView);
        int gvWidth = gv.getWidth();
        // Same split as the board with seven slots: a 1080-pixel grid gives (1080 - 6*3) / 7 = 151
        // pixels.
        int sizeForChars = (gvWidth - (nrChars - 1)*margin) / nrChars;

        mViews2 = new TextView[nrChars];
        for(int i = 0; i < mViews2.length; i++) {
            mViews2[i] = new TextView(this);
            mViews2[i].setBackgroundColor(Color.WHITE);
            mViews2[i].setTextSize(15);
            // Letters come from the rack of the player who moves, player 0 at start.
            mViews2[i].setText(gameStatus.playerBoard[playerNr][i]);
            mViews2[i].setTag(Integer.valueOf(i));
            mViews2[i].setGravity(Gravity.CENTER);
            mViews2[i].setTypeface(mViews2[i].getTypeface(), Typeface.BOLD);
        }
        gv.setAdapter(new GridViewAdapter(this, mViews2, sizeForChars));
        gv.setBackgroundColor(Color.BLACK);
        gv.setNumColumns(nrChars);
        gv.setHorizontalSpacing(margin);
        gv.setVerticalSpacing(margin);
    }

    public boolean handleTouchEvent(View view, MotionEvent event) {
        // Before setUpBoard and setUpPlayersBoard have run there are no tiles or squares to touch.
        if (mViews2 == null) return true;
        // x and y place the floating tile, shifted from the raw finger point by fixed offsets; the
        // hit tests below use the unshifted raw point, since inViewInBounds works in screen
        // coordinates.
        int diffX = 75; int diffY = 150;
        int x = (int)(event.getRawX() - diffX);
        int y = (int)(event.getRawY() - diffY);
        FrameLayout.LayoutParams params;

        switch (event.getAction()) {
            // first finger down only
            case MotionEvent.ACTION_DOWN: {
                // Reset so a gesture never reuses the slot or square found by an earlier one.
                orig = -1; origRow = -1; origCol = -1;
                // Find correct chip
                for(int i = 0; i < nrChars; i++) {
                    // If no chip with a letter is under the finger, orig stays -1 and nothing is
                    // dragged; when several match, the last one wins.
                    if (inViewInBounds(mViews2[i], (int) event.getRawX(), (int) event.getRawY()) && !gameStatus.playerBoard[playerNr][i].isEmpty()) {
                        orig = i;
                    }
                }
                // Find correct square
                for(int i = 0; i < nrRow; i++) {
                    for(int j = 0; j < nrCol; j++) {
                        if (inViewInBounds(mViews[i][j], (int)event.getRawX(), (int)event.getRawY())) {
                            origRow = i;
                            origCol = j;
                        }
                    }
                }
                // A touch that misses every lettered tile starts no drag, so movingView stays
                // hidden.
                if (orig == -1) break;
                params = Common.params(100, 100, x, y);
                movingView.setLayoutParams(params);
                movingView.bringToFront();
                movingView.setVisibility(View.VISIBLE);
                movingView.setText(gameStatus.playerBoard[playerNr][orig]);
                break;
            }
           // Moves even when no drag began; the view is then GONE, so nothing shows.
           case MotionEvent.ACTION_MOVE:
                params = Common.params(100, 100, x, y);
                movingView.setLayoutParams(params);
                break;
           case MotionEvent.ACTION_UP:
               // A drop outside every square leaves newRow at -1, and a drop on a laid letter is
               // refused: the letter stays in the rack.
               int newRow = -1, newCol = -1;
               //Find correct square
               for(int i = 0; i < nrRow; i++) {
                   for(int j = 0; j < nrCol; j++) {
                       if (inViewInBounds(mViews[i][j], (int)event.getRawX(), (int)event.getRawY())) {
                           newRow = i;
                           newCol = j;
                       }
                   }
               }
               // Hidden first, so the floating tile disappears whether or not the drop is
               // accepted.
               movingView.setVisibility(View.GONE);
               // The drop is also refused after QUIT, when activePlayerNr is -1.
               if (orig == -1 || newRow == -1 || gameStatus.activePlayerNr == -1 || !gameStatus.gameBoard[newRow][newCol].isEmpty()) break;
               // A turn's first letter ends the chance to reject the other player's last word.
               if (lettersLaid++ == 0) gameStatus.lastPlayedWord.clear();
               // The square is recorded so PASS, or a REJECT by the other player, can send this
               // letter back to the rack.
               gameStatus.lastPlayedWord.add(new Point(newRow, newCol));
               gameStatus.gameBoard[newRow][newCol] = gameStatus.playerBoard[playerNr][orig];
               // The emptied slot is what PLAY later compacts and refills and what takeBack fills
               // again.
               gameStatus.playerBoard[playerNr][orig] =  "";
               // Redraws everything; with lettersLaid now above zero, REJECT turns off.
               gameStatus.updateStatus();
               break;
        }
        return true;
    }

    public void exitButtonTapped(View view) {
        // Takes the same path as the system back key.
        onBackPressed();
    }

    public void infoButtonTapped(View view) {
        InfoViewDialogParameters dlgParams = new InfoViewDialogParameters("Scrabble", R.string.wordcrack_help,null, null, null, null, null);
        // The dialog only shows the help text, so each listener callback does nothing.
        InfoViewDialog dialog = new InfoViewDialog(this, dlgParams, new InfoViewDialogListener() {
            @Override
            public void userCanceled() {
            }
            @Override
            public void userSelectedRadioButton(int group_id) {
            }
            @Override
            public void userSelectedColor(int group_id, int color) {
            }
        });
        // Set the dialog to 90% of the screen
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        dialog.getWindow().setLayout(width, height);
        dialog.show();
    }

    /**
     * The letters laid this turn stay on the board. The rack keeps its other letters in front and
     * draws the rest from the basket, so the drawn letters are its last slots.
     */
    public void playButtonTapped(View view) {
        // Example: rack A, "", C, "", E, F, G with basket X, Y, ... becomes A, C, E, F, G, X, Y;
        // letters are drawn from the basket front, and slots stay empty once it runs out.
        String[] rack = gameStatus.playerBoard[playerNr];
        ArrayList<String> kept = new ArrayList<>();
        for (String letter : rack) {
            if (!letter.isEmpty()) kept.add(letter);
        }
        for (int i = 0; i < nrChars; i++) {
            rack[i] = i < kept.size() ? kept.get(i) : gameStatus.basket.isEmpty() ? "" : gameStatus.basket.remove(0);
        }
        // A new play may be rejected again, even if the previous one was.
        gameStatus.lastWordRejected = false;
        // A play without a letter laid leaves no word to reject.
        if (lettersLaid == 0) gameStatus.lastPlayedWord.clear();
        nextPlayer();
    }

    public void quitButtonTapped(View view) {
        // The game ends: no one moves until NEW GAME.
        gameStatus.activePlayerNr = -1;
        // The redraw disables PLAY, PASS, QUIT and REJECT, and handleTouchEvent refuses drops,
        // until a new GameStatus sets activePlayerNr back to 0.
        gameStatus.updateStatus();
    }

    /**
     * The other player's last word goes back to the rack it came from; the letters drawn for it
     * go back to the basket.
     */
    public void rejectButtonTapped(View view) {
        String[] rack = gameStatus.playerBoard[opponentNr];
        // The last lastPlayedWord.size() slots hold the letters drawn in playButtonTapped: with
        // three laid letters, slots 4 to 6 go back, each appended to the basket's end, while slots
        // left empty by an exhausted basket add nothing.
        for (int i = nrChars - gameStatus.lastPlayedWord.size(); i < nrChars; i++) {
            if (!rack[i].isEmpty()) gameStatus.basket.add(rack[i]);
            rack[i] = "";
        }
        // takeBack then fills those emptied slots with the board letters, in lastPlayedWord order,
        // and clears the list.
        takeBack(opponentNr);
        // Keeps REJECT off until the next play resets the flag.
        gameStatus.lastWordRejected = true;
        // The player who rejected keeps the turn; only the redraw happens here.
        gameStatus.updateStatus();
    }

    public void passButtonTapped(View view) {
        // Letters laid this turn go back to the rack.
        if (lettersLaid > 0) takeBack(playerNr);
        // Without laid letters the list holds the other player's word, which then stays on the
        // board and can no longer be rejected.
        gameStatus.lastPlayedWord.clear();
        nextPlayer();
    }

    public void newGameButtonTapped(View view) {
        // Before setUpBoard has run there is no board yet, and the new game of onCreate shows on it.
        if (mViews == null) return;
        // A fresh GameStatus reshuffles the basket, empties the board and deals both racks, and
        // player 0 moves first again.
        gameStatus = new GameStatus();
        playerNr = 0;
        opponentNr = 1;
        lettersLaid = 0;
        gameStatus.updateStatus();
    }

    /**
     * Both players share this screen: the rack shown is the one of the player who moves.
     */
    private void nextPlayer() {
        opponentNr = playerNr;
        // Example: playerNr 0 makes opponentNr 0 and playerNr 1, and the next call swaps them
        // back.
        playerNr = 1 - playerNr;
        gameStatus.activePlayerNr = playerNr;
        // Restarting the count lets the next player's first drop clear the previous word and lets
        // REJECT turn on for it.
        lettersLaid = 0;
        gameStatus.updateStatus();
    }

    /**
     * Moves the letters of lastPlayedWord from the board into the player's empty rack slots.
     */
    private void takeBack(int player) {
        for (Point square : gameStatus.lastPlayedWord) {
            // Each letter goes into the first empty slot; this relies on the rack having one empty
            // slot for every square in the list.
            int slot = Arrays.asList(gameStatus.playerBoard[player]).indexOf("");
            gameStatus.playerBoard[player][slot] = gameStatus.gameBoard[square.x][square.y];
            gameStatus.gameBoard[square.x][square.y] = "";
        }
        // Cleared so the same squares are not taken back twice.
        gameStatus.lastPlayedWord.clear();
    }

    /**
     * Redraws from gameStatus alone; the views hold no game state of their own.
     */
    private void updateUI() {
        showBoard();
        showPlayersBoard();
        showButtons();
    }

    private void showBoard() {
        // fill gameboard
        for(int r = 0; r < nrRow; r++) {
            for(int c = 0; c < nrCol; c++) {
                mViews[r][c].setText(gameStatus.gameBoard[r][c]);
            }
        }
    }

    private void showPlayersBoard() {
        // fill player's board
        for(int c = 0; c < mViews2.length; c++) {
            // Only the moving player's rack is shown, so the redraw after nextPlayer switches the
            // letters on screen.
            mViews2[c].setText(gameStatus.playerBoard[playerNr][c]);
        }
    }

    private void showButtons() {
        // Everything but NEW GAME turns off once the game ends with activePlayerNr -1.
        boolean playing = gameStatus.activePlayerNr != -1;
        playButton.setEnabled(playing);
        passButton.setEnabled(playing);
        quitButton.setEnabled(playing);
        // REJECT needs a previous word, no letter laid this turn and no earlier rejection of that
        // word.
        rejectButton.setEnabled(playing && lettersLaid == 0 && !gameStatus.lastPlayedWord.isEmpty() && !gameStatus.lastWordRejected);
    }

    private boolean inViewInBounds(View view, int x, int y){
        Rect outRect = new Rect();
        int[] location = new int[2];
        // getDrawingRect gives the view's own coordinates; shifting it by the view's screen
        // location lets it be compared with the raw coordinates of a MotionEvent.
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);
        return outRect.contains(x, y);
    }

    class GameStatus{
        public int nrOfPlayers = 2;
        /**
         * Index of the player who moves, or -1 once the game has ended.
         */
        public int activePlayerNr;
        public ArrayList<String> basket;
        /**
         * Board and racks hold one-letter strings, with empty strings for empty squares and slots.
         */
        public String[][] gameBoard;
        public String[][] playerBoard;
        /**
         * Board squares, as (row, column) points, of the letters laid in the current turn, or of
         * the previous turn's letters until the first drop of this one.
         */
        public ArrayList<Point> lastPlayedWord;
        public boolean lastWordRejected;

        public GameStatus() {
            // Init
            Common.randomValue(0, 2);
            activePlayerNr = 0;
            lastPlayedWord = new ArrayList<Point>();
            lastWordRejected = false;
            basket = initList();
            // Sizes match nrRow, nrCol and nrChars as set in setupUI.
            gameBoard = new String[15][15];
            for(int r = 0; r < 15; r++) {
                for(int c = 0; c < 15; c++) {
                    gameBoard[r][c] = "";
                }
            }
            playerBoard = new String[nrOfPlayers][7];
            for(int p = 0; p < nrOfPlayers; p++) {
                for (int c = 0; c < 7; c++) {
                    // A new iterator each time takes the basket's first letter and removes it, so
                    // player 0 gets the first seven, player 1 the next seven, and 86 of the 100
                    // letters stay in the basket.
                    ListIterator<String> lt = basket.listIterator();
                    playerBoard[p][c] = lt.next().toString();
                    lt.remove();;
                }
            }
        }

        private ArrayList<String> initList() {
            // create letters AAAAAABBCCDDDDDEEEEEEEEEEEEEEEEEEFFGGGHHIIIIJJKKKLLLMMMNNNNNNNNNNOOOOOOPPQRRRRRSSSSSTTTTTUUUVVWWXYZZ
            // place them in a list and shuffle it
            ArrayList<String> list = new ArrayList<>();
            for(int i = 0; i < 100; i++) {
                // Each of the 100 characters becomes one tile, so the number of times a letter
                // appears in the string is its number of tiles.
                list.add("AAAAAABBCCDDDDDEEEEEEEEEEEEEEEEEEFFGGGHHIIIIJJKKKLLLMMMNNNNNNNNNNOOOOOOPPQRRRRRSSSSSTTTTTUUUVVWWXYZZ".substring(i, i+1));
            }
            // The order after shuffling decides both dealt racks and the draw order of the basket.
            Collections.shuffle(list);
            Collections.shuffle(list);
            Collections.shuffle(list);
            Collections.shuffle(list);
            Collections.shuffle(list);
            Collections.shuffle(list);
            return list;
        }

        public void updateStatus() {
            // Every state change funnels through here, so the screen is redrawn after it.
            updateUI();
        }

        public String toJson() {
            return null;
        }
    }

}
