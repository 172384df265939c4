/*
 * Runs a 10 by 10 tile puzzle in a GridView. Each MosaicTileView holds a four-bit value whose bits
 * choose one of two colours for each of its four triangles, and tapping a tile shifts those bits
 * so that its pattern turns. The tiles are built 200 ms after onCreate and passed to
 * GridViewAdapter. onResume posts readPreferences with the same delay to load both colours and the
 * saved board, and onPause and each colour choice write them back, with the board stored as one
 * character per tile, row by row.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridViewAdapter;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import java.util.Random;

public class MosaicActivity extends AppCompatActivity {

    /**
     * Tiles by row and column; null until setUpGrid runs.
     */
    MosaicTileView[][] mViews;
    GridViewAdapter adapter;
    TextView scoreView;
    int nrRow = 10;
    int nrCol = 10;
    int margin = 1;
    /**
     * Each triangle takes one of nrColors states, so with 2 a tile value runs from 0 to 15.
     */
    int nrColors = 2;
    /**
     * Colours for triangle states 0 and 1; readPreferences replaces them with any stored ones.
     */
    int color1 = Common.color(1);
    int color2 = Common.color(2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maxxline);

        getSupportActionBar().hide();
        additionalUIsetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // readPreferences writes into mViews, which setUpGrid builds. Both are posted with a 200
        // ms delay and onCreate posts first, so at first start the tiles exist by the time this
        // runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                readPreferences();
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before the grid is built (200 ms) no board has been restored, so the saved one stays.
        if (mViews != null) setPreferences();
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

        scoreView = findViewById(R.id.scoreView);
        scoreView.setBackground(Common.roundedShape(Color.WHITE));
        scoreView.setVisibility(View.GONE);

        findViewById(R.id.backgroundView).setBackgroundColor(Common.color(9));

        GridView gridView = findViewById(R.id.gridView);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(v, event);
                // Returning false leaves the event for the GridView to handle as well.
                return false;
            }
        });

        // setUpGrid reads the GridView's width, which is only known after layout, so it is posted
        // 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpGrid();
            }
        }, 200);
    }

    private void setUpGrid() {

        // Each new tile starts with a random value.
        mViews = new MosaicTileView[nrRow][nrCol];
        for (int row = 0; row < nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                mViews[row][col] = new MosaicTileView(this);
            }
        }

        GridView gridView = findViewById(R.id.gridView);
        int gridViewWidth = gridView.getWidth();
        // Spacing takes up nrCol - 1 margins, for example (1089 - 9) / 10 = 108 px for a view 1089
        // px wide.
        int columnWidth = (gridViewWidth - (nrCol - 1) * margin) / nrCol;
        adapter = new GridViewAdapter(this, mViews, columnWidth);
        gridView.setAdapter(adapter);

        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
    }

    private void showInfoDialogue() {
        InfoViewDialogParameters infoViewDialogParameters = new InfoViewDialogParameters("Mosaic", R.string.mosaic_help, null,null, color1, color2, null);
        InfoViewDialog dialoog = new InfoViewDialog(this, infoViewDialogParameters, new InfoViewDialogListener() {

            @Override
            public void userSelectedRadioButton(int i) {

            }

            @Override
            public void userSelectedColor(int nr, int color) {
                if (nr == 1) color1 = color;
                else color2 = color;
                // The new colour is stored at once, together with the board.
                setPreferences();
            }

            @Override
            public void userCanceled() {
                // Builds new tiles with random values and a new adapter, which replaces the board
                // on screen.
                setUpGrid();
            }
        });
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        dialoog.getWindow().setLayout(width, height);
        dialoog.show();
    }

    public int getColor1() {
        return color1;
    }

    public int getColor2() {
        return color2;
    }

    /**
     * Saves the board string and both colours in the activity's own preferences; apply writes them
     * in the background.
     */
    private void setPreferences() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  pref.edit();
        editor.putString("status", saveGameStatus());
        editor.putInt("color1", color1);
        editor.putInt("color2", color2);
        editor.apply();
    }

    private void readPreferences() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Colours fall back to Common.color(1) and Common.color(2) when none are stored.
        color1 = pref.getInt("color1",Common.color(1));
        color2 = pref.getInt("color2",Common.color(2));
        String gameStatus = pref.getString("status","");
        if (gameStatus != "") {
            restoreGameStatus(gameStatus);
            // Restoring changes the values without a redraw, so every tile is invalidated
            // afterwards.
            for (int row = 0; row < nrRow; row++) {
                for (int col = 0; col < nrCol; col++) {
                    mViews[row][col].invalidate();
                }
            }
        }
    }

    /**
     * Stores each tile value v as the character with code v + 48, row by row, so value 5 becomes
     * code 53; restoreGameStatus subtracts 48 again.
     */
    public String saveGameStatus() {

        String dataToSave = "";
        for (int row = 0; row < nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                dataToSave = dataToSave + Character.toString((char)(mViews[row][col].value+48));
            }
        }

        return dataToSave;

    }

    public void restoreGameStatus(String data) {
        for (int row = 0; row < nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                // Position of tile (row, col) in the string; in this 10 by 10 grid, tile (3,4) is
                // character 34, matching the order of saveGameStatus.
                int n = nrRow*row + col;
                mViews[row][col].value = data.charAt(n) - 48;
            }
        }
    }

    private class MosaicTileView extends View {

        public int value;
        Context context;
        private int size;

        public MosaicTileView(Context context){
            super(context);
            this.context = context;
            setRandomValue();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The bits of value, lowest first, give the states of triangles 1 to 4. For example,
            // value 6 (binary 0110) paints triangles 2 and 3 with color2 and triangles 1 and 4
            // with color1.
            int state1 = value % 2;
            int state2 = (value/2 % 2);
            int state3 = (value/4 % 2);
            int state4 = (value/8 % 2);

            // The width is read again on each draw and used for both sides, so the tile is drawn
            // as a square.
            size = getWidth();
            drawTriangle(canvas, 1, state1);
            drawTriangle(canvas, 2, state2);
            drawTriangle(canvas, 3, state3);
            drawTriangle(canvas, 4, state4);
        }

        /**
         * Triangle 1 is the left quarter of the tile, 2 the top, 3 the right and 4 the bottom, all
         * meeting at the centre. State 0 paints color1 and state 1 color2, and both are read from
         * the activity on every draw.
         */
        private void drawTriangle(Canvas canvas, int triangle, int state) {
            int[] colors = {((MosaicActivity)getContext()).getColor1(), ((MosaicActivity)getContext()).getColor2()};
            Path triangle1 = new Path();
            triangle1.setFillType(Path.FillType.EVEN_ODD);
            triangle1.moveTo(0, 0);
            triangle1.lineTo(size/2, size/2);
            triangle1.lineTo(0, size);
            triangle1.close();

            Path triangle2 = new Path();
            triangle2.setFillType(Path.FillType.EVEN_ODD);
            triangle2.moveTo(0, 0);
            triangle2.lineTo(size/2, size/2);
            triangle2.lineTo(size, 0);
            triangle2.close();

            Path triangle3 = new Path();
            triangle3.setFillType(Path.FillType.EVEN_ODD);
            triangle3.moveTo(size/2, size/2);
            triangle3.lineTo(size, 0);
            triangle3.lineTo(size,size);
            triangle3.close();

            Path triangle4 = new Path();
            triangle4.setFillType(Path.FillType.EVEN_ODD);
            triangle4.moveTo(size/2, size/2);
            triangle4.lineTo(size, size);
            triangle4.lineTo(0, size);
            triangle4.close();

            Paint paint = new Paint();
            paint.setColor(colors[state]);
            paint.setStyle(Paint.Style.FILL);

            if (triangle==1) canvas.drawPath(triangle1, paint);
            if (triangle==2) canvas.drawPath(triangle2, paint);
            if (triangle==3) canvas.drawPath(triangle3, paint);
            if (triangle==4) canvas.drawPath(triangle4, paint);
        }

        private void setRandomValue() {
            // Picks each of the four bits separately, one random call per bit.
            value = new Random().nextInt(nrColors)*8 + new Random().nextInt(nrColors)*4 + new Random().nextInt(nrColors)*2 + new Random().nextInt(nrColors);
        }

        /**
         * Turns the pattern a quarter turn clockwise. The bottom bit (8) moves to the left bit
         * (1), and the other three bits shift up one place, so left goes to top, top to right and
         * right to bottom. For example, 12 (right and bottom) becomes 1 + 2*4 = 9 (left and
         * bottom).
         */
        private void rotate(){
            int value1 = (value / 8);
            value1 = value1 + 2*(value - 8*value1);
            value = value1;
        }
    }

    private void newGameTapped(){
        // Before setUpGrid has run there is no board yet, and setUpGrid starts the game itself.
        if (mViews == null) return;
        for (int row = 0; row < nrRow; row++) {
            for (int col = 0; col < nrCol; col++) {
                mViews[row][col].setRandomValue();
                mViews[row][col].invalidate();
            }
        }
    }

    public void exitButtonTapped(View view) {
        // Leaves the activity as the back button would.
        onBackPressed();
    }

    private void handleTouchEvent(View v, MotionEvent event){
        // Before setUpGrid has run there are no cells to touch.
        if (mViews == null) return;

        // The tile size is that of setUpGrid, and tiles lie size + margin apart. With a 1009 px
        // view, tiles are 100 px and x = 250 falls in column 2.
        int size = (v.getWidth() - (nrCol - 1) * margin) / nrCol;
        int x = (int) event.getX();
        int y = (int) event.getY();

        int col = x/(size + margin);
        int row = y/(size + margin);

        // The strip past the last column or row, left over by the division, holds no tile.
        if (event.getAction() == MotionEvent.ACTION_DOWN && row < nrRow && col < nrCol) {
            // rotate changes only value, so the tile must be invalidated to show the turn.
            mViews[row][col].rotate();
            mViews[row][col].invalidate();
        }
    }

}
