/*
 * Runs a 9 by 9 pair-matching board: 40 tile ids are each placed twice on a shuffled board, with
 * one empty cell forced to the centre, and each id is drawn as one of five shapes in one of eight
 * colours. The grid is built 200 ms after onCreate, once its width can be measured, and that build
 * starts the first game. A tap on the grid selects a first cell and then a second; when the second
 * tap lifts, equal ids at different cells are cleared to empty, and otherwise both selections are
 * dropped. showPixels redraws every cell from the shared pixelValue board, which is saved as JSON
 * on pause and restored on resume.
 */
package com.bravivia.gamebox;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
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

public class MatchActivity extends AppCompatActivity {

    /**
     * Set to 9 by 9 in additionalUIsetup; initGame's fixed 40 pairs plus one empty slot (index 80)
     * fill exactly these 81 cells.
     */
    int nrRow, nrCol;
    /**
     * margin is the pixel gap between cells (0 here) and size is the side of one square cell,
     * computed in setUpGrid; touch coordinates are divided by size to find a cell.
     */
    int margin, size;
    TextView tv;
    TextView scoreView;
    /**
     * One TextView per cell in row-major order, so cell (row, col) is mViews[row * nrCol + col];
     * it stays null until setUpGrid runs, which the touch and new-game guards check.
     */
    TextView mViews[];
    GridViewAdapter adapter;
    /**
     * x holds the row and y the column; the first tap sets selectedPoint1, the second sets
     * selectedPoint2, and both are cleared once the pair is resolved.
     */
    Point selectedPoint1, selectedPoint2, selectedPoint3;
    int selectedPointColor, selectedPointAlpha;
    int scoreTilesTapped, scoreInRowOrColumn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maxxline);
        getSupportActionBar().hide();
        additionalUIsetup();
    }

    private void additionalUIsetup() {

        Button newGameButton = findViewById(R.id.newGameButton);
        newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
        newGameButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts when the finger goes down rather than on a click; returning false leaves
                // the event unconsumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    newGameTapped();
                }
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
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(event);
                return false;
            }
        });

        nrRow = 9;
        nrCol = 9;
        margin = 0;

        findViewById(R.id.backgroundView).setBackgroundColor(Common.color(9));

        // setUpGrid reads the grid's width, which is zero until the view is laid out, so it runs
        // after a delay instead of directly from onCreate.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                setUpGrid();
            }
        }, 200);
    }

    private void setUpGrid() {
        GridView gridView = findViewById(R.id.gridView);
        // With margin 0 this is width / 9; a 1000 px wide grid gives size 111, leaving 1 px past
        // the ninth column.
        size = (gridView.getWidth() - (nrCol - 1) * margin) / nrCol;

        mViews = new TextView[nrRow * nrCol];
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = new TextView(this);
        }

        adapter = new GridViewAdapter(this, mViews, size);
        gridView.setAdapter(adapter);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);

        initGame();
    }

    private void showInfoDialogue() {

        InfoViewDialogParameters ivdp = new InfoViewDialogParameters(
                "Match",
                R.string.match_help,
                null,
                null,
                null,
                null,
                null);

        final InfoViewDialog customInfoViewDialog = new InfoViewDialog(this, ivdp, new InfoViewDialogListener() {
            @Override
            public void userCanceled() {
            }

            @Override
            public void userSelectedRadioButton(int nr) {
            }

            @Override
            public void userSelectedColor(int nr, int color) {
            }
        });

        // Takes 90% of each screen dimension, truncated: a 1080 by 2340 screen gives 972 by 2106.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9);

        customInfoViewDialog.getWindow().setLayout(width, height);
        customInfoViewDialog.show();
    }

    /**
     * Indexed [row][col]: -1 marks an empty cell and 0..39 a tile id, with each id held exactly
     * twice in a new game. It is null until initGame first runs, which setPreferences checks.
     */
    int[][] pixelValue;

    public void initGame() {

        Integer[] matchesList = new Integer[40];
        for (int i = 0; i < 40; i++) {
            matchesList[i] = i;
        }
        // Arrays.asList is backed by the array, so shuffling the list reorders matchesList itself.
        List<Integer> al = Arrays.asList(matchesList);
        Collections.shuffle(al);
        // Ids fill slots 0..79 in pairs, so the id at matchesList[3] lands in slots 6 and 7; slot
        // 80 holds the single empty cell until the whole board is shuffled.
        Integer[] boardList = new Integer[nrCol * nrRow];
        for (int i = 0; i < 40; i++) {
            boardList[i * 2] = matchesList[i];
            boardList[i * 2 + 1] = matchesList[i];
        }
        boardList[80] = -1;
        al = Arrays.asList(boardList);
        Collections.shuffle(al);
        pixelValue = new int[nrRow][nrCol];
        for (int i = 0; i < nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                // The list views boardList after the shuffle; list index i * 9 + j becomes cell
                // (i, j).
                pixelValue[i][j] = al.get(i*nrCol + j);
            }
        }
        // move the empty cell to the centre of the board
        outerloop:
        for (int i = 0; i < nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                if (pixelValue[i][j] == -1) {
                    // Swapping with whatever sat at (4, 4) keeps every id's count at two; if the
                    // empty cell is already central, -1 is written back in place.
                    pixelValue[i][j] = pixelValue[4][4];
                    pixelValue[4][4] = -1;
                    break outerloop;
                }
            }
        }

        selectedPoint1 = null;
        selectedPoint2 = null;

        selectedPointColor = Color.GREEN;
        selectedPointAlpha = 255;
        scoreTilesTapped = 0;
        scoreInRowOrColumn = 0;

        showPixels();
    }

    public void newGameTapped()
    {
        // Before setUpGrid has run there is no board yet, and setUpGrid starts the game itself.
        if (mViews == null) return;
        initGame();
    }

    public void exitButtonTapped(View view) {
        onBackPressed();
    }

    public void handleTouchEvent(MotionEvent event) {
        // Before setUpGrid has run there are no cells to touch.
        if (mViews == null) return;

        int X, Y;
        int Action = 0;

        X = (int) event.getX();
        Y = (int) event.getY();

        Action = event.getAction();

        // Only down and up are handled, so a pair is decided when the finger lifts after the
        // second tap.
        switch (Action) {
            case MotionEvent.ACTION_DOWN:
                actionDownEvent(X, Y);
                break;
            case MotionEvent.ACTION_UP:
                actionUpEvent(X, Y);
                break;
        }
    }

    private void actionDownEvent(int X, int Y) {

        // Integer division maps a touch to a cell: with size 111, a touch at x=250, y=40 is row 0,
        // column 2.
        int rowTo = Y / size;
        int colTo = X / size;
        // The grid's last pixels past the ninth row or column belong to no tile.
        if (rowTo >= nrRow || colTo >= nrCol)
            return;

        if (selectedPoint1 == null) {
            selectedPoint1 = new Point(rowTo, colTo);
            showPixels();
            return;
        }
        // A third tap while both cells are still held falls through and is ignored.
        if (selectedPoint2 == null) {
            selectedPoint2 = new Point(rowTo, colTo);
            showPixels();
            return;
        }
    }

    private void actionUpEvent(int X, int Y) {
        // The first tap's lift arrives with only selectedPoint1 set, so nothing is decided until
        // the second tap lifts.
        if (selectedPoint1 == null || selectedPoint2 == null)
            return;
        // Called with 0, both animations take their immediate branch and clear or restore the
        // cells without any delay.
        if (legalMove())
            animateRemoval(0);
        else
            animateUndo(0);
    }

    private boolean legalMove() {
        // Tapping the same cell twice never counts as a match, even though its value equals
        // itself.
        if (selectedPoint1.x == selectedPoint2.x &&
                selectedPoint1.y == selectedPoint2.y)
            return false;
        return (pixelValue[selectedPoint1.x][selectedPoint1.y] ==
                pixelValue[selectedPoint2.x][selectedPoint2.y]);

    }

    /**
     * nr counts remaining steps: above 0 the cells are redrawn and the call repeats one second
     * later with nr - 1; at 0 both cells become empty and the selection is reset.
     */
    private void animateRemoval(final int nr) {
        if (nr == 0) {
            pixelValue[selectedPoint1.x][selectedPoint1.y] = -1;
            pixelValue[selectedPoint2.x][selectedPoint2.y] = -1;
            selectedPoint1 = null;
            selectedPoint2 = null;
            selectedPointColor = Color.GREEN;
            selectedPointAlpha = 255;
            showPixels();
            return;
        }

        selectedPointColor = Color.GREEN;
        selectedPointAlpha = 128;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                animateRemoval(nr - 1);
            }
        }, 1000);
        showPixels();
    }

    /**
     * Same countdown as animateRemoval, but the last step only drops the selection and leaves both
     * tiles on the board.
     */
    private void animateUndo(final int nr) {
        if (nr == 0) {
            selectedPoint1 = null;
            selectedPoint2 = null;
            selectedPointColor = Color.GREEN;
            selectedPointAlpha = 255;
            showPixels();
            return;
        }

        selectedPointColor = Color.RED;
        selectedPointAlpha = 128;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                animateUndo(nr - 1);
            }
        }, 1000);
        showPixels();
    }

    /**
     * The shape comes from nr / 8: ids 0-7 are triangles, 8-15 squares, 16-23 crosses, 24-31
     * diamonds and 32-39 circles, drawn in a 90 by 90 space that the PathShape in showPixels
     * scales to the cell.
     */
    private Path pathForValue(int nr) {
        Path p = new Path();
        if (nr == -1)
            return null;

        int value = nr / 8;

        switch (value) {
            case 0:
                Point pa = new Point(15, 70);
                Point pb = new Point(75, 70);
                Point pc = new Point(45, 10);
                p.moveTo(pa.x, pa.y);
                p.lineTo(pb.x, pb.y);
                p.lineTo(pc.x, pc.y);
                p.close();
                break;
            case 1:
                p.addRect(15, 15, 75, 75, Path.Direction.CW);
                p.close();
                break;
            case 2:
                p.moveTo(40, 20);
                p.lineTo(55, 20);
                p.lineTo(55, 35);
                p.lineTo(70, 35);
                p.lineTo(70, 50);
                p.lineTo(55, 50);
                p.lineTo(55, 65);
                p.lineTo(40, 65);
                p.lineTo(40, 50);
                p.lineTo(25, 50);
                p.lineTo(25, 35);
                p.lineTo(40, 35);
                p.close();
                break;
            case 3:
                p.moveTo(45, 15);
                p.lineTo(75, 45);
                p.lineTo(45, 75);
                p.lineTo(15, 45);
                p.close();
                break;
            default:
                p.addCircle(45, 45, 30, Path.Direction.CCW);
                p.close();
                break;
        }
        return p;
    }

    private int colorForValue(int nr) {
        if (nr == -1)
            return Color.WHITE;
        // Combined with the shape from nr / 8, this gives each id 0..39 its own look; id 19 is a
        // cross in Common.color(4).
        int value = nr % 8;
        int[] colors = {
                Common.color(1),
                Common.color(2),
                Common.color(3),
                Common.color(4),
                Common.color(5),
                Common.color(6),
                Common.color(7),
                Common.color(8)};
        return colors[value];
    }

    private void showPixels() {
        for (int i = 0; i < nrRow; i++) {
            for (int j = 0; j < nrCol; j++) {
                // The white foreground replaces any tile shape still set on this reused view.
                if (pixelValue[i][j] == -1) {
                    TextView tv = mViews[i * nrCol + j];
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(Color.WHITE);
                    bg.setStroke(1, Color.WHITE);
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setForeground(bg);
                } else {
                    boolean isSelected = (selectedPoint1 != null && selectedPoint1.x == i && selectedPoint1.y == j);
                    isSelected |= (selectedPoint2 != null && selectedPoint2.x == i && selectedPoint2.y == j);
                    Path polyPath = pathForValue(pixelValue[i][j]);
                    int color = colorForValue(pixelValue[i][j]);
                    ShapeDrawable polygonShapeDrawable = new ShapeDrawable();
                    polygonShapeDrawable.setShape(new PathShape(polyPath, 90, 90));
                    // Selected tiles are drawn inverted, as a white shape on the tile's colour.
                    if (isSelected) {
                        polygonShapeDrawable.getPaint().setColor(Color.WHITE);
                        mViews[i * nrCol + j].setBackgroundColor(color);
                    } else
                    {
                        polygonShapeDrawable.getPaint().setColor(color);
                        mViews[i * nrCol + j].setBackgroundColor(Color.WHITE);
                    }
                    mViews[i * nrCol + j].setForeground(polygonShapeDrawable);
                }
            }
        }
    }

    private void OKButtonTapped() {
        ConstraintLayout infoView = findViewById(R.id.infoView);
        infoView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Handler h = new Handler();
        // Posted with the same delay as setUpGrid but later, so on a fresh start this runs after
        // the board exists and replaces the new game with the saved one.
        h.postDelayed(new Runnable() {
            public void run() {
                readPreferences();
            }
        }, 200);
    }

    private void readPreferences() {

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        String savedStatus = settings.getString("status", "");
        if (savedStatus != "") {
            // If pixelValue is not built yet or the JSON fails to parse, the exception is
            // swallowed; a failure partway through updateStatus keeps the cells already written.
            try {
                updateStatus(savedStatus);
                showPixels();
            } catch (Exception e) {
                // unreadable saved state is ignored
            }
        }
    }

    public void updateStatus(String json) throws JSONException {

        // Expects {"board": [...]} with one int per cell in the row-major order that toJson
        // writes; each flat index i is passed with nrCol to Common.getRowCol to pick the cell it
        // fills.
        JSONObject status = new JSONObject(json);
        JSONArray board = status.getJSONArray("board");
        for (int i = 0; i < board.length(); i++) {
            int x = Common.getRowCol(i, nrCol).x;
            int y = Common.getRowCol(i, nrCol).y;
            pixelValue[x][y] = board.getInt(i);
        }
        // A restored board starts with nothing selected, so no stale highlight or pending pair
        // carries over.
        selectedPoint1 = null;
        selectedPoint2 = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        setPreferences();
    }

    private void setPreferences() {
        // Paused before setUpGrid built the board: the saved board stays for the next resume.
        if (pixelValue == null)
            return;
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Saved under the "status" key that readPreferences reads back.
        editor.putString("status", toJson());
        editor.apply();
    }

    public String toJson() {
        try {
            JSONObject status = new JSONObject();

            // Flattens the grid row by row into 81 ints, so cell (1, 0) becomes entry 9, with -1
            // for cleared cells.
            JSONArray board = new JSONArray();
            for (int i = 0; i < nrRow; i++) {
                for (int j = 0; j < nrCol; j++) {
                    board.put(pixelValue[i][j]);
                }
            }

            status.put("board", board);
            return status.toString();

        } catch (JSONException j) {
        }
        // Reached only if building the JSON throws.
        return null;
    }
}
