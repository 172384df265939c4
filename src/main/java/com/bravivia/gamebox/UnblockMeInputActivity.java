/*
 * Lets the user draw an Unblock Me puzzle on a 6 by 6 board and save it for UnblockMeActivity to
 * load. onCreate builds a layered layout in root at fixed pixel positions and sends board touches
 * to handleTouchEvent. That method turns a press and release across two or three cells into an
 * UnblockMeView, kept in blocks and added to root. initGame clears those blocks, and
 * saveButtonTapped writes them as comma-separated triples to the "unblockme" shared preferences
 * under "game" plus level, the key that UnblockMeActivity's createBlocks reads.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;

import java.util.ArrayList;

public class UnblockMeInputActivity extends AppCompatActivity {
    FrameLayout root;
    TextView tv;

    TextView[] mViews;
    int[][] pixelValue;

    View board;
    View exit;

    int nrRow, nrCol;
    int size,margin;
    int gridsize;
    int level;
    int nrBlocks;
    int startCol, startRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_memory);
        // Clear android default title so we have space to use it
        getSupportActionBar().hide();

        nrRow = 6; nrCol = 6;
        size = 160;
        margin = 1;
        nrBlocks = 4;
        level = 1;
        // 6*160 + 1*5 = 965 px: six cells plus five one-pixel gaps. The board, the black frame and
        // the grid view are all sized from this value.
        gridsize = nrRow*size+margin*(nrCol-1);

        // Get root framelayout
        root = findViewById(R.id.root);

        // Create black background to make individual cells visible again
        View black = new View(this); black.setBackgroundColor(Color.BLACK);
        // The frame is 23 and 20 px larger than the board and starts 10 px left of and above the
        // board's corner at (100, 300), so a black border shows around it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gridsize+23, gridsize+20);
        params.leftMargin = 90; params.topMargin = 290;
        root.addView(black, params);

        // Create an exit point
        exit = new View(this);
        exit.setBackgroundColor(Color.WHITE);
        params = new FrameLayout.LayoutParams(20, 160);
        // Top 620 = 300 + 2*160 and height 160 is one cell, so the exit strip lines up with the
        // third row, the row the red block uses in UnblockMeActivity's built-in levels.
        params.leftMargin = 1060; params.topMargin = 620;
        root.addView(exit, params);

        // Create full white background
        board = new View(this);
        board.setBackgroundColor(Color.WHITE);
        params = new FrameLayout.LayoutParams(gridsize, gridsize);
        params.leftMargin = 100; params.topMargin = 300;

        // handleTouchEvent works only from raw screen coordinates, so it is passed the event
        // alone.
        board.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                handleTouchEvent(event);
                // Returning true for ACTION_DOWN keeps the gesture on board, so the ACTION_UP that
                // finishes a block is delivered here.
                return true;
            }
        });

        root.addView(board, params);


        // Create dummy textview
        tv = new TextView(this);
        tv.setBackgroundColor(Color.WHITE);
        params = new FrameLayout.LayoutParams(600, 1000);
        params.leftMargin = 1200; params.topMargin = 50;

        // Create and set up new game button
        Button newGameButton = new Button(this);
        newGameButton.setText("NEW GAME");
        root.addView(newGameButton, Common.params(280,130,50,100));
        newGameButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Acting on ACTION_UP runs the action when the finger lifts.
                if (event.getAction()== MotionEvent.ACTION_UP) newGameTapped();
                return true;
            }
        });

        // Create and set up save button
        Button saveButton = new Button(this);
        saveButton.setText("SAVE");
        root.addView(saveButton, Common.params(280,130,800,100));
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction()== MotionEvent.ACTION_UP) saveButtonTapped();
                return true;
            }
        });


        // The grid view has the board's size and position and is added after it, so its lines draw
        // over the white board.
        BackgroundView bView = new BackgroundView(this);
        params = new FrameLayout.LayoutParams(gridsize, gridsize);
        params.leftMargin = 100; params.topMargin = 300;

        root.addView(bView, params);


        // blocks must exist before initGame runs, because initGame reads blocks.size().
        blocks = new ArrayList<UnblockMeView>();

        // Init game
        initGame();

    }

    public class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
            setBackgroundColor(Color.TRANSPARENT);
        }
        @Override
        protected void onDraw(Canvas canvas) {
            Paint linePaint = new Paint();
            linePaint.setColor(Color.BLACK);
            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(1f);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            linePaint.setStrokeCap(Paint.Cap.ROUND);

            // Horizontal grid lines
            canvas.drawLine(0, 160, 1000, 160, linePaint);
            canvas.drawLine(0, 320, 1000, 320, linePaint);
            canvas.drawLine(0, 480, 1000, 480, linePaint);
            canvas.drawLine(0, 640, 1000, 640, linePaint);
            canvas.drawLine(0, 800, 1000, 800, linePaint);

            // Vertical grid lines
            canvas.drawLine(160, 0, 160, 1000, linePaint);
            canvas.drawLine(320, 0, 320, 1000, linePaint);
            canvas.drawLine(480, 0, 480, 1000, linePaint);
            canvas.drawLine(640, 0, 640, 1000, linePaint);
            canvas.drawLine(800, 0, 800, 1000, linePaint);
        }
    }

    public void newGameTapped(){
        initGame();
    }

    /**
     * Removes every block view from root and starts an empty list, so the next block drawn is red
     * again.
     */
    public void initGame(){
        // Remove existing blocks
        if (blocks.size()>0){
            for (int i=0; i<blocks.size(); i++){
                UnblockMeView thisBlock = blocks.get(i);
                root.removeView(thisBlock);
            }
        }
        blocks = new ArrayList<UnblockMeView>();
    }

    ArrayList<UnblockMeView> blocks;

    /**
     * Maps raw coordinates to cells by subtracting the board's margins (100, 300) and dividing by
     * size. ACTION_DOWN stores the start cell. ACTION_UP takes the end cell and adds a block only
     * when that cell is one or two cells right of, or below, the start in the same row or column.
     * Example: down at (420, 650) gives col 2, row 2; up at (750, 680) gives col 4, row 2, two
     * cells to the right, so a type 3 block at row 2, col 2.
     */
    public void handleTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        int col = (int)x-100;
        int row = (int)y-300;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:


                // Integer division truncates toward zero, so points up to 159 px left of or above
                // the board also map to cell 0.
                startCol = col/size;
                startRow = row/size;


                break;
            case MotionEvent.ACTION_MOVE:



                break;
            case MotionEvent.ACTION_UP:
            {
                // Col and row values are calculated in unitlengths of 160
                col = col/size;
                row = row/size;

                // An end cell past the board's right or bottom edge makes no block.
                if (row >= nrRow || col >= nrCol) break;

                // Determine color (first block is red)
                int color = Color.BLUE;
                // Only the first block in the list is red. saveButtonTapped writes blocks in list
                // order, so the red block becomes the first triple.
                if (blocks.size()==0) color = Color.RED;

                // Horizontal block of length 2
                if (row==startRow && col == (startCol+1)){
                    // The constructor takes the row before the column. Types 2 and 3 are
                    // horizontal and -2 and -3 are vertical, with the absolute value giving the
                    // length in cells. A drag to the left or upward matches none of these cases
                    // and adds nothing.
                    UnblockMeView block = new UnblockMeView(this, 2, startRow, startCol, color);
                    blocks.add(block);
                    // Add block to root layout
                    root.addView(block, block.params);
                }
                if (row==startRow && col == (startCol+2)){
                    UnblockMeView block = new UnblockMeView(this, 3, startRow, startCol, color);
                    blocks.add(block);
                    // Add block to root layout
                    root.addView(block, block.params);
                }
                if (row==(startRow+1) && col == startCol){
                    UnblockMeView block = new UnblockMeView(this, -2, startRow, startCol, color);
                    blocks.add(block);
                    // Add block to root layout
                    root.addView(block, block.params);
                }
                if (row==(startRow+2) && col == startCol){
                    // Create and add block to blocks
                    UnblockMeView block = new UnblockMeView(this, -3, startRow, startCol, color);
                    blocks.add(block);
                    // Add block to root layout
                    root.addView(block, block.params);
                }

            }
            default:
                break;
        }
    }

    /**
     * Each block appends "type,col,row,", so two blocks give for example "2,0,2,-2,4,3,". The
     * trailing comma adds no entry when UnblockMeActivity parses the string, because String.split
     * drops trailing empty strings. With no blocks, the saved string is empty, which createBlocks
     * treats as no saved puzzle, so it keeps its built-in level. level is always 1 here, so each
     * save replaces the value under "game1".
     */
    public void saveButtonTapped(){
        // Saved as UnblockMe's level triples {type, col, row}, red first, under this level's number.
        StringBuilder triples = new StringBuilder();
        for (UnblockMeView b : blocks) triples.append(b.type).append(',').append(b.col).append(',').append(b.row).append(',');
        UnblockMeGame game = new UnblockMeGame(level, triples.toString());
        getSharedPreferences("unblockme", MODE_PRIVATE).edit().putString("game" + game.gameNr, game.blocks).apply();
    }

    // A UnblockMeView is e.g. a red block or a dark blue block
    public class UnblockMeView extends View{
        int type, row, col, color;
        FrameLayout.LayoutParams params;
        GradientDrawable shape;

        public UnblockMeView(Context context, int blockType, int r, int c, int color){
            super(context);

            type = blockType; row = r; col = c; this.color = color;
            // Converts the cell to pixels: the board's left 100 and top 300 plus a 10 px and 5 px
            // inset. For example, col 2, row 2 gives left 430 and top 625.
            int marginLeft = col*size + 110;
            int marginTop = row*size + 305;
            int width = 0, height = 0;
            switch(type){
                case(2):{
                    // Each length is cells times size, less 10 px, which leaves a gap between
                    // neighbouring blocks; a type 3 block is 470 by 150 px. Any other type gets a
                    // 0 by 0 view.
                    width = 2*size-10; height = 1*size-10;
                    break;
                }
                case(3):{
                    width = 3*size-10; height = 1*size-10;
                    break;
                }
                case(-2):{
                    width = 1*size-10; height = 2*size-10;
                    break;
                }
                case(-3):{
                    width = 1*size-10; height = 3*size-10;
                    break;
                }
                default:
                    break;
            }

            params = new FrameLayout.LayoutParams(width, height);
            params.leftMargin = marginLeft; params.topMargin = marginTop;
            setLayoutParams(params);

            // Create blockview
            shape = new GradientDrawable();
            shape.setCornerRadius(10);
            shape.setColor(color);
            setBackground(shape);
        }
        @Override
        protected void onDraw(Canvas canvas) {

        }
    }

    /**
     * Pairs the level number, used in the preferences key, with the serialized triples stored as
     * its value.
     */
    private class UnblockMeGame{
        public String blocks;
        public int gameNr;
        public UnblockMeGame (int nr, String str){
            gameNr = nr; blocks = str;
        }
    }
}
