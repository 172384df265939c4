/*
 * Runs a 9×9 number-matching game in which the board holds 27 shuffled triples of two factors and
 * their product, and the player clears a triple by touching its three cells. Touch-downs on the
 * grid fill three selection slots. The release after the third one judges the move with legalMove,
 * scores it, and hands off to animateRemoval or animateUndo, which show the result for a second
 * and then clear either the cells or the selection. showPixels redraws every cell from pixelValue
 * and the selection fields, so each state change is followed by a call to it. The board and the
 * score-view choice are stored as JSON in the activity's preferences on pause and read back after
 * resume.
 */
package com.bravivia.gamebox;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridViewAdapter;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiMatchActivity extends AppCompatActivity {

    GridViewAdapter adapter;
    /**
     * One TextView per cell, in row-major order at index row * nrCol + col; it stays null until
     * setUpGrid runs, and other methods treat that null as the sign that no board exists yet.
     */
    TextView[] mViews;
    /**
     * size is the cell edge in pixels and is set by setUpGrid; a touch maps to a cell in steps of
     * size + margin.
     */
    int nrRow, nrCol, margin, size;
    /**
     * pixelValue[row][col] is the number in each cell, or 0 once the cell is cleared; initGame
     * creates it.
     */
    int[][] pixelValue;
    /**
     * Point.x holds the row and Point.y the column; the slots fill in the order 1, 2, 3 and are
     * emptied together.
     */
    Point selectedPoint1, selectedPoint2, selectedPoint3;
    /**
     * The selection colour and alpha style the selected cells: alpha 255 means a move can still be
     * judged, and 128 means a result is on show. Each score field grows by 3 for each move it
     * counts.
     */
    int selectedPointColor, selectedPointAlpha, scoreTilesTapped, scoreInRowOrColumn, scoreAroundAnswer;
    boolean scoreViewVisible = false;
    TextView scoreView;
    // Runs the second step of animateRemoval and animateUndo, so NEW GAME can drop a pending one.
    Handler animationHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maxxline);
        getSupportActionBar().hide();

        additionalUIsetup();
    }

    private void additionalUIsetup(){
        findViewById(R.id.newGameButton).setBackground(Common.roundedShape(Color.LTGRAY));
        // Starts a new game on touch-down rather than on release; returning false leaves the event
        // to the button's own handling.
        findViewById(R.id.newGameButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
               if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) newGameTapped();
                return false;
            }
        });

        findViewById(R.id.infoButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) showInfoDialogue();
                return false;
            }
        });

        scoreView = findViewById(R.id.scoreView);
        scoreView.setBackground(Common.roundedShape(Color.WHITE));
        // This runs before initGame, while pixelValue does not exist yet, so only the visibility
        // flag takes effect here; writing a saved board fails, and readPreferences swallows the
        // exception.
        readPreferences();
        if (!scoreViewVisible) scoreView.setVisibility(View.GONE);

        GridView gridView = findViewById(R.id.gridView);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                handleTouchEvent(view, motionEvent);
                return false;
            }
        });

        // initGame and setUpGrid both rely on the board size and the cell gap being set before
        // they run.
        nrRow = 9;
        nrCol = 9;
        margin = 1;

        // initGame fills pixelValue before the cell views exist; its setScores call needs
        // scoreView, which is assigned above.
        initGame();

        View backgroundView = findViewById(R.id.backgroundView);
        backgroundView.setBackgroundColor(Common.color(9));

        // gridView.getWidth() is zero until layout has run, so building the grid and sizing the
        // cells waits 200 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpGrid();
            }
        }, 200);
    }

    /**
     * Sizes cells so that nrCol of them plus the nrCol - 1 gaps fit the grid width; for example, a
     * width of 1000 px with margin 1 gives (1000 - 8) / 9 = 110 px cells, leaving 2 px unused on
     * the right.
     */
    private void setUpGrid() {
        mViews = new TextView[nrRow * nrCol];
        for (int i = 0; i < mViews.length; i++) mViews[i] = new TextView(this);
        GridView gridView = findViewById(R.id.gridView);
        size = (gridView.getWidth() - ((nrCol - 1) * margin)) / nrCol;
        adapter = new GridViewAdapter(this, mViews, size);
        gridView.setAdapter(adapter);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
        showPixels();
    }

    /**
     * Opens the help dialog at 90% of the screen in each dimension; its radio buttons reach
     * radioButtonChanged through infoViewDialogListener.
     */
    private void showInfoDialogue() {
        InfoViewDialogParameters parameters = new InfoViewDialogParameters("MultiMatch", R.string.multimatch_help, null, null, null, null, null);
        InfoViewDialog dialog = new InfoViewDialog(this, parameters, infoViewDialogListener);
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.90);
        dialog.getWindow().setLayout(width, height);
        dialog.show();
    }

    InfoViewDialogListener infoViewDialogListener = new InfoViewDialogListener() {

        @Override
        public void userSelectedRadioButton(int nr) {
            radioButtonChanged(nr);
        }

        @Override
        public void userCanceled() {
        }

        @Override
        public void userSelectedColor(int nr, int color) {
        }
    };

    // 1 shows the score view, 2 hides it
    public void radioButtonChanged(Integer nr) {
        switch (nr) {
            case 1:
                scoreViewVisible = true;
                scoreView.setVisibility(View.VISIBLE);
                // Saving here stores the current board as well as the flag.
                setPreferences();
                break;
            case 2:
                scoreViewVisible = false;
                scoreView.setVisibility(View.GONE);
                setPreferences();
                break;
        }
    }

    public void initGame() {
        Integer[] startArray = new Integer[nrCol * nrRow];

        // fill the board with 27 triples of two digits and their product (at least 12)
        for (int i = 0; i < 27; i++) {
            // Starting from 1 × 1 forces at least one draw, and the loop redraws both digits until
            // their product reaches 12; for example, 3 and 4 (12) are kept, while 2 and 5 (10) are
            // drawn again.
            int a = 1;
            int b = 1;
            int c = a * b;
            while (c < 12) {
                a = Common.randomDigit();
                b = Common.randomDigit();
                c = a * b;
            }
            // Triple i occupies indices 3i to 3i + 2; the array has no null entries only because
            // 27 × 3 equals nrRow × nrCol.
            startArray[i * 3] = a;
            startArray[i * 3 + 1] = b;
            startArray[i * 3 + 2] = c;
        }
        // Arrays.asList wraps the array, so the shuffle reorders it in place; the list is then
        // copied row-major into pixelValue.
        List<Integer> startList = Arrays.asList(startArray);
        Collections.shuffle(startList);
        pixelValue = new int[nrRow][nrCol];
        for (int row = 0; row < nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                pixelValue[row][col] = startList.get(row * nrCol + col);
            }
        }
        selectedPoint1 = null;
        selectedPoint2 = null;
        selectedPoint3 = null;
        selectedPointColor = Color.LTGRAY;
        selectedPointAlpha = 255;
        scoreTilesTapped = 0;
        scoreInRowOrColumn = 0;
        scoreAroundAnswer = 0;
        // Resets the display to 0 + 0 + 0 = 0.
        setScores(0, 0, 0);
    }

    /**
     * Accepts the three cells in any order: whichever one is above 10 must equal the product of
     * the other two, and both of those must be below 10. For example, 3, 36, 12 fails even though
     * 3 × 12 = 36, because 12 is not below 10; 4, 9, 36 passes on the last line.
     */
    private boolean legalMove() {
        // cleared tiles have no number and can never be part of a move
        if (pixelValue[selectedPoint1.x][selectedPoint1.y] == 0
                || pixelValue[selectedPoint2.x][selectedPoint2.y] == 0
                || pixelValue[selectedPoint3.x][selectedPoint3.y] == 0) return false;

        // The numbers are parsed from the cells' text, which showPixels set from pixelValue; the
        // zero check above keeps blank cleared cells from being parsed.
        int val1 = Integer.valueOf((String) mViews[selectedPoint1.x * nrCol + selectedPoint1.y].getText());
        int val2 = Integer.valueOf((String) mViews[selectedPoint2.x * nrCol + selectedPoint2.y].getText());
        int val3 = Integer.valueOf((String) mViews[selectedPoint3.x * nrCol + selectedPoint3.y].getText());

        if (val2*val3 == val1 && val2 < 10 && val3 < 10 && val1 > 10) return true;
        if (val1*val3 == val2 && val1 < 10 && val3 < 10 && val2 > 10) return true;
        return val1*val2 == val3 && val1 < 10 && val2 < 10 && val3 > 10;
    }

    /**
     * Counts three tiles for every legal move and adds 3 to at most one bonus; the around test
     * comes first, so a triple that is both adjacent and in one line counts only as around.
     */
    private void updateScore() {
        scoreTilesTapped = scoreTilesTapped + 3;
        if (checkAroundAnswer()) {
            scoreAroundAnswer = scoreAroundAnswer + 3;
            setScores(scoreAroundAnswer, scoreInRowOrColumn, scoreTilesTapped);
        } else if (checkInlineAnswer()) {
            scoreInRowOrColumn = scoreInRowOrColumn + 3;
            setScores(scoreAroundAnswer, scoreInRowOrColumn, scoreTilesTapped);
        } else  {
            setScores(scoreAroundAnswer, scoreInRowOrColumn, scoreTilesTapped);
        }
    }

    /**
     * Builds the line "around + inline + tiles = total" with weights 3, 2 and 1; for example, one
     * around move (3, 0, 3) shows 9 + 0 + 3 = 12, and one inline move (0, 3, 3) shows 0 + 6 + 3 =
     * 9.
     */
    private void setScores(int sumAnswer, int sumInRow, int sumTiles) {
        Spannable spannable = new SpannableString(Integer.toString(sumAnswer*3));
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText replaces the previous line, and the rest of the line is appended after it.
        scoreView.setText(spannable);

        spannable = new SpannableString(Integer.toString(sumInRow*2));
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreView.append("  +  ");
        scoreView.append(spannable);

        spannable = new SpannableString(Integer.toString(sumTiles));
        spannable.setSpan(new ForegroundColorSpan(Color.GREEN), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreView.append("  +  ");
        scoreView.append(spannable);
        scoreView.append("  =  ");
        scoreView.append(Integer.toString(sumAnswer*3+sumInRow*2+sumTiles));
    }

    /**
     * Returns true when all three cells share a row (x) or all share a column (y); gaps between
     * them don't matter, so (2,0), (2,5) and (2,8) count.
     */
    private boolean checkInlineAnswer() {
        if (selectedPoint1.x == selectedPoint2.x && selectedPoint1.x == selectedPoint3.x) return true;
        return selectedPoint1.y == selectedPoint2.y && selectedPoint1.y == selectedPoint3.y;
    }

    /**
     * Returns true when some cell above 10 touches both others, diagonals included, for example a
     * product at (4,4) with factors at (3,5) and (5,4). It reads pixelValue, so it must run before
     * the cells are zeroed.
     */
    private boolean checkAroundAnswer() {
        if (pixelValue[selectedPoint1.x][selectedPoint1.y] > 10 && neighbours(selectedPoint1, selectedPoint2) && neighbours(selectedPoint1, selectedPoint3)) return true;
        if (pixelValue[selectedPoint2.x][selectedPoint2.y] > 10 && neighbours(selectedPoint2, selectedPoint1) && neighbours(selectedPoint2, selectedPoint3)) return true;
        return(pixelValue[selectedPoint3.x][selectedPoint3.y] > 10 && neighbours(selectedPoint3, selectedPoint1) && neighbours(selectedPoint3, selectedPoint2));
    }

    /**
     * Each coordinate may differ by at most one, so a cell counts as its own neighbour;
     * alreadySelected keeps the three selections distinct, so that case does not come up here.
     */
    public boolean neighbours(Point a, Point b) {
        int diffX = Math.abs(a.x - b.x);
        int diffY = Math.abs(a.y - b.y);
        if ((diffX == 0 || diffX == 1) && (diffY == 0 || diffY == 1)) return true;
        return false;
    }

    private void OKButtonTapped() {
        ConstraintLayout infoView = findViewById(R.id.infoView);
        infoView.setVisibility(View.GONE);
    }

    public void newGameTapped() {
        // Before setUpGrid has run there is no board yet, and setUpGrid starts the game itself.
        if (mViews == null) return;
        // A triple still shown has its second step pending; it must not run on the new board,
        // whose selection initGame clears.
        animationHandler.removeCallbacksAndMessages(null);
        initGame();
        showPixels();
    }

    public void exitButtonTapped(View view) {
        onBackPressed();
    }

    /**
     * Coordinates are relative to the grid view; only down and up are handled, so dragging across
     * cells selects nothing extra.
     */
    public void handleTouchEvent(View view, MotionEvent motionEvent) {
        int X = (int) motionEvent.getX();
        int Y = (int) motionEvent.getY();
        int eventaction = motionEvent.getAction();
        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                actionDownEvent(view, X, Y);
                break;
            case MotionEvent.ACTION_UP:
                actionUpEvent(view, X, Y);
                break;
        }
    }

    /**
     * For example, with 110 px cells and margin 1, a touch at x 450, y 250 gives column 450 / 111
     * = 4 and row 250 / 111 = 2.
     */
    private void actionDownEvent(View view, int X, int Y) {
        int row = Y / (size + margin);
        int col = X / (size + margin);
        Point point = new Point(row, col);

        // The strip past the last column or row, left over by the division, holds no cell.
        if (row >= nrRow || col >= nrCol) return;
        // Touching a selected cell again changes nothing, and once all three slots are full,
        // touches are ignored until the slots are emptied.
        if (alreadySelected(point)) return;

        if (selectedPoint1 == null) {
            selectedPoint1 = point;
            showPixels();
        } else if (selectedPoint2== null) {
            selectedPoint2 = point;
            showPixels();
        }else if (selectedPoint3== null) {
            selectedPoint3 = point;
            showPixels();
        }
    }

    private void actionUpEvent(View view, int X, int Y) {
        // A move is judged only on the release after the third cell has been selected, once: while
        // its result shows (alpha 128), later releases wait.
        if (selectedPoint1 != null && selectedPoint2 != null && selectedPoint3 != null && selectedPointAlpha == 255) {
            if (legalMove()) {
                updateScore();
                animateRemoval(1);
            } else {
                animateUndo(1);
            }
        }
    }

    /**
     * Compares the row and column against each filled slot.
     */
    private boolean alreadySelected(Point point) {
        if (selectedPoint1 != null && point.x == selectedPoint1.x && point.y == selectedPoint1.y) return true;
        if (selectedPoint2 != null && point.x == selectedPoint2.x && point.y == selectedPoint2.y) return true;
        return selectedPoint3 != null && point.x == selectedPoint3.x && point.y == selectedPoint3.y;
    }

    /**
     * Called with 1, it colours the triple by bonus type at half alpha, then calls itself with 0 a
     * second later. That second call zeroes the three cells and clears the selection, so the
     * colour test still sees the numbers.
     */
    private void animateRemoval(final int nr) {
        if (nr == 0) {
            pixelValue[selectedPoint1.x][selectedPoint1.y] = 0;
            pixelValue[selectedPoint2.x][selectedPoint2.y] = 0;
            pixelValue[selectedPoint3.x][selectedPoint3.y] = 0;

            selectedPoint1 = null;
            selectedPoint2 = null;
            selectedPoint3 = null;
            selectedPointColor = Color.LTGRAY;
            selectedPointAlpha = 255;
            showPixels();
        } else {
            selectedPointColor = Common.color(3);
            if (checkAroundAnswer()) {
                selectedPointColor = Common.color(1);
            } else if (checkInlineAnswer()) {
                selectedPointColor = Common.color(2);
            }
            // Half alpha also stops actionUpEvent from judging the same triple again.
            selectedPointAlpha = 128;

            // Posting on animationHandler lets newGameTapped and updateStatus cancel the second
            // step.
            animationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateRemoval(nr - 1);
                }
            }, 1000);
            showPixels();
        }
    }

    /**
     * Follows the same two steps as animateRemoval, but the cells keep their numbers: the
     * selection shows grey at half alpha for a second, then is cleared so a new triple can be
     * picked.
     */
    private void animateUndo(final int nr) {
        if (nr == 0) {
            selectedPoint1 = null;
            selectedPoint2 = null;
            selectedPoint3 = null;
            selectedPointColor = Color.LTGRAY;
            selectedPointAlpha = 255;
            showPixels();
        } else {
            selectedPointColor = Color.LTGRAY;
            selectedPointAlpha = 128;

            animationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateUndo(nr - 1);
                }
            }, 1000);
            showPixels();
        }
    }

    /**
     * Rebuilds every cell's look with a fresh background drawable. Numbered cells get a black
     * border and bold text, selected cells the current selection colour and alpha, and cleared
     * cells a blank white background. It needs mViews, so it only works after setUpGrid.
     */
    private void showPixels() {
        for (int row=0; row < nrRow; row++) {
            for (int col=0; col < nrCol; col++) {
                if (pixelValue[row][col] != 0) {
                    TextView textView = mViews[row * nrCol + col];
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.WHITE);
                    drawable.setStroke(1, Color.BLACK);
                    textView.setTextColor(Color.BLACK);
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                    // legalMove parses the text set here.
                    textView.setText(Integer.toString(pixelValue[row][col]));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(20);
                    if (selectedPoint1 != null && selectedPoint1.x == row && selectedPoint1.y == col) {
                        drawable.setColor(selectedPointColor);
                        drawable.setAlpha(selectedPointAlpha);
                    }
                    if (selectedPoint2 != null && selectedPoint2.x == row && selectedPoint2.y == col) {
                        drawable.setColor(selectedPointColor);
                        drawable.setAlpha(selectedPointAlpha);
                    }
                    if (selectedPoint3 != null && selectedPoint3.x == row && selectedPoint3.y == col) {
                        drawable.setColor(selectedPointColor);
                        drawable.setAlpha(selectedPointAlpha);
                    }
                    textView.setBackground(drawable);
                } else {
                    TextView textView = mViews[row * nrCol + col];
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.WHITE);
                    textView.setText("");
                    textView.setBackground(drawable);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        final Handler handler = new Handler();
        // The read happens 200 ms later, matching setUpGrid's delay in onCreate; if mViews is
        // still null, the redraw fails and is ignored, but the saved values are already in
        // pixelValue for setUpGrid to draw.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readPreferences();
            }
        }, 200);
    }

    /**
     * Applies the saved flag and, when a board string is stored, restores and redraws it; any
     * exception ends the restore silently.
     */
    private void readPreferences() {
        // The preferences belong to this activity only.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // Only the field is set here; scoreView's visibility is applied from it in
        // additionalUIsetup.
        scoreViewVisible = settings.getBoolean("scoreViewVisible", false);
        String restoreString = settings.getString("status", "");
        if (restoreString != "") {
            try {
                updateStatus(restoreString);
                showPixels();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies board entries into pixelValue in index order, which must match the row-major order
     * that toJson writes; at most nrRow × nrCol entries fit.
     */
    public void updateStatus(String status) throws JSONException {
        JSONObject json = new JSONObject(status);
        JSONArray board = json.getJSONArray("board");
        for (int i = 0; i < board.length(); i++) {
            int row = Common.getRowCol(i, nrCol).x;
            int col = Common.getRowCol(i, nrCol).y;
            pixelValue[row][col] = board.getInt(i);
        }
        // A removal or undo still pending needs the selection, so it is dropped with it.
        animationHandler.removeCallbacksAndMessages(null);
        selectedPointColor = Color.LTGRAY;
        selectedPointAlpha = 255;
        selectedPoint1 = null;
        selectedPoint2 = null;
        selectedPoint3 = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The board is saved every time the activity is paused, so it can be restored by the
        // delayed read in onResume; before the grid is built (200 ms) the saved one is not yet
        // restored and stays.
        if (mViews != null) setPreferences();
    }

    /**
     * Stores the flag and the whole board; apply writes in the background.
     */
    private void setPreferences() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("scoreViewVisible", scoreViewVisible);
        editor.putString("status", toJson());
        editor.apply();
    }

    /**
     * Writes pixelValue row by row as a "board" array of 81 numbers, with 0 for cleared cells, and
     * returns null if building the JSON fails. Scores and the selection are not part of it.
     */
    public String toJson() {
        String json = null;
        try {
            JSONObject jsonBoard = new JSONObject();
            JSONArray fields = new JSONArray();
            for (int row = 0; row < nrRow; row++) {
                for (int col = 0; col < nrCol; col++) {
                    fields.put(pixelValue[row][col]);
                }
            }
            jsonBoard.put("board", fields);
            json = jsonBoard.toString();
        } catch (JSONException e) {
        }
        return json;
    }
}
