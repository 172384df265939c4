/*
 * Runs an 8 x 8 sum puzzle: the inner 7 x 7 cells start empty, the last column holds each row's
 * target sum and the last row holds each column's. The player fills cells one tap at a time with
 * the digit shown at the top. onCreate builds a black frame, a GridView fed one RowColView per
 * cell through GridViewAdapter, the NEW GAME button and the digit label, then initGame fills
 * pixelValue. Every change goes into pixelValue and reaches the views through showPixels, which
 * also colours each target cell green when its row or column adds up and red otherwise.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridViewAdapter;

public class RowColActivity extends AppCompatActivity
{
    /**
     * Top-left of the grid in the root FrameLayout, in pixels; the black frame sits 10 px further
     * out.
     */
    int canvasLeft = 50;
    int canvasTop = 350;
    int digit;
    TextView mbv;

    /**
     * Board model indexed [row][col], where 0 means empty and is drawn as a blank cell;
     * pixelValue[nrRow-1][nrCol-1] is never written and stays 0.
     */
    int[][] pixelValue;

    int nrRow=8; int nrCol=8;
    int gridsize;
    int margin = 1;
    int size = 100; // cell size in pixels

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_rowcol);

        getSupportActionBar().hide();

        // Side of the square grid: 8 cells of 100 px plus 7 gaps of margin, 807 px. nrRow serves
        // for both directions because the board is square.
        gridsize = size*nrRow + (nrRow-1)*margin;
        pixelValue = new int[nrRow][nrCol];

        FrameLayout f = findViewById(R.id.root);

        View vbg = new View(this);
        vbg.setBackgroundColor(Color.BLACK);
        // The black view is 20 px larger and starts 10 px up and left, leaving a 10 px black frame
        // round the grid.
        FrameLayout.LayoutParams paramsbg = new FrameLayout.LayoutParams(gridsize+20, gridsize+20);
        paramsbg.leftMargin = canvasLeft-10;
        paramsbg.topMargin = canvasTop-10;
        f.addView(vbg, paramsbg);


        GridView gridView = new GridView(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gridsize, gridsize);
        params.leftMargin = canvasLeft;
        params.topMargin = canvasTop;

        f.addView(gridView, params);

        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                handleTouchEvent(view, motionEvent);
                return false;
            }
        });

        Button button = new Button(this);
        button.setText("NEW GAME");
        f.addView(button, Common.params(280,130, 50, 100));
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new game starts when the finger lifts, and every touch on the button is
                // consumed.
                if(event.getAction() == MotionEvent.ACTION_UP)
                    newGameTapped();
                return true;
            }
        });

        // create views

        mViews = new RowColView[nrRow*nrCol];

        for(int i=0; i < mViews.length; i++) {
            mViews[i] = new RowColView(this,0);
            mViews[i].setBackgroundColor(Color.WHITE);
        }

        adapter = new GridViewAdapter(this, mViews, size);

        gridView.setAdapter(adapter);

        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);

        // First digit offered; each later one comes from Common.randomValue(2,8) after a digit is
        // placed.
        digit = 3;

        mbv = new TextView(this);
        params = new FrameLayout.LayoutParams(150, 150);
        params.leftMargin = 500;
        params.topMargin = 100;
        f.addView(mbv, params);
        mbv.setTextSize(50);
        mbv.setText(Integer.toString(digit));

        initGame();

    }

    /**
     * Builds a solvable board: random inner values produce the targets, then the inner cells are
     * cleared so only the sums remain. Example: an inner row of 2, 3, 4, 5, 6, 7, 8 stores 35 in
     * its last cell, and the player must fill that row back up to 35.
     */
    public void initGame() {

        for(int row=0; row < nrRow-1; row++)
            for(int col=0; col < nrCol-1; col++)
                pixelValue[row][col] = Common.randomValue(2,8);

        // last column holds the row sums
        for(int row=0; row < nrRow-1; row++) {

            int total = 0;
            for(int col=0; col < nrCol-1; col++)
                total += pixelValue[row][col];
            pixelValue[row][nrCol-1] = total;
        }

        // last row holds the column sums
        for(int col=0; col < nrCol-1; col++) {

            int total = 0;
            for(int row=0; row < nrRow-1; row++)
                total += pixelValue[row][col];
            pixelValue[nrRow-1][col] = total;
        }

        for(int row=0; row < nrRow-1; row++)
            for(int col=0; col < nrCol-1; col++)
                pixelValue[row][col] = 0;


        showPixels();

    }

    /**
     * Only the board is reset; the digit currently offered is kept.
     */
    public void newGameTapped() {

        initGame();

    }


    /**
     * One grid cell that draws its value as text, or nothing when the value is 0.
     */
    public class RowColView extends View
    {
        private Paint drawPaint;
        public int paintColor = Color.BLACK;
        public int value;

        public RowColView(Context context, int value) {
            super(context);

            setupPaint();
            setupBorder();
            this.value = value;
        }

        private void setupBorder() {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(1, Color.BLACK); //black border with full opacity
            setBackground(border);
        }

        private void setupPaint() {
            drawPaint = new Paint();

            drawPaint.setColor(paintColor);
            drawPaint.setAntiAlias(true);
            drawPaint.setStrokeWidth(8);
        }

        @Override
        protected void onDraw(Canvas c) {

            // The paint is rebuilt on every draw, so a change to paintColor shows after the next
            // invalidate.
            setupPaint();

            drawPaint.setTextSize(50);
            if (value != 0) c.drawText(Integer.toString(value), 30, 60, drawPaint);
        }

    }

    RowColView[] mViews;
    GridViewAdapter adapter;

    /**
     * Maps a touch in grid-view coordinates to a cell and acts only on ACTION_UP. Example: x 250,
     * y 520 gives col 250 / 101 = 2 and row 520 / 101 = 5.
     */
    public void handleTouchEvent(View view, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Touch coordinates are relative to the grid view; cells are size px apart plus the margin.
        int col = x/(size+margin);
        int row = y/(size+margin);

        switch(event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:

                actionUpEvent(view, row, col);

                break;
        }
    }

    /**
     * Taps on the target row and column, and a finger lifted off the grid, are ignored. A digit is
     * placed only on an empty cell, and the next digit is offered only then.
     */
    private void actionUpEvent(View view, int row, int col) {

        // last row and column hold the target sums; a finger lifted past the grid's edge gives a
        // row or column outside it
        if (row < 0 || row >= nrRow-1) return;
        if (col < 0 || col >= nrCol-1) return;

        RowColView mv = mViews[row*nrRow + col];
        if (mv.value == 0) {
            pixelValue[row][col] = digit;

            digit = Common.randomValue(2,8);
            mbv.setText(Integer.toString(digit));
        }

        // Refreshes the board even when the cell was already filled, which leaves it unchanged.
        showPixels();

    }

    /**
     * Copies pixelValue into the views, then recolours the target cells, which turn green only
     * when their seven inner cells add up to exactly the stored sum.
     */
    private void showPixels() {

        for(int row=0; row < nrRow; row++)
            for(int col=0; col < nrCol; col++) {
                RowColView mv = mViews[row * nrCol + col];
                mv.value = pixelValue[row][col];
                mv.invalidate();
            }

        // mark sums red when not matched, green when matched
        RowColView mv = mViews[nrRow*nrCol -1];
        for(int row=0; row < nrRow-1; row++) {
            int total = 0;
            for(int col=0; col < nrCol-1; col++)
                total += pixelValue[row][col];
            mv = mViews[row*nrCol+nrCol-1];
            // Any difference, over or under the target, counts as unmatched; setBackgroundColor
            // replaces the cell's white background with red or green.
            if (Math.abs(pixelValue[row][nrCol-1] - total) != 0) {
                mv.setBackgroundColor(Color.RED);
                mv.invalidate();
            } else {
                mv.setBackgroundColor(Color.GREEN);
                mv.invalidate();
            }
        }
        for(int col=0; col < nrCol-1; col++) {
            int total = 0;
            for(int row=0; row < nrRow-1; row++)
                total += pixelValue[row][col];
            // The last row starts at index nrCol*(nrRow-1), so column col's target view is at that
            // index plus col, for example 56 + 3 = 59 on the 8 x 8 board.
            mv = mViews[nrCol*(nrRow-1)+col];
            if (Math.abs(pixelValue[nrRow-1][col] - total) != 0) {
                mv.setBackgroundColor(Color.RED);
                mv.invalidate();
            }
            else {
                mv.setBackgroundColor(Color.GREEN);
                mv.invalidate();
            }
        }
    }





}
