package com.bravivia.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The start command (see README): starts one activity under Robolectric as Android would, lets its
 * delayed setup run, prints the texts it shows and, in native graphics
 * (-Drobolectric.graphicsMode=NATIVE), writes target/&lt;Activity&gt;.png of the whole window. Not
 * part of the test run: surefire runs it only when named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // The device's network is this machine's loopback, and so are the settings of the network
        // screens (lib/Common.setting); -Dsetting.<key>=<value> sets one otherwise.
        Screens.network("127.0.0.1");
        Map<String, String> settings = new HashMap<>(Map.of("server", "http://127.0.0.1:3000",
                "subnet", "127.0.0", "peer", "127.0.0.1", "playerOnePhone", "localhost", "playerPhone", "localhost"));
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("setting.")) {
                settings.put(key.substring("setting.".length()), System.getProperty(key));
            }
        }
        settings.forEach(Screens::setting);
        // The start screen first, as a user opens the app: it loads the graphics, so that a screen
        // whose Timer runs on real time (Dots, FallingBlocks) is laid out before its first tick.
        if (!name.equals("MainActivity")) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            main.pause().stop().destroy();
        }
        Class<? extends Activity> activityClass = Class.forName(name.contains(".") ? name : "com.bravivia.gamebox." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View window = activity.getWindow().getDecorView();
        String picture = "none (legacy graphics)";
        // Legacy graphics draw no real picture, so one is written in native graphics only.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            picture = "target/" + activityClass.getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println(activityClass.getSimpleName() + " " + window.getWidth() + "x" + window.getHeight() + " px, picture: " + picture);
        printTexts(window);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
