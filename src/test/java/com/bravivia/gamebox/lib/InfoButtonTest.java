/*
 * Checks that InfoButton adds its panel to the given root only on release, shows the HTML as plain
 * text followed by a close hint, and removes the panel when it is tapped.
 */
package com.bravivia.gamebox.lib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravivia.gamebox.MainActivity;
import com.bravivia.gamebox.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoButtonTest {

    @Test
    public void releaseOpensTheHtmlPanelAndATapOnItClosesIt() {
        Activity host = Screens.start(MainActivity.class);
        FrameLayout root = new FrameLayout(host);
        InfoButton button = new InfoButton(host, root, "<b>Rules</b> &amp; tips");
        Screens.touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        // Pressing alone adds nothing; the panel waits for ACTION_UP.
        assertEquals(1, root.getChildCount());
        Screens.touch(button, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(2, root.getChildCount());
        TextView panel = (TextView) root.getChildAt(1);
        // The tags are dropped, &amp; is decoded to &, and three line breaks precede the close
        // hint.
        assertEquals("Rules & tips\n\n\nTap HERE to close this info window", panel.getText().toString());

        Screens.tap(panel, 5, 5);
        assertEquals(1, root.getChildCount());
    }
}
