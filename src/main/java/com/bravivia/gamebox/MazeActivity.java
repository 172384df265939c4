/*
 * Runs a 10 by 10 maze puzzle. A MazeView holds a wall flag for every cell edge, createMaze fills
 * these at random, and each tap turns the four walls of one cell a quarter turn. After each turn,
 * createLines starts a new search from the top-left cell: expandLines takes the first line not yet
 * complete, and expandLine asks createLine for a copy one cell longer through each open side. This
 * repeats in Handler messages until every line is complete, and MazeView then draws the grid, the
 * walls and each path with the lowest score.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import java.util.ArrayList;

public class MazeActivity extends AppCompatActivity {

    MazeView maze;
    /**
     * size is the side of one cell in pixels, and it converts between pixels and cells both for
     * touches and for drawing.
     */
    int nrRow, nrCol, margin, size, gridsize, nrColors;
    TextView scoreView;
    /**
     * Every path found so far from the top-left cell, including those already extended; it is
     * replaced on each new game and each tap.
     */
    ArrayList<Line>lines;
    /**
     * Third index of wallExists: TOP is the wall above a cell, LEFT the wall on its left. The
     * bottom and right walls of cell (r,c) are the TOP of (r+1,c) and the LEFT of (r,c+1).
     */
    final static int TOP = 0;
    final static int LEFT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maze);

        getSupportActionBar().hide();
        additionalUIsetup();
    }

    private void additionalUIsetup() {

        Button button = findViewById(R.id.newGameButton);
        button.setBackground(Common.roundedShape(Color.LTGRAY));
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) newGameTapped();
                return false;
            }
        });

        scoreView = findViewById(R.id.scoreView);
        scoreView.setBackground(Common.roundedShape(Color.WHITE));
        scoreView.setVisibility(View.GONE);

        Button infoButton = findViewById(R.id.infoButton);
        infoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                }
                return false;
            }
        });

        // setUpGrid reads the width of the background view, which is only known once layout has
        // run, so it is posted 200 ms later instead of called here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpGrid();
            }
        }, 200);
    }

    private void setUpGrid() {
        int gridWidth = findViewById(R.id.gridBackgroundView).getWidth();
        int gridHeight = findViewById(R.id.gridBackgroundView).getHeight();
        nrRow = 10;
        nrCol = 10;
        margin = 1;
        // Integer division: a background 1005 px wide gives a size of 100, and the 5 px left over
        // lies outside the cells.
        size = gridWidth/nrCol;
        nrColors = 2;
        gridsize = nrCol*size + (nrCol-1)*margin;



        // MazeView sizes its wall array from nrRow and nrCol when it is built, so both must be set
        // above first.
        maze = new MazeView(this);
        maze.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(event);
                return true;
            }
        });

        FrameLayout layout = findViewById(R.id.mazeParent);
        FrameLayout.LayoutParams params = Common.params(gridWidth, gridHeight, 0, 0);
        layout.addView(maze,params);

        initGame();
    }

    public void initGame(){
        createMaze();
        // Empties lines, so no path is drawn until the next tap.
        lines = new ArrayList<>();
        maze.invalidate();
    }

    private void showInfoDialogue() {
        InfoViewDialogParameters infoViewDialogParameters = new InfoViewDialogParameters("Maze", R.string.maxxline_help, null,null, null, null, null);
        InfoViewDialog dialoog = new InfoViewDialog(this, infoViewDialogParameters, new InfoViewDialogListener() {

            @Override
            public void userSelectedRadioButton(int i) {

            }

            @Override
            public void userSelectedColor(int i, int i1) {

            }

            @Override
            public void userCanceled() {

            }
        });
        // The dialog takes 90% of the screen each way, for example 972 by 1800 px on a 1080 by
        // 2000 screen.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        dialoog.getWindow().setLayout(width, height);
        dialoog.show();
    }

    public void newGameTapped(){
        // Before setUpGrid has run there is no maze yet, and setUpGrid starts the game itself.
        if (maze == null) return;
        initGame();
    }

    public void handleTouchEvent(MotionEvent event){
        int x = (int) event.getX();
        int y = (int) event.getY();
        // With size 100, a tap at x 250, y 730 falls in row 7, column 2.
        int row = y/size;
        int col = x/size;
        // The view, as wide and tall as the background, can reach past the last row and column
        // of cells (size drops the rest of width / nrCol); a tap there turns no cell.
        if (event.getAction() == MotionEvent.ACTION_DOWN && row < nrRow && col < nrCol) {
            rotate(row,col);
            createLines();
        }
    }

    public void createLines(){
        lines = new ArrayList<>();
        // The search starts from a line holding cell (0,0) twice, because createLine reads the
        // second-to-last point of every line it extends.
        Point[] points = {new Point(0,0),new Point(0,0)};
        Line line = new Line(points);
        lines.add(line);
        expandLines();
    }

    /**
     * Expands only the first line that is not yet complete, then posts itself again 1 ms later and
     * returns, so the call stack does not grow. Lines are taken in the order they were added,
     * which means shorter paths are extended before longer ones. Once no incomplete line is left,
     * it redraws the maze.
     */
    public void expandLines(){
        if (lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                if (!lines.get(i).complete) {
                    expandLine(i);
                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      expandLines();
                                                  }
                                              }
                            , 1);
                    return;
                }
            }
        }

        maze.invalidate();
    }

    public void expandLine(int nr){
        // The line is marked complete first, so the next expandLines moves past it.
        lines.get(nr).complete = true;
        Line line = lines.get(nr);
        // Point.x is the row and Point.y the column. Neighbours are offered in the order right,
        // down, left, up, each only if the shared wall is absent. Lookups can reach index nrRow or
        // nrCol, which the wall array has room for.
        Point p = line.points[line.points.length-1];
        if (!maze.wallExists[p.x][p.y+1][LEFT]) createLine(line, new Point(p.x,p.y+1));
        if (!maze.wallExists[p.x+1][p.y][TOP]) createLine(line, new Point(p.x+1,p.y));
        if (!maze.wallExists[p.x][p.y][LEFT]) createLine(line, new Point(p.x,p.y-1));
        if (!maze.wallExists[p.x][p.y][TOP]) createLine(line, new Point(p.x-1,p.y));
    }

    /**
     * Adds a new Line one cell longer than line and leaves line itself in the list. A step outside
     * the grid, back to the previous cell, or onto any cell already on the path adds nothing, so
     * no path has a loop and the search ends.
     */
    public void createLine(Line line, Point p){
        if (p.x < 0 || p.x == nrRow || p.y < 0 || p.y == nrCol) return;
        if (line.points[line.points.length-2].x == p.x && line.points[line.points.length-2].y == p.y) return;
        if (line.contains(p)) return;

        // The array is copied, not grown, so the new line shares its Point objects with line but
        // not its array.
        Point[] points = new Point[line.points.length+1];
        for (int i = 0; i < line.points.length; i++) {
            points[i] = line.points[i];
        }
        points[line.points.length] = p;
        Line newline = new Line(points);
        lines.add(newline);
        String s = Integer.toString(p.x) + "  " + Integer.toString(p.y);
    }

    /**
     * Clears every wall, then sets 250 walls chosen at random; a pick that repeats an earlier one
     * changes nothing.
     */
    public void createMaze() {
        maze.initMaze();
        for (int n = 0; n < 250; n++) {
            maze.addWallToMaze(Common.randomValue(0,nrRow), Common.randomValue(0,nrCol), Common.randomValue(0,2), true);
        }
    }

    /**
     * Turns the cell's walls a quarter turn clockwise: top goes to right, right to bottom, bottom
     * to left and left to top, so a cell with only a top wall ends with only a right wall. These
     * walls are shared, so the neighbouring cells' sides change as well.
     */
    private void rotate(int row, int col){
        // All four walls are read before any is written, so no new value is read back as an old
        // one.
        boolean top = maze.wallExists[row][col][TOP];
        boolean left = maze.wallExists[row][col][LEFT];
        boolean right = maze.wallExists[row][col+1][LEFT];
        boolean bottom = maze.wallExists[row+1][col][TOP];
        maze.wallExists[row][col][TOP] = left;
        maze.wallExists[row][col][LEFT] = bottom;
        maze.wallExists[row][col+1][LEFT] = top;
        maze.wallExists[row+1][col][TOP] = right;

        maze.invalidate();
    }

    public class MazeView extends View {

        /**
         * The extra row and column hold the bottom edge of the last row and the right edge of the
         * last column.
         */
        boolean[][][]wallExists = new boolean[nrRow+1][nrCol+1][2];
        ArrayList<Point> walk = new ArrayList<>();

        public MazeView(Context context) {
            super(context);
            initMaze();
        }

        public void initMaze() {
            // Clears every flag, the extra row and column included.
            for (int row = 0; row < nrRow+1; row++) {
                for (int col = 0; col < nrCol+1; col++) {
                    addWallToMaze(row,col,TOP, false);
                    addWallToMaze(row,col,LEFT, false);
                }
            }
        }

        public void addWallToMaze(int row, int col, int direction, boolean value) {
            wallExists[row][col][direction] = value;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);

            //draw grid
            for (int i = 0; i < nrRow + 1; i++) {
                // Thin 1 px lines mark every cell edge; walls are drawn over them at width 10.
                canvas.drawLine(i * size, 0, i * size, (nrCol + 1) * size, paint);
                canvas.drawLine(0, i * size, (nrCol + 1) * size, i * size, paint);
            }

            //draw walls
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(10);
            for (int row = 0; row < nrRow + 1; row++) {
                for (int col = 0; col < nrCol + 1; col++) {
                    // A TOP wall runs along the cell's upper edge from x col*size to (col+1)*size,
                    // and a LEFT wall runs down its left edge.
                    if (wallExists[row][col][TOP])
                        canvas.drawLine(col * size, row * size, (col + 1) * size, row * size, paint);
                    if (wallExists[row][col][LEFT])
                        canvas.drawLine(col * size, row * size, col * size, (row + 1) * size, paint);
                }
            }

            //draw grid boundary
            paint.setStrokeWidth(10);
            canvas.drawLine(5, 0, 5, nrRow * size, paint);
            canvas.drawLine(nrCol * size, 0, nrCol * size, nrRow * size, paint);
            canvas.drawLine(0, 5, nrCol * size, 5, paint);
            canvas.drawLine(0, nrRow*size, nrCol * size, nrCol*size, paint);

            //draw endpoints
            paint.setColor(Color.BLUE);
            canvas.drawCircle(50,50,30,paint);
            // Marks the centre of the bottom-right cell, the cell that Line scores are measured
            // against.
            canvas.drawCircle(nrCol*size-size/2,nrRow*size-size/2,30,paint);

            //draw walk
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(8);
            int best = 1000;

            // Finds the lowest score among all lines.
            if (lines.size() > 0) {
                for (int l = 0; l < lines.size(); l++) {
                    if (lines.get(l).score < best) best = lines.get(l).score;
                }
            }

            if (lines.size() > 0) {
                for (int l = 0; l < lines.size(); l++) {
                    // Every line that ties for the lowest score is drawn.
                    if (lines.get(l).score == best) {
                        for (int i = 0; i < lines.get(l).points.length - 1; i++) {
                            Point p0 = lines.get(l).points[i];
                            Point p1 = lines.get(l).points[i + 1];
                            // Canvas x comes from the column (p.y) and canvas y from the row
                            // (p.x). Each segment joins cell centres, so with size 100 the point
                            // (2,3) is drawn at (350, 250).
                            canvas.drawLine(p0.y * size + size / 2, p0.x * size + size / 2, p1.y * size + size / 2, p1.x * size + size / 2, paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * One path from the top-left cell, given as the cells it visits in order.
     */
    public class Line{
        Point[] points;
        /**
         * Set once expandLine has tried to extend this path.
         */
        Boolean complete;
        int score;

        public Line(Point[]points){
            this.points = points;
            this.complete = false;
            // The score is fixed when the line is made, as the Common.distance from its last cell
            // to cell (9,9), the bottom-right cell of a 10 by 10 grid.
            this.score = Common.distance(points[points.length-1], new Point(9,9));
        }

        /**
         * Compares by row and column, so a Point built separately with the same coordinates counts
         * as present.
         */
        public boolean contains(Point p){
            for (int i = 0; i < this.points.length; i++) {
                if (this.points[i].x == p.x && this.points[i].y == p.y) return true;
            }
            return false;

        }
    }

}
