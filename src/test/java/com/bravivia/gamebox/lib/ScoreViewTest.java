/*
 * Checks the equation ScoreView writes for three scores by type, and that a single score stands
 * alone, by reading the visible texts of its first seven sViews.
 */
package com.bravivia.gamebox.lib;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.bravivia.gamebox.MainActivity;
import com.bravivia.gamebox.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreViewTest {

    /**
     * Joins the visible texts with single spaces and trims the end, so hidden parts leave no gaps
     * in the compared string.
     */
    static String shown(ScoreView view) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (view.sViews[i].getVisibility() == View.VISIBLE) {
                text.append(view.sViews[i].getText()).append(' ');
            }
        }
        return text.toString().trim();
    }

    @Test
    public void typeOneSubtractsTheThirdScoreOthersAddItAndOneScoreStandsAlone() {
        MainActivity host = Screens.start(MainActivity.class);
        ScoreView difference = new ScoreView(host, 1);
        difference.setScores(5, 3, 2);
        assertEquals("5 + 3 - 2 = 6", shown(difference));

        ScoreView sum = new ScoreView(host, 0);
        sum.setScores(5, 3, 2);
        assertEquals("5 + 3 + 2 = 10", shown(sum));
        // One score hides the operators, the other scores and the result, leaving just 7.
        sum.setScores(7);
        assertEquals("7", shown(sum));
    }
}
