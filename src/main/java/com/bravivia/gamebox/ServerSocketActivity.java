/*
 * Runs a 4x4 letter-board word game and shares its board and word list as one-line JSON messages
 * over TCP port 3001 with another device. onCreate reads this device's own address, starts a
 * background scan of the subnet for the configured phone and tablet host names, and schedules grid
 * building, which in turn schedules setUpServer about ten seconds later. The device whose own
 * address equals the phone address found by the scan becomes the server; the other path sends
 * status to that phone. Touch handling, the timer and incoming messages all update the shared
 * mViews, list and createdWords on the UI thread.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridLinesView;
import com.bravivia.gamebox.lib.GridViewAdapter;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game screen; only one game at a time is tracked, and gameOver starts true so touches are ignored
 * until the first new game.
 */
public class ServerSocketActivity extends AppCompatActivity {

    /**
     * Read by the server thread only between accepted connections, so setting it alone does not
     * stop a blocked accept; onDestroy also closes the socket for that.
     */
    private volatile boolean end = false;

    final Handler handler = new Handler();

    /**
     * Guards startServerSocket so at most one server thread starts, although setUpServer is
     * reached both from the delayed post and from setPhoneIpAddress.
     */
    boolean isServer = false;

    GridLinesView glv;

    /**
     * Seconds left in the current game; initGame sets it to 120 and each timer tick takes one off.
     */
    int timeLeft;
    Timer timer;
    MyTimerTask myTimerTask;
    /**
     * Assigned on the server thread and closed from onDestroy on the UI thread, hence volatile.
     */
    volatile ServerSocket serverSocket;

    Button newGameButton;
    Button timingButton;
    TextView wordsView;
    TextView mbvView;

    FrameLayout root;

    // our array of button views
    TextView[] mViews;

    // our matrix dimensions
    int nrRow, nrCol;

    /**
     * Shuffled letter pool; entry i is shown in cell i and the first 16 entries are what toJson
     * sends as the board.
     */
    List<String> list;

    // size of a button
    int size;

    // margin around every button
    int margin;

    /**
     * Finished words, either from this user's drags or replaced wholesale by a received status.
     */
    ArrayList<String> createdWords;

    /**
     * Index of the last cell added to the word; ACTION_MOVE compares against it to notice that the
     * finger entered a different cell.
     */
    int currentIndex;
    /**
     * Null when the press started off the board, which makes ACTION_UP record nothing and
     * ACTION_MOVE add nothing.
     */
    String currentWord;
    boolean gameOver;
    /**
     * Set when the drag re-enters a cell already in the word; it blocks further letters until the
     * finger is lifted.
     */
    boolean wordOver;
    String serverAddress = Common.setting("peer", "192.168.2.7");
    String gameStatus = "";
    String ownIpAddress = "";
    /**
     * Filled by the network scan; stays empty until the phone host is found.
     */
    String phoneIpAddress = "";
    String tabletIpAddress = "";

    /**
     * Holder for a game id, the board letters and two word lists whose words carry two approval
     * flags; toJson and handleStatusResult work on org.json objects directly rather than on this
     * type.
     */
    public class GameStatus {
        public class Word {
            private String word;
            private Boolean approved1;
            private Boolean approved2;
        }

        private String gameId;
        private List<String> board;
        private List<String> words1;
        private List<String> words2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordcrack);
        getSupportActionBar().hide();

        additionalUIsetup();

        // InetAddress.toString() puts a slash before the address, so it is stripped here to
        // compare equal to the plain address the scan passes to setPhoneIpAddress; if no link
        // address matches the subnet setting the value stays null and setUpServer never matches.
        ownIpAddress = getOwnIpAddress();
        if (ownIpAddress != null) {
            ownIpAddress = ownIpAddress.replace("/", "");
        }

        // The scan runs off the UI thread and reports back through setPhoneIpAddress and
        // setTabletIpAddress.
        NetworkSniffTask nsTask = new NetworkSniffTask(this);
        nsTask.execute();

        // no game is running until the user taps "new game"
        gameOver = true;

    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so no tick posts timerTick against a destroyed screen.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // ends the server thread and frees port 3001
        end = true;
        // Closing the socket makes a blocked accept throw, which ends the server thread through
        // its IOException catch.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void additionalUIsetup() {

        mbvView = findViewById(R.id.mbvView);
        wordsView = findViewById(R.id.wordsView);
        wordsView.setMovementMethod(new ScrollingMovementMethod());
        root = findViewById(R.id.root);

        glv = findViewById(R.id.gridLinesView);
        // The drawn grid lines use their own row and column counts; they must stay equal to nrRow
        // and nrCol set below.
        glv.nrRow = 4;
        glv.nrCol = 4;

        newGameButton = findViewById(R.id.newGameButton);
        newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
        newGameButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Only ACTION_DOWN starts a game, so one tap gives one new game; returning false
                // lets the button still handle the rest of the gesture.
                if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                    newGameTapped();
                }
                return false;
            }
        });

        Button infoButton = findViewById(R.id.infoButton);
        infoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                }
                return false;
            }
        });

        // initialize dimensions of grid
        nrRow = 4;
        nrCol = 4;

        // One pixel between cells, used both in the cell size formula and as the GridView spacing.
        margin = 1;

        // We have to delay some of the initialization, because the width of the
        // GridView will be 0 in onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setUpGrid();
            }
        }, 20);

    }

    /**
     * Builds the cell views once the GridView has a width. Example: width 1000, margin 1, 4
     * columns gives (1000 - 3) / 4 = 249 pixels per cell; handleTouchEvent divides touch
     * coordinates by this same size.
     */
    private void setUpGrid() {

        // find the GridView
        GridView gv = findViewById(R.id.gridView);

        // get the width of the GridView
        int w = gv.getWidth();

        // get the number of columns
        int columnCount = nrCol;

        // determine the size of a button
        // (width of GridView minus total margins)
        // divided by
        // number of columns
        size = (w - (columnCount - 1) * margin) / columnCount;

        // initialize views array
        mViews = new TextView[columnCount * nrRow];

        // generate a bunch of TextViews
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = new TextView(this);

            // make them transparent on white grid
            mViews[i].setBackgroundColor(Color.TRANSPARENT);
        }

        // Every touch on the grid goes to handleTouchEvent and is consumed here regardless of what
        // that method returns, so the GridView does no selection or scrolling of its own.
        gv.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent me){
                handleTouchEvent(v, me);
                return true;
            }
        });

        // create adapter that holds the views and size info
        GridViewAdapter adapter = new GridViewAdapter(this, mViews, size);

        // connect GridView to adapter
        gv.setAdapter(adapter);

        // make background transparent, so GridLines get through
        gv.setBackgroundColor(Color.TRANSPARENT);

        // set GridView column count
        gv.setNumColumns(columnCount);

        gv.setColumnWidth(GridView.AUTO_FIT);
        gv.setHorizontalSpacing(margin);
        gv.setVerticalSpacing(margin);

        // give the network scan time to find the phone before deciding on the server role; a
        // slower scan decides it when it finds the phone (setPhoneIpAddress)
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setUpServer();
            }
        }, 10000);

    }

    /**
     * Becomes the server only when the scanned phone address equals this device's address, i.e.
     * this device is the phone; both callers run on the UI thread, so the check and set of
     * isServer do not race.
     */
    private void setUpServer() {
        if (!isServer && phoneIpAddress.equals(ownIpAddress)) {
            isServer = true;
            startServerSocket();
        }
    }

    /**
     * Opens the help dialog at 90% of the screen width and height; the listener callbacks do
     * nothing.
     */
    private void showInfoDialogue() {

        // show a dialog
        InfoViewDialogParameters params = new InfoViewDialogParameters("WordCrack", R.string.wordcrack_help,
                null, null,
                null, null, null);

        InfoViewDialog infoViewDialog = new InfoViewDialog(this, params, new InfoViewDialogListener() {
            public void userSelectedRadioButton(int groupTag) {
            }
            public void userCanceled() {
            }
            public void userSelectedColor(int groupTag, int color) {
            }

        });
        // Set the desired layout attributes
        int displayWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        int displayHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.9);

        // Set the desired dimensions for the dialog window
        infoViewDialog.getWindow().setLayout(displayWidth, displayHeight);
        infoViewDialog.show();
    }

    /**
     * Starts a new game: fills the board from a shuffled pool, clears words and the word display,
     * restarts the countdown and sends the fresh status to the phone address.
     */
    private void initGame() {
        list = new ArrayList<String>();
        int i = 0;
        while (i < 100) {
            // Each pass takes one character of the letter string, so the string must be at least
            // 100 characters long.
            list.add("AAAAAABBCCDDDDDEEEEEEEEEEEEEEEEEEFFGGGHHIIIIJJKKKLLLMMMNNNNNNNNNNOOOOOOPPQRRRRRSSSSSTTTTTUUUVVWWXYZZ".substring(i ,i + 1));
            i += 1;
        }
        Collections.shuffle(list);
        Collections.shuffle(list);
        Collections.shuffle(list);
        Collections.shuffle(list);
        Collections.shuffle(list);
        Collections.shuffle(list);

        // The same idx picks the letter from list and the view, so cell idx always shows list
        // entry idx, which is the order toJson sends.
        for (int row=0; row < nrRow; row++) {
            for (int col=0; col < nrCol; col++) {
                int idx = Common.getIndex(row, col, nrCol);
                mViews[idx].setText(list.get(idx));
            }
        }
        showPixels();
        createdWords = new ArrayList<String>();
        showWords();
        wordsView.scrollTo(0,0);
        mbvView.setText("");
        wordOver = false;

        gameOver = false;
        timeLeft = 120;
        // Cancelling the old timer keeps a restart in mid-game from leaving two countdowns
        // running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();

        // With delay 0 the first tick runs at once, so the button shows 119 immediately and the
        // 120th tick, about 119 seconds later, reaches 0.
        timer.schedule(myTimerTask, 0, 1000);
        sendStatus(phoneIpAddress, toJson());
    }

    private void gameOver() {
    }

    /**
     * Runs on the UI thread through MyTimerTask. At 0 the timer stops and gameOver makes
     * handleTouchEvent ignore further touches until the next new game.
     */
    private void timerTick() {
        timeLeft -= 1;
        newGameButton.setText("" + Integer.toString(timeLeft));

        if (timeLeft == 0) {
            timer.cancel();
            gameOver = true;
            newGameButton.setText("NEW GAME");
            gameOver();
        }
    }

    /**
     * Resets every cell to white, which clears the yellow and red path marks; handleTouchEvent
     * detects reused cells by their yellow background, so cells are free again only after this
     * runs.
     */
    private void showPixels() {
        for (int row=0; row < nrRow; row++) {
            for (int col=0; col < nrCol; col++) {
                int idx = Common.getIndex(row, col, nrCol);
                mViews[idx].setBackgroundColor(Color.WHITE);
                mViews[idx].setTextSize(30);
                mViews[idx].setGravity(Gravity.CENTER);
            }
        }
    }

    private void addToWords(String word) {
        createdWords.add(word);
    }

    /**
     * Rebuilds the whole list text, one word per line, then scrolls so the last line is visible.
     */
    private void showWords() {

        String newText = "";
        for (String word: createdWords) {
            newText += word + '\n';
        }
        wordsView.setText(newText);

        // scroll text to end
        int scrollAmount = 0;
        Layout layout = wordsView.getLayout();
        if (layout != null) {
            int lastLineBottom = layout.getLineBottom(wordsView.getLineCount() - 1);
            // Example: last line bottom 500, scrollY 0, height 300, paddings 10 and 10 gives 500 -
            // 0 - 300 + 20 = 220 pixels to scroll; a layout that is still null before the first
            // layout pass means no scrolling.
            scrollAmount = lastLineBottom - wordsView.getScrollY() - wordsView.getHeight() + wordsView.getPaddingTop() + wordsView.getPaddingBottom();
            if (scrollAmount > 0) {
                wordsView.scrollBy(0, scrollAmount);
            }
       }
    }

    private void newGameTapped() {
        initGame();
    }

    /**
     * Maps the touch to a cell by dividing coordinates by the cell size, e.g. x 600 with size 249
     * gives column 2; integer division truncates toward zero, so x from -248 to -1 also gives
     * column 0.
     */
    public boolean handleTouchEvent(View v, MotionEvent ev) {
        if (gameOver) {
            return true;
        }
        String tappedText;

        int currentCol = (int) ev.getX() / size;
        int currentRow = (int) ev.getY() / size;

        // a finger off the 4x4 board touches no button; lifting it there still ends the word,
        // and a press there starts none
        if ((currentRow < 0 || currentRow > nrRow - 1 || currentCol < 0 || currentCol > nrCol - 1)
                && ev.getAction() != MotionEvent.ACTION_UP) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) currentWord = null;
            return true;
        }

        // get currently touched button index
        int currentButton = Common.getIndex(currentRow, currentCol, nrCol);

        // margin towards much outside button is ignored
        int m = size / 3;

        switch (ev.getAction()) {

            // when user taps screen
            case MotionEvent.ACTION_DOWN:
                // A press starts a new word with the pressed cell's letter; showPixels clears the
                // previous path before the cell is marked yellow.
                currentIndex = currentButton;
                tappedText = (String) mViews[currentButton].getText();
                currentWord = tappedText + "";
                mbvView.setText(currentWord);

                showPixels();
                mViews[currentButton].setBackgroundColor(Color.YELLOW);
                break;

            // when user lifts his finger
            case MotionEvent.ACTION_UP:
                // Any started word is recorded, even a single letter, and the full status is then
                // sent to the phone address.
                if (currentWord != null) addToWords(currentWord);
                showPixels();
                showWords();
                sendStatus(phoneIpAddress, toJson());
                mbvView.setText("");
                wordOver = false;

                break;

            // when user moves over buttons
            case MotionEvent.ACTION_MOVE:

                // a drag that began off the board builds no word
                if (wordOver || currentWord == null) {
                    break;
                }

                if (currentButton != currentIndex) {
                    // check if button was used before
                    if (((ColorDrawable) mViews[currentButton].getBackground()).getColor() == Color.YELLOW) {
                        mViews[currentButton].setBackgroundColor(Color.RED);
                        wordOver = true;
                    }

                    else {

                        // we moved in neighboring button outside its margin area, change button color
                        if (((int) ev.getX() > size * currentCol + m) && ((int) ev.getX() < (currentCol + 1) * size - m)) {
                            // Only the middle third of a cell accepts the finger: with size 249, m
                            // is 83, so in column 1 (x 249 to 497) only x between 332 and 415
                            // counts, and the same holds for y.
                            if (((int) ev.getY() > size * currentRow + m) && ((int) ev.getY() < (currentRow + 1) * size - m)) {
                                tappedText = (String) mbvView.getText();
                                currentWord = currentWord + mViews[currentButton].getText();
                                mbvView.setText(currentWord);
                                mViews[currentButton].setBackgroundColor(Color.YELLOW);
                                mViews[currentButton].invalidate();

                                currentIndex = currentButton;
                            }
                        }

                    }
                }

                break;

            // Other actions, such as a cancelled gesture, end up here; the grid listener consumes
            // the event anyway.
            default:

                return false;
        }

        // tell the system that we handled the event
        // and no further processing is required
        return true;
    }

    public void exitButtonTapped(View view) {
        // Behaves like the system back button.
        this.onBackPressed();
    }

    /**
     * Called from the scan's background thread; setUpServer is posted to the UI thread, so a phone
     * found after the ten-second check can still turn this device into the server.
     */
    public void setPhoneIpAddress(String _phoneIpAddress) {
        phoneIpAddress = _phoneIpAddress;
        runOnUiThread(this::setUpServer);
    }

    public void setTabletIpAddress(String _tabletIpAddress) {
        tabletIpAddress = _tabletIpAddress;
    }

    /**
     * Runs on the Timer's own thread, so the tick is posted to the UI thread where it may change
     * views.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    timerTick();
            }
        });
        }
    }

    private void setUpNearbyConnection() {
    }

    /**
     * Returns the first link address of the active network whose text form contains the subnet
     * setting anywhere, still in slash-prefixed form; null when none contains it.
     */
    private String getOwnIpAddress() {
        String ownIp = null;
        isServer = false;

        ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
        List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
        for (LinkAddress la: linkAddresses) {
            if (la.getAddress().toString().contains(Common.setting("subnet", "192.168.2"))) {
                ownIp = la.getAddress().toString();
                break;
            }
        }

        return ownIp;
    }

    /**
     * Serves one connection at a time on port 3001: reads a single line, hands it to
     * handleStatusResult on the UI thread, replies OK, waits a second and closes. The loop ends
     * when end is seen between connections or when closing the socket throws out of accept.
     */
    private void startServerSocket() {
        Log.d("wordcrack", "startServerSocket");

        Thread thread = new Thread(new Runnable() {
            private String reqData = null;
            private String status = null;
            @Override
            public void run() {
                try (ServerSocket ss = new ServerSocket(3001)) {
                    // Published so onDestroy can close the socket from the UI thread.
                    serverSocket = ss;
                    while (!end) {
                        //Server is waiting for client here, if needed
                        try (Socket s = ss.accept()) {
                            BufferedReader input = new BufferedReader(new InputStreamReader(s.getInputStream()));
                            PrintWriter output = new PrintWriter(s.getOutputStream());
                            reqData = input.readLine();

                            String ip = s.getInetAddress().getHostAddress();

                            // Shown on the UI thread; a line that is no board is skipped and the
                            // server goes on.
                            String line = reqData;
                            runOnUiThread(() -> {
                                try {
                                    handleStatusResult(line);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            output.println("OK");
                            output.flush();
                            // The connection stays open for a second after the reply, and no other
                            // client is accepted during that time.
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            output.close();
                            s.close();
                        }
                    }
                    //Close connection
                    ss.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    /**
     * Each call opens a new thread and connection: sends the message as one line, waits for one
     * reply line and discards it. The parameter shadows the field of the same name; a failed
     * connection is only logged.
     */
    private void sendStatus(final String serverAddress, final String msgToServer) {
        new Handler();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try (Socket socket = new Socket(serverAddress, 3001)) {
                    InetAddress host = InetAddress.getByName(serverAddress);
                    OutputStream os = socket.getOutputStream();
                    PrintWriter pout = new PrintWriter(os);
                    pout.println(msgToServer);
                    pout.flush();
                    BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    final String inputResponse = input.readLine();
                    pout.close();
                    os.close();
                    socket.close();
                } catch (IOException e) {
                    Log.d("wordcrack sendStatus Result", "");
                }
            }
        });
        thread.start();
    }

    /**
     * Sends GET and passes the single reply line to handleStatusResult on the UI thread. A closed
     * stream gives null, which the concatenation turns into the text null; parsing that throws a
     * JSONException that is caught and printed.
     */
    private void getStatus(final String host) {
        new Handler();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try (Socket socket = new Socket(host, 3001)) {
                    OutputStream os = socket.getOutputStream();
                    PrintWriter pout = new PrintWriter(os);
                    pout.println("GET");
                    pout.flush();
                    BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String in = "" + input.readLine();
                    final String inputResponse = in.trim();
                    Log.d("wordcrack", inputResponse);

                    runOnUiThread(() -> {
                        try {
                            handleStatusResult(inputResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });

                    pout.close();
                    os.close();
                    socket.close();
                } catch (IOException e) {
                }
            }
        });
        thread.start();
    }

    /**
     * Expects gameId, board and words; all three are read before any view changes, so a missing
     * key throws before the screen is touched. Only the cell texts and word list change; list
     * keeps this device's own letters.
     */
    public void handleStatusResult(String gameStatusJson) throws JSONException {
        JSONObject gameStatus = new JSONObject(gameStatusJson);
        String gameId = gameStatus.getString("gameId");
        JSONArray wordBoard = gameStatus.getJSONArray("board");
        JSONArray words = gameStatus.getJSONArray("words");
        // Extra board entries are ignored, e.g. 20 received letters fill only the 16 cells.
        int boardSize = Math.min(wordBoard.length(), mViews.length);
        for (int i = 0; i < boardSize; i = i + 1) {
            mViews[i].setText(wordBoard.getString(i));
        }
        createdWords = new ArrayList<>();
        for (int i = 0; i < words.length(); i = i + 1) {
            createdWords.add(words.getString(i));
        }
        showWords();
    }

    /**
     * Serializes a fixed gameId of 1, the first 16 pool letters in cell order and all words; it
     * needs list set by initGame and returns null if building the JSON fails.
     */
    public String toJson()  {
        try {
            JSONObject obj = new JSONObject();
            obj.put("gameId", 1);
            JSONArray board = new JSONArray();
            for(int j = 0; j < 16; j = j + 1) {
                board.put(list.get(j));
            }
            obj.put("board", board);
            JSONArray words = new JSONArray();
            for(int j = 0; j < createdWords.toArray().length; j = j + 1) {
                words.put(createdWords.get(j));
            }
            obj.put("words", words);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

        /**
         * Probes last octets 0 to 254 of this device's Wi-Fi address range, one by one, with up to
         * a second per reachability check plus a reverse lookup, so a full scan can take several
         * minutes.
         */
        public class NetworkSniffTask extends AsyncTask<Void, Void, Void> {

        private static final String TAG = "nstask";

        /**
         * The context is read through a WeakReference, and the scan is skipped if it has already
         * been cleared.
         */
        private WeakReference<Context> mContextRef;

        public NetworkSniffTask(Context context) {
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG, "Let's sniff the network");

            try {

                Context context = mContextRef.get();

                if (context != null) {

                    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo myNetworkInfo = connManager.getActiveNetworkInfo();
                    WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                    int ipInt = wifiInfo.getIpAddress();
                    String ipString = Formatter.formatIpAddress(ipInt);

                    Log.d(TAG, "activeNetwork: " + myNetworkInfo);
                    Log.d(TAG, "ipString: " + ipString);

                    // Keeps everything up to and including the last dot, so appending 0 to 254
                    // names each host in the same last-octet range.
                    String prefix = ipString.substring(0, ipString.lastIndexOf(".") + 1);
                    Log.d(TAG, "prefix: " + prefix);
                    for (int i = 0; i < 255; i++) {
                        String testIp = prefix + String.valueOf(i);

                        InetAddress address = InetAddress.getByName(testIp);
                        boolean reachable = address.isReachable(1000);
                        String hostName = address.getCanonicalHostName();

                        if (reachable) {
                            Log.i(TAG, "Host: " + hostName + "(" + testIp + ") is reachable!");

                            // Host names from the reverse lookup are compared exactly with the
                            // configured phone and tablet names; the two checks are independent.
                            if (hostName.equals(Common.setting("playerPhone", "player-phone.example"))) {
                                setPhoneIpAddress(testIp);
                            }

                            if (hostName.equals(Common.setting("playerTablet", "player-tablet.example"))) {
                                setTabletIpAddress(testIp);
                            }
                        }

                    }

                }
            } catch (Throwable t) {
                // Any failure, including a lookup error on one address, ends the whole scan here.
                Log.e(TAG, "Well that's not good.", t);
            }

            return null;
        }

    }



}
