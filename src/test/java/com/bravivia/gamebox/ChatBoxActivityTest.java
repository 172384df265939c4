package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Needs the stand-in server stubs/server.js on 127.0.0.1:3000 (README). */
@RunWith(RobolectricTestRunner.class)
public class ChatBoxActivityTest {

    private static ChatBoxActivity connected() throws Exception {
        Screens.setting("server", "http://127.0.0.1:3000");
        ChatBoxActivity chat = Screens.start(ChatBoxActivity.class);
        // The socket is made by a background task, so Screens.await polls until it exists and
        // reports connected.
        assertTrue("connected to stubs/server.js", Screens.await(() -> chat.socket != null && chat.socket.connected()));
        return chat;
    }

    @Test
    public void aSentMessageComesBackFromTheServerIntoTheList() throws Exception {
        ChatBoxActivity chat = connected();
        // This first click has an empty field and must send nothing.
        chat.send.performClick();
        chat.messagetxt.setText("hello");
        chat.send.performClick();
        assertTrue(Screens.await(() -> chat.messagesView.getText().toString().contains("hello")));
        // the empty field sent nothing, and the list is laid out again to show the message
        assertEquals("\nhello", chat.messagesView.getText().toString());
        // The view must be at least two lines tall, for the leading empty line and the message.
        assertTrue(chat.messagesView.getHeight() >= 2 * chat.messagesView.getLineHeight());
        chat.socket.close();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theLastOf45MessagesScrollsIntoViewAboveTheInput() throws Exception {
        ChatBoxActivity chat = connected();
        for (int i = 1; i <= 45; i++) {
            chat.messagetxt.setText("message " + i);
            chat.send.performClick();
        }
        assertTrue(Screens.await(() -> chat.messagesView.getText().toString().endsWith("message 45")));
        // The finger moves from y 1000 to 200, swiping the list upwards.
        Screens.drag(chat.getWindow().getDecorView(), 300, 1000, 300, 200); // a finger up the list
        Screens.idle(500);
        int[] list = new int[2];
        chat.messagesView.getLocationOnScreen(list);
        int[] input = new int[2];
        chat.messagetxt.getLocationOnScreen(input);
        int[] send = new int[2];
        chat.send.getLocationOnScreen(send);
        Layout lines = chat.messagesView.getLayout();
        // The bottom of the last line on screen must not reach below the top of either the input
        // or the send button.
        assertTrue(list[1] + lines.getLineBottom(lines.getLineCount() - 1) <= Math.min(input[1], send[1]));
        chat.socket.close();
    }

    @Test
    public void sendTappedBeforeTheConnectionIsSetUpKeepsTheTextForLater() throws Exception {
        List<Runnable> setup = new ArrayList<>();
        // Background tasks are collected in setup instead of running.
        ShadowPausedAsyncTask.overrideExecutor(setup::add); // the connection task has not run yet
        Screens.setting("server", "http://127.0.0.1:3000");
        ChatBoxActivity chat = Screens.start(ChatBoxActivity.class);
        chat.messagetxt.setText("early");
        chat.send.performClick();
        assertEquals("early", chat.messagetxt.getText().toString());
        // Running the queued tasks now makes the connection; the next click sends the kept text.
        setup.forEach(Runnable::run);
        assertTrue(Screens.await(() -> chat.socket != null && chat.socket.connected()));
        chat.send.performClick();
        assertTrue(Screens.await(() -> chat.messagesView.getText().toString().equals("\nearly")));
        chat.socket.close();
    }

    @Test
    public void leavingTheScreenClosesItsConnection() throws Exception {
        Screens.setting("server", "http://127.0.0.1:3000");
        ActivityController<ChatBoxActivity> screen = Robolectric.buildActivity(ChatBoxActivity.class).setup();
        ChatBoxActivity chat = screen.get();
        assertTrue(Screens.await(() -> chat.socket != null && chat.socket.connected()));
        screen.pause().stop().destroy();
        // The old activity's socket object is still reachable, so its state can be checked after
        // destroy.
        assertTrue(Screens.await(() -> !chat.socket.connected()));
        assertFalse(chat.socket.hasListeners("chat message"));
    }
}
