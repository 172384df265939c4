/*
 * Runs a 4 by 4 sliding-number puzzle: pixelValue holds the board as tile numbers 0..15, with 15
 * as the empty hole, and showPixels copies it onto sixteen TextViews shown by a GridView. The grid
 * is built 200 ms after onCreate, once the GridView has a width, and starts in solved order. The
 * new game button shuffles the board with random moves that performMove accepts. A drag that
 * starts on a tile and reaches the hole moves that tile. The board is saved as JSON in the
 * activity's preferences on pause and read back on resume.
 */
package com.bravivia.gamebox;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridViewAdapter;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingBlocksActivity extends AppCompatActivity  {

    /**
     * One TextView per cell, indexed row * nrCol + col; null until setUpGrid runs, which the touch
     * and new game handlers check for.
     */
    TextView[] mViews;
    /**
     * size is the edge of a cell in pixels, derived from the GridView width in setUpGrid; margin
     * is the gap between cells in pixels.
     */
    int nrRow, nrCol,gridsize, margin, size;
    /**
     * Cell where the current touch went down; it is the source of any move made by the drag.
     */
    int rowDown, colDown;
    GridViewAdapter adapter;
    /**
     * Board state: the tile number at each row and column, with 15 marking the hole; null until
     * setUpGrid runs.
     */
    int[][] pixelValue;
    /**
     * Allows at most one move per touch: set on ACTION_DOWN and cleared after a move succeeds.
     */
    boolean eventEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maxxline);
        getSupportActionBar().hide();
        additionalUIsetup();
    }

    private void additionalUIsetup() {

        //The new game button
        Button newGame = findViewById(R.id.newGameButton);
        newGame.setBackground(Common.roundedShape(Color.LTGRAY));
        newGame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Reacts on press, not on release; returning false leaves the button's own touch
                // handling in place.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    newGameTapped();
                }
                return false;
            }
        });

        //The info button
        Button infoButton = findViewById(R.id.infoButton);
        infoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                }
                return false;
            }
        });

        //The GridView
        GridView gView = findViewById(R.id.gridView);
        gView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch on the grid goes here; returning false also lets the GridView
                // process the event itself.
                handleTouchEvent(event);
                return false;
            }
        });

        //Some parameters to define the game
        nrRow = 4; nrCol = 4 ; margin = 1;

        //To avoid double trigger
        eventEnabled = true;

        //Background of the screen
        findViewById(R.id.backgroundView).setBackgroundColor(Common.color(9));

        //Preparation of the scoreView
        findViewById(R.id.scoreView).setVisibility(View.GONE);

        //Start the real game
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
               // Delayed by 200 ms because the GridView width read in setUpGrid is only known
               // after layout; on first launch the delayed readPreferences from onResume is posted
               // later, so it runs after this.
               setUpGrid();
            }
        },200);
    }

    private void setUpGrid() {

        GridView gView = findViewById(R.id.gridView);

        //Define gridsize
        int widthOfScreen = gView.getWidth();
        // Width minus the nrCol - 1 gaps, split over the columns: a 1000 px wide grid gives (1000
        // - 3) / 4 = 249 px per cell. handleTouchEvent divides touch coordinates by this same
        // value.
        size = (widthOfScreen - (nrCol - 1) * margin) / nrCol;

        //Blocks in grid made up of textviews
        mViews = new TextView[nrRow * nrCol];
        for (int i = 0; i < mViews.length; i++){
            mViews[i] = new TextView(this);
            mViews[i].setBackgroundColor(Color.WHITE);
        }

        //Custom adapter with parameter for the block-size
        adapter = new GridViewAdapter(this,mViews,size);

        gView.setAdapter(adapter);
        gView.setBackgroundColor(Color.WHITE);
        gView.setNumColumns(nrCol);
        gView.setColumnWidth(GridView.AUTO_FIT);
        gView.setHorizontalSpacing(margin);
         gView.setVerticalSpacing(margin);

        //Integer array for the current status
        pixelValue = new int[nrRow][nrCol];
        for(int i=0; i< nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                pixelValue[i][j] = 0;
            }
        }

        //Let's go
        initGame();
    }

    private void showInfoDialogue() {

        //Helptext
        InfoViewDialogParameters params = new InfoViewDialogParameters("SlidingBlocks", R.string.slidingblocks_help,null,null,null,null,null);

        //Dialog
        InfoViewDialog dialog = new InfoViewDialog(this, params, new InfoViewDialogListener() {
            @Override public void userCanceled() { }
            @Override public void userSelectedRadioButton(int nr) { }
            @Override public void userSelectedColor(int x, int y) { }
        });

        //set it up and show
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.90);
        // The dialog window takes 90 percent of the screen in each direction, e.g. a 1080 px wide
        // screen gives 972 px.
        dialog.getWindow().setLayout(width, height);
        dialog.show();

    }

    private void initGame() {

        //Array with numbers 0..15
        pixelValue = new int[nrRow][nrCol];
        for(int i=0; i< nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                // Solved order: row i, column j holds i * nrCol + j, so the top-left cell holds 0
                // and the bottom-right cell holds 15, the hole.
                pixelValue[i][j] = j + i * nrCol ;
            }
        }

        //Show de Pixels
        showPixels();

    }

    private void newGameTapped() {
        // Before setUpGrid has run there is no board yet, and setUpGrid starts the game itself.
        if (mViews == null) return;

        //Array with numbers 0..15
        initGame();

        //Shuffle 40 times
        int ctr = 1;
        int nr = 0;
        // Counts only successful moves: nr reaches 40 after 40 accepted moves, while ctr caps the
        // attempts at 999, so the loop ends even if few random picks are accepted.
        for (nr = 0; nr < 40 && ctr < 1000; ctr++) {
            if (doMove()) {nr++;};
        }
        showPixels();

    }

    public void exitButtonTapped(View v) {
        onBackPressed();
    }

    private boolean doMove() {
        for (int i = 0; i < nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                // Finds the hole and tries to move a randomly chosen cell into it; returns false
                // when performMove rejects that cell, and the caller counts only true results.
                if (pixelValue[i][j] == 15) {
                    return performMove(Common.randomValue(0,nrRow),Common.randomValue(0,nrCol),i,j);
                }
            }
        }
        return false;
    }

    public void handleTouchEvent(MotionEvent event) {
        // Before setUpGrid has run there are no cells to touch.
        if (mViews == null) return;

        //row/col of location in grid
        int eventRow,eventCol;
        // Touch position to cell: with 249 px cells, x = 600 and y = 260 give column 2, row 1.
        int x = (int) event.getX();
        int y = (int) event.getY();
        eventCol = x / size;
        eventRow = y / size;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                //Save the rowCol position
                rowDown = eventRow;
                colDown = eventCol;
                // Each new press re-arms the one-move-per-touch guard.
                eventEnabled = true;

                break;
            case MotionEvent.ACTION_MOVE:

                if (eventEnabled) {
                    //throw away off panel, for the finger and for the cell it went down in
                    if (eventCol >= 0 && eventCol < nrCol && eventRow >= 0 && eventRow < nrRow
                            && colDown < nrCol && rowDown < nrRow) {
                        // The pressed cell is the source and the cell now under the finger is the
                        // target; performMove succeeds only when the target is the hole, so
                        // dragging over other cells does nothing until the finger reaches the
                        // hole.
                        if (performMove(rowDown,colDown,eventRow,eventCol)) {
                            // Disarmed until the next ACTION_DOWN, so continuing the same drag
                            // cannot move another tile.
                            eventEnabled = false;
                        }
                    }
                }

                break;

        }
    }

    /**
     * Moves only into the hole, and only when Common.neighbours accepts the two cells. The tile
     * value goes to the target, the source becomes the hole, and the board is redrawn. Otherwise
     * it returns false and changes nothing.
     */
    public boolean performMove(int rowFrom, int colFrom, int rowTo, int colTo) {
        if (pixelValue[rowTo][colTo] == 15) {
            if (Common.neighbours(rowFrom,colFrom,rowTo,colTo)) {
                pixelValue[rowTo][colTo] = pixelValue[rowFrom][colFrom];
                pixelValue[rowFrom][colFrom] = 15;
                showPixels();
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws every cell from pixelValue. ready stays true only while each cell visited so far in
     * row-major order holds its solved value. Blocks in that unbroken run from the top-left get
     * Common.color(3), and every later block is light gray. The hole also clears ready. Example: a
     * first row of 0, 1, 3, 2 colours two blocks and greys the rest of the board.
     */
    private void showPixels() {

        //Start
        boolean ready = true;

        //Now we need to know who's where
        String[] letters = {"Een","blik","sem","schicht","flitst","en","een","pur","per","rei","ger","schreeuwt","in","de","duis"};

        //Look'm in the eyes
        for(int i=0; i< nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {

                //Pointer to pixel on screen
                TextView myTextView = mViews[i*nrCol+j];

                //Autoformat of textview
                myTextView.setTextColor(Color.BLACK);
                myTextView.setGravity(Gravity.CENTER);
                myTextView.setTextSize(30);

                //Object for outline
                GradientDrawable outlineShape = new GradientDrawable();
                outlineShape.setCornerRadius(8);

                //Background color marks the blocks that are already in place, counted from the start
                if (pixelValue[i][j] == 15) {                           //is the empty hole
                    myTextView.setBackgroundColor(Color.TRANSPARENT);
                    outlineShape.setColor(Color.TRANSPARENT);
                    ready = false;
                    myTextView.setText("");
                } else {
                    myTextView.setBackgroundColor(Common.color(3));
                    int colorNr = pixelValue[i][j];
                    myTextView.setText(Integer.toString(colorNr+1));    //show the numbers 1-15
                    outlineShape.setColor(Common.color(3));
                    if (ready == true && (i*nrRow+j) == colorNr) {
                        ready = true;
                    } else {
                        ready = false;
                    }
                    if (ready == true) {
                        myTextView.setBackgroundColor(Common.color(3));
                        outlineShape.setColor(Common.color(3));
                    } else {
                        myTextView.setBackgroundColor(Color.LTGRAY);
                        outlineShape.setColor(Color.LTGRAY);
                    }
                }

                //Add outline to the TextView
                myTextView.setBackground(outlineShape);

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // On first launch this runs after setUpGrid's delayed call, so the saved board
                // replaces the solved one that setUpGrid just drew.
                readPreferences();
            }
        },200);
    }

    private void readPreferences() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        String status = settings.getString("status", "");
        if (status != ""){
            try {
                // Any failure while parsing or copying is swallowed and the board keeps its
                // current values, including when setUpGrid has not built the board yet. Entries
                // copied before the failure remain.
                updateStatus(status);
                showPixels();
            } catch (Exception ignored) {}
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on each pause is what lets readPreferences restore the board when the activity
        // resumes.
        setPreferences();
    }

    private void setPreferences() {
        // Paused before setUpGrid built the board: the saved board stays for the next resume.
        if (pixelValue == null) return;
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored under the key that readPreferences reads back.
        editor.putString("status",toJson());
        editor.apply();
    }

    /**
     * Copies the board array into pixelValue in array order, using the x and y returned by
     * Common.getRowCol(i, nrCol) as row and column. It throws JSONException for malformed text or
     * a missing board key.
     */
    public void updateStatus(String status) throws JSONException {
        JSONObject json = new JSONObject(status);
        JSONArray jArray = json.getJSONArray("board");
        for (int i = 0; i < jArray.length(); i++) {
            int rowNr = Common.getRowCol(i, nrCol).x;
            int colNr = Common.getRowCol(i, nrCol).y;
            pixelValue[rowNr][colNr] = jArray.getInt(i);
        }
    }

    /**
     * Flattens the board row by row into a JSON array under board; the solved board gives
     * {"board":[0,1,...,15]}. Returns null if building the JSON throws.
     */
    public String toJson() {
        try {
            JSONObject jboard = new JSONObject();
            JSONArray jarray = new JSONArray();
            for(int i=0;i<nrRow;i++) {
                for (int j=0;j<nrCol;j++) {
                    jarray.put(pixelValue[i][j]);
                }
            }
            jboard.put("board",jarray);
            return jboard.toString();
        } catch (JSONException e) {
        }
        return null;
    }
}
