/*
 * A falling-blocks game is played on a 14×10 grid of TextViews. The colour array pixelColor is the
 * model, and showPixels copies it into each cell's background and text colour. The top four rows
 * form a grey staging area, where a new four-cell block is dragged sideways and rotated by touch;
 * a tap on the lower part of the grid starts it falling. A Timer fires every 300 ms and runs
 * animation on the UI thread, which moves the shared status field through falling, landing, row
 * removal and the next block. Landed cells take Common.color(2), and the game ends once one sits
 * in the staging area.
 */
package com.bravivia.gamebox;

import android.graphics.Color;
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridLinesView;
import com.bravivia.gamebox.lib.GridViewAdapter;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FallingBlocksActivity extends AppCompatActivity {

    /**
     * size is the pixel edge of one cell, set in setUpGrid; touch coordinates are divided by it to
     * get a row or column. Touch input is handled only in status 0.
     */
    int nrRow, nrCol, margin, size, status; // status: 0: waiting, 1: falling, 2: blue blok, 3: next block
    /**
     * Indexed [row][col]. Rows 0 to 3 are the staging area and are light grey where empty; the
     * rest of the board is white where empty.
     */
    int[][] pixelColor;
    FrameLayout root;
    GridViewAdapter adapter;
    Button btnLeft, btnDown, btnRight, btnRotate;
    TextView scoreView;
    TextView[] mViews;
    /**
     * Each Point holds a row in x and a column in y. lastMovedBlock remembers the last in-grid
     * drag preview, so a release outside the grid can fall back to it.
     */
    Point[] block, lastMovedBlock;
    Point actionDownPoint;
    Timer timer;
    MyTimerTask myTimerTask;
    GridLinesView glv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tetris);

        getSupportActionBar().hide();

        additionalUIsetup();
    }

    private void additionalUIsetup() {

        nrRow=14;
        nrCol=10;
        margin = 1;

        root = findViewById(R.id.root);

        glv = findViewById(R.id.gridLinesView);
        glv.nrRow = nrRow; glv.nrCol = nrCol;

        // rounded button
        Button btn = findViewById(R.id.newGameButton);
        btn.setBackground(Common.roundedShape(Color.LTGRAY));
        // Returning false lets the button still run its own touch handling after action-down
        // starts a new game.
        btn.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) newGameTapped();
                return false;
            }
        });

        btn = findViewById(R.id.infoButton);
        btn.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                }
                return false;
            }
        });

        scoreView = findViewById(R.id.scoreView);
        scoreView.setBackground(Common.roundedShape(Color.WHITE));
        // The GAME OVER text becomes visible only in showEndOfGame.
        scoreView.setVisibility(View.GONE);

        findViewById(R.id.backgroundView).setBackgroundColor(Common.color(9));

        // The grid is built after a delay so the GridView has been laid out and getWidth returns
        // its real width, which setUpGrid needs for the cell size.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpGrid();
            }
        }, 200);
    }

    public void setUpGrid() {

        GridView gridView = findViewById(R.id.gridView);
        // Returning true consumes every event, which keeps the move and up events of a drag coming
        // to this view.
        gridView.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(event);
                return true;
            }
        });

        // The width minus the nrCol-1 gaps is split evenly; for example, a 1000 px wide grid gives
        // (1000 - 9) / 10 = 99 px per cell.
        size = (gridView.getWidth()-(nrCol-1)*margin) / nrCol;

        // There is one TextView per cell in row-major order, so cell (row, col) is adapter item
        // row*nrCol+col.
        mViews = new TextView[nrRow*nrCol];
        for (int i = 0; i < mViews.length; ++i) {
            mViews[i] = new TextView(FallingBlocksActivity.this);
        }

        adapter = new GridViewAdapter(FallingBlocksActivity.this, mViews, size);

        gridView.setAdapter(adapter);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(GridView.AUTO_FIT);

        pixelColor = new int[nrRow][nrCol];//blank screen
        for (int row=0; row<nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                pixelColor[row][col] = Color.WHITE;
            }
        }
        // top 4 rows grey
        for (int row=0; row<4; row++) {
            for (int col = 0; col<nrCol; col++) {
                pixelColor[row][col] = Color.LTGRAY;
            }
        }

        // Cancelling any earlier timer keeps a single task driving animation.
        if (timer != null) { timer.cancel(); }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // The first tick comes after one second, then one every 300 ms; each tick advances the
        // game by one step.
        timer.schedule(myTimerTask, 1000, 300);

        status = 0;
        startGame();
    }

    private void showInfoDialogue() {
        // The dialog is sized to 90% of the screen in each direction; its listener callbacks do
        // nothing here.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        InfoViewDialogParameters ivdp = new InfoViewDialogParameters("FallingBlocks", R.string.fallingblocks_help, null, null,null,null,null);
        InfoViewDialog dialog = new InfoViewDialog(this, ivdp, new InfoViewDialogListener() {
            @Override
            public void userSelectedColor(int nr, int color) {

            }

            @Override
            public void userSelectedRadioButton(int nr) {

            }

            @Override
            public void userCanceled() {

            }
        });
        dialog.getWindow().setLayout(width, height);
        dialog.show();
    }

    /**
     * Shifts a rotated block right by how far its leftmost column is below 0; for example, a
     * minimum column of -2 moves every cell two columns right. The given points are changed in
     * place.
     */
    private Point[] leftAdjustedRotatedBlock(Point [] block) {
        int leftOffset = 0;
        for (Point p : block) {
            if (p.y < leftOffset) {
                leftOffset = p.y; // y corresponds to column
            }
        }
        if (leftOffset < 0) { // move the block to right to make it fit on screen
            leftOffset = -1*leftOffset;
            for (int i = 0; i < block.length; i++) {
                block[i].y += leftOffset;
            }
        }
        return block;
    }

    /**
     * Shifts the block left by how far its rightmost column passes 9, the last column; a maximum
     * of 11 moves every cell two columns left. Works in place.
     */
    private Point[] rightAdjustedRotatedBlock(Point [] block) {
        int rightOffset = 0;
        for (Point p : block) {
            if (p.y > rightOffset) {
                rightOffset = p.y; // y corresponds to column
            }
        }
        if (rightOffset > 9) {
            rightOffset = rightOffset - 9;
            for (int i = 0; i < block.length; i++) {
                block[i].y -= rightOffset;
            }
        }
        return block;
    }

    /**
     * Moves the block up so its lowest row is at most 3, the last staging row, which keeps a
     * rotated block inside the staging area.
     */
    private Point[] topAdjustedRotatedBlock(Point [] block) {
        int bottomOffset = 0;
        for (Point p : block) {
            if (p.x > bottomOffset) {
                bottomOffset = p.x; // x corresponds to row
            }
        }
        if (bottomOffset > 3) {
            bottomOffset = bottomOffset - 3;
            for (int i = 0; i < block.length; i++) {
                block[i].x -= bottomOffset;
            }
        }
        return block;
    }

    /**
     * Returns the minimum row and minimum column over the block's cells, the corner of its
     * bounding box. The start value 10 lies above every staging row and every column index, so the
     * result comes from the block.
     */
    private Point topLeftOfBlock(Point[] block) {
        int x = 10, y = 10;
        for (Point p : block) {
            if (p.x < x) x = p.x;
            if (p.y < y) y = p.y;
        }
        return new Point(x, y);
    }

    /**
     * Only columns are checked, because horizontal moves leave rows unchanged.
     */
    private boolean newBlockWithinGrid(Point[] newBlock) {
        for (Point p : newBlock) {
            if ((p.y < 0) || (p.y > nrCol-1)) {return false;} // outside the grid
        }
        return true;
    }

    /**
     * Tests the cells one row lower against the drawn grid. A cell past the bottom row, or one
     * whose TextView shows the landed colour, blocks the move. The text colour is read because
     * showPixels sets it equal to each cell's fill.
     */
    private boolean blockCanGoDown() {
        Point[] newBlock = new Point[]{
                new Point(block[0].x+1, block[0].y),
                new Point(block[1].x+1, block[1].y),
                new Point(block[2].x+1, block[2].y),
                new Point(block[3].x+1, block[3].y)};

        for (int i=0; i<4; i++) {
            int newBlockPos = newBlock[i].x*nrCol + newBlock[i].y;
            // Index 139 is the last cell of a 14×10 grid, so any larger index lies below the
            // bottom row.
            if (newBlockPos > (nrRow*nrCol)-1) return false;
            TextView currentTV = (TextView)adapter.getItem(newBlockPos);
            if (currentTV.getCurrentTextColor() == Common.color(2)) // blue
            {return false;}
        }
        return true;
    }

    /**
     * Sets status 3 (next block) unless a full row is found. Only the lowest full row is removed
     * per call, and status goes back to 2 so the next tick scans again; several full rows
     * therefore disappear over successive ticks. The staging rows 0 to 3 are not scanned.
     */
    private void removeCompletedRows() {
        status = 3;
        for (int row=nrRow-1; row>3; row--) {
            if (rowAllBlue(row)) {
                removeRow(row);
                showPixels();
                status = 2;
                break;
            }
        }
    }

    private boolean rowAllBlue(int row) {
        for (int col=0; col<nrCol; col++) {
            if (pixelColor[row][col] != Common.color(2)) return false;
        }
        return true;
    }

    /**
     * Copies each row above the removed one down by one, from the removed row up to row 5,
     * whitening each source row, so row 4 ends up white.
     */
    private void removeRow(int row) {
        for (int r=row; r>4; r--) {
            for (int col=0; col<nrCol; col++) {
                pixelColor[r][col] = pixelColor[r-1][col];
                pixelColor[r-1][col] = Color.WHITE;
            }
        }
    }

    /**
     * Picks one of seven four-cell shapes placed in rows 2 and 3 and columns 4 to 7 of the staging
     * area. nextInt(7) yields 0 to 6, one per case.
     */
    private Point[] randomBlock() {
        Random rand = new Random();
        Point[] block;
        block = new Point[] {new Point(2,4),new Point(2,5),
                new Point(3,5),new Point(3,6)};
        switch (rand.nextInt(7)) {
            case 0:
                block = new Point[] {new Point(2,4),new Point(2,5),
                        new Point(3,5),new Point(3,6)};
                break;
            case 1:
                block = new Point[] {new Point(2,4),new Point(2,5),
                        new Point(3,4),new Point(3,5)};
                break;
            case 2:
                block = new Point[] {new Point(2,4),new Point(3,4),
                        new Point(3,5),new Point(3,6)};
                break;
            case 3:
                block = new Point[] {new Point(2,5),new Point(3,4),
                        new Point(3,5),new Point(3,6)};
                break;
            case 4:
                block = new Point[] {new Point(2,4),new Point(2,5),
                        new Point(2,6),new Point(2,7)};
                break;
            case 5:
                block = new Point[] {new Point(2,6),new Point(3,4),
                        new Point(3,5),new Point(3,6)};
                break;
            case 6:
                block = new Point[] {new Point(2,5),new Point(2,6),
                        new Point(3,4),new Point(3,5)};
                break;
            default: break;
        }
        return block;
    }

    /**
     * The game is over once a landed cell lies in the staging area, where every new block starts.
     */
    private boolean endOfGame() {
        for (int row=0; row<4; row++) {
            for (int col=0; col<nrCol; col++) {
                if (pixelColor[row][col] == Common.color(2))
                    return true; // new block cannot be placed
            }
        }
        return false;
    }

    /**
     * Rotates the block a quarter turn about the top-left corner of its bounding box: a cell at
     * offset (x, y) goes to row tl.x+3-y, column tl.y+x. The straight block in row 2, columns 4 to
     * 7, becomes rows 5 down to 2 in column 4, and the top adjustment then lifts it by 2 into rows
     * 0 to 3.
     */
    private void buttonRotateClicked() {
        // new block; rotate counterclockwise
        Point tl = topLeftOfBlock(block);
        int x, y;
        Point[] newBlock = new Point[4];
        for (int i = 0; i < block.length; i++) {
            x = block[i].x - tl.x; // reference row
            y = block[i].y - tl.y; // reference column
            newBlock[i] = new Point(tl.x+3-y, tl.y+x);
        }

        // The right, left and top adjustments pull the rotated block back inside the columns and
        // the staging rows.
        newBlock = rightAdjustedRotatedBlock(newBlock);
        newBlock = leftAdjustedRotatedBlock(newBlock);
        newBlock = topAdjustedRotatedBlock(newBlock);

        // Erasing with grey matches the staging area the block sits in. Drawing the new cells
        // afterwards keeps any overlapping cells in the block colour.
        showBlock(block, Color.LTGRAY); // delete old block
        showBlock(newBlock, Common.color(1)); // display new block
        block = newBlock;
    }

    /**
     * Moves the block one row down and sets status 1, so the timer keeps it falling. When it
     * cannot move, its cells take the landed colour and status 2 hands the next tick to row
     * removal. A tap in the lower grid calls this while status is 0, which starts the fall.
     */
    private void buttonDownClicked() {
        // keep moving block down
        if (blockCanGoDown()) {
            Point[] newBlock = new Point[]{
                    new Point(block[0].x+1, block[0].y),
                    new Point(block[1].x+1, block[1].y),
                    new Point(block[2].x+1, block[2].y),
                    new Point(block[3].x+1, block[3].y)};
            // Old cells are cleared to white first; in the staging rows, showBlock turns them back
            // to grey.
            showBlock(block, Color.WHITE);
            showBlock(newBlock, Common.color(1));
            block = newBlock;
            status = 1;
        } else {
            showBlock(block, Common.color(2));
            status = 2;
        }
    }


    public void handleTouchEvent(MotionEvent event){
        // Touches only position the block while it waits in the staging area; during falling and
        // row removal they are ignored.
        if (status != 0) return;

        int X = (int)event.getX(); int Y = (int)event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                actionDownPoint = new Point(X, Y);
                // Without an in-grid preview in this drag, a release outside the grid keeps the block.
                lastMovedBlock = block;
                break;

            case MotionEvent.ACTION_MOVE:
                // move block
                actionMoveEvent(X, Y);
                break;

            case MotionEvent.ACTION_UP:
                actionUpEvent(X, Y);
                break;
        }
    }

    /**
     * dCol is the column difference between the touch-down point and the current point. It is
     * applied to block as it was at touch-down, since block is not updated during the drag.
     * Clearing the whole staging area removes the previous preview before the new one is drawn.
     */
    private void actionMoveEvent(int X, int Y) {
        int n1 = actionDownPoint.y/size;
        int m1 = actionDownPoint.x/size;
        int n2 = Y/size;
        int m2 = X/size;

        int dCol = m2-m1; // difference in column
        Point[] newBlock = new Point[]{new Point(block[0].x, block[0].y+dCol),
                new Point(block[1].x, block[1].y+dCol),
                new Point(block[2].x, block[2].y+dCol),
                new Point(block[3].x, block[3].y+dCol)};
        if (newBlockWithinGrid(newBlock)) {
            for (int r=0; r<4; r++) {
                for (int c = 0; c < nrCol; c++) {
                    pixelColor[r][c] = Color.WHITE;
                }
            }
            showBlock(block, Color.WHITE);
            showBlock(newBlock, Common.color(1));
            lastMovedBlock = newBlock; // in case move outside grid.
        }
    }

    /**
     * A release within 30 px of the down point counts as a tap: in the top four rows it rotates
     * the block, and below row 7 it drops it. A short tap in rows 4 to 7 falls through to the
     * column move. That move is stored in block, or, if it would leave the grid, block falls back
     * to lastMovedBlock.
     */
    private void actionUpEvent(int X, int Y) {
        Point actionUpPoint = new Point(X, Y);
        int n1 = actionDownPoint.y/size;
        int m1 = actionDownPoint.x/size;
        int n2 = Y/size;
        int m2 = X/size;

        // single tap on rotate-button
        if ((Common.distance(actionDownPoint, actionUpPoint)<30) && (n2<4)) {
            buttonRotateClicked();
            return;
        }

        // single tap on down-button
        if ((Common.distance(actionDownPoint, actionUpPoint)<30) && (n2>7)) {
            buttonDownClicked();
            return;
        }

        int dCol = m2-m1; // difference in column
        Point[] newBlock = new Point[]{new Point(block[0].x, block[0].y+dCol),
                new Point(block[1].x, block[1].y+dCol),
                new Point(block[2].x, block[2].y+dCol),
                new Point(block[3].x, block[3].y+dCol)};
        if (newBlockWithinGrid(newBlock)) {
            for (int r = 0; r < 4; r++) {
                for (int c = 0; c < nrCol; c++) {
                    pixelColor[r][c] = Color.LTGRAY;
                }
            }
            showBlock(block, Color.LTGRAY);
            showBlock(newBlock, Common.color(1));
            block = newBlock;
        } else {
            block = lastMovedBlock;
        }
    }

    public void newGameTapped() {
        // Before setUpGrid has run there is no grid yet, and setUpGrid starts the game itself.
        if (adapter == null) return;
        // This is the same reset as in setUpGrid; the running timer is kept.
        pixelColor = new int[nrRow][nrCol];
        for (int r=0; r<nrRow; r++) {
            for (int c = 0; c < nrCol; c++) {
                pixelColor[r][c] = Color.WHITE;
            }
        }
        // top 4 rows grey
        for (int row=0; row<4; row++) {
            for (int col = 0; col<nrCol; col++) {
                pixelColor[row][col] = Color.LTGRAY;
            }
        }

        showPixels();
        scoreView.setVisibility(View.GONE);
        status = 0;
        startGame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no more ticks are posted after the activity is destroyed.
        if (timer != null) { timer.cancel(); }
    }

    public void exitButtonTapped(View view) {
        onBackPressed();
    }

    private void OKButtonTapped() {
        ConstraintLayout infoView = findViewById(R.id.infoView);
        infoView.setVisibility(View.GONE);
    }

    private void nextBlock() {
        if (!endOfGame()) {
            // Status 0 hands control back to touch input for positioning; after GAME OVER nothing
            // moves until NEW GAME.
            status = 0;
            block = randomBlock();
            showBlock(block, Common.color(1));
        }
    }


    // ====================
    // == animation     ==
    // ====================

    public void animation() {
        // Each timer tick performs one step; status 0 waits for touch input.
        switch (status) {
            case 1: // falling
                buttonDownClicked();
                break;
            case 2: // reached bottom position
                removeCompletedRows(); // remove full rows
                // This is checked on every landing tick, so GAME OVER appears once a landed cell
                // reaches rows 0 to 3.
                if (endOfGame()) {
                    showEndOfGame();
                }
                break;
            case 3:
                nextBlock();
                break;
            default: break;
        }
    }

    /**
     * Writes the block's cells into pixelColor, turns empty white cells in the staging rows grey,
     * then redraws the whole grid. Callers erase with one call and draw with the next, and the
     * later call wins where cells overlap.
     */
    private void showBlock(Point[] block, int color) {
        for (Point p : block) showPixel(p, color);
        for (int row=0; row<4; row++) {
            for (int col = 0; col < nrCol; col++) {
                if (pixelColor[row][col] == Color.WHITE) {
                    pixelColor[row][col] = Color.LTGRAY;
                }
            }
        }
        showPixels();
    }

    private void showPixel(Point p, int color) { pixelColor[p.x][p.y] = color; }

    /**
     * Builds a new bordered drawable for all 140 cells on each call. The text colour matches the
     * fill so blockCanGoDown can read a cell's state from its view.
     */
    private void showPixels() {
        // show pixels corresponding to submatrix
        for (int row = 0; row < nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                TextView currentTV = (TextView)adapter.getItem((nrCol*row)+col);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(pixelColor[row][col]);
                drawable.setStroke(1, Color.BLACK);
                currentTV.setBackground(drawable);
                currentTV.setTextColor(pixelColor[row][col]);
            }
        }
    }

    private void startGame() {
        block = randomBlock();
        showBlock(block, Common.color(1)); // display new block
    }

    private void showEndOfGame() {
        scoreView.setText("GAME OVER");
        scoreView.setVisibility(View.VISIBLE);
    }


    /**
     * TimerTask runs on the Timer's background thread, so each step is posted to the UI thread,
     * where the views and game state are changed.
     */
    class MyTimerTask extends TimerTask {

        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animation();
                }
            });
        }
    }
}
