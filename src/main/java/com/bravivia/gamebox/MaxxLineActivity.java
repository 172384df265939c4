/*
 * Runs a tile puzzle on a square grid of cell views, where each cell holds one of six segment
 * types (four corners and two straights) and a tap on the board rotates the tapped tile. The grid
 * is built 200 ms after onCreate by setUpGrid, which sizes the cells from the GridView's width,
 * creates one SimpleDrawingView per cell and lets initGame give them random types. After every
 * change createLines (modes 1 and 2) or createLinesMulti (mode 3) first fills connectedNeighbours
 * with up to two linked cells per tile. It then walks chains of linked cells into the shared lines
 * list and sets each cell's paintColor; showLines or showLinesMulti turn those lines into a score.
 * In mode 3 two fixed robot cells in opposite corners seed a red and a blue line, whose lengths
 * appear on extraButton. The board is saved as a digit string in the activity's preferences on
 * pause and restored on resume.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridViewAdapter;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class MaxxLineActivity extends AppCompatActivity {

    /**
     * For each cell index, the cells its segment is linked to: slot 0 and slot 1 each hold a
     * neighbour index, or -1 when that end points off the board or at a tile with no matching end.
     * createLines and createLinesMulti rebuild it whole on every call, and every line walker reads
     * it.
     */
    int[][] connectedNeighbours;
    /**
     * 1 is a 10 x 10 board, 2 a 15 x 15 board and 3 the two-robot game on 15 x 15; these are the
     * same numbers radioButtonChanged receives from the info dialog and the value stored in
     * preferences.
     */
    int gameMode;
    /**
     * Cell index is nrCol*row + col everywhere in this class; size is one cell's width in pixels,
     * set in setUpGrid and used both for drawing and for turning touch coordinates into a cell.
     */
    int nrCol, nrRow, size, margin;
    TextView tv;
    TextView scoreView;
    Button extraButton;
    /**
     * Each entry is one chain of linked cells in walk order. createLines fills it with every line
     * on the board, while createLinesMulti replaces it with only the robot lines, which
     * showLinesMulti reads by position.
     */
    ArrayList<ArrayList<Integer>> lines;
    /**
     * Saved to and read from preferences; when true, showInfoDialogue resets gameMode to 1 before
     * opening the dialog.
     */
    boolean scoreViewVisible;
    /**
     * One view per cell in index order; null until the first delayed setUpGrid has run, which is
     * why touch handling, new game and onPause check it.
     */
    SimpleDrawingView[] mViews;
    GridViewAdapter adapter;
    /**
     * Counter for screenshot file names: the first file is 100.jpg and each shot adds one.
     */
    int screenShotNr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maxxline);

        nrRow = 15;
        nrCol = 15;
        margin = 0;
        scoreViewVisible = false;
        screenShotNr = 100;

        getSupportActionBar().hide();

        // Sets the board to 10 x 10 in mode 1, replacing the 15 x 15 set just above, then wires
        // the buttons and schedules the grid build.
        additionalUIsetup();
    }

    protected void onResume() {
        super.onResume();
        // readPreferences calls radioButtonChanged, which rebuilds the grid from the GridView's
        // width, so it is posted rather than run directly. On a fresh start it runs after the
        // setUpGrid post from additionalUIsetup, which was queued earlier with the same delay.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                readPreferences();
            }
        }, 200);
    }

    protected void onPause() {
        super.onPause();
        // Before the grid is built (200 ms) no board has been restored, so the saved one stays.
        if (mViews != null) setPreferences();
    }

    private void additionalUIsetup() {
        nrRow = 10;
        nrCol = 10;
        margin = 0;
        gameMode = 1;

        Button newGameButton = findViewById(R.id.newGameButton);
        newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
        // Starts a new game as soon as the finger goes down; returning false leaves the event to
        // the button's own handling.
        newGameButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN) newGameTapped();
                return false;
            }
        });

        scoreView = findViewById(R.id.scoreView);
        scoreView.setBackground(Common.roundedShape(Color.WHITE));
        // scoreViewVisible is false at this point, as onCreate sets it, so the score line starts
        // hidden.
        if (!scoreViewVisible) {
            scoreView.setVisibility(View.GONE);
        }

        Button infoButton = findViewById(R.id.infoButton);
        infoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN) showInfoDialogue();
                return false;
            }
        });

        // extraButton carries the robot score in mode 3; it stays hidden until
        // radioButtonChanged(3) shows it.
        extraButton = findViewById(R.id.extraButton);
        extraButton.setVisibility(View.GONE);

        GridView gridview = findViewById(R.id.gridView);
        // Every touch on the board goes to handleTouchEvent, which acts only on ACTION_DOWN.
        gridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(event);
                return false;
            }
        });

        View backgroundView = findViewById(R.id.backgroundView);
        backgroundView.setBackgroundColor(Common.color(9));

        // setUpGrid divides the GridView's width, which is 0 until the view has been laid out, so
        // the build is posted to run later instead of being called here.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpGrid();
            }
        }, 200);

    }

    private void setUpGrid() {
        GridView gridview = findViewById(R.id.gridView);
        // Example with margin 0: a 1000 px wide grid gives 100 px cells for 10 columns, and 66 px
        // cells for 15 columns with 10 px left over at the right.
        size = (gridview.getWidth() - margin*(nrCol -1)) / nrCol;

        // A fresh set of views replaces any earlier board, so each call starts a new game;
        // initGame then gives the cells random types.
        mViews = new SimpleDrawingView[nrRow * nrCol];
        for (int nr = 0; nr < mViews.length; ++nr)
        {
            // Type 0 is only a starting value, because initGame overwrites every cell's type.
            mViews[nr] = new SimpleDrawingView(this,0,size);
        }
        adapter = new GridViewAdapter(this, mViews, size);
        gridview.setAdapter(adapter);
        gridview.setBackgroundColor(Color.WHITE);
        gridview.setNumColumns(nrCol);
        gridview.setColumnWidth(AbsListView.LayoutParams.MATCH_PARENT);
        gridview.setHorizontalSpacing(margin);
        gridview.setVerticalSpacing(margin);

        initGame();
    }

    private void showInfoDialogue() {
        if (scoreViewVisible) {
            gameMode = 1;
        }
        // The three option labels follow the order of cases 1, 2 and 3 in radioButtonChanged, and
        // gameMode is passed along with them.
        InfoViewDialogParameters params = new InfoViewDialogParameters("MaxxLine", R.string.maxxline_help, null, null, null, null,
                gameMode, "Mode",
                "10 x 10", "15 x 15", "Multi");

        InfoViewDialog dialog = new InfoViewDialog(MaxxLineActivity.this, params,  new InfoViewDialogListener() {
            @Override
            public void userSelectedRadioButton(int nr) {
                // Choosing a mode goes straight to radioButtonChanged, which rebuilds the board
                // with new random tiles.
                radioButtonChanged(nr);
            }

            @Override
            public void userSelectedColor(int nr, int color) {
            }

            @Override
            public void userCanceled() {
            }
        });
        // The dialog takes 90 % of the screen each way: a 1080 x 1920 pixel screen gives a 972 x
        // 1728 dialog.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        dialog.getWindow().setLayout(width, height);
        dialog.show();
    }

    /**
     * Each case sets the board size before calling setUpGrid, because setUpGrid reads nrRow and
     * nrCol to count and size the cells; a number other than 1, 2 or 3 leaves mode and board as
     * they were.
     */
    public void radioButtonChanged(Integer nr) {
        switch (nr) {
            case 1:
                gameMode = 1;
                nrRow = 10;
                nrCol = 10;
                // Clears the robot score text that mode 3 shows on this button.
                extraButton.setBackground(Common.roundedShape(Color.TRANSPARENT));
                extraButton.setText("");
                setUpGrid();
                break;
            case 2:
                gameMode = 2;
                nrRow = 15;
                nrCol = 15;
                extraButton.setBackground(Common.roundedShape(Color.TRANSPARENT));
                extraButton.setText("");
                setUpGrid();
                break;
            case 3:
                gameMode = 3;
                nrRow = 15;
                nrCol = 15;
                extraButton.setBackground(Common.roundedShape(Color.LTGRAY));
                extraButton.setVisibility(View.VISIBLE);
                setUpGrid();
                // By now setUpGrid has run initGame, which placed the robots on cells 0 and 224;
                // this replaces the ordinary lines it computed with the two robot lines.
                createLinesMulti();
                break;
            default:
                break;
        }

    }
    private void initGame() {
        lines = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < mViews.length; i++) {
            // Each cell gets one of the types 0 to 5 with equal chance, so on average there are
            // twice as many corner tiles as straight ones.
            mViews[i].type = new Random().nextInt(6);
            mViews[i].invalidate();
        }

        //this is robots initial placement
        if (gameMode == 3) {
            // On the 15 x 15 board cell 0 is the top-left corner and 224 = 14*15 + 14 the
            // bottom-right one; robot 1 starts as a left-right straight and robot 2 as a
            // top-bottom one.
            mViews[0].type = 4;
            mViews[0].invalidate();
            mViews[224].type = 5;
            mViews[224].invalidate();
        }

        // Lines and score are computed in every mode here; in mode 3 the callers then replace them
        // with createLinesMulti.
        createLines();
        showLines();
    }

    /**
     * Returns -1 for a cell in the first column: with nrCol 10, cell 20 has no left neighbour,
     * while cell 21 gives 20.
     */
    private int leftNeighbour(int point) {
        if (point%nrCol == 0) return -1;
        return point-1;
    }
    /**
     * Returns -1 for a cell in the last column: with nrCol 10, cell 29 gives -1 and cell 28 gives
     * 29.
     */
    private int rightNeighbour(int point) {
        if (point%nrCol == nrCol-1) return -1;
        return point+1;
    }
    /**
     * Returns -1 for a cell in the first row: with nrCol 10, cell 5 gives -1 and cell 15 gives 5.
     */
    private int topNeighbour(int point) {
        if (point/nrCol == 0) return -1;
        return point-nrCol;
    }
    /**
     * Returns -1 for a cell in the last row: on a 10 x 10 board cell 95 gives -1 and cell 85 gives
     * 95.
     */
    private int bottomNeighbour(int point) {
        if (point/nrCol == nrRow-1) return -1;
        return point+nrCol;
    }
    /**
     * Returns the type after a quarter turn without storing it; the caller writes it back. Corners
     * cycle 0, 1, 2, 3 and back to 0, straights swap 4 and 5, and any other value becomes 1.
     */
    private int rotate(int point) {
        //type 0 = left to top
        //type 1 = top to right
        //type 2 = right to bottom
        //type 3 = bottom to left
        //type 4 = left to right (robot 1)
        //type 5 = top to bottom (robot 2)
        if (mViews[point].type == 0) return 1;
        if (mViews[point].type == 1) return 2;
        if (mViews[point].type == 2) return 3;
        if (mViews[point].type == 3) return 0;
        if (mViews[point].type == 4) return 5;
        if (mViews[point].type == 5) return 4;
        return 1;
    }

    /**
     * Four passes in a fixed order: record links, reset colours, walk open lines from their ends,
     * then walk what is left into closed loops. The loop pass relies on pointAlreadyInLine, so it
     * only finds the remaining cells after every open line has been stored.
     */
    private void createLines() {
        lines = new ArrayList<ArrayList<Integer>>();

        //first we will build the connectedNeighbour array
        connectedNeighbours = new int[nrRow*nrCol][2];
        for (int i = 0; i < nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                connectedNeighbours[nrCol*i+j][0] = -1;
                connectedNeighbours[nrCol*i+j][1] = -1;

                // An end links only when the neighbour has an end pointing back: a left neighbour
                // must be 1, 2 or 4, a top one 2, 3 or 5, a right one 0, 3 or 4, and a bottom one
                // 0, 1 or 5. Each rule mirrors the other side's rule, so a link recorded at one
                // cell is also recorded at the other.
                switch (mViews[nrCol*i+j].type) {
                    // For corner types slot 0 holds the horizontal link and slot 1 the vertical
                    // one; for the straights slot 0 is left or top and slot 1 is right or bottom.
                    case 0://left to top
                        //left neighbor
                        if (leftNeighbour(nrCol*i+j)!=-1) {
                            if (mViews[leftNeighbour(nrCol * i + j)].type ==1 ||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==2||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][0] = leftNeighbour(nrCol*i+j);
                        }
                        //top neighbor
                        if (topNeighbour(nrCol*i+j)!=-1) {
                            if (mViews[topNeighbour(nrCol * i + j)].type ==2 ||
                                    mViews[topNeighbour(nrCol*i+j)].type ==3||
                                    mViews[topNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][1] = topNeighbour(nrCol*i+j);
                        }
                        break;
                    case 1://top to right
                        //right neighbor
                        if (rightNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[rightNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==3 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][0] = rightNeighbour(nrCol*i+j);
                        }
                        //top neighbor
                        if (topNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[topNeighbour(nrCol*i+j)].type ==2 ||
                                    mViews[topNeighbour(nrCol*i+j)].type ==3 ||
                                    mViews[topNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][1] = topNeighbour(nrCol*i+j);
                        }
                        break;
                    // Example with nrCol 10: a type 2 tile at cell 11, with a type 3 tile at 12
                    // and a type 0 tile at 21, gets links [12, 21].
                    case 2://right to bottom
                        //right neighbor
                        if (rightNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[rightNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==3 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][0] = rightNeighbour(nrCol*i+j);
                        }
                        //bottom neighbor
                        if (bottomNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[bottomNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==1 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][1] = bottomNeighbour(nrCol*i+j);
                        }
                        break;
                    case 3://bottom to left
                        //left neighbor
                        if (leftNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[leftNeighbour(nrCol*i+j)].type ==1 ||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==2 ||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][0] = leftNeighbour(nrCol*i+j);
                        }
                        //bottom neighbor
                        if (bottomNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[bottomNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==1 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][1] = bottomNeighbour(nrCol*i+j);
                        }
                        break;
                    case 4://left to right
                        //left neighbor
                        if (leftNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[leftNeighbour(nrCol*i+j)].type ==1 ||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==2 ||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][0] = leftNeighbour(nrCol*i+j);
                        }
                        //right neighbor
                        if (rightNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[rightNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==3 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][1] = rightNeighbour(nrCol*i+j);
                        }
                        break;
                    case 5://top to bottom
                        //top neighbor
                        if (topNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[topNeighbour(nrCol*i+j)].type ==2||
                                    mViews[topNeighbour(nrCol*i+j)].type ==3||
                                    mViews[topNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][0] = topNeighbour(nrCol*i+j);
                        }
                        //bottom neighbor
                        if (bottomNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[bottomNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==1 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][1] = bottomNeighbour(nrCol*i+j);
                        }
                        break;
                }
            }
        }

        //make all points black, and draw each again, as its type or line colour may have changed
        for (int i = 0; i < nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                mViews[nrCol*i+j].paintColor = Color.BLACK;
                mViews[nrCol*i+j].invalidate();
            }
        }

        //now we will create the lines
        for (int i = 0; i < nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                // A cell with exactly one link is an open end; the walk from it reaches the other
                // end, whose own call later returns at once because that cell is already stored. A
                // cell with no links starts no line.
                if (connectedNeighbours[nrCol*i+j][0] == -1 && connectedNeighbours[nrCol*i+j][1] != -1) {
                    //this is the end of a line
                    //build the line
                    buildLineStartingAt(nrCol*i+j,Color.BLACK);
                } else if (connectedNeighbours[nrCol*i+j][0] != -1 && connectedNeighbours[nrCol*i+j][1] == -1) {
                    //this is the end of a line
                    //build the line
                    buildLineStartingAt(nrCol*i+j,Color.BLACK);
                }
            }
        }
        // A cell with two links that is still in no line can only lie on a closed loop, because
        // links are mutual and every chain with an open end was walked whole above.
        for (int i = 0; i < nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                if (connectedNeighbours[nrCol*i+j][0] != -1 && connectedNeighbours[nrCol*i+j][1] != -1) {
                    if (!pointAlreadyInLine(nrCol*i+j)) {
                        //build the line
                        buildClosedLineStartingAt(nrCol*i+j);
                    }
                }
            }
        }
    }

    /**
     * Uses the same link pass as createLines, but builds only the line through robot 1 (red) and
     * then the line through robot 2 (blue). Afterwards lines holds one entry when robot 2 lies on
     * robot 1's line, otherwise two.
     */
    private void createLinesMulti() {
        lines = new ArrayList<ArrayList<Integer>>();

        //first we will build the connectedNeighbour array
        connectedNeighbours = new int[nrRow*nrCol][2];
        for (int i = 0; i < nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                connectedNeighbours[nrCol*i+j][0] = -1;
                connectedNeighbours[nrCol*i+j][1] = -1;

                switch (mViews[nrCol*i+j].type) {
                    case 0://left to top
                        //left neighbor
                        if (leftNeighbour(nrCol*i+j)!=-1) {
                            if (mViews[leftNeighbour(nrCol * i + j)].type ==1 ||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==2||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][0] = leftNeighbour(nrCol*i+j);
                        }
                        //top neighbor
                        if (topNeighbour(nrCol*i+j)!=-1) {
                            if (mViews[topNeighbour(nrCol * i + j)].type ==2 ||
                                    mViews[topNeighbour(nrCol*i+j)].type ==3||
                                    mViews[topNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][1] = topNeighbour(nrCol*i+j);
                        }
                        break;
                    case 1://top to right
                        //right neighbor
                        if (rightNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[rightNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==3 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][0] = rightNeighbour(nrCol*i+j);
                        }
                        //top neighbor
                        if (topNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[topNeighbour(nrCol*i+j)].type ==2 ||
                                    mViews[topNeighbour(nrCol*i+j)].type ==3 ||
                                    mViews[topNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][1] = topNeighbour(nrCol*i+j);
                        }
                        break;
                    case 2://right to bottom
                        //right neighbor
                        if (rightNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[rightNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==3 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][0] = rightNeighbour(nrCol*i+j);
                        }
                        //bottom neighbor
                        if (bottomNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[bottomNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==1 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][1] = bottomNeighbour(nrCol*i+j);
                        }
                        break;
                    case 3://bottom to left
                        //left neighbor
                        if (leftNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[leftNeighbour(nrCol*i+j)].type ==1 ||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==2 ||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][0] = leftNeighbour(nrCol*i+j);
                        }
                        //bottom neighbor
                        if (bottomNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[bottomNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==1 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][1] = bottomNeighbour(nrCol*i+j);
                        }
                        break;
                    case 4://left to right
                        //left neighbor
                        if (leftNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[leftNeighbour(nrCol*i+j)].type ==1 ||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==2 ||
                                    mViews[leftNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][0] = leftNeighbour(nrCol*i+j);
                        }
                        //right neighbor
                        if (rightNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[rightNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==3 ||
                                    mViews[rightNeighbour(nrCol*i+j)].type ==4) connectedNeighbours[nrCol*i+j][1] = rightNeighbour(nrCol*i+j);
                        }
                        break;
                    case 5://top to bottom
                        //top neighbor
                        if (topNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[topNeighbour(nrCol*i+j)].type ==2||
                                    mViews[topNeighbour(nrCol*i+j)].type ==3||
                                    mViews[topNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][0] = topNeighbour(nrCol*i+j);
                        }
                        //bottom neighbor
                        if (bottomNeighbour(nrCol*i+j)!=-1) {
                            if(mViews[bottomNeighbour(nrCol*i+j)].type ==0 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==1 ||
                                    mViews[bottomNeighbour(nrCol*i+j)].type ==5) connectedNeighbours[nrCol*i+j][1] = bottomNeighbour(nrCol*i+j);
                        }
                        break;
                }
            }
        }

        //make all points black, and draw each again, as its type or line colour may have changed
        for (int i = 0; i < nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                mViews[nrCol*i+j].paintColor = Color.BLACK;
                mViews[nrCol*i+j].invalidate();
            }
        }

        //now from both creatures we create one line
        mViews[0].paintColor= Color.RED;
        mViews[224].paintColor= Color.RED;
        // lines is empty at this point, so this call always stores robot 1's line as entry 0.
        buildLineThatContains(0, Color.RED);
        // Returns at once when cell 224 already lies on robot 1's line, leaving a single entry.
        buildLineThatContains(224,Color.BLUE);
    }

    /**
     * Starts from a cell that may sit in the middle of a line, walks one way to an end and hands
     * that end to buildLineStartingAt, which stores the whole line. The cells gathered on the
     * first walk are only coloured; that list is stored only when the start cell has no link at
     * all. Example: robot 1 at cell 0 linked only to its right walks right to the far end E, then
     * buildLineStartingAt(E) walks back and ends at 0.
     */
    private void buildLineThatContains(int point, int color) {
        if (pointAlreadyInLine(point)) return;

        //start building the line
        ArrayList<Integer> currentLine = new ArrayList<Integer>();
        //start building the line from the point
        //add point to line
        currentLine.add(point);
        mViews[point].paintColor = color;

        int next;
        //build back to beginning of line
        if (connectedNeighbours[point][0] != -1) {
            // Slot 0 is preferred; a cell with a single link uses whichever slot is set.
            next = connectedNeighbours[point][0];
        } else {
            next = connectedNeighbours[point][1];
        }
        //a point without connected neighbours is a line on its own
        if (next == -1) {
            lines.add(currentLine);
            return;
        }
        while (nextPointHas2ConnectedNeighbours(next)) {
            //continue
            currentLine.add(next);
            mViews[next].paintColor = color;
            int neighbour1 = connectedNeighbours[next][0];
            int neighbour2 = connectedNeighbours[next][1];
            // The next cell's two links are its way in and its way out; whichever one is not the
            // cell just left is the way on.
            if (neighbour1 == point) {
                point = next;
                next = neighbour2;
            } else {
                point = next;
                next = neighbour1;
            }
        }
        //this is the end (or beginning) of the line
        //add next to line
        currentLine.add(next);
        mViews[next].paintColor = color;
        //build the rest of the line
        buildLineStartingAt(next, color);
    }

    /**
     * Expects a cell with at least one link. It follows links until a cell with fewer than two,
     * adds that end and stores the line, so ends A and C with B between give [A, B, C]. It does
     * nothing when the start is already stored, which stops the far end from building the same
     * line again.
     */
    private void buildLineStartingAt(int point, int color) {
        if (pointAlreadyInLine(point)) return;

        //start building the line
        ArrayList<Integer> currentLine = new ArrayList<Integer>();
        //add point to line
        currentLine.add(point);
        mViews[point].paintColor = color;

        // The start has one link, held in either slot.
        int next = connectedNeighbours[point][0];
        if (next == -1) next = connectedNeighbours[point][1];
        //we will now build further until we get another point with 0 or 1 connected neighbor
        while (nextPointHas2ConnectedNeighbours(next)) {
            //continue
            currentLine.add(next);
            mViews[next].paintColor = color;
            int neighbour1 = connectedNeighbours[next][0];
            int neighbour2 = connectedNeighbours[next][1];
            if (neighbour1 == point) {
                point = next;
                next = neighbour2;
            } else {
                point = next;
                next = neighbour1;
            }
        }
        //this is the end of the line
        //add next to line
        currentLine.add(next);
        mViews[next].paintColor = color;
        lines.add(currentLine);
    }

    /**
     * Walks round a loop until it comes back to the start cell, which is then added again as the
     * last entry, so a loop of 4 cells gives a list of 5. previousPoint tracks the step, so point
     * stays fixed as the stop mark.
     */
    private void buildClosedLineStartingAt(int point) {
        if (pointAlreadyInLine(point)) return;

        //start building the line
        ArrayList<Integer> currentLine = new ArrayList<Integer>();
        //start building the line from the point
        //add point to line
        currentLine.add(point);
        mViews[point].paintColor = Common.color(1);

        int next = connectedNeighbours[point][0];
        if (next == -1) next = connectedNeighbours[point][1];
        //we will now build further until we get another point with 0 or 1 connected neighbor
        int previousPoint = point;
        // Every cell on a loop has two links, so the check against the start cell is what ends the
        // walk.
        while (nextPointHas2ConnectedNeighbours(next) && next !=point) {
            //continue
            currentLine.add(next);
            mViews[next].paintColor = Common.color(1);
            int neighbour1 = connectedNeighbours[next][0];
            int neighbour2 = connectedNeighbours[next][1];
            if (neighbour1 == previousPoint) {
                previousPoint = next;
                next = neighbour2;
            } else {
                previousPoint = next;
                next = neighbour1;
            }
        }
        //this is the end of the line
        //add next to line
        currentLine.add(next);
        mViews[next].paintColor = Common.color(1);
        lines.add(currentLine);
    }

    /**
     * Scans every stored line, so its cost grows with the total number of stored cells;
     * createLines and showLines call it once per cell.
     */
    private boolean pointAlreadyInLine(int point) {
        if (lines.size()==0) return false;
        for (int i = 0; i < lines.size(); i++) {
            if (lineContainsPoint(lines.get(i),point)) return true;
        }
        return false;
    }

    private boolean lineContainsPoint(ArrayList<Integer> line1, int point1) {
        for (int i = 0; i < line1.size(); i++) {
            // point1 is an int, so the Integer from the list is unboxed and compared by value, not
            // by reference.
            if (line1.get(i) == point1) return true;
        }
        return false;
    }

    /**
     * next must be a real cell index; -1 would index outside the array.
     */
    private boolean nextPointHas2ConnectedNeighbours(int next) {
        if (connectedNeighbours[next][0] != -1 && connectedNeighbours[next][1] != -1) {
            //continue
            return true;
        } else {
            //this is the end of the line
            return false;
        }
    }


    /**
     * The longest line is drawn in Common.color(1) and scores 3 per entry, and every other line of
     * 10 or more entries scores 2 per entry. Each cell on no line, meaning a cell with no link,
     * costs 1. Example: lines of 12, 10 and 9 entries with 5 lone cells give 36 + 20 - 5 = 51.
     * With no lines at all it returns before changing colours or score.
     */
    private void showLines() {
        if (lines.size()==0) return;

        //now show the lines
        int length, max = 0, index = -1, total = 0;
        for (int i1 = 0; i1 < lines.size(); i1++) {
            length = lines.get(i1).size();
            // The strict comparison keeps the first of several equally long lines as the longest.
            if (length > max) {
                max = length;
                total = max * 3;
                index = i1;
            }
        }
        int secondaryPoints = 0;

        for (int n = 0; n < lines.size(); n++) {
            if (n==index) {
                showLine(lines.get(n), true);
            } else {
                showLine(lines.get(n), false);
                // The threshold uses the list length, and a closed loop lists its start cell
                // twice.
                if (lines.get(n).size()>=10) {
                    secondaryPoints = secondaryPoints + 2*lines.get(n).size();
                }
            }
        }
        int negativePoints = 0;
        //calculate all points that have not been connected
        for (int i1 = 0; i1 < nrRow; i1++) {
            for (int j = 0; j < nrCol; j++) {
                if (!pointAlreadyInLine(nrCol*i1+j)) {
                    negativePoints = negativePoints + 1;
                }
            }
        }

        setScores(total,secondaryPoints, negativePoints);
    }


    private void showLinesMulti() {
        // Example: a robot 1 line of 7 cells and a robot 2 line of 4 give the text "7 - 4". lines
        // is never empty here, because createLinesMulti always stores robot 1's line.
        int l1 = lines.get(0).size();
        // Robot 2's line is the last one: robot 1's own when that line reaches robot 2.
        int l2 = lines.get(lines.size() - 1).size();
        String score = String.valueOf(l1)+" - "+String.valueOf(l2);
        extraButton.setText(score);
    }

    /**
     * Produces text such as "36  +  20  -  5  =  51" with the longest score in red, the other
     * lines' score in blue, the penalty in black and the total in default colour. setText replaces
     * the old text before the appends add to it.
     */
    private void setScores(int longestScore, int lesserScores, int negativePoints) {
        Spannable spanSelect = new SpannableString(Integer.toString(longestScore));
        spanSelect.setSpan(new ForegroundColorSpan(Color.RED), 0, spanSelect.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreView.setText(spanSelect);

        Spannable spanSelect2 = new SpannableString(Integer.toString(lesserScores));
        spanSelect2.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spanSelect2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreView.append("  +  ");
        scoreView.append(spanSelect2);

        Spannable spanSelect3 = new SpannableString(Integer.toString(negativePoints));
        spanSelect3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanSelect3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreView.append("  -  ");
        scoreView.append(spanSelect3);

        scoreView.append("  =  ");
        scoreView.append(Integer.toString(longestScore+lesserScores-negativePoints));
    }

    /**
     * Sets the final colours, overriding those the line builders set: Common.color(1) for the
     * longest line and black for every other one. No invalidate is needed, because createLines has
     * already invalidated every cell and onDraw reads paintColor when it runs.
     */
    private void showLine(ArrayList<Integer> line1, boolean largestLine) {
        int lng = 0, color = Color.BLACK;
        lng = line1.size();
        if (largestLine) {
            color = Common.color(1);
        }

        for (int i = 0; i < line1.size(); i++) {
            mViews[line1.get(i)].paintColor = color;
        }
    }

    //a view that draws the line segment of its tile type
    public class SimpleDrawingView extends View {

        /**
         * The activity writes paintColor and type directly and then calls invalidate; size is the
         * cell width passed in and sets the drawing coordinates instead of the view's measured
         * size.
         */
        private Paint drawPaint;
        public int paintColor;
        public int type;
        public int size;

        public SimpleDrawingView(Context context, int typ, int s) {

            super(context);
            paintColor = Color.BLACK;
            setupPaint();
            setupBorder();
            type = typ;
            size = s;
        }

        private void setupBorder() {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.WHITE);
            // The white fill with a 1 px black edge draws the grid lines, since the GridView
            // spacing is margin, which is 0.
            gd.setStroke(1, Color.BLACK);

            setBackground(gd);
        }

        private void setupPaint() {
            drawPaint = new Paint();
            drawPaint.setColor(paintColor);
            drawPaint.setAntiAlias(true);
            drawPaint.setStrokeWidth(8);
            drawPaint.setStyle(Paint.Style.STROKE);
            drawPaint.setStrokeJoin(Paint.Join.ROUND);
            drawPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The paint is rebuilt on each draw so the current paintColor is used; changing the
            // field alone does not redraw the cell.
            setupPaint();

            //corner lines
            if (type ==0) canvas.drawLine(0, size / 2, size / 2, 0, drawPaint);
            // Each corner joins the midpoints of two edges: with size 100, type 1 runs from (50,
            // 0) to (100, 50).
            if (type ==1) canvas.drawLine(size /2, 0, size, size / 2, drawPaint);
            if (type ==2) canvas.drawLine(size / 2, size, size, size / 2, drawPaint);
            if (type ==3) canvas.drawLine(0, size / 2, size / 2, size, drawPaint);

            //straight lines
            if (type ==4) canvas.drawLine(0, size / 2, size, size / 2, drawPaint);
            if (type ==5) canvas.drawLine(size / 2, 0, size / 2, size, drawPaint);
        }

    }
    /**
     * The single View parameter is the form Android uses for click handlers named in a layout's
     * onClick attribute.
     */
    public void exitButtonTapped(View view) {
        onBackPressed();
    }

    public void handleTouchEvent(MotionEvent event) {
        // Before setUpGrid has run there are no cells to touch.
        if (mViews == null) return;
        int selPointX, selPointY;
        int selectedPoint;

        // Coordinates are relative to the GridView: with size 100 on a 10 x 10 board, a touch at
        // (250, 730) gives column 2, row 7 and cell 72.
        selPointX = (int)event.getX() / size;
        selPointY = (int)event.getY() / size;
        selectedPoint = selPointX + selPointY*nrCol;

        // The strip past the last column or row, left over by the division, holds no tile.
        if (selPointX >= nrCol || selPointY >= nrRow) return;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Modes 1 and 2 recompute every line and the score; mode 3 recomputes only the
                // robot lines and their score on extraButton.
                if (gameMode==1 || gameMode == 2) {
                    mViews[selectedPoint].type = rotate(selectedPoint);
                    createLines();
                    showLines();
                } else {
                    //do not allow rotation of robot 1 and 2
                    if(selectedPoint != 0 && selectedPoint != 224) {
                        // The robot cells 0 and 224 keep their tiles in mode 3.
                        mViews[selectedPoint].type = rotate(selectedPoint);
                        createLinesMulti();
                        showLinesMulti();
                    }
                }
                break;
            default:
                break;
        }
    }


    private void newGameTapped() {
        // Before setUpGrid has run there is no board yet, and setUpGrid starts the game itself.
        if (mViews == null) return;
        initGame();
        createLines();
        showLines();
        // In mode 3 the robot lines then replace the ordinary ones, and extraButton shows their
        // new lengths.
        if (gameMode ==3) {
            createLinesMulti();
            showLinesMulti();
        }
     }

    /**
     * Stores mode, score-view flag and board in the activity's private preferences; apply writes
     * to disk in the background, so onPause is not held up.
     */
    private void setPreferences()
    {
        final SharedPreferences.Editor sp;
        sp = getPreferences(MODE_PRIVATE).edit();

        sp.putBoolean("scoreViewVisible",scoreViewVisible);
        sp.putInt("gameMode",gameMode);
        sp.putString("status", saveGameStatus());

        sp.apply();
    }

    private void readPreferences() {
        final SharedPreferences sp;
        sp = getPreferences(MODE_PRIVATE);

        scoreViewVisible = sp.getBoolean("scoreViewVisible", false);
        gameMode = sp.getInt("gameMode",1);
        // Mode falls back to 1 when nothing was saved; radioButtonChanged builds a random board of
        // the saved size first, so restoreGameStatus finds a cell array of matching length.
        radioButtonChanged(gameMode);
        if (scoreViewVisible) {
            scoreView.setVisibility(View.GONE);
        } else {
            scoreView.setVisibility(View.GONE);
        }

        String game = sp.getString("status","");
        if (game != "") restoreGameStatus(game);
        if (gameMode == 3) createLinesMulti();
    }

    /**
     * One digit per cell in index order, so a 10 x 10 board gives 100 characters and a 15 x 15
     * board 225; this works because every type is a single digit from 0 to 5.
     */
    public String saveGameStatus () {
        String status = "";
        for (int i = 0; i < mViews.length; i++){
            status = status + Integer.toString(mViews[i].type);
        }
        return status;
    }


    public void restoreGameStatus (String status) {
        // A string of another length, such as one saved for the other board size, leaves the tiles
        // as they are, but lines and score are still recomputed below.
        if (mViews.length == status.length()) {
            for (int i = 0; i < mViews.length; i++){
                mViews[i].type = Integer.parseInt(status.substring(i,i+1));
                mViews[i].invalidate();
            }
        }
        createLines();
        showLines();
        if (gameMode == 3) {
            createLinesMulti();
            showLinesMulti();
        }
    }

    /**
     * Writes a JPEG of the whole window into a MaxxLine folder under the shared Pictures
     * directory, naming it from screenShotNr.
     */
    private void takeScreenshot() {
        String fileName = Integer.toString(screenShotNr) + ".jpg";
        screenShotNr = screenShotNr + 1;

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/MaxxLine");
        // mkdir creates only the last folder level, below the Pictures directory.
        if (!folder.exists()) folder.mkdir();

        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File imageFile = new File(folder, fileName);
            View view = getWindow().getDecorView().getRootView();
            view.setDrawingCacheEnabled(true);
            // Copying the drawing cache into a new bitmap keeps the pixels after the cache is
            // turned off on the next line.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 95;
            // JPEG quality runs from 0 to 100; 95 keeps the image close to the screen.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Throwable e) {
            // errors may come out of the file handling
            e.printStackTrace();
        }
    }


    private void OKButtonTapped() {
        // Hides the infoView panel of the layout.
        ConstraintLayout infoView = findViewById(R.id.infoView);
        infoView.setVisibility(View.GONE);
    }
}
