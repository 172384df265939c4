/*
 * Draws a transparent overlay of thin black lines that splits the view into nrRow by nrCol equal
 * cells, computed from the view's current size on each draw.
 */
package com.bravivia.gamebox.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GridLinesView extends View {

    /**
     * These are public and read on every draw, so a change shows at the next redraw.
     */
    public int nrRow=3, nrCol=4;

    public GridLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        p.setStrokeWidth(1);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);

        // Integer division: a 1000 px wide view with 3 columns gives 333 px cells, so the inner
        // lines fall at 333 and 666 and the last cell is 334 px wide.
        int colWidth = getWidth() / nrCol;
        int rowHeight = getHeight() / nrRow;

        // The loops start at 1 and stop before the count, so only inner lines are drawn and no
        // outer border.
        for (int row=1 ; row<nrRow ; row++) {
            canvas.drawLine(0, row*rowHeight, getWidth(), row*rowHeight, p);
        }

        for (int col=1 ; col<nrCol ; col++) {
            canvas.drawLine(col*colWidth, 0, col*colWidth, getHeight(), p);
        }
    }
}
