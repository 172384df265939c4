/*
 * Shows a simple chat screen backed by a Socket.IO connection. A background AsyncTask creates the
 * socket for the configured server address, hands it to the send button through socketCreated,
 * registers a listener for "chat message" events and connects. Each received message is added on
 * the UI thread to an accumulated string shown in the message list. Tapping send emits the typed
 * text as a "chat message" event and clears the field, and onDestroy removes all listeners and
 * closes the socket.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.lang.ref.WeakReference;

public class ChatBoxActivity extends AppCompatActivity {

    //---------------------------------------------------------------------
    // MARK: - Properties
    //-----------------------------------------------------------------------

    public EditText messagetxt;
    public Button send;
    public TextView messagesView;
    /**
     * Set in the background task and used for listeners and closing; socket holds the same object
     * for sending.
     */
    public Socket mSocket;
    public Socket socket;
    /**
     * Read when the activity object is constructed, before onCreate runs.
     */
    public String serverAddress = Common.setting("server", "http://192.168.2.10:3000");
    /**
     * Every received message so far, each preceded by a newline.
     */
    public String messageList;

    // ---------------------------------------------------------------------
    // MARK: - Lifecycle
    // ---------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_box);

        messagetxt = findViewById(R.id.message);
        send = findViewById(R.id.send);
        messagesView = findViewById(R.id.messagelist);

        // Init messages & reset messages list
        messageList = "";
        messagesView.setText("");

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Sending uses socket, which stays null until the background task has created it;
                 // until then a tap sends nothing and the text stays.
                 if (socket != null && !messagetxt.getText().toString().isEmpty()) {
                    socket.emit("chat message", messagetxt.getText().toString());
                    messagetxt.setText("");
                }
            }
        });

        // Socket creation and connecting run off the UI thread; the send button works only once
        // this finishes.
        new SetupConnectionTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSocket stays null if the task has not run yet or IO.socket threw.
        if (mSocket != null) {
            mSocket.off();
            mSocket.close();
        }
    }

    /**
     * Gives the send button its socket.
     */
    private void socketCreated(Socket createdSocket) {
        socket = createdSocket;
    }

    public class SetupConnectionTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Context> mContextRef;

        public SetupConnectionTask(Context context){
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        protected Void doInBackground(Void... objects) {

            try {

                // A malformed server address makes IO.socket throw; the catch below logs it, and
                // no socket is set.
                mSocket = IO.socket(serverAddress);

                socketCreated(mSocket);

                // Listener is registered before connecting, so messages arriving right after
                // connect are caught. The payload is read as a String and shown on the UI thread.
                mSocket.on("chat message", args -> runOnUiThread(() -> chatMessageReceived((String) args[0])));
                if (!mSocket.connected()) mSocket.connect();
            } catch (Exception e) {
                Log.e("SocketIO", "Well that's not good.", e);
            }
            return null;
        }
    }

    public void chatMessageReceived(String message) {
        // Starting from an empty list, receiving "hi" gives "\nhi", so the first shown line is
        // blank.
        messageList += "\n" + message;
        messagesView.setText(messageList);
    }
}
