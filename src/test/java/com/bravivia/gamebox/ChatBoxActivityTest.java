package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Needs the stand-in server stubs/server.js on 127.0.0.1:3000 (README). */
@RunWith(RobolectricTestRunner.class)
public class ChatBoxActivityTest {

    @Test
    public void aSentMessageComesBackFromTheServerIntoTheList() throws Exception {
        Screens.setting("server", "http://127.0.0.1:3000");
        ChatBoxActivity chat = Screens.start(ChatBoxActivity.class);
        assertTrue("connected to stubs/server.js", Screens.await(() -> chat.socket != null && chat.socket.connected()));

        chat.send.performClick();
        chat.messagetxt.setText("hello");
        chat.send.performClick();
        assertTrue(Screens.await(() -> chat.messagesView.getText().toString().contains("hello")));
        // the empty field sent nothing, and the list is laid out again to show the message
        assertEquals("\nhello", chat.messagesView.getText().toString());
        assertTrue(chat.messagesView.getHeight() >= 2 * chat.messagesView.getLineHeight());
        chat.socket.close();
    }
}
