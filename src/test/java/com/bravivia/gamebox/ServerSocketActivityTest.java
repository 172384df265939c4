package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerSocketActivityTest {

    private final List<ActivityController<ServerSocketActivity>> screens = new ArrayList<>();

    /** Starts the screen on a device at address (as Screens.start does); it is left after the test. */
    private ServerSocketActivity start(String address) throws Exception {
        Screens.network(address);
        screens.add(Robolectric.buildActivity(ServerSocketActivity.class).setup());
        Screens.idle(300);
        return screens.get(screens.size() - 1).get();
    }

    /** The user leaves the screen: it is paused, stopped and destroyed. */
    private void leave(ServerSocketActivity activity) {
        for (ActivityController<ServerSocketActivity> screen : new ArrayList<>(screens)) {
            if (screen.get() == activity) {
                screens.remove(screen);
                screen.pause().stop().destroy();
            }
        }
    }

    @After
    public void leaveAll() {
        new ArrayList<>(screens).forEach(screen -> leave(screen.get()));
    }

    /** One line to the server on port 3001, as the screen sends it; returns its answer. */
    private static String send(String line) throws Exception {
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", 3001)) {
                socket.setSoTimeout(5000);
                new PrintWriter(socket.getOutputStream(), true).println(line);
                return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            } catch (ConnectException notYetListening) {
                if (i == 100) {
                    throw notYetListening;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void theBoardAndWordsGoToThePhoneThatShowsThem() throws Exception {
        // Two devices on this machine: the phone at 127.0.0.1 (named localhost), the tablet at 127.0.0.2.
        Screens.setting("subnet", "127.0.0");
        Screens.setting("playerPhone", "localhost");
        ServerSocketActivity phone = start("127.0.0.1");
        ServerSocketActivity tablet = start("127.0.0.2");
        assertTrue(Screens.await(() -> "127.0.0.1".equals(phone.phoneIpAddress) && "127.0.0.1".equals(tablet.phoneIpAddress)));
        Screens.idle(10000); // the phone starts its server

        // A line that is no board is answered too, and the server goes on.
        assertEquals("OK", send("no board"));

        Screens.touch(tablet.newGameButton, MotionEvent.ACTION_DOWN, 1, 1);
        View grid = tablet.findViewById(R.id.gridView);
        int size = tablet.size;
        Screens.drag(grid, size / 2, size / 2, size * 3 / 2, size / 2);
        String word = tablet.createdWords.get(0);
        assertEquals(2, word.length());
        assertTrue(Screens.await(() -> phone.wordsView.getText().toString().equals(word + "\n")));
        for (int i = 0; i < 16; i++) {
            assertEquals(tablet.mViews[i].getText(), phone.mViews[i].getText());
        }

        ((ViewGroup) phone.findViewById(R.id.buttonBar)).getChildAt(2).performClick(); // the X
        assertTrue(phone.isFinishing());
    }

    @Test
    public void aDeviceOffTheSubnetPlaysAndAWordEndsBelowTheBoard() throws Exception {
        Screens.setting("subnet", "10.1.2"); // the device is at 127.0.0.2, on no such network
        ServerSocketActivity device = start("127.0.0.2");
        Screens.idle(10000);
        Screens.touch(device.newGameButton, MotionEvent.ACTION_DOWN, 1, 1);
        int size = device.size;
        View grid = device.findViewById(R.id.gridView);
        Screens.drag(grid, size / 2, size / 2, size / 2, size * 5); // down past the last row
        // A press below the board starts no word: a tap there, or a drag from there onto the board, records none.
        Screens.tap(grid, size / 2, size * 5);
        Screens.drag(grid, size * 3 / 2, size * 5, size * 3 / 2, size / 2);
        assertEquals(List.of(device.mViews[0].getText().toString()), device.createdWords);
    }

    @Test
    public void thePhoneServesOnceItsSlowScanFindsItAndAgainWhenReopened() throws Exception {
        Screens.setting("subnet", "127.0.0");
        Screens.setting("playerPhone", "localhost");
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add); // each network scan runs when the test says
        ServerSocketActivity phone = start("127.0.0.1");
        Screens.idle(10000); // ten seconds pass before the scan reaches the phone's address
        Thread scan = new Thread(scans.get(0));
        scan.start();
        scan.join();
        Screens.idle(10);
        assertEquals("OK", send("no board"));

        // The user leaves the screen and opens it again: the new one serves the boards.
        leave(phone);
        ServerSocketActivity again = start("127.0.0.1");
        scan = new Thread(scans.get(1));
        scan.start();
        scan.join();
        Screens.idle(10);
        assertEquals("OK", send("{\"gameId\":1,\"board\":[\"A\",\"B\"],\"words\":[\"AB\"]}"));
        assertTrue(Screens.await(() -> again.wordsView.getText().toString().equals("AB\n")));
    }
}
