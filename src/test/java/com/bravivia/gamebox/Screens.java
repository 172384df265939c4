package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the tests: starts screens as Android does, runs their delayed setups, sends touches. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper for ms milliseconds of clock time (the screens build after 200 ms). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits until done holds (an answer came in over the network), 20 s at most, running the main
     * looper 10 ms of clock time for every 50 ms waited. Returns done.
     */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(10);
        }
        return done.getAsBoolean();
    }

    /** Starts the activity (create, start, resume, laid out) and lets its 200 ms setup run. */
    public static <T extends Activity> T start(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle(300);
        return activity;
    }

    /**
     * Starts the activity and at once, before the screen's 200 ms setup has run, drags a finger
     * across its board (gridView or touchEventView, where it has one) and taps NEW GAME.
     */
    static <T extends Activity> ActivityController<T> touchedAtOnce(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        View board = controller.get().findViewById(R.id.gridView);
        if (board == null) board = controller.get().findViewById(R.id.touchEventView);
        if (board != null) drag(board, 10, 10, 150, 10);
        tap(controller.get().findViewById(R.id.newGameButton), 1, 1);
        return controller;
    }

    /** One touch event at (x, y) in the view's own coordinates, through dispatchTouchEvent. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Opens the screen's help by a touch on INFO and checks the dialog's title; returns the dialog. */
    static Dialog info(Activity activity, String title) {
        touch(activity.findViewById(R.id.infoButton), MotionEvent.ACTION_DOWN, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.infoTitleView)).getText().toString());
        return dialog;
    }

    /** Taps the exit control (last of the button bar of activity_maxxline): the screen closes. */
    static void exit(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.buttonBar)).getChildAt(3).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Stores a setting of the network screens (lib/Common.setting) for the screens started next. */
    static void setting(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString(key, value).commit();
    }

    /** Puts the device on a network at address (a loopback one here): its link and its Wi-Fi address. */
    static void network(String address) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddress.getByName(address), 8));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName(address));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }
}
