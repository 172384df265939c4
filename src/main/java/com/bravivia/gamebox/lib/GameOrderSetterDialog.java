/*
 * Shows a modal dialog with a 4-column grid of 17 numbered blue tiles that the user can press and
 * drag. While a tile is dragged it is hidden in its cell, and a black floating tile with its
 * number follows the finger; on release the tile is shown in its cell again. The constructor
 * builds the stacked FrameLayout, fills gameNr with 0 to 16, and creates the tiles from it. It
 * then defers the adapter setup briefly so the grid's width can be read to size square cells. Grid
 * touches go through handleTouchEvent, which turns the press into a tile index with viewNrFor and
 * keeps it in selectedNr for the moves and the release; OK closes the dialog.
 */
package com.bravivia.gamebox.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

public class GameOrderSetterDialog extends Dialog {

    Context context;
    TextView[] mViews;
    GridView gridView;
    /**
     * Index of the tile pressed at ACTION_DOWN, kept for the MOVE and UP events of the same
     * gesture.
     */
    int selectedNr;
    /**
     * Floating tile that follows the finger during a drag; it stays hidden while no drag is going
     * on.
     */
    TextView movingView;
    float dX, dY;

    int nrCol = 4;
    int nrGames = 17;
    /**
     * setUpViews reads gameNr[i] for each of the nrViews tiles, so nrViews must not exceed
     * nrGames.
     */
    int nrViews = 17;
    int margin = 10;
    int[] gameNr;

    public GameOrderSetterDialog(Context context) {
        super(context);

        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        setCanceledOnTouchOutside(false); // prevent leaving dialog by touching outside the dialog

        FrameLayout frameLayout = new FrameLayout(this.context); // allows stacking views
        setContentView(frameLayout);

        // The background
        View back = new View(this.context);
        back.setBackgroundColor(Color.DKGRAY);
        frameLayout.addView(back, Common.params(1080, 1660, 0, 0));

        gridView = new GridView(this.context);

        gridView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return handleTouchEvent(v, event);
            }
        });
        frameLayout.addView(gridView, Common.params(1000, 1400, 40, 40));

        movingView = new TextView(this.context);
        movingView.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams lp = Common.params(200, 200, 100, 1200);
        movingView.setVisibility(View.GONE);
        movingView.setText("");
        movingView.setTextColor(Color.WHITE);
        frameLayout.addView(movingView, lp);

        Button ok = new Button(this.context);
        ok.setText("OK");
        ok.setTextSize(25);
        ok.setBackground(Common.roundedShape(Color.LTGRAY));
        ok.setTextColor(Color.BLACK);

        frameLayout.addView(ok, Common.params(200, 100, 500, 1480));

        ok.setOnTouchListener(new android.view.View.OnTouchListener()
        {
            public boolean onTouch ( View v, MotionEvent event ) {
                // Other actions return true so this listener keeps receiving the gesture until the
                // finger is lifted.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // close this dialog immediately
                    dismiss();
                    return false;
                }
                return true;
            }
        });

        // gameNr must be filled before setUpViews runs, because each tile's label is read from it;
        // here it holds 0 to 16 in order.
        gameNr = new int[nrGames];

        for (int i=0 ; i<nrGames ; i++) {
            gameNr[i] = i;
        }

        setUpViews();

        // Allow for gridView width to be determined first
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                setUpGrid();
            }
        }, 20);
    }

    private void setUpViews()
    {
        mViews = new TextView[nrViews];

        for (int i=0 ; i<nrViews ; i++) {
            mViews[i] = new TextView(context);
            mViews[i].setBackgroundColor(Color.BLUE);
            mViews[i].setText(Integer.toString(gameNr[i]));
            mViews[i].setTextColor(Color.WHITE);
            mViews[i].setTextSize(20);
            mViews[i].setGravity(Gravity.CENTER);
        }
    }

    private void setUpGrid()
    {
        // With a grid 1000 px wide: (1000 - 3 * 10) / 4 = 242 px per column; the adapter uses this
        // for both width and height, so the cells are square.
        int colWidth = (gridView.getWidth() - (nrCol - 1) * margin) / nrCol; //# columns * width + columns-1 * margin < total width
        GridViewAdapter adapter = new GridViewAdapter(context, mViews, colWidth);

        gridView.setAdapter(adapter);

        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
    }

    public boolean handleTouchEvent(View view, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                selectedNr = viewNrFor(event.getX(), event.getY());
                // A press beyond the last tile (index 17 or more) is consumed and ignored; since
                // selectedNr keeps that value, the MOVE and UP checks below ignore the rest of the
                // gesture too.
                if (selectedNr > nrViews-1) return true;

                // The pressed tile is hidden so it looks lifted out of the grid while movingView
                // stands in for it.
                mViews[selectedNr].setVisibility(View.GONE);

                movingView.setVisibility(View.VISIBLE);
                movingView.setText(Integer.toString(selectedNr));
                movingView.setTextSize(20);
                movingView.setGravity(Gravity.CENTER);
                movingView.bringToFront();

                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();


                // The floating tile is placed at the finger's screen position shifted by fixed
                // offsets; a zero-duration animation moves it at once.
                float newX = event.getRawX() - 270;
                float newY = event.getRawY() - 530;

                movingView.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                break;

            case MotionEvent.ACTION_MOVE:
                if (selectedNr > nrViews-1) return true;
                float newX_ = event.getRawX() - 270;
                float newY_ = event.getRawY() - 530;

                movingView.animate()
                        .x(newX_)
                        .y(newY_)
                        .setDuration(0)
                        .start();
                break;

            case MotionEvent.ACTION_UP:
                if (selectedNr > nrViews-1) return true;
                movingView.setVisibility(View.GONE);

                // The tile reappears in its old cell; the drop changes neither mViews nor gameNr.
                mViews[selectedNr].setVisibility(View.VISIBLE);
                break;
        }
        // Returning false passes the event on to the GridView's own touch handling as well.
        return false;
    }

    private int viewNrFor(float x, float y)
    {
        // Cells are taken to be 250 px apart, 4 per row
        int col = (int) (x / 250);

        // For example, a touch at (600, 300) gives col 2, row 1 and tile 1 * 4 + 2 = 6.
        int row = (int) (y / 250);

        return(row * nrCol + col);
    }
}
