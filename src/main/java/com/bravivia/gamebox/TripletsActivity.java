/*
 * Runs a match-three game on a 10 by 10 grid, keeping one color per cell in pixelColor, with -1
 * marking an empty cell, and drawing each cell as a shape on its TextView. Setup waits 200 ms for
 * layout, sizes the cells from the grid width and fills the board so that no three in a row exist.
 * A drag swaps two neighbouring cells when that forms a run of three. Lifting the finger then
 * starts a removal chain that does one step per call and reposts itself every delay ms until the
 * board settles. The board is saved as JSON on pause and reloaded after resume.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Bundle;
import android.os.Handler;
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

public class TripletsActivity extends AppCompatActivity {
    /**
     * One view per cell in row-major order, so cell (row, col) is at index col + row * nrCol;
     * showPixels draws the board only through these views.
     */
    TextView[] mViews;
    GridViewAdapter adapter;
    /**
     * Side of one cell in pixels, set by setUpGrid and used to turn touch coordinates into a row
     * and column.
     */
    int size;
    TextView scoreView;
    int nrRow;
    int nrCol;
    int margin;
    /**
     * Where the current drag started, in grid coordinates; every move event of the drag is
     * compared against this same start point.
     */
    Point actionDownPoint;
    Point actionMovePoint;
    /**
     * Board state as [row][col] colors, with -1 for an empty cell; Color.WHITE is 0xFFFFFFFF,
     * which is -1 as an int, so an empty cell draws as white.
     */
    int [][] pixelColor;
    /**
     * True while the player may swap; a successful swap clears it, and only the end of
     * animateRemoval sets it back.
     */
    boolean eventEnabled;
    /**
     * Palette for new cells; each draw uses Common.randomValue(0, 6) as the index into it.
     */
    int [] colors =  { Common.color(1), Common.color(2), Common.color(3), Common.color(4), Common.color(5), Common.color(6), Common.color(7), Common.color(8) };
    /**
     * Milliseconds between two steps of the removal animation.
     */
    int delay = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maxxline);
        getSupportActionBar().hide();
        additionalUIsetup();
    }

    ///////////////////////////////////
    ///////////// UI Setup ////////////
    ///////////////////////////////////

    private void additionalUIsetup() {
        Button restartButton = findViewById(R.id.newGameButton);
        restartButton.setBackground(Common.roundedShape(Color.LTGRAY));
        restartButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts on the press itself and returns false, so the button's own touch handling
                // still runs.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    newGameTapped();
                return false;
            }
        });

        Button infoButton = findViewById(R.id.infoButton);
        infoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                }
                return false;
            }
        });

        scoreView = findViewById(R.id.scoreView);
        scoreView.setBackground(Common.roundedShape(Color.WHITE));
        scoreView.setVisibility(View.GONE);

        GridView gridView = findViewById(R.id.gridView);
        // Every event of a gesture is forwarded; returning false also passes it on to the
        // GridView's own handling.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(event);
                return false;
            }
        });  // for interactive

        // The board is fixed at 10 by 10 with no spacing; margin still enters the cell size
        // formula in setUpGrid.
        nrRow = 10;
        nrCol = 10;
        margin = 0;
        eventEnabled = true;

        findViewById(R.id.backgroundView).setBackgroundColor(Common.color(9));
        // run a delay of 200 ms so that the size of the objects is correctly determined
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpGrid();
            }
        }, 200);
    }

    private void setUpGrid() {
        GridView gridView = findViewById(R.id.gridView);
        // Cell side is the measured width minus the spacing, split over the columns; with a width
        // of 1085 and margin 0, size is 1085 / 10 = 108 and the last 5 pixels belong to no cell.
        size = (gridView.getWidth()-((nrCol-1)*margin))/nrCol;
        mViews = new TextView[nrRow*nrCol];
        for(int index = 0; index < mViews.length; index++) {
            mViews[index] = new TextView(this);
        }
        // The adapter receives the prepared views and the cell size; the views are created here,
        // before initGame colors them.
        adapter = new GridViewAdapter(this, mViews, size);
        gridView.setAdapter(adapter);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
        // Starting the game here, once the width is known, is what puts the first board on screen.
        initGame();
    }

    private void showInfoDialogue() {
        InfoViewDialogParameters infoViewDialogParameters = new InfoViewDialogParameters("Triplets", R.string.bejewelled_help, null, null, null, null, null);
        InfoViewDialog myDialog = new InfoViewDialog(this, infoViewDialogParameters, new InfoViewDialogListener() {
            @Override
            public void userCanceled() {
                // nothing
            }

            @Override
            public void userSelectedRadioButton(int button) {
                // nothing
            }

            @Override
            public void userSelectedColor(int indentification, int selectedColor) {
                // nothing
            }
        });
        // The dialog takes 90 percent of the screen in each direction, e.g. 1080 by 2340 pixels
        // gives 972 by 2106; the layout is set before show.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.90);
        myDialog.getWindow().setLayout(width, height);
        myDialog.show();
    }

    private void initGame() {
        // Every cell starts empty so that, while filling, partOfTriple never matches an unfilled
        // cell against a real color.
        pixelColor = new int[nrRow][nrCol];
        for (int row = 0; row < nrRow; row++)
            for (int col = 0; col < nrCol; col++)
                pixelColor[row][col] = -1; // no color for now

        // fill colors in starting with the last pixel
        initiatePixel(nrRow*nrCol-1);
    }

    private void newGameTapped() {
        // Before setUpGrid has run there is no board yet, and setUpGrid starts the game itself.
        if (mViews == null) return;
        // Rebuilds pixelColor from scratch and refills it, discarding the current board.
        initGame();
    }

    // return to previous activity
    public void exitButtonTapped(View view) {onBackPressed();}

    /**
     * Colors one cell and recurses to the previous index, so the board is filled from the bottom
     * right corner back to index 0 in 100 nested calls. The reroll loop only guards against runs
     * with cells filled earlier, which lie later in row-major order; unfilled neighbours are -1
     * and never match. On the 10 by 10 board, index 57 gives row 5 and column 7.
     */
    private void initiatePixel(int pixelPosition) {
        int row = pixelPosition/nrCol;
        int col = pixelPosition % nrRow;
        do {
            pixelColor[row][col] = colors[Common.randomValue(0, 6)];
        } while (partOfTriple(row, col)); // update color for pixel and check for triplets
        showPixels(); // update view

        pixelPosition--;
        if (pixelPosition > -1)
            initiatePixel(pixelPosition);
    }

    ///////////////////////////////////
    /////////// Interaction //////////
    ///////////////////////////////////

    // move pixels in direction of touch
    public void handleTouchEvent(MotionEvent event) {
        // Before setUpGrid has run there are no cells to touch.
        if (mViews == null) return;
        // Coordinates are relative to the grid view, which is what the cell arithmetic in
        // actionMoveEvent expects.
        int pointX = (int)(event.getX());
        int pointY = (int)(event.getY());
        switch (event.getAction()) {
            // A press is recorded only while swapping is allowed; during a removal chain it is
            // ignored.
            case MotionEvent.ACTION_DOWN:
                if (eventEnabled) {
                    actionDownPoint = new Point(pointX, pointY);
                    eventEnabled = true;
                }
                break;
            // Each move re-tests the cell under the finger, so a drag swaps as soon as it enters a
            // neighbour; after a successful swap further moves are ignored.
            case MotionEvent.ACTION_MOVE:
                if (eventEnabled) {
                    actionMovePoint = new Point(pointX, pointY);
                    actionMoveEvent();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only the lift that ends the swapping drag starts the removal chain: a tap while
                // it runs finds actionMovePoint cleared and starts no second chain.
                if (!eventEnabled && actionMovePoint != null) {
                    // Waits one delay before the first removal step, so the swapped board is shown
                    // first.
                    new Handler().postDelayed(this::animateRemoval, delay);
                    actionMovePoint = null;
                }
                break;
        }
    }

    // swap the tapped pixel with the neighbour the finger moved into, if that forms a triplet
    private void actionMoveEvent() {
        // Pixel positions map to cells by integer division: with size 108, x = 250 falls in column
        // 2.
        int tapRow = actionDownPoint.y/size;
        int tapCol = actionDownPoint.x/size;
        int moveRow = actionMovePoint.y/size;
        int moveCol = actionMovePoint.x/size;
        // the grid's last pixels past the tenth row or column belong to no cell, for the press too
        if (moveRow < 0 || moveCol < 0 || moveRow > (nrRow-1) || moveCol > (nrCol-1)
                || tapRow > (nrRow-1) || tapCol > (nrCol-1))
            return;

        // is tapped object in direction of a neighbour? swap two.
        else if (neighbours(tapRow, tapCol, moveRow, moveCol)) {
            // Colors are swapped first because legalMove reads the board as it would look after
            // the move.
            swapColors(tapRow, tapCol, moveRow, moveCol);
            // Both cells are checked: after the swap the destination holds the tapped color and the
            // tapped cell the color moved out of the destination.
            if (legalMove(tapRow, tapCol, moveRow, moveCol))
                showPixels();
            else {
                // Swapping the same pair again restores both cells; eventEnabled stays true, so
                // the same drag may still try another neighbour.
                swapColors(tapRow, tapCol, moveRow, moveCol);
                showPixels();
                return; // swap back, no triplet formed
            }

            // Blocks further swaps until the removal chain, started when the finger lifts, ends in
            // animateRemoval.
            eventEnabled = false;
        }
    }

    /**
     * Does at most one removal step per call, in a fixed priority: vertical empty runs, vertical
     * colored runs, horizontal empty runs, then horizontal colored runs. Each step ends by
     * reposting this method, directly or through the shifting helpers, so runs formed by falling
     * or new colors are removed on later passes. Only when no step applies does it refill leftover
     * empty cells and re-enable swapping.
     */
    private void animateRemoval() {
        int response[];

        // remove vertical white triplets
        for (int col = 0; col < nrCol; col++) {
            response = colContainsWhiteTriplet(col);
            if (response[0] != -1) {
                // Drops colors down this column one cell per call; that helper reposts
                // animateRemoval once the column has no empty cell.
                removeWhiteTripletInCol(col);
                return;
            }
        }

        // remove vertical colored triplets
        for (int col = 0; col < nrCol; col++) {
            response = colContainsTriplet(col);
            if (response[0] != -1) {
                // Clearing the run to -1 leaves a vertical empty run, which the first loop handles
                // on the next pass.
                removeTripletInCol(col, response[0], response[1]);
                showPixels(); // update view
                new Handler().postDelayed(this::animateRemoval, delay);
                return;
            }
        }

        // remove horizontal white triplets
        for (int row = 0; row < nrRow; row++) {
            response = rowContainsWhiteTriplet(row);
            if (response[0]!= -1) {
                removeWhiteTripletInRow(row, response[0], response[1]);
                return;
            }
        }

        // remove horizontal colored triplets
        for (int row = 0; row < nrRow; row++) {
            response = rowContainsTriplet(row);
            if (response[0] != -1) {
                // The cleared cells form a horizontal empty run of at least three, handled by the
                // third loop on the next pass.
                removeTripletInRow(row, response[0], response[1]);
                showPixels(); // update view
                new Handler().postDelayed(this::animateRemoval, delay);
                return;
            }
        }

        // no more removals possible

        eventEnabled = true; // keep move events

        // fill remaining empty spots without creating new triplets
        for (int row = 0; row < nrRow; row++)
            for (int col = 0; col < nrCol; col++)
                if (pixelColor[row][col] == -1)
                    do {
                        // Unlike the shifting helpers, this refill rerolls until the cell
                        // completes no run, so no cell filled here ends up in a triple.
                        pixelColor[row][col] = colors[Common.randomValue(0, 6)];
                    } while (partOfTriple(row, col));

        showPixels(); // update view
    }

    ///////////////////////////////////
    ///////////// Logic //////////////
    ///////////////////////////////////

    // returns true if view positions are next to each other
    private boolean neighbours(int tapRow, int tapCol, int moveRow, int moveCol) {
        // Only orthogonal neighbours count: (3,4) and (3,5) are neighbours, (3,4) and (4,5) are
        // not.
        if (tapRow == moveRow && Math.abs(moveCol-tapCol) == 1) // left or right
            return true;
        else if (tapCol == moveCol && Math.abs(moveRow-tapRow) == 1) // up or down
            return true;
        else
            return false;
    }

    // returns true if swap leads to a triplet, else false
    private boolean legalMove(int tapRow, int tapCol, int moveRow, int moveCol) {
        // True when at least one of the two swapped cells now lies in a run of three of its new
        // color.
        if (partOfTriple(moveRow, moveCol) || partOfTriple(tapRow, tapCol))
            return true;
        return false;
    }

    private boolean partOfTriple(int row, int col) {
        if (partOfHorizontalTriple(row, col))
            return true;
        else if (partOfVerticalTriple(row, col))
            return true;
        else
            return false;
    }
    /**
     * Tests the three windows of three cells that contain (row, col): two to the left, one on each
     * side, and two to the right. Off-board cells read as -1 through pixelColor(int, int), so a
     * colored cell at an edge cannot match beyond it.
     */
    private boolean partOfHorizontalTriple(int row, int col) {
        if (pixelColor(row, col-1) == pixelColor[row][col] &&
                pixelColor(row, col-2) == pixelColor[row][col])
            return true;
        else if (pixelColor(row, col-1) == pixelColor[row][col] &&
                pixelColor(row, col+1) == pixelColor[row][col])
            return true;
        else if (pixelColor(row, col+1) == pixelColor[row][col] &&
                pixelColor(row, col+2) == pixelColor[row][col])
            return true;
        else
            return false;
    }

    /**
     * Uses the same three windows as partOfHorizontalTriple, taken up and down the column.
     */
    private boolean partOfVerticalTriple(int row, int col) {
        if (pixelColor(row-1, col) == pixelColor[row][col] &&
                pixelColor(row-2, col) == pixelColor[row][col])
            return true;
        else if (pixelColor(row-1, col) == pixelColor[row][col] &&
                pixelColor(row+1, col) == pixelColor[row][col])
            return true;
        else if (pixelColor(row+1, col) == pixelColor[row][col] &&
                pixelColor(row+2, col) == pixelColor[row][col])
            return true;
        else
            return false;
    }

    // returns -1 when the pixel is outside the board, else its color
    private int pixelColor(int row, int col) {
        if (row < 0)
            return -1;
        else if (row > nrRow-1)
            return -1;
        else if (col < 0)
            return -1;
        else if (col > nrCol-1)
            return -1;
        else
            return pixelColor[row][col];
    }

    /**
     * Finds the first run of three or more equal colored cells in the row and returns its start
     * and exclusive end column, or {-1, -1}. For colors A A A A B in columns 0 to 4 it returns {0,
     * 4}; a run in columns 7 to 9 reaches the edge and returns {7, 10}.
     */
    private int[] rowContainsTriplet(int row) {
        for (int col = 0; col < nrCol-2; col++)
            if (pixelColor[row][col+1] == pixelColor[row][col] && pixelColor[row][col+2] == pixelColor[row][col] && pixelColor[row][col] != -1)
                // more than three in a row?
                for (int col2 = col+2; col2 < nrCol; col2++)
                    if (pixelColor(row, col2) != pixelColor[row][col])
                        return new int[]{ col, col2};
                    else if (col2+1 == nrCol)
                        return new int[]{ col, col2+1};
        return new int[]{ -1, -1 };
    }

    /**
     * Column counterpart of rowContainsTriplet, returning the start and exclusive end row that
     * removeTripletInCol clears.
     */
    private int[] colContainsTriplet(int col) {
        for (int row = 0; row < nrRow-2; row++)
            if (pixelColor[row+1][col] == pixelColor[row][col] && pixelColor[row+2][col] == pixelColor[row][col] && pixelColor[row][col] != -1)
                // more than three in a row?
                for (int row2 = row+2; row2 < nrRow; row2++)
                    if (pixelColor(row2, col) != pixelColor[row][col])
                        return new int[]{ row, row2};
                    else if (row2+1 == nrRow)
                        return new int[]{ row, row2+1};
        return new int[]{ -1, -1 };
    }

    /**
     * Like rowContainsTriplet, but looks for runs of empty cells (-1), with the same start and
     * exclusive end result.
     */
    private int[] rowContainsWhiteTriplet(int row) {
        for (int col = 0; col < nrCol-2; col++)
            if (pixelColor[row][col+1] == pixelColor[row][col] && pixelColor[row][col+2] == pixelColor[row][col] && pixelColor[row][col] == -1)
                // more than three in a row?
                for (int col2 = col+2; col2 < nrCol; col2++)
                    if (pixelColor[row][col2] != pixelColor[row][col])
                        return new int[] { col, col2 };
                    else if (col2+1 == nrCol)
                        return new int[] { col, col2+1 };
        return new int[]{ -1, -1 };
    }

    /**
     * Reports whether the column holds three vertically adjacent empty cells; the caller only
     * tests whether the first entry is -1 and then works on the whole column.
     */
    private int[] colContainsWhiteTriplet(int col) {
        for (int row = 0; row < nrRow-2; row++)
            if (pixelColor[row+1][col] == pixelColor[row][col] && pixelColor[row+2][col] == pixelColor[row][col] && pixelColor[row][col] == -1) {
                // more than three in a row?
                int row2;
                for (row2 = col+2; row2 < nrRow; row2++)
                    if (pixelColor[row][row2] != pixelColor[row][col])
                        break;
                return new int[]{ col, row2 };
            }
        return new int[]{ -1, -1 };
    }

    /**
     * Clears columns col1 up to but not including col2, matching the exclusive end from
     * rowContainsTriplet.
     */
    private void removeTripletInRow(int row, int col1, int col2) {
        for (int col = col1; col < col2; col++)
            pixelColor[row][col] = -1;
    }

    private void removeTripletInCol(int col, int row1, int row2) {
        for (int row = row1; row < row2; row++)
            pixelColor[row][col] = -1;
    }

    /**
     * Moves an empty run up one row per call by swapping each of its cells with the cell above, so
     * the colors above fall by one; at row 0 it fills the run with random colors instead. Example:
     * empties in row 4, columns 2 to 4, reach row 0 after the calls for rows 4, 3, 2 and 1; the
     * call for row 1 hands over to animateRemoval, which finds the run in row 0 and calls back
     * here with row 0 to fill it. New colors may form runs that later passes remove.
     */
    private void removeWhiteTripletInRow(int row, int col1, int col2) {
        if (row == 0)
            for (int col = col1; col < col2; col++)
                pixelColor[row][col] = colors[Common.randomValue(0, 6)];
        else
            for (int col = col1; col < col2; col++)
                swapColors(row, col, row-1, col);

        showPixels();

        if (row > 1)
            new Handler().postDelayed(() -> removeWhiteTripletInRow(row-1, col1, col2), delay);
        else
            new Handler().postDelayed(this::animateRemoval, delay);
    }

    /**
     * Each call moves one empty cell: the lowest empty cell swaps with the nearest colored cell
     * above it, or gets a random color when none is above. Example: rows 5 to 7 empty under
     * colored rows 0 to 4: row 7 swaps with row 4, then row 6 with row 3, and so on until rows 0
     * to 2 are empty, which are then filled from row 2 upward. Every empty cell in the column is
     * handled, not only the run that was found.
     */
    private void removeWhiteTripletInCol(int col) {
        int lowestWhiteRow = lowestWhiteInCol(col);
        if (lowestWhiteRow != -1) {
            int lowestColorRow = lowestColorInCol(col, lowestWhiteRow);
            if (lowestColorRow != -1)
                swapColors(lowestWhiteRow, col, lowestColorRow, col);
            else // no color anymore
                pixelColor[lowestWhiteRow][col] = colors[Common.randomValue(0, 6)];

            showPixels();

            // repeat until no white pixel is left in this column
            new Handler().postDelayed(() -> removeWhiteTripletInCol(col), delay);

        } else
            new Handler().postDelayed(this::animateRemoval, delay);
    }

    /**
     * Scans upward from the bottom row and returns the first empty row, or -1 when the column has
     * none; the pre-decrement makes nrRow - 1 the first row checked.
     */
    private int lowestWhiteInCol(int col) {
        int row = nrRow;

        do {
            if (--row == -1) // have checked every cell?
                return -1;
        } while (pixelColor[row][col] != -1); // next row above

        return row;
    }

    /**
     * Scans upward starting just above row and returns the first colored row, or -1 if everything
     * above it is empty.
     */
    private int lowestColorInCol(int col, int row) {
        do {
            if (--row == -1) // have checked every cell?
                return -1;
        } while (pixelColor[row][col] == -1); // next row above

        return row;
    }

    /**
     * The exchange is symmetric, so calling it twice with the same arguments restores both cells.
     */
    private void swapColors(int tapRow, int tapCol, int moveRow, int moveCol) {
        final int pixel = pixelColor[tapRow][tapCol];
        pixelColor[tapRow][tapCol] = pixelColor[moveRow][moveCol];
        pixelColor[moveRow][moveCol] = pixel;
    }

    // returns the shape drawn for a color
    private Path pathForValue(int pixel) {
        // Shapes are drawn in a 90 by 90 coordinate space, which the PathShape in showPixels
        // scales to the cell. Colors are matched by value against five Color constants; any other
        // value, including -1 for an empty cell, gets a circle.
        Path path = new Path();
        switch (pixel) {
            case Color.BLUE:
                path.addRect(15, 15, 75, 75, Path.Direction.CW);
                path.close();
                break;
            case Color.GREEN:
                Point p1 = new Point(45, 15);
                Point p2 = new Point(75, 45);
                Point p3 = new Point(45, 75);
                Point p4 = new Point(15, 45);
                path.moveTo(p1.x, p1.y);
                path.lineTo(p2.x, p2.y);
                path.lineTo(p3.x, p3.y);
                path.lineTo(p4.x, p4.y);
                path.close();
                break;
            case Color.RED:
                Point point1 = new Point(15, 70);
                Point point2 = new Point(75, 70);
                Point point3 = new Point(45, 10);
                path.moveTo(point1.x, point1.y);
                path.lineTo(point2.x, point2.y);
                path.lineTo(point3.x, point3.y);
                path.close();
                break;
            case Color.MAGENTA:
                // hexagon
                path.moveTo(30, 15);
                path.lineTo(60, 15);
                path.lineTo(80, 45);
                path.lineTo(60, 75);
                path.lineTo(30, 75);
                path.lineTo(10, 45);
                path.close();
                break;
            case Color.BLACK:
                // cross
                path.moveTo(40, 20); // top of cross
                path.lineTo(55, 20);
                path.lineTo(55, 35);
                path.lineTo(70, 35);
                path.lineTo(70, 50);
                path.lineTo(55, 50);
                path.lineTo(55, 65);
                path.lineTo(40, 65);
                path.lineTo(40, 50);
                path.lineTo(25, 50);
                path.lineTo(25, 35);
                path.lineTo(40, 35);
                path.close();
                break;
            default: // other colors
                path.addCircle(45, 45, 30, Path.Direction.CCW);
                path.close();
                break;
        }
        return path;
    }

    /**
     * Rebuilds every cell's drawable from pixelColor. A cell in a run of three is inverted, a
     * white shape on its own color; others show their colored shape on white. An empty cell has
     * color -1, which equals Color.WHITE, so it shows white on white.
     */
    private void showPixels() {
        for (int row = 0; row < nrRow; row++)
            for (int col = 0; col < nrCol; col++) {
                Path path = pathForValue(pixelColor[row][col]);
                int pathColor = pixelColor[row][col];
                ShapeDrawable shapeDrawable = new ShapeDrawable();
                shapeDrawable.setShape(new PathShape(path, 90, 90));
                if (partOfTriple(row, col)) {
                    shapeDrawable.getPaint().setColor(Color.WHITE);
                    mViews[col + (row * nrCol)].setBackgroundColor(pathColor);
                } else {
                    shapeDrawable.getPaint().setColor(pathColor);
                    mViews[col + (row * nrCol)].setBackgroundColor(Color.WHITE);
                }
                mViews[col + (row * nrCol)].setForeground(shapeDrawable);
            }
    }

    ///////////////////////////////////
    ///////////// Persistence ////////
    ///////////////////////////////////

    @Override
    protected void onResume() {
        super.onResume();
        // run a delay of 200 ms so that the grid is set up before the status is loaded
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readPreferences();
            }
        }, 200);
    }

    /**
     * Loads the board saved by setPreferences under the key status; any exception thrown while
     * parsing or writing it is caught, and the redraw is then skipped.
     */
    private void readPreferences() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        String status = preferences.getString("status", "");
        if (status != "")
            try {
                updateStatus(status);
                showPixels(); // update view
            } catch (Exception err) {
                // do not change existing status when load status fails
            }
    }

    /**
     * Reads the flat board array in row-major order, taking x of Common.getRowCol(index, nrCol) as
     * the row and y as the column, and writes each value into the existing pixelColor, which must
     * already be allocated. Only the listed cells change; eventEnabled and the views are left as
     * they are.
     */
    public void updateStatus(String status) throws JSONException {
        JSONObject jsonObject = new JSONObject(status);
        JSONArray board = jsonObject.getJSONArray("board");

        // Board converted to inner array -> int[][]
        for (int index = 0; index < board.length(); index++) {
            int row = Common.getRowCol(index, nrCol).x;
            int col = Common.getRowCol(index, nrCol).y;
            pixelColor[row][col] = board.getInt(index);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause, so the board survives leaving the activity.
        setPreferences();
    }

    private void setPreferences() {
        // paused before setUpGrid built the board: the saved board stays for the next resume
        if (pixelColor == null)
            return;
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Uses the same key that readPreferences loads; apply writes the change asynchronously.
        editor.putString("status", toJson());
        editor.apply();
    }

    /**
     * Serialises the board row by row, so cell (2, 3) lands at index 23, the layout that
     * updateStatus reads back. Returns null if building the JSON throws.
     */
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray board = new JSONArray();
            for (int row = 0; row < nrRow; row++)
                for (int col = 0; col < nrCol; col++)
                    board.put(pixelColor[row][col]);
            jsonObject.put("board", board);
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

}
