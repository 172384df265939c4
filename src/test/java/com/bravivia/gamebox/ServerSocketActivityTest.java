package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ServerSocketActivityTest {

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
        Screens.network("127.0.0.1");
        ServerSocketActivity phone = Screens.start(ServerSocketActivity.class);
        Screens.network("127.0.0.2");
        ServerSocketActivity tablet = Screens.start(ServerSocketActivity.class);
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
}
