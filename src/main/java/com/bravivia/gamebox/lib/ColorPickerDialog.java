/*
 * Builds a near-full-screen dialog with a grid of color cells and an exit button, and reports
 * either the touched color or a cancel to a ColorPickerDialogListener. The constructor sizes the
 * layout by orientation and reads the "color_table" raw resource. It then parses the resource's
 * "<td>#" entries into int colors, creates one TextView per cell, and posts setUpGrid. nrRow and
 * nrCol must be settled before the color and view arrays are made, since both arrays are sized
 * from them.
 */
package com.bravivia.gamebox.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.bravivia.gamebox.R;

//todo: use RecyclerView
public class ColorPickerDialog extends Dialog {
    //define context in constructor
    Context context;
    //define properties
    int[] colors;
    String fileContentString;
    int nrRow = 14;
    int nrCol = 10;
    /**
     * Pixel gap between cells; it is used as the grid spacing and is subtracted when computing the
     * cell width.
     */
    int margin = 1;

    /**
     * Indexed [row][column]; each cell also stores its color as its text color.
     */
    TextView[][] mViews;
    GridView gridView;

    ColorPickerDialogListener listener;

    //define constructor
    public ColorPickerDialog(Context context, ColorPickerDialogListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        FrameLayout mylayout = new FrameLayout(context);

        setContentView(mylayout);      //note: no params

        //set size
        int ctrlW = (int)(context.getResources().getDisplayMetrics().widthPixels * .95);
        int ctrlH = (int)(context.getResources().getDisplayMetrics().heightPixels * .95);

        //colored background area
        View backgr = new View(context); backgr.setBackgroundColor(Color.DKGRAY);
        mylayout.addView(backgr, Common.params(ctrlW, ctrlH, 0, 0));

        ///variablen:  ctrH + ctrW + ctrL + ctrT
        int ctrW = ctrlW - 80;
        // Portrait example on a 1000 x 2000 px screen: ctrlW is 950, ctrW 870, ctrH 1218, btnSize
        // 142, ctrT 182 and ctrlL 760. The button then sits at the top right, and the grid starts
        // below it at x 40.
        int ctrH = (int)(ctrW * 1.4);
        int ctrL = 40;
        int btnSize = (int)(ctrlW * 0.15);
        int ctrT = btnSize + 40;
        int ctrlL = (int)(ctrlW * 0.8);
        nrRow = 14;
        nrCol = 10;
        // Landscape lets the height drive the sizes and turns the grid into 10 rows by 14 columns,
        // still 140 cells.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ctrH = ctrlH - 80;
            ctrW = (int)(ctrH * 1.4);
            btnSize = (int)(ctrlH * 0.15);
            ctrL = 40;
            ctrT = 40;
            ctrlL = (int)(ctrlW * 0.9);
            nrRow = 10;
            nrCol = 14;
        }
        //gridview
        gridView = new GridView(context); mylayout.addView(gridView, Common.params(ctrW, ctrH, ctrL, ctrT));
        //button exit
        Button button = new Button(context);
        button.setBackgroundResource(R.drawable.icon_exit);
        mylayout.addView(button, Common.params(btnSize, btnSize, ctrlL, 20));
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true for the press and move events keeps the gesture coming to this
                // view so that ACTION_UP arrives; the cancel fires only on release.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.userCanceled();
                    dismiss();
                    return false;
                } else {
                    return true;
                }
            }
        });
        //todo: center grid better
        //get colors
        fileContentString = Common.readResource(context, Common.getFileId(context, "color_table"));
        colors = setUpColorSet(readColorsFromFile());

        //set up views
        setUpViews();

        //run once the grid has been laid out and has a width, however late the dialog is shown
        gridView.post(new Runnable() {
            @Override
            public void run() {
                setUpGrid();
            }
        });
    }

    private String [] readColorsFromFile() {
        // Pre-filled with white so that cells beyond the last entry found in the file show white.
        String [] aColors = new String[300];

        //set all temp. to white
        for (int i = 0; i < 300; i++) aColors[i] = "#FFFFFF";

        //get rid of stuff that is not necessary
        int pos1 =  fileContentString.indexOf("<td>#");
        int i = 0;
        while (pos1 >= 0) {
            // Takes seven characters starting at the '#', so "<td>#RRGGBB" yields "#RRGGBB"; the
            // next search starts just past this match.
            aColors[i++] = fileContentString.substring(pos1 + 4, pos1 + 11);
            pos1 = fileContentString.indexOf("<td>#", pos1 + 5);
        }
        return aColors;
    }

    private int[] setUpColorSet(String [] aStrColors) {
        //copy into color array
        int colors[] = new int[nrRow*nrCol];
        for (int i = 0; i < nrRow*nrCol; i++) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
            // each entry used must be a valid color.
            colors[i] = Color.parseColor(aStrColors[i]);
        }
        return colors;
    }

    private void setUpViews() {
        //set up array of views  (fixed size TextViews)
        mViews = new TextView[nrRow][nrCol];

        for (int r = 0; r < nrRow; r++) {
            for (int c = 0; c < nrCol; c++) {
                mViews[r][c] = new TextView(context);
                // Row-major index: row 2, column 3 with 10 columns reads colors[23].
                int currentColor = colors[Common.getIndex(r, c,nrCol)];
                mViews[r][c].setBackgroundColor(currentColor);
                mViews[r][c].setTextColor(currentColor);
                mViews[r][c].setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reads back the color stored as the text color, so no row or column
                        // lookup is needed.
                        int color = ((TextView)v).getCurrentTextColor();
                        // There is no action check, so the first event the cell gets, the press,
                        // already selects the color and dismisses the dialog.
                        listener.userSelectedAValue(color);
                        dismiss();
                        return false;
                    }
                });
            }
        }
    }

    private void setUpGrid() {
        // Splits the measured width into nrCol cells after the gaps; for example, width 870 with
        // 10 columns and margin 1 gives (870 - 9) / 10 = 86.
        int w =  (gridView.getWidth() - (nrCol-1)*margin) / nrCol;
        GridViewAdapter adapter = new GridViewAdapter(context, mViews, w);
        gridView.setAdapter(adapter);

        //let grid determine size and alignment
        //ignore he parameters set earlier
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
    }
}
