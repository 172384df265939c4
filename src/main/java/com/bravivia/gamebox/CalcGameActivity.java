/*
 * Runs a number game on a calculator that is built in code. In setup mode the player taps digit
 * keys, which are collected without repeats until four are held. In play mode the player builds
 * expressions from those digits and the operators to hit a target that starts at 1 and rises by
 * one with each correct answer. onCreate binds the layout buttons and, after a 200 ms delay,
 * builds the keypad, result field and log and resets the game; onResume restores saved state after
 * the same delay. Key taps go through buttonTapped by mode, and ENTER evaluates the expression
 * with exp4j.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class CalcGameActivity extends AppCompatActivity {

    //---------------------------------------------------------------------
    // MARK: - Properties
    //-----------------------------------------------------------------------

    FrameLayout root;
    /**
     * Gray backdrop sized to the grid background view; it is added to root first, so every later
     * view draws over it.
     */
    View calculator;
    /**
     * Shows the expression being typed; a wrong ENTER turns its text red, and the next key tap
     * sets it back to black.
     */
    TextView result;
    /**
     * Scrolling log of solved targets, one line per correct answer; its text is what
     * saveGameStatus stores and restoreGameStatus puts back.
     */
    TextView telstrook;
    int buttonWidth;
    int buttonHeight;
    Button request;
    Button newGameButton;
    Button infoButton;

    /**
     * Expression typed in play mode; it is never saved, so an unfinished expression is dropped on
     * restore.
     */
    String resultString;
    /**
     * Digits chosen in setup, in tap order and without repeats, for example "3579"; play mode
     * starts once it holds four characters.
     */
    String gameString;
    /**
     * Current target; it starts at 1 and initGame sets it back to 1.
     */
    int requestedValue;

    int mode;       // flag indicating either in game setup mode (0) or playing mode (1)
    FrameLayout[] mViews;
    /**
     * Indexed by digit minus one, as filled by addButton, so the "7" key sits at index 6.
     */
    Button[] digitButtons;
    int textSizeButton;

    // ---------------------------------------------------------------------
    // MARK: - Lifecycle
    // ---------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maxxline);

        // Hide title bar
        getSupportActionBar().hide();

        // Create additonal views
        additionalUIsetup();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore the game with a slight delay, since the main gaming area
        // gets initialized a little later (takes some time...)
        final Handler handler = new Handler();
        // Both this runnable and the one posted in additionalUIsetup wait 200 ms on the main
        // thread. On a fresh start onCreate posts first, so the calculator is built and initGame
        // runs before this restore overwrites the game with saved state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // try restoring game state
                restoreGameStatus();

                // get device specific settings
                int[] settings = getSettings();

                // getSettings returns fixed sizes: 30 for the result field and 15 for the log.
                result.setTextSize(settings[0]);
                telstrook.setTextSize(settings[1]);
            }
        }, 200); // 0.2 seconds delay
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before the calculator is built (200 ms) no game has been restored, so the saved one stays.
        if (telstrook != null) saveGameStatus();
    }

    //---------------------------------------------------------------------------
    // MARK:  - IBAction
    //---------------------------------------------------------------------------

    public void exitButtonTapped(View view) {

        // Return to previous view
        onBackPressed();
    }

    //---------------------------------------------------------------------------
    // MARK:  - Private Methods
    //---------------------------------------------------------------------------

    private void additionalUIsetup() {

        // Shows the current target as a large number; it stays empty during setup.
        request = findViewById(R.id.extraButton);
        request.setTextSize(50);
        request.setTextColor(Color.WHITE);
        request.setText("");

        newGameButton = findViewById(R.id.newGameButton);
        newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
        // Acting on ACTION_DOWN fires on press rather than release; returning false leaves the
        // rest of the gesture to the button's own handling.
        newGameButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    newGameTapped();
                }
                return false;
            }
        });

        infoButton = findViewById(R.id.infoButton);
        infoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                }
                return false;
            }
        });

        View backgroundView = findViewById(R.id.backgroundView);
        backgroundView.setBackgroundColor(Common.color(9));

        // buildCalculatorView sizes everything from root.getWidth(), which is still 0 before the
        // first layout pass, so building waits.
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buildCalculatorView();
                initGame();
            }
        }, 200);
   }

    private void showInfoDialogue() {

        // Create and view parameters
        InfoViewDialogParameters viewParameters = new InfoViewDialogParameters("CalcGame", R.string.calcgame_help,null,null,null,null,null);
        // The listener callbacks are left empty, so the dialog only shows the help text.
        InfoViewDialog alert = new InfoViewDialog(this, viewParameters, new InfoViewDialogListener() {
            // implementations of delegates methods
            @Override
            public void userSelectedColor(int index, int color) {
            }

            @Override
            public void userSelectedRadioButton(int index) {
            }

            @Override
            public void userCanceled() {
            }
        });

        // The dialog takes 90% of each display dimension; a 1080-pixel-wide display gives 972.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);

        alert.getWindow().setLayout(width, height);

        alert.show();
    }

    /**
     * Places every view by absolute margins derived from the grid width. For a width of 1000, keys
     * are 110 square, the gap rx and ry is 50, and the result field is 500 by 166 at (50, 50). Key
     * columns start at x 50, 210, 370 and 530, and key rows at y 316, 476, 636 and 796.
     */
    private void buildCalculatorView() {

        // Determine the screen width and main frame height, screen height may be different...
        root = findViewById(R.id.gridFrameLayout);
        View bgView = findViewById(R.id.gridBackgroundView);
        double screenWidth = root.getWidth();

        // Define buttons
        buttonWidth = (int)(0.11 * screenWidth);
        buttonHeight = buttonWidth;

        // Add background to gaming view
        calculator = new View(this);
        calculator.setBackgroundColor(Color.GRAY);
        // Add subview
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bgView.getWidth(), bgView.getHeight());
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        root.addView(calculator, layoutParams);

        // Add result view
        int rWidth = (int)(0.5 * screenWidth);
        int rHeight = rWidth / 3;
        int rx = (int)(0.05 * screenWidth);
        int ry = rx;
        result = new TextView(this);
        result.setBackgroundColor(Color.WHITE);
        result.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(result, Common.params(rWidth, rHeight, rx, ry));

        // Add buttons
        digitButtons = new Button[9];
        int bx = rx;
        // The result field starts at ry and is followed by a gap of 2 * ry, so the first key row
        // begins at 3 * ry + rHeight.
        int by = 3 * ry + rHeight;
        addButton(this, "7", bx, by);
        addButton(this, "8", bx + buttonWidth + rx, by);
        addButton(this, "9", bx + 2 * (buttonWidth + rx), by);
        // The fourth column holds the operators, and the digit rows run 7-8-9, 4-5-6, 1-2-3 as on
        // a keypad.
        addButton(this, "+", bx + 3 * (buttonWidth + rx), by);
        by = by + buttonHeight + ry;
        addButton(this, "4", bx, by);
        addButton(this, "5", bx + buttonWidth + rx, by);
        addButton(this, "6", bx + 2 * (buttonWidth + rx), by);
        addButton(this, "-", bx + 3 * (buttonWidth + rx), by);
        by = by + buttonHeight + ry;
        addButton(this, "1", bx, by);
        addButton(this, "2", bx + buttonWidth + rx, by);
        addButton(this, "3", bx + 2 * (buttonWidth + rx), by);
        addButton(this, "/", bx + 3 * (buttonWidth + rx), by);
        by = by + buttonHeight + ry;
        addButton(this, "(", bx, by);
        addButton(this, ")", bx + buttonWidth + rx, by);
        // In play mode C deletes the last character of the expression instead of being appended.
        addButton(this, "C", bx + 2 * (buttonWidth + rx), by);
        addButton(this, "*", bx + 3 * (buttonWidth + rx), by);

        Button enter = new Button(this);
        enter.setText("ENTER");
        enter.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        enter.setBackground(Common.roundedShape(Color.LTGRAY));
        // ENTER sits in the last key row, right of the keypad, spanning two key widths plus one
        // gap: at width 1000 it is 270 wide at x 690.
        root.addView(enter, Common.params(2 * buttonWidth + rx, buttonHeight, bx + 4 * (buttonWidth + rx), by));
        enter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    enterTapped();
                }
                // Returning true consumes the whole gesture, so the button's own click handling
                // does not see it.
                return true;
            }
        });

        // Add telstrook
        telstrook = new TextView(this);
        telstrook.setBackgroundColor(Color.WHITE);
        telstrook.setPadding(10,10,10,10);
        telstrook.setMovementMethod(new ScrollingMovementMethod());
        // The log fills the column above ENTER from the top gap down: at width 1000 it spans y 50
        // to 746, leaving one gap above the last row.
        root.addView(telstrook, Common.params(2 * buttonWidth + rx, 3 * buttonHeight + 4 * ry + rHeight, bx + 4 * (buttonWidth + rx), ry));
    }

    /**
     * Returns the text sizes as {result size, log size}; both are constants.
     */
    private int[] getSettings() {
        int text1, text2;

        int width = telstrook.getWidth();

        text1 = 30;
        text2 = 15;

        return new int[]{text1, text2};
    }

    /**
     * Creates one square key at (x, y) on root; taps are routed to buttonTapped on press.
     */
    private void addButton(Context c, String title, int x, int y) {

        Button button = new Button(this);
        button.setText(title);
        button.setTag(title);
        button.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        button.setBackground(Common.roundedShape(Color.LTGRAY));

        root.addView(button, Common.params(buttonWidth, buttonHeight, x, y));

        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    buttonTapped(v);
                }
                return true;
            }
        });

        // Add to list of digit buttons
        try {
            // Only titles "1" to "9" parse, so "7" lands at index 6; operators, brackets and C
            // throw and are skipped.
            int i = Integer.parseInt(title);
            digitButtons[i-1] = button;
        } catch (NumberFormatException nfe) {
            // not a digit button
        }
    }

    /**
     * Puts the game back into setup: target 1, no chosen digits, empty expression and log, and
     * every digit key gray and enabled.
     */
    private void initGame() {

        mode = 0;
        request.setText("");
        result.setText("");
        resultString = "";
        gameString = "";
        requestedValue = 1;

        // Remove all colorization of digit buttons
        for (int i=0; i < digitButtons.length; i++) {
            digitButtons[i].setBackground(Common.roundedShape(Color.GRAY));
            digitButtons[i].setEnabled(true);
        }

        // Delete telstook
        telstrook.setText("");
    }

    /**
     * mode, target, log text and chosen digits are enough to rebuild the screen; the typed
     * expression is not kept.
     */
    public void saveGameStatus() {

        // Save current game status
        String content = telstrook.getText().toString();

        // getPreferences uses a preferences file private to this activity, so the keys cannot
        // clash with other screens.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("mode", mode);
        editor.putInt("requestedValue", requestedValue);
        editor.putString("telstrookText", content);
        editor.putString("gameString", gameString);
        editor.apply();
    }

    private void restoreGameStatus() {

        // Restore saved game status
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // Defaults match a fresh game, so with nothing saved mode is 0 and initGame runs, which
        // also clears the log text just set.
        mode = settings.getInt("mode", 0);
        requestedValue = settings.getInt("requestedValue", 1);
        String telstrookText = settings.getString("telstrookText", "");
        telstrook.setText(telstrookText);
        resultString = "";
        gameString = settings.getString("gameString", "");

        // Restore buttons based on gameString content
        if (mode == 0) {
            // No gaming string yet
            initGame();
        } else {
            // Restore request and result
            request.setText(Integer.toString(requestedValue));
            result.setText("");
            Layout layout = telstrook.getLayout();
            if (layout != null) {
                // Distance from the visible bottom to the last line's bottom. For a last line
                // ending at 900 px in a 696 px view scrolled to 0 with 10 px padding, it is 900 -
                // 0 - 696 + 20 = 224. It scrolls only when positive, which brings the newest entry
                // into view.
                int scrollAmount = layout.getLineBottom(telstrook.getLineCount() - 1) - telstrook.getScrollY() - telstrook.getHeight() + telstrook.getPaddingTop() + telstrook.getPaddingBottom();
                if (scrollAmount > 0)
                    telstrook.scrollBy(0, scrollAmount);
            }

            // Highlights the chosen digits again, since no expression is in progress after a
            // restore.
            resetButtons();
        }
    }

    /**
     * Colors each digit key in gameString with the highlight color and every other key gray,
     * whatever the current expression uses.
     */
    private void resetButtons() {

        for (int i = 0; i < digitButtons.length; i++) {
            String title = (String) digitButtons[i].getText();

            // Reset buttons
            if (gameString.contains(title)) {
                digitButtons[i].setBackground(Common.roundedShape(Common.color(3)));
            }
            else {
                digitButtons[i].setBackground(Common.roundedShape(Color.GRAY));
            }
        }
    }

    /**
     * Any exception from parsing or evaluating, such as a trailing operator in "7+", counts as no
     * match.
     */
    private boolean resultMatchesRequest() {

        boolean matchFound = false;

        // EVALUATE RESULT ********************
        try {
            Expression e = new ExpressionBuilder(resultString)
                    .build();
            // exp4j evaluates in double, so "7/2" (3.5) matches no target, and a right value may
            // come out a rounding step off: "(8/6-1)*3" gives 0.9999999999999998 for 1.
            double num = e.evaluate();
            matchFound = Math.abs(num - requestedValue) < 1e-9;
        } catch (Exception exception) {
            // invalid expression counts as no match
        }

        return matchFound;
    }

    private void addResultToTelstrook() {
        String newTelstrookLine;
        // A solved target of 3 with "5-2" adds the line "3   =   5-2"; the leading newline leaves
        // the log's first line empty.
        newTelstrookLine = "\n" + Integer.toString(requestedValue) + "   =   " + resultString;
        telstrook.append(newTelstrookLine);

        Layout layout = telstrook.getLayout();
        if (layout != null) {
            int scrollAmount = layout.getLineBottom(telstrook.getLineCount() - 1) - telstrook.getScrollY() - telstrook.getHeight() + telstrook.getPaddingTop() + telstrook.getPaddingBottom();
            if (scrollAmount > 0)
                telstrook.scrollBy(0, scrollAmount);
        }
    }

    private void OKButtonTapped() {

        ConstraintLayout info = findViewById(R.id.infoView);
        info.setVisibility(View.GONE);
    }

    private void newGameTapped() {
        // Before the calculator is built (200 ms) there is no game yet, and the restore after it
        // starts one.
        if (telstrook == null) return;
        // Starts setup over and clears the log; the saved game is replaced at the next pause.
        initGame();
    }

    private void buttonTapped(View caller) {

        // Mode 0 collects the chosen digits; mode 1 builds expressions.
        if (mode == 0) {
            buttonTappedDuringGameSetup(caller);
        }
        else {
            buttonTappedDuringOngoingGame(caller);
        }
    }

    private void buttonTappedDuringGameSetup(View caller) {

        // Keys carry their title as text, so the text identifies which key was tapped.
        String title = (String) ((Button) caller).getText();

        if (title == "1" || title == "2" || title == "3" || title == "4" || title == "5" ||
                title == "6" || title == "7" || title == "8" || title == "9") {

            // A digit already chosen is ignored, so tapping 3, 3, 5, 7, 9 gives "3579" and
            // switches to play on the last tap.
            if (!gameString.contains(title)) {
                // Change color
                caller.setBackground(Common.roundedShape(Common.color(3)));

                // Add title to game string to remember selected ones
                gameString = gameString + title;
            }
        }

        // Check for last button tapped
        if (gameString.length() == 4) {
            // Enable calculator for game play
            mode = 1;
            // Entering play mode shows the target and an empty expression; gameString is only set
            // back to empty by initGame.
            resultString = "";
            result.setText("");
            request.setText(Integer.toString(requestedValue));
        }
    }

    private void buttonTappedDuringOngoingGame(View caller) {

        String keyPressed = (String) ((Button) caller).getText();

        // C does nothing on an empty expression; deleting a digit makes that digit usable again,
        // and the recolor loop below highlights it again.
        if (keyPressed.equals("C")) {
            if (resultString.length() > 0) {
                // Delete last character
                resultString = resultString.substring(0, resultString.length()-1);
                result.setTextColor(Color.BLACK);
                result.setText(resultString);
            }
        }
        else if (keyPressed == "1" || keyPressed == "2" || keyPressed == "3" ||
                keyPressed == "4" || keyPressed == "5" || keyPressed == "6" ||
                 keyPressed == "7" || keyPressed == "8" || keyPressed == "9") {
            // A digit has been tapped
            if (gameString.contains(keyPressed)) {
                // Each chosen digit may appear at most once per expression; digits not chosen are
                // ignored.
                if (!resultString.contains(keyPressed)) {
                    // Add this digit
                    resultString = resultString + keyPressed;
                    result.setTextColor(Color.BLACK);
                    result.setText(resultString);
                    caller.setBackground(Common.roundedShape(Color.GRAY));
                }
            }
        }
        else {
            // Add the operator
            resultString = resultString + keyPressed;
            // Operators and brackets are appended without checks; a malformed result is caught
            // when ENTER evaluates it.
            result.setTextColor(Color.BLACK);
            result.setText(resultString);
        }

        // Update button colors
        for (int i = 0; i < digitButtons.length; i++) {
            // After every key, chosen digits not yet in the expression are highlighted and all
            // others are gray. For game "3579" and expression "3+5", only 7 and 9 stay
            // highlighted.
            digitButtons[i].setBackground(Common.roundedShape(Color.GRAY));
            String title = (String) digitButtons[i].getText();
            if (gameString.contains(title)) {
                if (!resultString.contains(title)) {
                    digitButtons[i].setBackground(Common.roundedShape(Common.color(3)));
                }
            }
        }
    }

    private void enterTapped() {

        // ENTER on an empty expression does nothing, so it is neither judged wrong nor logged.
        if (resultString.length() == 0)
            return;

        // When result is correct,  update telstrook update calculation bar
        if (resultMatchesRequest()) {
            // Update telstrook and determine new request
            resetButtons();
            // The log line must be written before resultString is cleared, because it reads the
            // expression and the target before the target is incremented.
            addResultToTelstrook();
            requestedValue++;
            request.setText(Integer.toString(requestedValue));
            resultString = "";
            result.setText("");
        }
        else {
            // Result does not match request
            result.setTextColor(Color.RED);
        }
    }
}
