/*
 * Plays DotsActivity with its Timer cancelled, so the tests call timeTick themselves. Discs are
 * read by reflection from dots.circles as x, y, r and color. A game starts with 27 discs, and
 * requestedColor, shown as extraButton's fill, is the colour to hit. Tests tap discs and move the
 * tilt point with fed accelerometer and magnetometer readings in the sensor mode picked in the
 * info dialog. They also check that NEW GAME waits for the board and that the timer ends with the
 * screen.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class DotsActivityTest {

    /**
     * Starts the screen with its timer stopped: the tests run its ticks (timeTick) themselves, after
     * the delayed setup, as they come on a device; Robolectric's clock stands still while the timer's runs.
     */
    static DotsActivity start() {
        ActivityController<DotsActivity> controller = Robolectric.buildActivity(DotsActivity.class).create();
        controller.get().timer.cancel();
        controller.start().postCreate(null).resume().visible();
        // 500 ms of looper time lets the delayed board setup run before the screen is returned.
        Screens.idle(500);
        return controller.get();
    }

    /**
     * The discs as {x, y, r, colour}, drawn as the screen draws them; LEGACY graphics paint no pixels,
     * so the pixel at each centre is set to its disc's colour.
     */
    static List<int[]> discs(DotsActivity game) throws Exception {
        // Drawing onto a 1x1 bitmap runs the view's draw code without needing a real surface.
        game.dots.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        List<int[]> discs = new ArrayList<>();
        for (Object circle : game.dots.circles) {
            int[] disc = new int[4];
            String[] names = {"x", "y", "r", "color"};
            for (int i = 0; i < 4; i++) {
                // getDeclaredField finds only fields declared on the circle's own class, and
                // getInt needs a field readable as an int.
                Field field = circle.getClass().getDeclaredField(names[i]);
                field.setAccessible(true);
                disc[i] = field.getInt(circle);
            }
            game.dots.mDrawBitmap.setPixel(disc[0], disc[1], disc[3]);
            discs.add(disc);
        }
        return discs;
    }

    /** A disc of the asked colour, after as many NEW GAMEs as it takes to have one. */
    static int[] askedDisc(DotsActivity game) throws Exception {
        // This loops until a board holds a disc of requestedColor; it would not end if no new game
        // ever produced one.
        while (true) {
            for (int[] disc : discs(game)) {
                if (disc[3] == game.requestedColor) return disc;
            }
            Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 10, 10);
        }
    }

    static int buttonColour(DotsActivity game) {
        return ((GradientDrawable) game.findViewById(R.id.extraButton).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void tappingADiscOfTheAskedColourRemovesItAndAsksAnother() throws Exception {
        DotsActivity game = start();
        int[] asked = askedDisc(game);
        assertEquals(game.requestedColor, buttonColour(game));
        int[] wrong = discs(game).stream().filter(disc -> disc[3] != game.requestedColor).findFirst().get();
        // A disc of another colour is ignored, so all 27 remain.
        Screens.tap(game.touch, wrong[0], wrong[1]);
        assertEquals(27, game.dots.circles.size());

        Screens.tap(game.touch, asked[0], asked[1]);
        List<int[]> left = discs(game);
        assertEquals(26, left.size());
        // The asked disc is gone, and a disc of the current asked colour is still on the board.
        assertTrue(left.stream().noneMatch(disc -> disc[0] == asked[0] && disc[1] == asked[1]));
        assertTrue(left.stream().anyMatch(disc -> disc[3] == game.requestedColor));
        assertEquals(game.requestedColor, buttonColour(game));
        assertEquals(View.VISIBLE, game.findViewById(R.id.extraButton).getVisibility());

        Screens.touch(game.findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(27, game.dots.circles.size());
    }

    @Test
    public void theTiltDotMovesAndRemovesAnAskedDiscOnlyInSensorMode() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        DotsActivity game = start();
        int[] asked = askedDisc(game);
        int colour = game.requestedColor;

        // Normal mode: the unseen dot over an asked disc leaves it
        game.touch.point = new Point(asked[0], asked[1]);
        // In normal mode the unseen dot does nothing to the disc under it.
        game.timeTick();
        assertEquals(27, game.dots.circles.size());
        assertEquals(colour, game.requestedColor);

        Screens.touch(game.findViewById(R.id.infoButton), MotionEvent.ACTION_DOWN, 10, 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton2).performClick();
        // Choosing radio button 2 switches the game to sensor mode.
        assertEquals(2, game.selectedRadioButton);
        // the device rolled to the right
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {-2, 0, 9.6f}).build());
        // Both sensors are fed, since an orientation worked out from gravity and the magnetic
        // field needs both.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {0, 20, -40}).build());
        // Starting 10 px left of the asked disc, one tick with this roll must move the dot exactly
        // onto the centre and remove the disc: 27 becomes 26.
        game.touch.point = new Point(asked[0] - 10, asked[1]);
        game.timeTick();
        assertEquals(new Point(asked[0], asked[1]), game.touch.point);
        assertEquals(26, game.dots.circles.size());
    }

    @Test
    public void newGameBeforeTheBoardIsBuiltWaitsForItAndTheTimerEndsWithTheScreen() {
        ActivityController<DotsActivity> controller = Robolectric.buildActivity(DotsActivity.class).create();
        controller.get().timer.cancel();
        controller.start().postCreate(null).resume().visible();
        // The touch comes before any idle, so before the delayed board setup; after 500 ms the
        // board must still hold 27 discs.
        Screens.touch(controller.get().findViewById(R.id.newGameButton), MotionEvent.ACTION_DOWN, 10, 10);
        Screens.idle(500);
        assertEquals(27, controller.get().dots.circles.size());

        DotsActivity closed = Robolectric.buildActivity(DotsActivity.class).create().destroy().get();
        // java.util.Timer throws IllegalStateException when scheduling on a cancelled timer, so
        // this proves destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> closed.timer.schedule(new TimerTask() { public void run() { } }, 0));
    }
}
