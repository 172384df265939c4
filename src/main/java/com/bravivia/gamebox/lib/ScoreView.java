/*
 * Shows a row of seven gray text cells that form a sum such as "5 + 3 - 2 = 6". The scores go in
 * cells 0, 2 and 4, the operators in cells 1, 3 and 5, and the total in cell 6. The type given at
 * construction decides both the second operator symbol and how setScores computes the total, so
 * the shown sign matches the arithmetic.
 */
package com.bravivia.gamebox.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ScoreView extends FrameLayout {
    TextView sViews[];
    int type;

    public ScoreView(Context context, int type) {
        super(context);

        this.type = type;

        sViews = new TextView[7];
        for (int i = 0; i < 7; i++) {
            sViews[i] = new TextView(context);
            sViews[i].setBackgroundColor(Color.LTGRAY);
            sViews[i].setTextSize(20);
            sViews[i].setGravity(Gravity.CENTER);
            addView(sViews[i], Common.params(60, 100, 60 * i, 0));
        }

        sViews[1].setText("+");
        sViews[1].setTextColor(Color.BLACK);
        // Type 1 shows a minus as the second operator, and any other type shows a plus.
        if (type == 1)
            sViews[3].setText("-");
        else
            sViews[3].setText("+");
        sViews[3].setTextColor(Color.BLACK);
        sViews[5].setText("=");
        sViews[5].setTextColor(Color.BLACK);
    }

    public void setScores(int s1, int s2, int s3) {
        int total_score;
        // For example, scores 5, 3 and 2 give 6 with type 1 and 10 with any other type.
        if (type == 1)
            total_score = s1 + s2 - s3;
        else
            total_score = s1 + s2 + s3;

        setScore(0, s1, Color.RED);
        setScore(2, s2, Color.BLUE);
        setScore(4, s3, Color.BLACK);
        setScore(6, total_score, Color.BLACK);
    }

    /**
     * Hides the six cells before the total, leaving a single number in the last cell.
     */
    public void setScores(int s1) {
        sViews[0].setVisibility(GONE);
        sViews[1].setVisibility(GONE);
        sViews[2].setVisibility(GONE);
        sViews[3].setVisibility(GONE);
        sViews[4].setVisibility(GONE);
        sViews[5].setVisibility(GONE);
        setScore(6, s1, Color.BLACK);
    }

    public void setScore(int i, int s, int color) {
        sViews[i].setText(Integer.toString(s));
        sViews[i].setTextColor(color);
    }

}
