/*
 * Runs a 10 by 10 block-placing puzzle: the player drags a four-cell piece onto the board, and
 * each drop onto empty cells colors them, wipes any full row or column, tops up the black preset
 * cells and deals a new random piece. The board lives in a GameStatus grid of color ints that
 * showPixels copies onto the TextView cells of a GridView, while the loose piece is a
 * TetrisBlockView added to the root FrameLayout and steered by handleTouchEventElement. Grid setup
 * waits 200 ms after onCreate so the GridView has a measured width; the board and piece type are
 * written to preferences as JSON in onPause and read back 200 ms after onResume. One button first
 * adds five preset cells per tap and later restarts the game.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlocksActivity extends AppCompatActivity {
    GridLinesView glv;
    GridView gridView;
    TextView[] mViews;
    /**
     * Edge of one cell in pixels, set in setUpGrid from the grid width; pieces are drawn and
     * snapped with it.
     */
    int size;
    /**
     * Pixel gap between cells; snap points step by size+margin.
     */
    int margin;
    /**
     * Both are overwritten with the grid lines view's position on every nearbySnappingPoint call,
     * and the touch handler's row and column math reads them right after that call.
     */
    int canvasLeft = 50;
    int canvasTop = 600;
    int nrRow;
    int nrCol;
    /**
     * Seven shapes of four cells; x is the column and y the row offset inside a 4 by 4 box, as
     * onDraw and blockDroppedAtEmptyPixels read them.
     */
    Point[][] tetrisBlock;
    int currentTetrisBlockType;
    TetrisBlockView currentView;
    FrameLayout root;
    /**
     * Offset from the finger to the piece's top-left, fixed at touch-down so dragging keeps the
     * grab point.
     */
    float dX;
    float dY;
    /**
     * Raw screen point of the last touch-down; ACTION_UP compares against it to tell a tap from a
     * drag.
     */
    Point actionDownPoint;
    /**
     * Index 0..6 of the piece on offer; saved in the JSON and restored through
     * GameStatus.updateStatus.
     */
    int currentBlock;
    /**
     * Filled by checkCompleted and read by the two remove methods.
     */
    boolean[] completedRow;
    boolean[] completedCol;
    TextView scoreView;
    GameStatus status;
    Button newGameButton;
    /**
     * Target number of black cells; grows by five per "+5" tap, and presetBoard tops the board up
     * to it.
     */
    int nrOfPresets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocks);
        getSupportActionBar().hide();
        additionalUIsetup();
    }
    // *********************************************************************************************
    // *********************************************************************************************
    private void additionalUIsetup(){
        // GameStatus builds a square of nrRow and checkCompleted walks columns with the row count,
        // so these two must stay equal.
        nrRow = 10;
        nrCol = 10;
        margin = 1;

        root = findViewById(R.id.root);
        glv = findViewById(R.id.gridLinesView);
        // The line view gets the same counts so its lines match the cells.
        glv.nrRow = nrRow; glv.nrCol = nrCol;

        newGameButton = findViewById(R.id.newGameButton);
        newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
        // Acts on touch-down rather than release; returning false leaves the button's own press
        // handling in place.
        newGameButton.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                newGameTapped();
            }
            return false;
        }});

        Button b = findViewById(R.id.infoButton);
            b.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                }
                return false;
            }
        });

        scoreView = findViewById(R.id.scoreView);
        scoreView.setBackground(Common.roundedShape(Color.WHITE));
        scoreView.setVisibility(View.GONE);

        View backgroundView = findViewById(R.id.backgroundView);
        backgroundView.setBackgroundColor(Common.color(9));

        // The grid has no width until the first layout pass; the delay lets setUpGrid read a real
        // width, since a width of 0 would give size (0-9)/10 = 0.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setUpGrid();
            }
        }, 200);
    }
    // *********************************************************************************************
    // *********************************************************************************************
    private void setUpGrid() {
        gridView = findViewById(R.id.gridView);
        int w = gridView.getWidth();
        // Width minus the nine gaps, split over ten columns; for w = 1000 and margin 1 that is
        // (1000-9)/10 = 99 px.
        size = (w - (nrCol-1)*margin)/nrCol;

        // One TextView per cell in row-major order, so cell (row, col) is mViews[row*nrCol+col],
        // the index showPixels uses.
        mViews = new TextView[nrRow*nrCol];
        for (int i=0; i<mViews.length; i++) {
            mViews[i] = new TextView(this);
            mViews[i].setBackgroundColor(Color.TRANSPARENT);
        }

        GridViewAdapter mAdapter = new GridViewAdapter(this, mViews, size);
        gridView.setAdapter(mAdapter);
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);

        // initGame needs size, mViews and the laid-out grid, so it runs only once the adapter is
        // in place.
        initGame();
    }
    // *********************************************************************************************
    // *********************************************************************************************
    private void showInfoDialogue(){
        InfoViewDialogParameters params = new InfoViewDialogParameters("Blocks", R.string.blocks_help,
                null,null,null,null,null);
        InfoViewDialog dialog = new InfoViewDialog(BlocksActivity.this, params,  new InfoViewDialogListener() {
            // Nothing from the dialog feeds back into the game; all three callbacks are empty.
            @Override public void userSelectedRadioButton(int i){}
            @Override public void userSelectedColor(int resource, int color) {}
            @Override public void userCanceled(){}
        });
        // The window is sized to 90% of the display each way, and the layout is set before show.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        dialog.getWindow().setLayout(width, height);
        dialog.show();
    }
    // *********************************************************************************************
    // *********************************************************************************************
    private void initGame(){
        // Shapes are rebuilt on each start; rotate never changes them, since it works on new
        // Points.
        createTetrisBlocks();
        // nextInt(7) gives 0..6, one value per entry of tetrisBlock.
        currentBlock = new Random().nextInt(7);
        newBlock(currentBlock);
        // Fresh board of transparent cells; the completion flags are sized to the board right
        // after.
        status = new GameStatus(nrRow);
        showPixels();
        completedRow = new boolean[nrRow];
        completedCol = new boolean[nrCol];
        // The preset phase starts at zero, and the button offers "+5" until the piece is first
        // touched or the count passes 20.
        nrOfPresets = 0;
        newGameButton.setText("+5");
        newGameButton.setTextSize(25);
    }

    // *********************************************************************************************
    public class GameStatus {
        int nrRow; int nrCol;
        int[][] pixelColor; //0 is empty, black is a preset pixel, otherwise colored

        /**
         * Builds an n by n board with every cell transparent, which the rest of the code treats as
         * empty.
         */
        public GameStatus(int n){
            this.nrRow = n;
            this.nrCol = n;
            pixelColor = new int[n][n];
            for (int row=0; row<nrRow; row++) {
                for (int col=0; col<nrCol; col++) {
                    pixelColor[row][col] = Color.TRANSPARENT;
                }
            }
        }

        public void updateStatus (String jsonString) throws JSONException {
            //-- Read the data string -----------------------------------------
            JSONObject obj = new JSONObject(jsonString);
            // The outer currentBlock is overwritten before the board is read, so a string with
            // "currentBlock" but no "board" changes the piece type and then throws.
            currentBlock = obj.getInt("currentBlock");

            //-- Update tetromino pixels --------------------------------------
            JSONArray blockArray = obj.getJSONArray("board");
            // Cells are written in the flat order toJson uses, with Common.getRowCol's x taken as
            // the row and y as the column; an array shorter than the board leaves the remaining
            // cells as they were.
            for (int i=0; i<blockArray.length(); i++) {
                int r = Common.getRowCol(i,nrCol).x;
                int k = Common.getRowCol(i,nrCol).y;
                this.pixelColor [r][k] = blockArray.getInt(i);
            }
        }

        /**
         * Flattens the board row by row into "board" and adds the outer currentBlock; a
         * JSONException yields null instead of a string.
         */
        public String toJson() {
            try {
                //-- Create the JSON string representation of the data in a game status object  --------
                JSONObject dataObj = new JSONObject();
                JSONArray dataArray = new JSONArray();
                for (int row=0; row<nrRow; row++) {
                    for (int col=0; col<nrCol; col++) {
                        dataArray.put(this.pixelColor[row][col]);
                    }
                }
                dataObj.put("board", dataArray);
                dataObj.put("currentBlock", currentBlock);

                return dataObj.toString();

            } catch (JSONException ex) {
                return null;
            }
        }
    }

    // *********************************************************************************************
    // *********************************************************************************************
    public void presetBoard() {
        //check if prefilled not reached yet(nrOfPresets)
        int currentPreset = 0;
        // Counts the black cells, the preset marker, since line clears may have removed some.
        for (int row=0; row<nrRow; row++) {
            for (int col=0; col<nrCol; col++) {
                if (status.pixelColor[row][col] == Color.BLACK) { currentPreset++; }
            }
        }
        //fill the difference
        if (currentPreset != nrOfPresets) {
            // Only a shortfall is filled: with nrOfPresets 10 and a cleared row that held 2 black
            // cells, 8 are counted and 2 are placed; when the count exceeds nrOfPresets the loop
            // runs zero times and no black cell is removed.
            for (int n=0; n<nrOfPresets-currentPreset; n++) {
                int row = Common.randomValue(0,nrRow);
                int col = Common.randomValue(0,nrCol);
                // Redraws until it hits a transparent cell, so a preset never covers a placed or
                // black cell.
                while( status.pixelColor[row][col] != Color.TRANSPARENT) {
                    row = Common.randomValue(0,nrRow);
                    col = Common.randomValue(0,nrCol);
                }
                status.pixelColor[row][col] = Color.BLACK;
            }
        }
    }

    // *********************************************************************************************
    protected void onResume() {
        super.onResume();

        // Posted with the same 200 ms delay as setUpGrid but later, so on first start it runs
        // after setUpGrid has created status.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                readPreferences();}
        }, 200);
    }
    // *********************************************************************************************
    private void readPreferences() {
        //-- Read the board status ----------------------------------------
        String dataString = getPreferences(MODE_PRIVATE).getString("status", "");

        if (dataString != "") {
            // Any exception, such as unreadable JSON, is caught and skips the redraw below; cells
            // or currentBlock set before the failure keep their new values.
            try {
                //Update the status object
                status.updateStatus(dataString);
                // A restored game skips the preset phase, so the button offers a new game.
                newGameButton.setText("NEW GAME");
                // Removes every child of root, including the piece view initGame added, before
                // newBlock adds one for the restored type; the piece comes back unrotated, since
                // only its type is saved.
                root.removeAllViews();
                newBlock(currentBlock);
                showPixels();

            } catch (Exception ex) {
                // Stored data could not be used
            }
        }
    }
    // *********************************************************************************************
    protected void onPause() {
        super.onPause();
        // Before setUpGrid has run there is no board to save, and the one saved before stays.
        if (status != null) setPreferences();
    }
    // *********************************************************************************************
    private void setPreferences() {

        // apply() writes asynchronously, so onPause does not block.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        //-- Write the status to the preferences --------------------------
        editor.putString("status",status.toJson());
        editor.apply();
    }

    // *********************************************************************************************
    // *********************************************************************************************
    private void createTetrisBlocks() {
        // Each Point is (column, row) in a 4 by 4 box: shape 4 keeps x at 0 with y 0..3, a
        // vertical line of four, and shape 1 is the 2 by 2 square.
        this.tetrisBlock = new Point[7][4];
        this.tetrisBlock[0] = new Point[]{new Point(0,0), new Point(0,1), new Point(1,1), new Point(1,2)};
        this.tetrisBlock[1] = new Point[]{new Point(0,0), new Point(0,1), new Point(1,0), new Point(1,1)};
        this.tetrisBlock[2] = new Point[]{new Point(0,0), new Point(1,0), new Point(1,1), new Point(1,2)};
        this.tetrisBlock[3] = new Point[]{new Point(0,1), new Point(1,0), new Point(1,1), new Point(1,2)};
        this.tetrisBlock[4] = new Point[]{new Point(0,0), new Point(0,1), new Point(0,2), new Point(0,3)};
        this.tetrisBlock[5] = new Point[]{new Point(0,2), new Point(1,0), new Point(1,1), new Point(1,2)};
        this.tetrisBlock[6] = new Point[]{new Point(0,1), new Point(0,2), new Point(1,0), new Point(1,1)};
    }

    // *********************************************************************************************
    public class TetrisBlockView extends View {
        /**
         * Shares the tetrisBlock array until the first rotate, which swaps in a new one.
         */
        public Point [] points;
        public int color;

        public TetrisBlockView(Context context, Point [] points) {
            super(context);
            this.points = points;
            // The solid color; the touch handler resets to it on each move and switches to a
            // half-transparent Common.color(2) over a valid spot.
            this.color = Common.color(1);
        }

        @Override protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            for (int i=0; i<4; i++) {
                // Each cell is size pixels, so offsets in 0..3 fill the 4*size square that
                // newBlock gives the view.
                int x = points[i].x * size;
                int y = points[i].y * size;
                //x,y is top left; x+size, y+size is right bottom.
                canvas.drawRect(x,y,x+size,y+size,paint);
            }
        }
        // *****************************************************************************************
        //rotate by 90 degrees
        public void rotate() {

            //Get the top left of the current block
            Point tl = this.topLeftOfBlock(this.points);

            //Get the rotated block
            Point[] rotatedBlock = new Point[4];
            for (int i=0; i<this.points.length; i++) {
                int dx = this.points[i].x-tl.x;
                int dy = this.points[i].y-tl.y;
                // Maps each offset (dx, dy) from the top-left to (3-dy, dx), a quarter turn in a 4
                // by 4 box; the vertical line (0,0)..(0,3) has top-left (0,0) and becomes
                // (3,0),(2,0),(1,0),(0,0), a horizontal line, and turning that gives (3,0)..(3,3),
                // which leftAlignedRotatedBlock moves back to x 0.
                rotatedBlock[i] = new Point(tl.x+3-dy,tl.y+dx);
            }

            //Adjust to neighbor walls
            rotatedBlock = rightAdjustedRotatedBlock(rotatedBlock);
            rotatedBlock = leftAdjustedRotatedBlock(rotatedBlock);
            rotatedBlock = topAdjustedRotatedBlock(rotatedBlock);
            rotatedBlock = leftAlignedRotatedBlock(rotatedBlock);

            this.points = rotatedBlock;
        }
        // *****************************************************************************************
        private Point[] leftAlignedRotatedBlock(Point[] block){
            // Moves all four cells left one column at a time until one reaches x 0, in place on
            // the array given; a block already touching x 0 is returned unchanged.
            while (block[0].x>0 && block[1].x>0 && block[2].x>0 && block[3].x>0){
                block[0].x -= 1;
                block[1].x -= 1;
                block[2].x -= 1;
                block[3].x -= 1;
            }
            return block;
        }
        // *****************************************************************************************
        private Point topLeftOfBlock(Point[] block) {
            // Starts at the board size so any smaller coordinate replaces it; the smallest x and
            // smallest y may come from different cells, as for shape 3, where (0,1) and (1,0) give
            // (0,0).
            int minox = nrRow;
            int minoy = nrCol;
            for (Point p: block) {
                if (p.x < minox) minox = p.x;
                if (p.y < minoy) minoy = p.y;
            }
            return new Point(minox, minoy);
        }
        // *****************************************************************************************
        private Point[] rightAdjustedRotatedBlock(Point[] rotatedBlock){
            int shift = 0;
            int maxHor = 0;
            for (Point p: rotatedBlock) {if (p.y > maxHor){maxHor = p.y;}}
            // Shifts every y up so the largest is 9, the last board index.
            if (maxHor > 9){
                shift = maxHor - 9;
                for (Point p: rotatedBlock) {p.y = p.y - shift;}
            }
            return rotatedBlock;
        }
        // *****************************************************************************************
        private Point[] leftAdjustedRotatedBlock(Point[] rotatedBlock){
            int shift = 0;
            int minHor = 0;
            for (Point p: rotatedBlock) {
                if (p.y < minHor) {minHor = p.y;}
            }
            // When a cell went below 0, shifts every y down so the smallest is 0.
            if (minHor < 0){
                shift = minHor * -1;
                for (Point p: rotatedBlock) {
                    p.y = p.y + shift;
                }
            }
            return rotatedBlock;
        }
        // *****************************************************************************************
        private Point[] topAdjustedRotatedBlock(Point[] rotatedBlock){
            int shift = 0;
            int maxVer = 0;
            for (Point p: rotatedBlock) {if (p.x > maxVer){maxVer = p.x;}}
            // Shifts every x so the largest is 3, the last column of the 4 by 4 view.
            if (maxVer > 3){
                shift = maxVer - 3;
                for (Point p: rotatedBlock) {p.x = p.x - shift;}
            }
            return rotatedBlock;
        }
    }
    // *********************************************************************************************
    // *********************************************************************************************
    private void newBlock(int i) {
        this.currentTetrisBlockType = i;
        this.currentView = new TetrisBlockView(BlocksActivity.this, tetrisBlock[i]);
        // The piece view is a square four cells on a side.
        int blockEdge = size * 4;
        // Portrait: centered horizontally with its bottom 30 px above the grid top.
        int x = (root.getWidth() - blockEdge)/2;
        int y = gridView.getTop() - blockEdge - 30;
        // Landscape: 40 px in from the right edge, starting at half the root height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            x = root.getWidth() - blockEdge - 40;
            y = root.getHeight()/2;
        }

        FrameLayout.LayoutParams params = Common.params(blockEdge, blockEdge, x,y);
        root.addView(this.currentView, params);
        // The lambda returns true, so the view keeps receiving the rest of the gesture whatever
        // the handler returns.
        this.currentView.setOnTouchListener((View view, MotionEvent event) -> {
            handleTouchEventElement(view, event);
            return true;
        });
    }

    // *********************************************************************************************
    private void checkCompleted(){
        // Flags survive from the last drop, so they are reset first; one index serves rows and
        // columns because the board is square.
        for (int r=0; r<nrRow; r++) {completedRow[r] = false;  completedCol[r] = false;}
        for (int i=0; i<nrRow;i++){
            // All flags are set before any cell is cleared, so a cell on both a full row and a
            // full column counts for both.
            if (rowComplete(i)){
                completedRow[i] = true;
            }
            if (colComplete(i)){
                completedCol[i] = true;
            }
        }
    }
    // *********************************************************************************************
    private boolean rowComplete(int row){
        // A line is full when no cell is transparent; black preset cells count as filled.
        boolean isComplete = true;

        for (int col=0; col<nrCol; col++) {
            if (status.pixelColor[row][col] == Color.TRANSPARENT) {
                isComplete = false;
                break;
            }
        }

        return isComplete;
    }
    // *********************************************************************************************
    private boolean colComplete(int col){
        boolean isComplete = true;

        for (int row=0; row<nrRow; row++) {
            if (status.pixelColor[row][col] == Color.TRANSPARENT) {
                isComplete = false;
                break;
            }
        }

        return isComplete;
    }
    // *********************************************************************************************
    private void removecompletedRows() {
        // Clearing may remove black cells, which presetBoard later places again elsewhere.
        for (int row=0; row<nrRow; row++) {
            if (completedRow[row]==true) {
                for (int col=0; col<nrCol; col++) {
                    status.pixelColor[row][col] = Color.TRANSPARENT;
                }
            }
        }
    }
    // *********************************************************************************************
    private void removecompletedCols() {
        for (int col=0; col<nrCol; col++) {
            if (completedCol[col]==true) {
                for (int row=0; row<nrRow; row++) {
                    status.pixelColor[row][col] = Color.TRANSPARENT;
                }
            }
        }
    }
    // *********************************************************************************************
    private boolean blockDroppedAtEmptyPixels(int row, int col) {
        // Each cell's (row + y, col + x) must stay inside the board; both bound checks come before
        // the array read, so an overhanging cell returns false instead of indexing past the board.
        // Negative values are not checked, and callers derive row and col from snap points, which
        // never lie left of or above the grid.
        boolean snapFlag = true;
        Point[] block = this.currentView.points;
        for (int i=0; i<block.length; i++) {

            //Block is outside the grid
            if (block[i].y+row > nrRow-1) {
                snapFlag = false;
                break;
            }

            //Block is outside the grid
            if (block[i].x+col > nrCol-1) {
                snapFlag = false;
                break;
            }

            //Pixel the block is dropped on, is not empty
            if (status.pixelColor[block[i].y+row][block[i].x+col] != Color.TRANSPARENT) {
                snapFlag = false;
                break;
            }
        }
        return snapFlag;
    }

    // *********************************************************************************************
    private void showPixels() {
        // Every cell is repainted from the board on each call with a fresh fully opaque drawable.
        for (int row=0; row<nrRow; row++) {
            for (int col=0; col<nrCol; col++) {
                TextView tv = mViews[row*nrCol+col];
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(status.pixelColor[row][col]);
                drawable.setAlpha(255);
                tv.setBackground(drawable);
            }
        }
    }
    // *********************************************************************************************
    // *********************************************************************************************
    private Point nearbySnappingPoint(Point referencePoint) {
        // The line view's position is read on every call, so the snap points follow the current
        // layout.
        canvasLeft = glv.getLeft();
        canvasTop = glv.getTop();

        int nrCues = nrRow * nrCol;
        Point[] cuePoints = new Point[nrCues];
        for (int cue=0; cue<nrCues; cue++) {
            // Cell corners step by size+margin; with size 99 and margin 1, row 2 column 3 sits 300
            // right of and 200 below the grid corner.
            int row = cue / nrCol;
            int col = cue % nrCol;
            cuePoints[cue] = new Point(
                    canvasLeft + col * (size+margin),
                    canvasTop + row * (size+margin));
        }
        // Returns the first corner in row-major order that is closer than 30 to the piece's
        // top-left by Common.distance, or null when none is.
        for (int cue=0; cue<nrCues; cue++) {
            if (Common.distance(referencePoint,cuePoints[cue]) < 30) {
                return cuePoints[cue];
            }
        }
        return null;
    }
    // *********************************************************************************************
    private void newGameTapped(){
        // Before setUpGrid has run there is no board yet, and setUpGrid starts the game itself.
        if (status == null) return;
        // The label picks the mode: "NEW GAME" restarts, anything else adds five presets.
        if (newGameButton.getText().toString().equals("NEW GAME")) {
            nrOfPresets = 0;
            newGameButton.setText("+5");
            newGameButton.setTextSize(25);
            // nrOfPresets is back at 0, so presetBoard adds nothing until "+5" is tapped again.
            status = new GameStatus(nrRow);
            showPixels();
            if (currentView != null) {root.removeView(currentView);}
            currentBlock = new Random().nextInt(7);
            newBlock(currentBlock);
        } else {
            // The target goes 5, 10, 15, 20, 25 and only passes 20 at 25, so the fifth tap is the
            // last preset step before the button switches.
            this.nrOfPresets = nrOfPresets + 5;
            presetBoard();
            showPixels();
            if (nrOfPresets > 20) {
                newGameButton.setText("NEW GAME");
                newGameButton.setTextSize(15);
            }
        }
    }
    // *********************************************************************************************
    // *********************************************************************************************
    public void exitButtonTapped(View view) {
        // Takes a View so it fits a click-handler signature, and leaves through the normal
        // back-press path.
        onBackPressed();
    }

    // *********************************************************************************************
    // *********************************************************************************************
    public boolean handleTouchEventElement(View view, MotionEvent event) {
        // Any touch on a piece ends the preset phase, so "+5" is offered only before the first
        // touch.
        newGameButton.setText("NEW GAME");
        newGameButton.setTextSize(15);
        // Hidden views of earlier pieces stay in root; touches that reach any view other than the
        // current piece are ignored.
        if (view != this.currentView) { return false; }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                actionDownPoint = new Point((int)event.getRawX(), (int)event.getRawY());
                view.bringToFront();
                // With the view at x 200 and the finger at raw x 260, dX is -60, so a finger at
                // 400 puts the view at 340.
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                return true;

            case MotionEvent.ACTION_MOVE:
                // Resetting on every move drops a tint left from an earlier valid spot once the
                // piece leaves it.
                this.currentView.color = Common.color(1);
                this.currentView.invalidate();
                float x = event.getRawX() + dX;
                float y = event.getRawY() + dY;
                Point pt = new Point((int)x,(int)y);
                Point snapPoint = nearbySnappingPoint(pt);
                if (snapPoint != null) {
                    // Dividing by size rather than size+margin still yields the cue's row while
                    // size is above 9: row 9 with size 99 is 9*100/99 = 9.
                    int row = (snapPoint.y - canvasTop)/size;
                    int col = (snapPoint.x - canvasLeft)/size;
                    // Over a valid spot the piece is tinted and jumps onto the cell corner; a snap
                    // point over taken or off-board cells matches neither branch, so the view
                    // stays where the last move left it.
                    if (blockDroppedAtEmptyPixels(row, col)) {
                        //This affects the view drawing method
                        int c = Common.color(2);
                        this.currentView.color = Color.argb(128, Color.red(c), Color.green(c), Color.blue(c));
                        this.currentView.invalidate();
                        view.animate().x(snapPoint.x).y(snapPoint.y).setDuration(0).start();
                        return false;
                    }
                } else {
                    view.animate().x(x).y(y).setDuration(0).start();
                }
                break;

            case MotionEvent.ACTION_UP:
                x = event.getRawX() + dX;
                y = event.getRawY() + dY;
                Point uppedPoint = new Point((int)x,(int)y);                        //delta
                Point tapPoint = new Point((int)event.getRawX(), (int)event.getRawY());
                //A tap has occured
                if (event.getRawY() < gridView.getTop()-30 && Common.distance(tapPoint, actionDownPoint) < 30) {
                    this.currentView.rotate();
                    this.currentView.invalidate();
                    return false;
                }
                // A tap right of the grid's left edge plus 30 also rotates, the same test on the
                // horizontal axis.
                if (event.getRawX() > gridView.getLeft()+30 && Common.distance(tapPoint, actionDownPoint) < 30) {
                    this.currentView.rotate();
                    this.currentView.invalidate();
                    return false;
                }
                // The drop is judged from the piece's top-left, not from the finger.
                Point dropPoint = nearbySnappingPoint(uppedPoint);

                //Dropped at unknown location, beginnend a new move
                if (dropPoint == null) {
                    // A release far from any cell leaves the piece where the finger put it, ready
                    // for another drag.
                    view.animate().x(x).y(y).setDuration(10).start();
                    return false;
                }
                int row = (dropPoint.y - canvasTop)/size;
                int col = (dropPoint.x - canvasLeft)/size;

                //Dropped location is not valid
                if (!blockDroppedAtEmptyPixels(row, col)) {
                    // An invalid spot is treated the same: the piece stays loose at the finger
                    // position.
                    view.animate().x(x).y(y).setDuration(10).start();

                //Dropped at valid location
                } else {
                    Point[] points = this.currentView.points;
                    for (int i=0; i<points.length; i++) {
                        // blockDroppedAtEmptyPixels has just confirmed that each (row + y, col +
                        // x) is inside the board and empty.
                        status.pixelColor[row+points[i].y][col+points[i].x] = Common.color(2);
                    }
                    // The placed view is hidden rather than removed; newBlock below makes a fresh
                    // view.
                    view.setVisibility(View.GONE);
                    // Order matters: flags are taken on the full board, rows and columns are
                    // cleared, presets are refilled into cells that may just have been freed, and
                    // the board is repainted once at the end.
                    checkCompleted();
                    removecompletedRows();
                    removecompletedCols();
                    presetBoard();
                    showPixels();
                    currentBlock = new Random().nextInt(7);
                    newBlock(currentBlock);
                }
                break;

            default:
                return false;
        }
        return true;
    }
    // *********************************************************************************************
}   // *********************************************************************************************
