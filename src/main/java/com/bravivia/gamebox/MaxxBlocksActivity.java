/*
 * Runs a 10-by-10 block-swapping game. Each cell holds a colour index from 0 to 5 and is shown as
 * a coloured TextView in a GridView. Dragging from one cell to a neighbour swaps the two, and the
 * swap stays only if the cell dragged into then touches a same-coloured cell. After each change,
 * showPixels repaints the cells and showAreas groups same-coloured connected cells into areas and
 * writes a score from their sizes. The grid is built 200 ms after onCreate, once the GridView has
 * a width, and the board and score visibility are kept in SharedPreferences across pause and
 * resume.
 */
package com.bravivia.gamebox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

public class MaxxBlocksActivity extends AppCompatActivity {
    /**
     * Board dimensions, set to 10 by 10 in additionalUIsetup; mViews, pixelColor and the cell size
     * all follow from them.
     */
    int nrRow;
    int nrCol;
    /**
     * Pixels between cells, used for the GridView spacing and in the cell size; 0 here, so cells
     * sit edge to edge.
     */
    int margin = 0;

    /**
     * Whether the score line is shown; changed from the info dialog and persisted under
     * scoreViewVisible.
     */
    boolean scoreViewVisible = false;

    TextView scoreView;

    /**
     * One view per cell in row-major order, so cell (row, col) is mViews[row * nrCol + col]; null
     * until setUpGrid runs, which the touch and new-game handlers check.
     */
    TextView[] mViews;
    /**
     * Colour index per cell, 0 to 5 once a game is set up, used to index colors; -1 only while
     * initGame is filling it.
     */
    int[][] pixelColor;
    /**
     * Connected same-colour groups, rebuilt from scratch by every showAreas call.
     */
    ArrayList<Area> areas;
    GridViewAdapter adapter;
    TextView tv;
    /**
     * Side of one cell in pixels, used to turn touch coordinates into a row and column.
     */
    int size;
    /**
     * Start board and accepted moves of the current game, created once initiatePixel has filled
     * the board.
     */
    RecordedGame recordedGame;
    /**
     * Number for the next screenshot file name, so the first file is 100.jpg.
     */
    int screenShotNr = 100;
    /**
     * Limits one drag to one accepted swap: cleared after a legal move and set again on the next
     * ACTION_DOWN.
     */
    boolean eventEnabled;


    /**
     * Palette indexed by the cell value, so a cell holding 2 is painted Common.color(3).
     */
    int[] colors = new int[]{Common.color(1), Common.color(2), Common.color(3),  Common.color(4),  Common.color(5),  Common.color(6)};

    Button btnExit;
    /**
     * Pixel position in GridView coordinates where the current drag started; every ACTION_MOVE is
     * measured from it.
     */
    Point actionDownPoint;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maxxline);
        Objects.requireNonNull(getSupportActionBar()).hide();
        additionalUIsetup();
    }

    /**
     * Uses the same 200 ms delay as the setUpGrid post made from onCreate, which is queued first,
     * so the board exists when the saved one is restored over it and repainted.
     */
    protected void onResume() {
        super.onResume();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readPreferences();
                showPixels();
                showAreas();
            }
        }, 200);
    }


    protected void onPause() {
        super.onPause();
        // Saves the board and the score visibility so onResume can restore them; before the grid
        // is built (200 ms) neither has been restored, so the saved ones stay.
        if (pixelColor != null) setPreferences();
    }

    private void additionalUIsetup() {
        Button btnNewGame = findViewById(R.id.newGameButton);
        btnNewGame.setBackground(Common.roundedShape(Color.LTGRAY));
        // Acts on ACTION_DOWN, so a new game starts on press; returning false leaves the event
        // unconsumed for the button's own handling.
        btnNewGame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    newGameTapped();
                    return false;
                }
                return false;
            }
        });



        findViewById(R.id.infoButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                    return false; }
                return false;
            }
        });

        scoreView = findViewById(R.id.scoreView);
        scoreView.setBackground(Common.roundedShape(Color.WHITE));
        // scoreViewVisible is still false here, so the score starts hidden until readPreferences
        // or the dialog shows it.
        if(!scoreViewVisible) {scoreView.setVisibility(View.GONE);}

        scoreView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return false;
                }
                return false;
            }
        });

        findViewById(R.id.backgroundView).setBackgroundColor(Common.color(9));

        GridView gridView = findViewById(R.id.gridView);
        // Every grid touch goes to handleTouchEvent; returning false lets the GridView handle it
        // as well.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(event);
                return false;
            }
        });

        nrRow = 10;
        nrCol = 10;
        margin = 0;
        eventEnabled = true;
        // setUpGrid reads the GridView's measured width, which exists only after layout, so it is
        // posted with a delay rather than run here.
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
        int screenWidth = gridView.getWidth();
        // Example: a 1005-pixel wide grid with 10 columns and margin 0 gives size 100, leaving a
        // 5-pixel strip after the last column.
        size = (screenWidth - (nrCol - 1)*margin) / nrCol;
        mViews = new TextView[nrRow * nrCol];
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = new TextView(this);
        }
        adapter = new GridViewAdapter(this, mViews, size);
        gridView.setAdapter(adapter);
        gridView.setBackgroundColor(Color.WHITE);
        // With nrCol columns, the flat mViews array wraps into rows in the same row-major order
        // the code indexes by.
        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
        // Fills pixelColor with a random board and paints it; until then pixelColor and
        // recordedGame are null.
        initGame();
    }

    private void showInfoDialogue() {
        InfoViewDialogParameters params = new InfoViewDialogParameters("MaxxBlock", R.string.maxxblock_help, null, null, null, null, null);
        // Radio choices come back through radioButtonChanged; colour picks and cancel do nothing.
        InfoViewDialog infoViewDialog = new InfoViewDialog(this, params, new InfoViewDialogListener() {
            @Override
            public void userSelectedRadioButton(int i) {
                radioButtonChanged(i);
            }

            @Override
            public void userSelectedColor(int nr, int color) {
            }

            @Override
            public void userCanceled() {}
        });
        // The dialog takes 90% of the screen each way, e.g. 972 by 1800 on a 1080 by 2000 display.
        int h = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        int w = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        infoViewDialog.getWindow().setLayout(w, h);
        infoViewDialog.show();
    }

    /**
     * Choice 1 shows the score and 2 hides it, each saved at once together with the board; other
     * values change nothing.
     */
    public void radioButtonChanged(Integer buttonId) {
        switch (buttonId) {
            case 1:
                scoreViewVisible = true; scoreView.setVisibility(View.VISIBLE); setPreferences();
                break;
            case 2:
                scoreViewVisible = false; scoreView.setVisibility(View.GONE); setPreferences();
                break;
        }
    }

    /**
     * Marks every cell -1, then initiatePixel fills from the last cell back to the first.
     */
    private void initGame() {
        pixelColor = new int[nrRow][nrCol];
        for (int row = 0; row < nrRow; row++ ) {
            for (int col = 0; col < nrCol; col++ ) {
                pixelColor[row][col] = -1;
            }
        }
        initiatePixel(nrRow*nrCol - 1);
    }

    /**
     * Gives cell nr, counted row-major, a random colour 0 to 5, then recurses on nr - 1; on the
     * 10-by-10 board, nr 57 is row 5, column 7. After cell 0 it copies the finished board into a
     * new RecordedGame and paints it. The recursion is as deep as the number of cells, 100 here.
     */
    private void initiatePixel(int nr) {
        int row = nr / nrCol;
        int col = nr % nrRow;
        Random r = new Random();
        pixelColor[row][col] = r.nextInt(6);
        nr -= 1;
        if (nr > -1) {
            initiatePixel(nr);
        } else {
            recordedGame = new RecordedGame(pixelColor);
            showPixels();
            showAreas();
        }
    }

    /**
     * Called after the tentative swap: the move counts only if the cell dragged into now has a
     * same-coloured neighbour; the start cell is not checked.
     */
    private boolean legalMove(int row1, int col1, int row2, int col2) {
        if (hasNeighbourWithSameColor(row2, col2)) {return true;}
        else return false;
    }

    /**
     * Goes through the bounded pixelColor accessor, which gives -1 off the board; since cells hold
     * 0 to 5, an edge side never matches.
     */
    private boolean hasNeighbourWithSameColor(int row, int col) {
        if (pixelColor(row - 1, col) == pixelColor[row][col]) return true;
        if (pixelColor(row + 1, col) == pixelColor[row][col]) return true;
        if (pixelColor(row, col - 1) == pixelColor[row][col]) return true;
        if (pixelColor(row, col + 1) == pixelColor[row][col]) return true;
        else return false;
    }

    /**
     * Swapping the same pair twice restores the board, which actionMoveEvent relies on to undo a
     * rejected move.
     */
    private void swapColors(int row1, int col1, int row2, int col2) {
        int color = pixelColor[row1][col1];
        pixelColor[row1][col1] = pixelColor[row2][col2];
        pixelColor[row2][col2] = color;
    }

    /**
     * Returns -1 for any position off the board instead of throwing, e.g. (-1, 4) or (3, 10) on a
     * 10-by-10 board.
     */
    private int pixelColor(int row, int col) {
        if (row < 0)         return -1;
        if (row > nrRow -1)  return -1;
        if (col < 0)         return -1;
        if (col > nrCol -1)  return -1;
        else                 return pixelColor[row][col];
    }

    /**
     * Builds the areas in two passes, then scores them. The first pass scans each row and extends
     * the left neighbour's area when colours match, so each area starts as a horizontal run. The
     * second pass scans each column; when a cell matches the one above, every point of the lower
     * cell's area moves into the upper one's.
     */
    private void showAreas() {
        areas = new ArrayList<>();
        for (int row = 0; row < nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                if           (col == 0) {
                        Area area = new Area(pixelColor[row][col]);
                        area.points = new ArrayList<>();
                        area.points.add(new Point(row, col));
                        areas.add(area);
                } else {
                    if (pixelColor[row][col] == pixelColor[row][col - 1]) {
                        // The left neighbour was placed in an area earlier in this row, so the
                        // lookup finds it.
                        Area area = areaThatContains(new Point(row, col - 1));
                        area.points.add(new Point(row, col));
                    } else {
                        Area area = new Area(pixelColor[row][col]);
                        area.points = new ArrayList<>();
                        area.points.add(new Point(row, col));
                        areas.add(area);
                    }
                }
            }
        }
        for (int col = 0; col < nrCol; col++) {
            for (int row = 1; row < nrRow; row++) {
                if (pixelColor[row][col] == pixelColor[row - 1][col]) {
                    Area area1 = areaThatContains(new Point(row - 1, col));
                    Area area2 = areaThatContains(new Point(row, col));
                    // Cells already joined through another path share one area and need no move.
                    if (area1 != area2) {
                        for (int a = 0; a < area2.points.size();a++) {
                            area1.points.add(area2.points.get(a));
                        }
                        // The emptied area stays in the list; areaThatContains and the counting
                        // loop below skip areas with no points.
                        area2.points = new ArrayList<>();
                    }
                }
            }
        }
        // Only areas larger than five cells count toward the size totals; single cells count as
        // unconnected.
        int nrOfBlocksLargestBlock = 0;
        int nrOfBlocksMinusLargestBlock = 0;
        int nrOfNotConnectedBlocks = 0;
        if (areas.size() == 0) return;
        for (int a = 0; a < areas.size(); a++) {
            if (areas.get(a).points.size() > 0) {
                Point p = areas.get(a).points.get(0);
                int nr = areas.get(a).points.size();
                if (nr == 1) nrOfNotConnectedBlocks++;
                if (nr > 5) {
                    // Points store row in x and column in y, so cell (3, 4) maps to view index 34.
                    TextView view = mViews[p.x * nrCol + p.y];
                    nrOfBlocksMinusLargestBlock += nr;
                    if (nr > nrOfBlocksLargestBlock) {
                        nrOfBlocksLargestBlock = nr;
                    }
                }
            }
        }
        // Example: qualifying areas of 12, 7 and 6 cells give largest 12 and 25 - 12 = 13 for the
        // rest.
        nrOfBlocksMinusLargestBlock -= nrOfBlocksLargestBlock;
        setScores(nrOfBlocksLargestBlock, nrOfBlocksMinusLargestBlock, nrOfNotConnectedBlocks);
    }

    /**
     * Shows 3 × largest + 2 × rest − unconnected, each part in its own colour. Example: largest
     * 12, rest 13 and 4 single cells show 36 + 26 - 4 = 58.
     */
    private void setScores(int largest, int diff, int notConnected) {
        int sum1 = 3 * largest;
        int sum2 = 2 * diff;

        Spannable numberText = new SpannableString(Integer.toString(sum1));
        numberText.setSpan(new ForegroundColorSpan(Color.RED),
                0, numberText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreView.setText(numberText);


        Spannable numberText1 = new SpannableString(Integer.toString(sum2));
        numberText1.setSpan(new ForegroundColorSpan(Color.BLUE),
                0, numberText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreView.append("  +  ");
        scoreView.append(numberText1);

        Spannable numberText2 = new SpannableString(Integer.toString(notConnected));
        numberText2.setSpan(new ForegroundColorSpan(Color.BLACK),
                0, numberText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreView.append("  -  ");
        scoreView.append(numberText2);

        scoreView.append("  =  ");
        scoreView.append(Integer.toString(sum1 + sum2 - notConnected));
    }

    /**
     * Linear search over every point of every non-empty area; returns null if no area holds p.
     */
    private Area areaThatContains(Point p) {
        for (int a = 0; a < areas.size(); a++) {
            if (areas.get(a).points.size() > 0) {
                for (int i = 0; i < areas.get(a).points.size(); i++) {
                    Point q = areas.get(a).points.get(i);
                    if (p.x == q.x && p.y == q.y) return areas.get(a);
                }
            }
        }
        return null;
    }

    /**
     * Stores the score visibility and the board string; apply writes them in the background.
     */
    private void setPreferences() {
        SharedPreferences.Editor edit = getPreferences(Context.MODE_PRIVATE).edit();
        edit.putBoolean("scoreViewVisible", scoreViewVisible);
        edit.putString("status", saveGameStatus());
        edit.apply();
    }

    /**
     * Restores the score visibility, hidden by default, and the saved board if one was stored.
     */
    private void readPreferences() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if ((scoreViewVisible = prefs.getBoolean("scoreViewVisible", false))) scoreView.setVisibility(View.VISIBLE);
        else scoreView.setVisibility(View.GONE);
        String savedStatus = prefs.getString("status", "");
        if (savedStatus != "") {
            restoreGameStatus(savedStatus);
        }
    }

    /**
     * Encodes the board as one digit per cell in row-major order, 100 characters for 10 by 10;
     * this works because each cell value 0 to 5 fits in one character.
     */
    public String saveGameStatus() {
        String status = "";
        for (int row = 0; row < nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                status += Integer.toString(pixelColor[row][col]);
            }
        }
        return status;
    }

    /**
     * Reads the one-digit-per-cell string back; on 10 by 10, cell (3, 4) is character 34. The
     * string must hold at least nrRow × nrCol digits, or substring throws. Only the cells are
     * repainted; areas are left to the caller.
     */
    public void restoreGameStatus(String status) {
        for (int row = 0; row < nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                int pos = row * nrRow + col;
                pixelColor[row][col] = Integer.parseInt(status.substring(pos, pos + 1));
            }
        }
        showPixels();
    }

    private void newGameTapped() {
        // Before setUpGrid has run there is no board yet, and setUpGrid starts the game itself.
        if (mViews == null) return;
        initGame();
    }

    public void exitButtonTapped(View view) {
        onBackPressed();
    }

    /**
     * Copies the recorded start board back, then starts replaying the recorded moves after one
     * second.
     */
    private void replayGameTapped() {
        for (int row = 0; row < nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                pixelColor[row][col] = recordedGame.pixelColor[row][col];
            }
        }
        showPixels();
        if (recordedGame.moves.size() > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    replayMove(0);
                }
            }, 1000);
        }
    }

    /**
     * Applies move i, repaints and rescores, then schedules move i + 1 a second later; the chain
     * ends once i reaches the number of recorded moves.
     */
    public void replayMove (int i){
        final Handler handler = new Handler();
        if (i < recordedGame.moves.size()) {
            Move m = recordedGame.moves.get(i);
            swapColors(m.row1, m.col1, m.row2, m.col2);
            showPixels();
            showAreas();
            final int j = i + 1;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    replayMove(j);
                }
            }, 1000);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void handleTouchEvent(MotionEvent event) {
        // Before setUpGrid has run there are no cells to touch.
        if (mViews == null) return;
        // Coordinates are relative to the GridView, because the event comes from its touch
        // listener.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new drag re-arms swapping for its move events.
                actionDownPoint = new Point(x, y);
                eventEnabled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move event is tried as a swap until one is accepted.
                if (eventEnabled) actionMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP : break;
            case MotionEvent.ACTION_CANCEL :
                break;
            default: break;
        }
    }

    /**
     * Maps the drag start and current point to cells by dividing by size; e.g. start (250, 130)
     * and current (350, 130) with size 100 give cells (1, 2) and (1, 3).
     */
    private void actionMoveEvent(int xUp, int yUp) {
        int row1 = actionDownPoint.y / size;
        int col1 = actionDownPoint.x / size;
        int row2 = yUp / size;
        int col2 = xUp / size;
        if (row2 < 0 || col2 < 0 ) return;
        if (row2 > nrRow - 1 || col2 > nrCol - 1) return;
        // A drag that starts in the strip past the last column or row starts on no cell.
        if (row1 > nrRow - 1 || col1 > nrCol - 1) return;

        // The swap is made before legalMove because legalMove inspects the board after it.
        if (Common.neighbours(row1, col1, row2, col2)) {
            swapColors(row1, col1, row2, col2);

            // An accepted move is recorded for replay and stops further swaps in this drag; a
            // rejected one is swapped back, leaving the board as before.
            if (legalMove(row1, col1, row2, col2)) {
                Move currentMove = new Move(row1, col1, row2, col2);
                recordedGame.addMove(currentMove);
                showPixels();
                showAreas();
                eventEnabled = false;
            }
            else {
                swapColors(row1, col1, row2, col2);
            }
            showPixels();
            showAreas();
        }
    }

    /**
     * One accepted swap between two cells, kept for replay.
     */
    private class Move {
        int row1, row2, col1, col2;

        public Move(int row1, int col1, int row2, int col2) {
            this.row1 = row1;
            this.col1 = col1;
            this.row2 = row2;
            this.col2 = col2;
        }
    }

    /**
     * Its own copy of the start board, so later moves on pixelColor leave it unchanged, plus the
     * accepted moves in order.
     */
    private class RecordedGame {
        int[][] pixelColor;
        ArrayList<Move> moves;

        public RecordedGame(int [][] pixelColor) {
            this.pixelColor = new int[pixelColor.length][pixelColor.length];
            for (int row = 0; row < nrRow; row++) {
                for (int col = 0; col < nrCol; col++) {
                    this.pixelColor[row][col] = pixelColor[row][col];
                }
            }
            moves = new ArrayList<>();
        }

        public void addMove(Move move) {
            moves.add(move);
        }
    }

    /**
     * A connected group of cells of one colour; emptied when merged into another area.
     */
    private class Area {
        ArrayList<Point> points = new ArrayList<>();
        int color;

        public Area(int color) {
            this.color = color;
        }
    }

    /**
     * Gives every cell a fresh background in its palette colour, so a value outside 0 to 5 would
     * fail the colors lookup. Cells 2 and 3 get black text instead of white.
     */
    private void showPixels() {
        for (int row = 0; row < nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                TextView view = mViews[row * nrCol + col];

                GradientDrawable sd = new GradientDrawable();
                sd.setColor(colors[pixelColor[row][col]]);
                view.setBackground(sd);
                view.setTextColor(Color.WHITE);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(20f);
                view.setText("");
                int color = pixelColor[row][col];
                if (color == 2) view.setTextColor(Color.BLACK);
                if (color == 3) view.setTextColor(Color.BLACK);
            }
        }
    }


    /**
     * Saves the whole window as a JPEG in a MaxxBlock folder under the public Pictures directory,
     * named from screenShotNr. Any failure, such as missing storage permission, is only printed.
     */
    private void takeScreenshot() {
        String filename = Integer.toString(screenShotNr) + ".jpg";
        screenShotNr += 1;
        File dirDest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/MaxxBlock");
        if (!dirDest.exists()) dirDest.mkdir();
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File fileName = new File(dirDest, filename);

            View v = getWindow().getDecorView().getRootView();
            // The drawing cache must be on to read it; the bitmap is copied out before the cache
            // is turned off again.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            FileOutputStream fos = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    // writing to the top level of external storage : public files
    public void savePublic() {
        File fileLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File myFile = new File(fileLocation, "myData1.txt");
        writeData(myFile, "Just Testing");

    }

    // writing to app specific external storage : private files
    public void savePrivate(View view) {
        File fileLocation = getExternalFilesDir("AbhiAndroid");
        File myFile = new File(fileLocation, "myData2.txt");
        writeData(myFile, "Just Testing");
    }

    /**
     * Writes the string's bytes in the platform charset, replacing any earlier content; errors are
     * only printed, and finally closes the stream whether or not the write succeeded.
     */
    private void writeData(File myFile, String data) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myFile);
            fos.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }
}
