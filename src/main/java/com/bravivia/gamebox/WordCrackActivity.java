/*
 * Runs a two-player word game on a 4x4 letter board, with the shared state kept in a GameStatus
 * that devices exchange over a socket. At start-up, setupUI wires the buttons and builds the tiles
 * 200 ms later. A background task matches this device's host name to a player number and then
 * opens the socket. Drags across the grid collect letters into a word, which is stored in
 * gameStatus and sent. Each received status replaces gameStatus and calls updateUI, which switches
 * on this player's PlayerStatus. A one-second timer ends play after 120 seconds, after which both
 * players approve or reject words in a combined list, and each approved word scores its letter
 * values for whoever found it.
 */
package com.bravivia.gamebox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridLinesView;
import com.bravivia.gamebox.lib.GridViewAdapter;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-player word game on a 4x4 letter board. The whole game state lives in GameStatus and is
 * exchanged as JSON over "status" socket events. Each device sends its full state and replaces its
 * own copy with whatever it receives, so the last sender wins; only the words found during a game
 * are kept (newStatusReceived).
 */
public class WordCrackActivity extends AppCompatActivity {

    private boolean end = false;
    /**
     * Local countdown in seconds: -1 before any game, set to 120 when this player starts and
     * lowered by timerTick; GameStatus.timeLeft1/timeLeft2 only receive 120 at the start and 0 at
     * the end.
     */
    int timeLeft;
    TextView[][] mViews2;
    TextView mbvView;
    ListView multiWordsView;
    TextView wordsView;
    /**
     * Scratch list that GameStatus.initList fills and returns as the new board, so each initList
     * call replaces its contents.
     */
    List<String> list;
    /**
     * Letters collected in the current drag; it stays null for a drag that began off the board, so
     * such a drag adds nothing on ACTION_MOVE or ACTION_UP.
     */
    String currentWord;
    /**
     * Index of the last tile added, so that moving around inside the same tile does not append its
     * letter again.
     */
    int currentIndex;
    /**
     * Set when a drag re-enters a tile already in the word; it is cleared on ACTION_UP and by
     * initGame.
     */
    boolean wordOver;
    ArrayList<String> createdWords;
    /**
     * size is the tile width in pixels; setUpBoard computes it and WordCrackView.onDraw overwrites
     * it with a tile's width, and handleTouchEvent divides touch coordinates by it.
     */
    int nrRow,nrCol,size, margin;
    Timer timer;
    MyTimerTask myTimerTask;
    /**
     * Scroll state of multiWordsView, saved before its adapter is replaced and restored
     * afterwards, then set back to null.
     */
    Parcelable listViewState;

    /**
     * The whole shared game state; each received status replaces its contents, and initGame
     * replaces the object.
     */
    GameStatus gameStatus;
    /**
     * playerNr stays 0 until the host name matches a configured device, then becomes 1 or 2 with
     * opponentNr the other; GameStatus arrays are indexed with these numbers minus 1.
     */
    int playerNr, opponentNr;

    /**
     * Per-player lifecycle: IDLE to PLAYING in newGameTapped, PLAYING to FINISHED in timerTick,
     * FINISHED to GAMEOVER via gameOver1Button, and back to IDLE in updateUI once both players are
     * GAMEOVER; statuses travel by name, so renaming a constant changes the exchanged JSON.
     */
    public enum PlayerStatus
    {
        IDLE,
        PLAYING,
        FINISHED,
        GAMEOVER
    }

    /**
     * Activity methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The GameStatus(0) constructor draws a random board even though the player number is
        // still unknown; the host-name task started last sets playerNr later from a background
        // thread.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordcrack);
        getSupportActionBar().hide();
        setupUI();

        playerNr = 0; opponentNr = 0;
        timeLeft = -1;
        gameStatus = new GameStatus(0);

        new GetHostNameTask(this).execute(); // Start async task
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so no tick posts to a destroyed activity, and off() removes every
        // socket listener before close so no further status event reaches runOnUiThread.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mSocket != null) {
            mSocket.off();
            mSocket.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the view fields, attaches touch listeners that act on ACTION_DOWN, hides every view
     * used only during or after a game, and fixes the grid at 4x4.
     */
    private void setupUI() {

        readyCheckBox1 = findViewById(R.id.checkbox_ready_1);
        readyCheckBox2 = findViewById(R.id.checkbox_ready_2);
        gameOver1Button = findViewById(R.id.gameOver1Button);
        gameOver2Button = findViewById(R.id.gameOver2Button);
        glv = findViewById(R.id.gridLinesView);
        gridview=findViewById(R.id.gridView);
        infoButton=findViewById(R.id.infoButton);
        mbvView=findViewById(R.id.mbvView);
        multiWordsView=findViewById(R.id.multiWordsView) ;
        newGameButton=findViewById(R.id.newGameButton);
        wordsView=findViewById(R.id.wordsView);
        wordsView.setMovementMethod(new ScrollingMovementMethod());
        root=findViewById(R.id.root);

        newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
        // Returning false leaves the rest of the gesture to the button's own handling, unlike
        // gameOver1Button, which consumes it.
        newGameButton.setOnTouchListener(new View.OnTouchListener()  {
            public boolean onTouch(View v, MotionEvent event)  {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    newGameTapped();
                }
                return false;
            }
        });
        infoButton.setOnTouchListener(new View.OnTouchListener()  {
            public boolean onTouch(View v, MotionEvent event)  {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    infoButtonTapped();
                }
                return false;
            }
        });

        // Marks this player GAMEOVER and sends the state; returning true consumes the whole
        // gesture.
        gameOver1Button.setOnTouchListener(new View.OnTouchListener()  {
            public boolean onTouch(View v, MotionEvent event)  {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    gameOverTapped(playerNr);
                    sendStatus(gameStatus.toJson());
                }
                return true;
            }
        });
        // The second score button only shows the opponent's points, so it consumes touches without
        // acting.
        gameOver2Button.setOnTouchListener(new View.OnTouchListener()  {
            public boolean onTouch(View v, MotionEvent event)  {
                return true;
            }
        });

        wordsView.setVisibility(View.GONE);
        multiWordsView.setVisibility(View.GONE);
        gameOver1Button.setVisibility(View.GONE);
        gameOver2Button.setVisibility(View.GONE);
        readyCheckBox1.setVisibility(View.GONE);
        readyCheckBox2.setVisibility(View.GONE);

        nrRow=4; nrCol=4;
        // The line-drawing overlay gets the same dimensions so its lines match the tile grid.
        glv.nrRow=4; glv.nrCol=4;
        margin=1;

        // getWidth() returns 0 before the first layout pass, so setUpBoard is posted 200 ms later
        // to read a measured grid width.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                setUpBoard();
            }
        }, 200);

    }
    /**
     * Tile size is the grid width minus the gaps between the four columns, divided by four; for
     * example, a width of 1000 with margin 1 gives (1000 - 3) / 4 = 249. Each call creates 16 new
     * blank tiles, so letters and colours on earlier tiles are lost and callers refill them with
     * showBoard where needed.
     */
    private void setUpBoard() {
        final GridView gridView=findViewById(R.id.gridView);
        int wd= gridView.getWidth();
        size=(wd - (nrCol-1) * margin) / nrCol;

        mViews = new WordCrackView[nrRow * nrCol];
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = new WordCrackView(this);
            mViews[i].setBackgroundColor(Color.TRANSPARENT);
            mViews[i].setBackgroundColor(Color.WHITE);
        }

        // The grid listener consumes every touch and ignores handleTouchEvent's return value.
        gridView.setOnTouchListener(new View.OnTouchListener()  {
            public boolean onTouch(View v, MotionEvent event)  {
                handleTouchEvent(v,event);
                return true;
            }
        });
        gridView.setAdapter(new GridViewAdapter(this, mViews, size));

        gridView.setBackgroundColor(Color.TRANSPARENT);

        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
    }
    /**
     * A fresh adapter is built over gameStatus.wordList each time; saving and restoring the
     * instance state keeps the list's scroll position across the swap.
     */
    private void renewCombinedWordsView() {
        saveListViewStatus();
        WordCrackListAdapter adapter = new WordCrackListAdapter(this, gameStatus.wordList, gameStatus);
        multiWordsView.setAdapter(adapter);
        multiWordsView.onRestoreInstanceState(listViewState);
        multiWordsView.invalidate();
        listViewState = null;
    }

    /**
     * Touches count only after the player is known and while that player is PLAYING. Column and
     * row come from integer division by size; for example, with size 249, a touch at x=600 falls
     * in column 2.
     */
    public boolean handleTouchEvent(View v, MotionEvent event) {
        if (playerNr == 0) return true;
        if (gameStatus.getPlayerStatus(playerNr) != PlayerStatus.PLAYING) return true;
        int x = (int) event.getX() / size;
        int y = (int) event.getY() / size;
        // Touches off the 4x4 board are ignored, but lifting the finger there still ends the word;
        // a press there (the strip past the last column or row) starts none.
        if (event.getAction() == MotionEvent.ACTION_DOWN && (y > nrRow - 1 || x > nrCol - 1)) currentWord = null;
        // ACTION_UP passes even off the board so the word is still submitted; the UP branch does
        // not use the computed index.
        if ((y < 0 || y >nrRow - 1) && event.getAction() != MotionEvent.ACTION_UP) return true;
        if ((x < 0 || x >nrCol - 1) && event.getAction() != MotionEvent.ACTION_UP) return true;
        int index = Common.getIndex(y, x, nrCol);
        // c is a third of the tile width, and a move counts only inside the tile's middle band.
        // For example, with size 249 and c=83, column 1 spans 249 to 497, but only x values from
        // 333 to 414 count, so a drag that crosses a tile's corner does not pick it up.
        int c = size / 3;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                {
                    // A press starts a new word with this tile's letter, clears every highlight
                    // and marks this tile yellow.
                    currentIndex=index;
                    currentWord=mViews[index].getText();
                    mbvView.setText(currentWord);
                    uncolorPixels();
                    mViews[index].color=Color.YELLOW;
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                {
                    // Once a tile has been revisited, the rest of this drag is ignored until the
                    // finger lifts; so is a drag that began off the board.
                    if (wordOver || currentWord == null) return true;
                    // Moves that stay on the tile added last are ignored, so one tile is appended
                    // once per visit.
                    if (index == currentIndex) {
                        //do nothing
                    } else {
                        int color = mViews[index].color;
                        // only count the tile when the touch is in its inner third
                        if ((int) event.getX() > x * size + c && (int) event.getX() < ((x + 1) * size) - c && (int) event.getY() > y * size + c && (int) event.getY() < ((y + 1)) * size - c) {
                            // Yellow marks tiles already in the word; entering one again turns it
                            // red and ends collection, while the letters gathered so far are still
                            // submitted on ACTION_UP. Tiles need not be neighbours: any tile whose
                            // middle band the drag crosses is appended.
                            if (color == Color.YELLOW) {
                                mViews[index].color=Color.RED;
                                wordOver = true;
                            } else {
                                String mbv = (String) mbvView.getText();
                                currentWord+=mViews[index].getText();
                                mbvView.setText(currentWord);
                                mViews[index].color=Color.YELLOW;
                                mViews[index].invalidate();
                                currentIndex = index;
                            }
                        }
                    }
                    break;
                }
            case MotionEvent.ACTION_UP:
                 {
                     // Even a single letter is stored as a word; addToWords skips duplicates. The
                     // full state is sent after every lift, including lifts where no word was
                     // collected.
                     if (currentWord != null) addToWords(currentWord);
                     uncolorPixels();
                     sendStatus(gameStatus.toJson());
                     mbvView.setText("");
                     wordOver = false;
                     break;
                 }
            default:
                // Other actions, such as ACTION_CANCEL, are ignored without ending the word.
                return false;
        }
        return true;
    }

    /**
     * Takes a View so it can serve as a click handler; it behaves like the back key.
     */
    public void exitButtonTapped(View view) {
        this.onBackPressed();
    }

    /**
     * Sets this player's status and sends the state; the other device sees it through its status
     * listener.
     */
    private void gameOverTapped(int pn) {
        gameStatus.setPlayerStatus(pn,PlayerStatus.GAMEOVER);
        sendStatus(gameStatus.toJson());
    }

    /**
     * Shows the help text in a dialog sized to 90 percent of the screen width and height; no
     * colour or radio choices are passed, so the listener callbacks have nothing to do.
     */
    private void infoButtonTapped() {
        InfoViewDialogParameters ivdp = new InfoViewDialogParameters("WordCrack",R.string.wordcrack_help,null,null,null,null,null);
        final InfoViewDialog infoViewDialog=new InfoViewDialog(this, ivdp, new InfoViewDialogListener() {
            @Override
            public void userSelectedColor(int button, int color) {

            }
            @Override
            public void userSelectedRadioButton(int button) {
            }
            @Override
            public void userCanceled() {
            }
        });

        int dialogWidth = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        int dialogHeight = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        infoViewDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        infoViewDialog.show();
    }
    /**
     * Acts only for a known player who is IDLE. If both players are IDLE, it starts a new game. If
     * the opponent is not IDLE, it joins the opponent's game already held in gameStatus, keeping
     * that board and only restarting the timer. initGame must come before the status and time
     * updates because it replaces gameStatus. The timer's first tick is posted to the UI thread
     * and runs after this method sets timeLeft to 120, so the first value shown is 119.
     */
    private void newGameTapped() {
        if (playerNr == 0) return;
        if (gameStatus.getPlayerStatus(playerNr) == PlayerStatus.IDLE &&
                gameStatus.getPlayerStatus(opponentNr) == PlayerStatus.IDLE) {
            initGame();
            if (playerNr == 1) gameStatus.timeLeft1 =2*60; else gameStatus.timeLeft2 =2*60;
            gameStatus.setPlayerStatus(playerNr,PlayerStatus.PLAYING);
            sendStatus(gameStatus.toJson());
            sendQuery(gameStatus.toJson());
            timeLeft =2*60;

            // These locals look up the same views the fields already hold.
            CheckBox readyCheckBox1 = findViewById(R.id.checkbox_ready_1);
            readyCheckBox1.setVisibility(View.GONE);
            CheckBox readyCheckBox2 = findViewById(R.id.checkbox_ready_2);
            readyCheckBox2.setVisibility(View.GONE);
            TextView mbvView = findViewById(R.id.mbvView);
            mbvView.setVisibility((View.VISIBLE));
            wordsView.setVisibility(View.VISIBLE);
        } else if (gameStatus.getPlayerStatus(playerNr) == PlayerStatus.IDLE &&
                gameStatus.getPlayerStatus(opponentNr) != PlayerStatus.IDLE) {
            initTimer(); // old game
            if (playerNr == 1) gameStatus.timeLeft1=2*60; else gameStatus.timeLeft2=2*60;
            gameStatus.setPlayerStatus(playerNr,PlayerStatus.PLAYING);
            sendStatus(gameStatus.toJson());
            timeLeft =2*60;

            CheckBox readyCheckBox1 = findViewById(R.id.checkbox_ready_1);
            readyCheckBox1.setVisibility(View.GONE);
            CheckBox readyCheckBox2 = findViewById(R.id.checkbox_ready_2);
            readyCheckBox2.setVisibility(View.GONE);
            TextView mbvView = findViewById(R.id.mbvView);
            mbvView.setVisibility((View.VISIBLE));
            wordsView.setVisibility(View.VISIBLE);

        }
    }
    private void saveListViewStatus() {
        listViewState = multiWordsView.onSaveInstanceState();
    }

    /**
     * Besides storing the word, GameStatus.addWord rebuilds the combined word list.
     */
    private void addToWords(String s) {
        gameStatus.addWord(playerNr,s);
    }
    /**
     * Needs mViews from setUpBoard. Clears the tile letters and drag state, restarts the timer and
     * replaces gameStatus with a new one whose constructor draws a fresh random board.
     */
    private void initGame() {
        for (int y = 0; y < nrRow; y++) {
            for (int x = 0; x < nrCol; x++) {
                int index = Common.getIndex(y, x, nrCol);
                mViews[index].setText("");
            }
        }
        createdWords=new ArrayList<String>();
        wordsView.scrollTo(0,0);
        mbvView.setText("");
        wordOver=false;
        initTimer();
        gameStatus = new GameStatus(1);
    }
    /**
     * A cancelled java.util.Timer cannot be rescheduled, so a new Timer is made each time;
     * cancelling the old one first keeps a single countdown running. The first tick is scheduled
     * at once, then one follows every 1000 ms.
     */
    private void initTimer() {
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 0, 1000);
    }
    /**
     * Shows the remaining seconds on the new-game button. At exactly zero, it stops the timer,
     * sets this player's time to 0 and status to FINISHED, and sends the state; starting from 120,
     * the 120th tick reaches zero.
     */
    private void timerTick() {
        timeLeft--;
        newGameButton.setText(Integer.toString(timeLeft));
        if (timeLeft == 0) {
            timer.cancel();
            mbvView.setText("");
            if (playerNr == 1) {
                gameStatus.timeLeft1 = 0;
                gameStatus.setPlayerStatus(playerNr,PlayerStatus.FINISHED);
            } else{
                gameStatus.timeLeft2 = 0;
                gameStatus.setPlayerStatus(playerNr,PlayerStatus.FINISHED);
            }
            sendStatus(gameStatus.toJson());
        }
    }

    /**
     * Redraws the screen for this player's status after each received state. GAMEOVER with both
     * players done resets the shared state to IDLE with an empty board and sends it, so the other
     * device returns to IDLE too. GAMEOVER alone, or FINISHED, shows the final board, the combined
     * list and both scores. IDLE offers NEW GAME, or ACCEPT when the opponent has started. PLAYING
     * shows the board and this player's words.
     */
    private void updateUI() {
        switch (gameStatus.getPlayerStatus(playerNr)) {
            case GAMEOVER:
                gameOver1Button.setBackgroundColor(Color.GREEN);
                gameOver2Button.setBackgroundColor(Color.LTGRAY);
                gameOver1Button.setText("You (" + Integer.toString(getPoints(playerNr)) + ")");
                gameOver2Button.setText("Other (" + Integer.toString(getPoints(opponentNr))+ ")");
                if (gameStatus.getPlayerStatus(opponentNr) == PlayerStatus.GAMEOVER) {
                    // initList draws a board whose 16 letters are then blanked just below, so both
                    // devices show an empty board while IDLE.
                    gameStatus.characters=gameStatus.initList();
                    gameStatus.words1 = new ArrayList<String>();
                    gameStatus.words2 = new ArrayList<String>();
                    gameStatus.wordList=new String [] {};
                    gameStatus.timeLeft1=-1;
                    gameStatus.timeLeft2=-1;
                    gameStatus.setPlayerStatus(1,PlayerStatus.IDLE);
                    gameStatus.setPlayerStatus(2,PlayerStatus.IDLE);
                    gameOver1Button.setVisibility(View.GONE);
                    gameOver2Button.setVisibility(View.GONE);
                    multiWordsView.setVisibility(View.GONE);
                    mbvView.setVisibility((View.VISIBLE));
                    for (int y = 0; y < nrRow; y++) {
                        for (int x = 0; x < nrCol; x++) {
                            int index = Common.getIndex(y, x, nrCol);
                            gameStatus.characters.set(index,"");
                        }
                    }
                    gridview.invalidate(); // to remove letters from board
                    // The board is rebuilt after the same 200 ms delay used at start-up, and only
                    // then is the reset state sent.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            setUpBoard();
                            sendStatus(gameStatus.toJson());
                        }
                    }, 200);
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            setUpBoard();
                            showBoard();
                            renewCombinedWordsView();
                            gridview.invalidate(); // to remove letters from board
                        }
                    }, 200);
                }
                break;
            case FINISHED:
                gameOver1Button.setVisibility(View.VISIBLE);
                gameOver1Button.setBackgroundColor(Color.LTGRAY);
                gameOver2Button.setVisibility(View.VISIBLE);
                gameOver2Button.setBackgroundColor(Color.LTGRAY);
                gameOver1Button.setText("You (" + Integer.toString(getPoints(playerNr)) + ")");
                gameOver2Button.setText("Other (" + Integer.toString(getPoints(opponentNr))+ ")");
                multiWordsView.setVisibility(View.VISIBLE);
                wordsView.setVisibility(View.GONE);
                // A green opponent button tells this player that the opponent has already pressed
                // game over.
                if (gameStatus.getPlayerStatus(opponentNr) == PlayerStatus.GAMEOVER) {
                    gameOver2Button.setBackgroundColor(Color.GREEN);
                }
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        setUpBoard();
                        showBoard();
                        renewCombinedWordsView();
                        gridview.invalidate(); // to remove letters from board
                    }
                }, 200);
                break;
            case IDLE:
                if (gameStatus.getPlayerStatus(opponentNr) == PlayerStatus.IDLE) {
                    newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
                    newGameButton.setText("NEW GAME");
                }
                if (gameStatus.getPlayerStatus(opponentNr) != PlayerStatus.IDLE) {
                    newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
                    newGameButton.setText("ACCEPT");
                }
                showBoard();
                showWords();
                break;
            case PLAYING:
                showBoard();
                showWords();
                break;
        }
    }

    /**
     * Sums this player's column over approved words only; a word's column holds its letter value
     * if that player found it, or 0. For example, an approved "NOT" found by both gives each
     * player 1+1+2 = 4; a rejected word adds nothing. player must be 1 or 2.
     */
    private int getPoints( int player) {
        int res=0;
        if (gameStatus.combinedWords.length==0) return res;
        for (int i=0;i< gameStatus.combinedWords.length;i++) {
            if (gameStatus.combinedWords[i].approved) {
                res+=gameStatus.combinedWords[i].inPlayerList[player-1];
            }
        }
        return res;
    }
    /**
     * Blanks all 16 tiles first, then fills letters only when this player is not IDLE, so an idle
     * player never sees the board, not even an opponent's pending game.
     */
    private void showBoard() {
        int length=nrRow*nrCol;
        for (int i=0;i<length;i++) {
            mViews[i].setText("");
        }
        if (gameStatus.getPlayerStatus(playerNr) != PlayerStatus.IDLE) {
            for (int i=0;i<length;i++) {
                mViews[i].setText(gameStatus.getCharacters().get(i));
            }
        }
    }

    /**
     * The first line shows the player number and both statuses, for example "2  PLAYING   IDLE".
     * While either player is still playing, only this player's words are listed; once both are
     * FINISHED or GAMEOVER, both lists are shown. Each word is followed by ", ".
     */
    private void showWords() {
        if (playerNr == 0) return;
        String words=Integer.toString(playerNr) + "  "+gameStatus.getPlayerStatus(1)
            +"   "+gameStatus.getPlayerStatus(2) + "\n\n";
        if ((gameStatus.getPlayerStatus(1) == PlayerStatus.FINISHED ||
            gameStatus.getPlayerStatus(1) == PlayerStatus.GAMEOVER) &&
            (gameStatus.getPlayerStatus(2) == PlayerStatus.FINISHED ||
            gameStatus.getPlayerStatus(2) == PlayerStatus.GAMEOVER)) {
            words+="Player1";
            if (playerNr==1) words+=" (You)";
            words+="\n";
            if (gameStatus.getWords(1).size() > 0) {
                for (String s : gameStatus.getWords(1)) {
                    words += s + ", ";
                }
            }
            words+="\n\n";
            words+="Player2";
            if (playerNr==2) words+=" (You)";
            words+="\n";
            if (gameStatus.getWords(2).size() > 0) {
                for (String s : gameStatus.getWords(2)) {
                    words += s + ", ";
                }
            }
        } else {
            if (gameStatus.getWords(playerNr).size() > 0) {
                for (String s : gameStatus.getWords(playerNr)) {
                    words += s + ", ";
                }
            }
        }

        wordsView.setText(words);
        Layout layout = wordsView.getLayout();
        if (layout != null) {
            // scroll so that the last line is visible
            int scrollDelta = layout.getLineBottom(wordsView.getLineCount() - 1)
                    - wordsView.getScrollY() - wordsView.getHeight() + wordsView.getPaddingTop()
                    + wordsView.getPaddingBottom();
            // The difference is how far the last line's bottom lies below the visible area; for
            // example, a line bottom of 900, scrollY 0, height 600 and paddings of 10 and 10 give
            // 900 - 0 - 600 + 20 = 320 pixels to scroll, while a value of 0 or less means no
            // scrolling is needed.
            if (scrollDelta > 0) {
                wordsView.scrollBy(0, scrollDelta);
            }
        }
    }

    private void processQueryResult(String queryResultMessage) {
        System.out.println("QR"+queryResultMessage);
        return;
    }

    /**
     * Resets every tile's highlight to white; the new colour shows on each tile's next draw.
     */
    private void uncolorPixels() {
        for (int y = 0; y < nrRow; y++) {
            for (int x = 0; x < nrCol; x++) {
                int index = Common.getIndex(y, x, nrCol);
                mViews[index].color=Color.WHITE;
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so it forwards each tick to the UI thread, where the views
     * and gameStatus are otherwise changed.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    timerTick();
                }});
        }
    }

    /**
     * One board tile: s is its letter, value its letter score computed in setText, and color its
     * background fill, which the touch code uses to track the tiles already in the word.
     */
    public class WordCrackView extends View {
        public int value=0;
        public int color=Color.WHITE;
        Paint paint;
        public String s="";

        public WordCrackView(Context ctx) {
            super(ctx);
            paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        /**
         * An empty letter gives value 0, so a blank tile draws no number.
         */
        public void setText(String s) {
            this.s=s;
            value=valueOfChar(s);
            return;
        }
        public String getText() {
            return s;
        }

        /**
         * Writes the tile's width into the activity's size field, which the touch handler also
         * reads. For a 249-pixel tile, the letter is drawn at (99, 149) in 60-pixel text and the
         * score at (24, 49) in 30-pixel text, which is skipped when the score is 0.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            size=getWidth();
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(8);
            gd.setColor(color);
            setBackground(gd);
            paint.setTextSize(60);
            canvas.drawText(s, (int) (size*0.4),
                    (int) (size*0.6), paint);
            if (value != 0) {
                paint.setTextSize(30);
                canvas.drawText(Integer.toString(value), (int) (size * 0.1), (int) (size * 0.2), paint);
            }
        }
    }
    /**
     * Shows one row per combined word, with this player's points, the word and the opponent's
     * points. words and gameStatus.combinedWords must line up by position; both come from the same
     * sorted list in renewCombinedWords, or from the received arrays in updateStatus.
     */
    class WordCrackListAdapter extends ArrayAdapter<String> {
        private final Activity context;
        private final String[] words;
        private final GameStatus gameStatus;
        /**
         * Time of the last press on any row; ACTION_UP compares against it to measure the tap
         * length.
         */
        Long tsActionDown;

        public WordCrackListAdapter(Activity context, String[] words, GameStatus gameStatus){
            super(context,R.layout.list_wordcrack, words);
            this.context=context;
            this.words=words;
            this.gameStatus=gameStatus;
        }
        /**
         * Flips approval only while this player is FINISHED and the opponent is FINISHED or
         * GAMEOVER. Both players are then set back to FINISHED, so an opponent who had already
         * pressed game over must confirm again after any change.
         */
        public void reverseBoolean(int index) {
            if (gameStatus.getPlayerStatus(playerNr) == PlayerStatus.FINISHED &&
                    (gameStatus.getPlayerStatus(opponentNr) == PlayerStatus.FINISHED ||
                    gameStatus.getPlayerStatus(opponentNr) == PlayerStatus.GAMEOVER)) {
                gameStatus.combinedWords[index].approved = !gameStatus.combinedWords[index].approved;
                gameStatus.setPlayerStatus(playerNr,PlayerStatus.FINISHED);
                gameStatus.setPlayerStatus(opponentNr,PlayerStatus.FINISHED);
                sendStatus(gameStatus.toJson());
            }
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.list_wordcrack, null, true);
            TextView score1View = rowView.findViewById(R.id.score1);
            TextView wordView = rowView.findViewById(R.id.word);
            TextView score2View = rowView.findViewById(R.id.score2);
            wordView.setText(words[position]);
            wordView.setTag(position);
            wordView.setGravity(Gravity.CENTER_HORIZONTAL);
            wordView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int index=(int) view.getTag();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            {
                                tsActionDown = System.currentTimeMillis();
                                break;
                            }
                        case MotionEvent.ACTION_UP:
                            {
                                long downTime = tsActionDown;
                                long upTime = System.currentTimeMillis();
                                long waitTime = upTime - downTime;
                                // Only a press shorter than two seconds flips approval; for
                                // example, 500 ms flips it and 2500 ms does nothing. The scroll
                                // position is saved before the change so the rebuilt list stays in
                                // place.
                                if (waitTime < 2000) {
                                    saveListViewStatus();
                                    reverseBoolean(index);
                                }
                                break;
                            }
                     }
                    return true;
                }
            });

            score1View.setText("");
            score2View.setText("");
            // The columns are indexed by playerNr - 1 and opponentNr - 1, so this relies on the
            // player number being set; a 0 score is left blank.
            if (gameStatus.combinedWords[position].inPlayerList[playerNr-1]!= 0) {
                score1View.setText(Integer.toString(gameStatus.combinedWords[position].inPlayerList[playerNr-1]));
                score1View.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            if (gameStatus.combinedWords[position].inPlayerList[opponentNr-1]!= 0) {
                score2View.setText(Integer.toString(gameStatus.combinedWords[position].inPlayerList[opponentNr-1]));
                score2View.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            // Rejected words are drawn in bold red, approved ones in normal black.
            if (gameStatus.combinedWords[position].approved) {
                wordView.setTypeface(wordView.getTypeface(), Typeface.NORMAL);
                wordView.setTextColor(Color.BLACK);
            } else {
                wordView.setTypeface(wordView.getTypeface(), Typeface.BOLD);
                wordView.setTextColor(Color.RED);
            }
            return rowView;
        }
        public void notifyChange() {
            notifyDataSetChanged();
        }
    }

    /**
     * Network methods
     */
    class GetHostNameTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> mContextRef;

        public GetHostNameTask(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        /**
         * Looks up the local address and its host name away from the UI thread, since a host-name
         * lookup may use the network. Any failure is swallowed and leaves playerNr at 0, so the
         * game controls stay inert. The callback runs on this background thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                getHostNameTaskCallback(getOwnLocalIpAddress().getHostName());
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Checks the host name against three names read through Common.setting, each by substring: the
     * first two make this device player 1, the third makes it player 2. Each match sets hostName
     * and starts the socket task; with no match, nothing happens.
     */
    public void getHostNameTaskCallback(String hostName) {
        if (hostName.contains(Common.setting("playerOnePhone", "player-one-phone.example"))) {
            playerNr = 1;
            opponentNr = 2;
            this.hostName = Common.setting("playerOnePhone", "player-one-phone.example");
            new SetupSocketTask(this).execute(); // Start async task
        }

        if (hostName.contains(Common.setting("playerOneSpare", "player-one-spare.example"))) {
            playerNr = 1;
            opponentNr = 2;
            this.hostName = Common.setting("playerOneSpare", "player-one-spare.example");
            new SetupSocketTask(this).execute(); // Start async task
        }

        if (hostName.contains(Common.setting("playerTwoTablet", "player-two-tablet.example"))) {
            playerNr = 2;
            opponentNr = 1;
            this.hostName = Common.setting("playerTwoTablet", "player-two-tablet.example");
            new SetupSocketTask(this).execute(); // Start async task
        }
    }
    /**
     * Returns the first address on the active network whose text contains the configured subnet
     * prefix, or null when none does; a null makes the caller's getHostName throw, which that task
     * catches.
     */
    private InetAddress getOwnLocalIpAddress() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        LinkProperties prop = cm.getLinkProperties(network);
        List<LinkAddress> linkAddresses=prop.getLinkAddresses();
        for (LinkAddress linkAddress:linkAddresses) {
            if (linkAddress.getAddress().toString().contains(Common.setting("subnet", "192.168.2"))) return linkAddress.getAddress();
        }
        return null;
    }

    class SetupSocketTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> mContextRef;

        public SetupSocketTask(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        /**
         * Listeners are registered before connect so no early event is missed. They run on the
         * socket library's thread, which is why both handlers hand their work to runOnUiThread.
         * Failures are only logged, leaving mSocket possibly unset.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                mSocket = IO.socket(serverAddress);
                mSocket.on("status",(args) -> newStatusReceived((String) args[0]));
                mSocket.on("queryresult",(args) -> {
                    queryResultReceived(args[0].toString());
                });
                if (!mSocket.connected()) mSocket.connect();
            } catch (Exception e) {
                Log.e("SocketIO", "Well that's not good.", e);
            }
            return null;
        }
    }

    /**
     * Always sends the full state. The receiver overwrites its own copy with it, keeping the words
     * it has during a game.
     */
    private void sendStatus(String msg) {
        mSocket.emit("status",msg);
    }
    /**
     * Emits the full state under the "query" event; it is sent only when a new game starts.
     */
    private void sendQuery(String msg) {
        mSocket.emit("query",msg);
    }

    private void newStatusReceived(String msg) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // While this player plays or counts, the word lists only grow: a word that
                        // a state sent before it arrived lacks is kept.
                        PlayerStatus status = gameStatus.getPlayerStatus(playerNr);
                        // updateStatus replaces words1 and words2 with new lists, so these
                        // references still hold the words from before the update and can be merged
                        // back in.
                        List<String> words1 = gameStatus.getWords(1), words2 = gameStatus.getWords(2);
                        gameStatus.updateStatus(msg);
                        if (status == PlayerStatus.PLAYING || status == PlayerStatus.FINISHED) {
                            // addWord also rebuilds combinedWords from the merged lists whenever
                            // it adds a word.
                            for (String s : words1) if (!gameStatus.getWords(1).contains(s)) gameStatus.addWord(1, s);
                            for (String s : words2) if (!gameStatus.getWords(2).contains(s)) gameStatus.addWord(2, s);
                        }
                        updateUI();
                    } catch (Exception e) {
                        Log.e("SocketIO", "Well that's not good.", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("SocketIO", "Well that's not good.", e);
        }
    }
    private void queryResultReceived(String msg) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        processQueryResult(msg);
                    } catch (Exception e) {
                        Log.e("SocketIO", "Well that's not good.", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("SocketIO", "Well that's not good.", e);
        }
    }

    /**
     * Everything the two devices exchange; player-indexed arrays use playerNr - 1 and hold exactly
     * two entries.
     */
    class GameStatus {
        /**
         * characters holds the 16 board letters at the same indices as mViews.
         */
        public List<String> characters;
        public List<String> words1, words2;
        public int timeLeft1,timeLeft2;
        public PlayerStatus[] playerStatus;
        public String[] playerName;
        /**
         * wordList is the sorted union of both players' words, and combinedWords holds one entry
         * per wordList position.
         */
        public String[] wordList;
        public combinedWord[] combinedWords;
        public int gameId;

        public GameStatus(int gameId) {
            this.gameId=gameId;
            this.characters =initList();
            this.words1 = new ArrayList<String>();
            this.words2 = new ArrayList<String>();
            this.timeLeft1=-1;
            this.timeLeft2=-1;
            this.playerStatus=new PlayerStatus[] {PlayerStatus.IDLE,PlayerStatus.IDLE};
            this.playerName=new String[] {"",""};
            this.wordList=new String[] {};
            this.combinedWords = new combinedWord[] {};
        }
        /**
         * Builds pools of 36 vowels and 57 consonants, one per character, so a letter's chance of
         * being drawn follows how often it appears in its string. Each pool is shuffled, the first
         * 8 of each are taken and the 16 are shuffled again. The returned list is the activity's
         * shared list field.
         */
        private ArrayList<String> initList() {
            List<String> vowels=new ArrayList<String>();
            List<String> consonants=new ArrayList<String>();
            for (int i = 0; i < 36; i++)
                vowels.add("AAAAAAEEEEEEEEEEEEEEEEEEIIIIOOOOOOUU".substring(i, i + 1));
            for (int i = 0; i < 57; i++)
                consonants.add("BBCCDDDDDFFGGGHHJJKKKLLLMMMNNNNNNNNNNPPRRRRRSSSSSTTTTTVWZ".substring(i, i + 1));
            for (int i=0;i<6;i++) {
                Collections.shuffle(vowels);
                Collections.shuffle(consonants);
            }
            // board of 8 vowels and 8 consonants
            list = new ArrayList<String>();
            for (int i=0;i<8;i++) list.add(vowels.get(i));
            for (int i=0;i<8;i++) list.add(consonants.get(i));
            for (int i=0;i<6;i++) {
                Collections.shuffle(list);
            }
            return (ArrayList<String>) list;
        }

        /**
         * Skips a word the player already has. Any number other than 1 adds to words2. It then
         * rebuilds the combined list, whose fresh entries start approved.
         */
        public void addWord(int playerNr,String s) {
            if (playerNr == 1) {
                if (!this.words1.contains(s)) this.words1.add(s);
            } else {
                if (!this.words2.contains(s)) this.words2.add(s);
            }
            renewCombinedWords();
        }
        /**
         * Merges both lists, removes duplicates through a HashSet and sorts them. Each entry
         * scores valueOfWord for each player who found it. For example, words1 [SEA] and words2
         * [SEA, TEA] give wordList [SEA, TEA], SEA with {4, 4} and TEA with {0, 4}.
         */
        public void renewCombinedWords() {
            List<String> words_1=getWords(1);
            List<String> words_2=getWords(2);
            List<String> words = new ArrayList<String>();
            for (int i=0;i<words_1.size();i++) {
                words.add(words_1.get(i));
            }
            for (int i=0;i<words_2.size();i++) {
                words.add(words_2.get(i));
            }

            HashSet<String> hs = new HashSet<>();
            hs.addAll(words);
            List<String> wordList1 = new ArrayList<String>(hs);
            Collections.sort(wordList1);
            this.wordList  = wordList1.toArray(new String[wordList1.size()]);
            this.combinedWords = new combinedWord[wordList.length];

            for (int i=0;i<wordList.length;i++) {
                combinedWords[i]=new combinedWord(wordList[i]);
                if (this.words1.contains(wordList[i])) {
                    combinedWords[i].inPlayerList[0]=valueOfWord(wordList[i]);
                    System.out.println("inPlayerList   0   "+wordList[i]);
                }
                if (this.words2.contains(wordList[i])) {
                    combinedWords[i].inPlayerList[1]=valueOfWord(wordList[i]);
                    System.out.println("inPlayerList   1   "+wordList[i]);
                }
            }
        }
        /**
         * Overwrites every field from the JSON that toJson produces. A missing key or an unknown
         * status name throws JSONException or IllegalArgumentException, and the fields assigned
         * before that point remain changed.
         */
        public void updateStatus(String status) throws JSONException {
            JSONObject jObject = new JSONObject(status);
            this.gameId=jObject.getInt("gameId");
            this.timeLeft1=jObject.getInt("timeLeft1");
            this.timeLeft2=jObject.getInt("timeLeft2");
            JSONArray board = jObject.getJSONArray("board");
            JSONArray words1 = jObject.getJSONArray("words1");
            JSONArray words2 = jObject.getJSONArray("words2");
            JSONArray playerStatus = jObject.getJSONArray("playerStatus");
            JSONArray wordList = jObject.getJSONArray("wordList");
            JSONArray combinedWords = jObject.getJSONArray("combinedWords");
            this.playerStatus=new PlayerStatus[2];
            this.playerStatus[0]=PlayerStatus.valueOf(playerStatus.getString(0));
            this.playerStatus[1]=PlayerStatus.valueOf(playerStatus.getString(1));
            this.words1=new ArrayList<String>();
            this.words2=new ArrayList<String>();
            this.characters=new ArrayList<String>();
            for(int i=0;i<board.length();i++){
                this.characters.add(board.getString(i));
            }
            if (words1.length()>0) {
                for (int i = 0; i < words1.length(); i++) {
                    this.words1.add(words1.getString(i));
                }
            }
            if (words2.length()>0) {
                for (int i=0;i<words2.length();i++) {
                    this.words2.add(words2.getString(i));
                }
            }
            this.wordList=new String [wordList.length()];
            for (int i=0;i<wordList.length();i++) {
                this.wordList[i]=wordList.getString(i);
            }
            this.combinedWords=new combinedWord[combinedWords.length()];
            for (int i=0;i<combinedWords.length();i++) {
                JSONObject jo_inside = combinedWords.getJSONObject(i);
                this.combinedWords[i]=new combinedWord(jo_inside.getString("word"));
                this.combinedWords[i].approved = jo_inside.getBoolean("approved");
                JSONArray inPlayerList = jo_inside.getJSONArray("inPlayerList");
                this.combinedWords[i].inPlayerList[0] = inPlayerList.getInt(0);
                this.combinedWords[i].inPlayerList[1] = inPlayerList.getInt(1);
            }
        }
        /**
         * playerNr must be 1 or 2; other values go out of the array's bounds.
         */
        public void setPlayerStatus(int playerNr,PlayerStatus status) {
            this.playerStatus[playerNr -1]=status;
            return;
        }
        public List<String> getCharacters() {
            return characters;
        }
        public PlayerStatus getPlayerStatus(int playerNr) { return playerStatus[playerNr -1];}
        /**
         * 0 yields a new empty list, so nothing added to it is kept; 1 yields words1, and any
         * other value yields words2. The live list is returned, not a copy.
         */
        public List<String> getWords(int playerNr) {
            if (playerNr==0) return new ArrayList<String>();
            if (playerNr==1) return words1;
            else return words2;
        }

        /**
         * Writes the keys that updateStatus reads. The statuses are written as their enum names,
         * which PlayerStatus.valueOf parses on the receiving side. JSONException results in null.
         */
        public String toJson() {
            JSONObject jObject  = new JSONObject();
            try {
                jObject.put("gameId", 1);
                jObject.put("timeLeft1",timeLeft1);
                jObject.put("timeLeft2",timeLeft2);
                JSONArray playerStatus = new JSONArray();
                playerStatus.put(this.playerStatus[0]);
                playerStatus.put(this.playerStatus[1]);
                jObject.put("playerStatus",playerStatus);
                JSONArray jArray = new JSONArray();
                // Requires at least 16 characters; any beyond the 16th are not sent.
                for(int i=0;i<16;i++){
                    jArray.put(this.characters.get(i));
                }
                jObject.put("board",jArray);
                JSONArray words1 = new JSONArray();
                for(int i=0;i<this.words1.toArray().length;i++){
                    words1.put(this.words1.get(i));
                }
                jObject.put("words1",words1);
                JSONArray words2 = new JSONArray();
                for(int i=0;i<this.words2.toArray().length;i++){
                    words2.put(this.words2.get(i));
                }
                jObject.put("words2",words2);
                JSONArray wordList = new JSONArray();
                for(int i=0;i<this.wordList.length;i++){
                    wordList.put(this.wordList[i]);
                }
                jObject.put("wordList",wordList);
                JSONArray combinedWords = new JSONArray();
                for  (combinedWord cw:this.combinedWords) {
                    JSONArray inPlayerList = new JSONArray();
                    inPlayerList.put(cw.inPlayerList[0]);
                    inPlayerList.put(cw.inPlayerList[1]);
                    JSONObject jo = new JSONObject();
                    jo.put("word",cw.word);
                    jo.put("approved",cw.approved);
                    jo.put("inPlayerList", inPlayerList);
                    combinedWords.put(jo);
                }
                jObject.put("combinedWords",combinedWords);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return jObject.toString();
        }
    }

    /**
     * One entry in the combined list: approved starts true, and inPlayerList holds each player's
     * points for the word, or 0 if that player did not find it.
     */
    class combinedWord {
        public String word;
        public Boolean approved;
        public int[] inPlayerList;

        public combinedWord(String s) {
            this.word=s;
            this.approved=true;
            this.inPlayerList=new int[] {0,0};
        }
    }

    /**
     * Points per letter. The empty string scores 0, so blank tiles show no number, and any letter
     * not listed scores 1.
     */
    public int valueOfChar(String letter) {
        switch (letter) {
            case "A":
            case "E":
            case "I":
            case "N":
            case "O":
            case "Q":
                return(1);
            case "D":
            case "R":
            case "S":
            case "T":
                return(2);
            case "B":
            case "G":
            case "K":
            case "L":
            case "M":
            case "P":
                return(3);
            case "F":
            case "H":
            case "J":
            case "U":
            case "V":
            case "Z":
                return(4);
            case "C":
            case "W":
                return(5);
            case "X":
            case "Y":
                return(8);
            case "":
                return(0);
        }
        return(1);
    }
    /**
     * Adds the value of each character; for example, "BED" gives 3 + 1 + 2 = 6, and an empty
     * string gives 0.
     */
    public int valueOfWord(String s) {
        int localScore=0;
        for (int j=0;j<s.length();j++) localScore=localScore+valueOfChar(Character.toString(s.charAt(j)));
        return localScore;
    }

    /**
     * Created in setUpBoard and null before its first run, so touch handling and board drawing
     * depend on it having run.
     */
    WordCrackView[] mViews;
    /**
     * Set by SetupSocketTask; until then it is null.
     */
    public Socket mSocket;
    FrameLayout root;
    GridLinesView glv;
    /**
     * The same grid view that setUpBoard looks up as a GridView, held here as a plain View for
     * invalidation.
     */
    View gridview;
    Button infoButton,newGameButton,gameOver1Button,gameOver2Button;
    CheckBox readyCheckBox1,readyCheckBox2;
    /**
     * Address read through Common.setting with a built-in default, used once by SetupSocketTask.
     */
    public String serverAddress=Common.setting("server", "http://192.168.2.10:3000");
    /**
     * The configured name that matched this device in getHostNameTaskCallback.
     */
    String hostName;
}
