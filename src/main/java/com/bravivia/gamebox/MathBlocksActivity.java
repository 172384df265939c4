/*
 * Runs a merge puzzle on a 10×10 grid of counters, where each cell shows 2 raised to its counter.
 * Dragging from one cell onto a neighbour with the same counter merges them: the target goes up by
 * one and the source is emptied. Touches on the GridView pass through handleTouchEvent into
 * actionMoveEvent, and lifting the finger starts animateRemoval, which slides values down into the
 * emptied cell until the top row is refilled. setUpGrid builds the pixelValue model and the mViews
 * cells together once the grid has a width, and showPixels copies the model to the views after
 * each change.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridViewAdapter;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

public class MathBlocksActivity extends AppCompatActivity {
    TextView scoreView;
    /**
     * One TextView per cell in row-major order, so cell (row, col) is at index row*nrCol + col; it
     * stays null until setUpGrid runs, which is what the null checks below rely on.
     */
    TextView[] mViews;
    /**
     * Counter per cell, indexed [row][col]; 0 means empty, and merges never raise a counter past
     * 9.
     */
    int[][] pixelValue;
    /**
     * size is the side of one cell in pixels, used both to lay out the cells and to turn touch
     * coordinates into a row and column.
     */
    int margin,size;
    int nrRow,nrCol;
    Point actionDownPoint;
    GridViewAdapter adapter;
    /**
     * Cleared after one merge so the rest of the same drag cannot merge again; set again on the
     * next ACTION_DOWN.
     */
    boolean eventEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maxxline);
        getSupportActionBar().hide();
        additionalUIsetup();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posted after setUpGrid's runnable from onCreate with the same delay, so on first start
        // the board exists before a saved status is written into it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                readPreferences();
            }
        }, 200);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the board as a digit string so readPreferences can restore it on the next resume.
        setPreferences();
    }

    private void additionalUIsetup(){
        Button button = findViewById(R.id.newGameButton);
        button.setBackground(Common.roundedShape(Color.LTGRAY));
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    newGameTapped();
                }
                return false;
            }
        });

        button = findViewById(R.id.infoButton);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                }
                return false;
            }
        });

        scoreView = findViewById(R.id.scoreView);
        scoreView.setBackground(Common.roundedShape(Color.WHITE));
        scoreView.setVisibility(View.GONE);

        GridView gridView = findViewById(R.id.gridView);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(event);
                return false;
            }
        });

        nrRow = 10;
        nrCol = 10;
        margin = 0;
        eventEnabled  = true;
        findViewById(R.id.backgroundView).setBackgroundColor(Common.color(9));

        // Delayed so the GridView has been laid out; before layout getWidth returns 0, which would
        // make size 0 and break the division in actionMoveEvent.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setUpGrid();
            }
        }, 200);
    }

    private void setUpGrid(){
        GridView grid = findViewById(R.id.gridView);
        int gridWidth = grid.getWidth(); // Grid width
        // With margin 0 this is width divided by 10, for example a 1000-pixel grid gives 100-pixel
        // cells.
        size = (gridWidth - (nrCol - 1) * margin) / nrCol; // Width of cells based on width of grid
        mViews = new TextView[nrRow * nrCol]; // Array of cells, that will be supplied to the grid
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = new TextView(this);
        }
        adapter = new GridViewAdapter(this, mViews, size);
        grid.setAdapter(adapter);

        grid.setBackgroundColor(Color.WHITE); // Cell spacing color
        grid.setNumColumns(nrCol); // 10 columns
        grid.setColumnWidth(ViewGroup.LayoutParams.MATCH_PARENT); // Column width
        grid.setHorizontalSpacing(margin); // Horizontal spacing
        grid.setVerticalSpacing(margin); // Vertical spacing

        pixelValue  = new int[nrRow][nrCol]; // Model of the cells: each entry corresponds to the counter in the corresponding cell

        for (int i = 0; i < nrRow; i++){
            for (int j = 0; j < nrCol; j++) {
                pixelValue[i][j] = 0;
            }
        }
        // Fills every cell with a value from Common.randomValue and redraws, so a game never
        // starts with empty cells.
        int startCell = nrRow*nrCol - 1;
        initiatePixel(startCell);
    }
    private void showInfoDialogue(){
        InfoViewDialogParameters parameters =
                new InfoViewDialogParameters("MathBlocks",
                        R.string.mathblocks_help,
                        null,
                        null,
                        null,
                        null,
                        null);
        InfoViewDialog dialog = new InfoViewDialog(this, parameters, new InfoViewDialogListener() {
            @Override
            public void userSelectedRadioButton(int nr) {
            }

            @Override
            public void userSelectedColor(int nr, int color) {

            }

            @Override
            public void userCanceled() {
            }
        });
        // The dialog takes 90% of the screen in each direction, for example 972×1800 on a
        // 1080×2000 display.
        final int shortEdge = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        final int longEdge = (int) (getResources().getDisplayMetrics().heightPixels * 0.9);
        dialog.getWindow().setLayout(shortEdge, longEdge);
        dialog.show();
    }
    private void initiatePixel(int startCell) {
        for(int row=0;row<nrRow;row++){
            for (int col=0;col<nrCol; col++) {
                pixelValue[row][col] = Common.randomValue(1, 4);
            }
        }
        showPixels();
    }
    /**
     * Equality is symmetric, so the result is the same whether it is checked before or after
     * swapColors; the `< 9` limit keeps each counter to one digit, which saveGameStatus needs.
     */
    private boolean legalMove(int row1,int col1,int row2,int col2){
        int counter1 = pixelValue[row1][col1],counter2 = pixelValue[row2][col2];
        return counter1 == counter2 && counter1 < 9;
    }
    // Moves the first empty cell up one row per step; a new value is created once it reaches the top row.
    private void animateRemoval(){
        boolean pixelFalling = true;
        // Only the first empty cell in row-major order is moved per call, one row at a time. For
        // example, an emptied (3,5) takes three 50 ms steps, (3,5)←(2,5), (2,5)←(1,5),
        // (1,5)←(0,5), and then (0,5) gets a new value.
        for (int row=0;row<nrRow;row++){
            if (!pixelFalling){
                break;
            }
            for (int col=0;col<nrCol; col++){
                if (pixelValue[row][col]==0){
                    if (row == 0){
                        pixelValue[row][col] = Common.randomValue(1,4);
                        showPixels();
                        return;
                    }
                    else{
                        pixelValue[row][col] = pixelValue[row - 1][col];
                        pixelValue[row - 1][col] = 0;
                    }
                    showPixels();
                    pixelFalling = false;
                    break;
                }
            }
        }
        // If no empty cell was found, pixelFalling is still true and nothing is rescheduled, so
        // the chain stops.
        if (!pixelFalling){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    animateRemoval();
                }
            }, 50);
        }
    }

    private void swapColors(int row1,int col1,int row2,int col2){
        int swap = pixelValue[row1][col1];
        pixelValue[row1][col1] = pixelValue[row2][col2];
        pixelValue[row2][col2] = swap;
    }

    private void showPixels() {
        int number;
        for(int row=0;row<nrRow;row++){
            for (int col=0;col<nrCol; col++) {
                TextView v = mViews[row*nrCol + col];
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.WHITE);
                shape.setStroke(1, Color.BLACK);
                v.setBackground(shape);
                // The colour depends on the counter, so cells of equal value look alike.
                v.setBackgroundColor(getRGBColor(pixelValue[row][col]));
                v.setTextColor(Color.BLACK);
                // The displayed number is 2 to the counter, for example counter 3 shows "8"; an
                // empty cell gives 2^0 = 1 and is shown blank.
                number = (int) Math.pow(2,pixelValue[row][col]);
                if (number != 1){
                    v.setText(Integer.toString(number));
                }
                else{
                    v.setText("");
                }
                v.setGravity(Gravity.CENTER);
                v.setTextSize(20);
            }
        }
    }
    /**
     * Sums 2^counter over all 100 cells, so each empty cell adds 1.
     */
    public int calculateScore(){
        int score = 0;
        for(int row=0;row<nrRow;row++){
            for (int col=0;col<nrCol; col++) {
                score += (int) Math.pow(2, pixelValue[row][col]);
            }
        }
        return score;
    }
    public int getRGBColor(int counter) {
        // Masking the alpha byte leaves at most six hex digits, so the "%06x" text always forms a
        // valid #AARRGGBB once a two-digit alpha is put in front.
        int pureColor = Common.color(1) & 0x00FFFFFF; //Mask out any values in the most significant octet.
        String firstcolor = String.format("%06x", pureColor);
        int color = 0;
        // Only the alpha changes with the counter: 0 and 1 share 0x33, then each step adds 0x22 up
        // to fully opaque at 7, and higher counters stay opaque. For example, counter 4 gives
        // alpha 0x99, which is 153 of 255.
        switch (counter) {
            case 0:
                color = Color.parseColor("#" + "33" + firstcolor);
                break;
            case 1:
                color = Color.parseColor("#" + "33" + firstcolor);
                break;
            case 2:
                color = Color.parseColor("#" + "55" + firstcolor);
                break;
            case 3:
                color = Color.parseColor("#" + "77" + firstcolor);
                break;
            case 4:
                color = Color.parseColor("#" + "99" + firstcolor);
                break;
            case 5:
                color = Color.parseColor("#" + "BB" + firstcolor);
                break;
            case 6:
                color = Color.parseColor("#" + "DD" + firstcolor);
                break;
            case 7:
                color = Color.parseColor("#" + "FF" + firstcolor);
                break;
            default:
                color = Color.parseColor("#" + "FF" + firstcolor);
                break;
        }
        return color;
    }
    private void newGameTapped(){
        // Before setUpGrid has run there is no board yet, and setUpGrid starts the game itself.
        if (mViews == null) return;
        // Throws away the current board and deals a new random one; it does not touch the saved
        // preferences until the next pause.
        pixelValue  = new int[nrRow][nrCol]; // Model of the cells: each entry corresponds to the counter in the corresponding cell
        for (int i = 0; i < nrRow; i++){
            for (int j = 0; j < nrCol; j++) {
                pixelValue[i][j] = 0;
            }
        }
        int startCell = nrRow*nrCol - 1;
        initiatePixel(startCell);
    }
    public void exitButtonTapped(View v){
        onBackPressed();
    }
    public void handleTouchEvent(MotionEvent event) {
        // Before setUpGrid has run there are no cells to touch.
        if (mViews == null) return;
        int X = (int) event.getX();
        int Y = (int) event.getY();

        // ACTION_DOWN records where the drag starts, each ACTION_MOVE tries a merge from that
        // start cell, and ACTION_UP schedules animateRemoval to fill any cell a merge emptied.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDownPoint = new Point(X, Y);
                eventEnabled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (eventEnabled){
                    actionMoveEvent(X, Y);
                }
                break;
            case MotionEvent.ACTION_UP:
                actionUpEvent();
                break;
        }
    }
    private void actionUpEvent(){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animateRemoval();
            }
        }, 200);

    }
    private void actionMoveEvent(int X,int Y) {
        // The start cell stays fixed for the whole drag, while the target follows the finger. With
        // size 100, a press at (250,430) gives row 4, col 2, and moving to (350,430) targets row
        // 4, col 3.
        int row1 = actionDownPoint.y / size;
        int col1 = actionDownPoint.x / size;
        int row2 = Y / size;
        int col2 = X / size;
        // The grid's last pixels, past the tenth row or column, are no cell to press or move to.
        if (row1 <= nrRow - 1 && col1 <= nrCol - 1 && row2 >= 0 && col2 >= 0 && row2 <= nrRow - 1 && col2 <= nrCol - 1 && Common.neighbours(row1, col1, row2, col2)) {
            // The values are swapped first and swapped back at 344 if the move is not a merge, so
            // a failed move leaves the board unchanged and only redraws it.
            swapColors(row1, col1, row2, col2);
            if (legalMove(row1, col1, row2, col2)) { // equal cells merge: the target goes up one step, the source becomes empty
                // Merging two counters of 3 (two 8s) makes the target 4 (16) and empties the
                // source, which animateRemoval later fills from above.
                pixelValue[row2][col2]++;
                pixelValue[row1][col1] = 0;
                showPixels();
                eventEnabled = false;
            } else {
                swapColors(row1, col1, row2, col2);
                showPixels();
            }
        }
    }
    /**
     * Produces 100 characters, one decimal digit per cell in row-major order, for example counters
     * 3,0,5 at the start of row 0 begin the string with "305".
     */
    public String saveGameStatus() {
        String pixelString;
        String gameStatus = "";
        for(int row=0;row<nrRow;row++){
            for (int col=0;col<nrCol; col++) {
                pixelString = Integer.toString(pixelValue[row][col]);
                gameStatus +=pixelString;
            }

        }
        return gameStatus;
    }
    public void restoreGameStatus(String gameStatus){
        for(int row=0;row<nrRow;row++){
            for (int col=0;col<nrCol; col++) {
                // Since nrRow and nrCol are both 10, row*nrRow + col gives the same index that
                // saveGameStatus wrote the cell at.
                int pixel = row*nrRow + col;
                pixelValue[row][col] =Integer.parseInt(gameStatus.substring(pixel,pixel+1));
            }
        }
        showPixels();
    }

    private void setPreferences(){
        // Paused before setUpGrid built the board: the saved board stays for the next resume.
        if (pixelValue == null) return;
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("status", saveGameStatus());
        editor.apply();
    }
    private void readPreferences(){
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        // An empty default means nothing has been saved yet, in which case the random board from
        // setUpGrid is kept.
        String status = sharedPref.getString("status", "");
        if (status != ""){
            restoreGameStatus(status);
        }
    }
}
