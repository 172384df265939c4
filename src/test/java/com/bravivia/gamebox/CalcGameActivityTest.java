/*
 * Plays CalcGameActivity by tapping its key buttons. The first four distinct digits pressed become
 * gameString and move mode from 0 to 1, with a target of 1 shown on extraButton. An entered
 * expression from those digits that equals the target is logged in telstrook and raises the target
 * by one. A miss stays in result in red. The tests also cover clearing, the NEW GAME reset and
 * keeping the game after the screen stops.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalcGameActivityTest {

    /** Presses the calculator's keys (built in the grid's frame) by their titles. */
    private static void press(CalcGameActivity game, String... keys) {
        ViewGroup frame = game.findViewById(R.id.gridFrameLayout);
        for (String key : keys) {
            View button = frame.findViewWithTag(key);  // ENTER has no tag: found by its text
            // Keys without a tag are searched by text from child 3 on. A title that is on no
            // button ends in a NullPointerException once getChildAt runs past the last child.
            for (int i = 3; button == null; i++) {
                button = key.contentEquals(((TextView) frame.getChildAt(i)).getText()) ? frame.getChildAt(i) : null;
            }
            Screens.tap(button, 1, 1);
        }
    }

    private static String text(CalcGameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void fourDigitsThenHitsRaiseTheTargetAndNewGameStartsOver() {
        CalcGameActivity game = Screens.start(CalcGameActivity.class);
        press(game, "1", "2", "3", "4");
        // After four digits the target starts at 1.
        assertEquals("1", text(game, R.id.extraButton));
        press(game, "3", "-", "2", "ENTER");
        // A hit adds a line "target   =   expression" to telstrook, so 3-2 = 1 logs target 1 and
        // the target rises to 2.
        assertEquals("\n1   =   3-2", game.telstrook.getText().toString());
        assertEquals("2", text(game, R.id.extraButton));
        press(game, "4", "+", "1", "ENTER");
        // 4+1 is 5, not the target 2, so it stays in result and turns red.
        assertEquals("4+1", game.result.getText().toString());
        assertEquals(Color.RED, game.result.getCurrentTextColor());

        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("", text(game, R.id.extraButton));
        assertEquals("", game.telstrook.getText().toString());
        // NEW GAME empties the target and the log and returns to digit-picking mode 0.
        assertEquals(0, game.mode);

        Screens.info(game, "CalcGame");
        Screens.exit(game);
    }

    @Test
    public void eachPickedDigitOnceAndTheGameIsKept() {
        ActivityController<CalcGameActivity> controller = Robolectric.buildActivity(CalcGameActivity.class).setup();
        Screens.idle(300);
        CalcGameActivity game = controller.get();
        press(game, "5", "5", "+", "6", "7", "8");  // a digit is picked once, keys other than digits not at all
        assertEquals("5678", game.gameString);
        assertEquals(1, game.mode);

        press(game, "1", "7", "7", "/", "5");  // 1 was not picked, 7 is used once
        assertEquals("7/5", game.result.getText().toString());
        // Three C presses remove 7/5 key by key; then 6-5 = 1 hits target 1 and raises it to 2.
        press(game, "C", "C", "C", "6", "-", "5", "ENTER");
        assertEquals("2", text(game, R.id.extraButton));
        // A lone 6 misses target 2, and C then empties result and turns it black again.
        press(game, "6", "ENTER", "C");
        assertEquals("", game.result.getText().toString());
        assertEquals(Color.BLACK, game.result.getCurrentTextColor());

        // The screen is only paused and stopped, not destroyed; the new screen must restore mode,
        // target and log.
        controller.pause().stop();
        CalcGameActivity again = Screens.start(CalcGameActivity.class);
        assertEquals(1, again.mode);
        assertEquals("2", text(again, R.id.extraButton));
        assertEquals("\n1   =   6-5", again.telstrook.getText().toString());
        // 8-6 = 2 hits the restored target, which rises to 3.
        press(again, "8", "-", "6", "ENTER");
        assertEquals("3", text(again, R.id.extraButton));
    }

    @Test
    public void leavingBeforeTheCalculatorIsBuiltKeepsTheGame() {
        ActivityController<CalcGameActivity> controller = Robolectric.buildActivity(CalcGameActivity.class).setup();
        Screens.idle(300);
        press(controller.get(), "5", "6", "7", "8");
        controller.pause().stop();
        Screens.touchedAtOnce(CalcGameActivity.class).pause().stop();  // touched and left within 200 ms
        assertEquals("5678", Screens.start(CalcGameActivity.class).gameString);
    }

    @Test
    public void onlyTheTargetsValueTypedInThisGameHitsIt() {
        CalcGameActivity game = Screens.start(CalcGameActivity.class);
        // The first four keys pick the digits, so the expression starts at the second 8.
        press(game, "1", "3", "6", "8", "8", "/", "6", "ENTER");  // 1.33 is not 1
        assertEquals(Color.RED, game.result.getCurrentTextColor());
        assertEquals("1", text(game, R.id.extraButton));
        // (8/6-1)*3 gives 0.9999999999999998 in doubles yet still counts as hitting 1.
        press(game, "C", "C", "C", "(", "8", "/", "6", "-", "1", ")", "*", "3", "ENTER");  // 0.9999999999999998
        assertEquals("2", text(game, R.id.extraButton));

        // Typed but not entered before NEW GAME, so the ENTER afterwards must log nothing.
        press(game, "6", "/", "3", "-", "1");  // 1, not entered
        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 1, 1);
        press(game, "ENTER");
        assertEquals("", game.telstrook.getText().toString());
    }
}
