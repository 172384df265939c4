/*
 * Runs a tangram puzzle. The activity reads one puzzle's seven outlines from a raw resource, turns
 * the relative path commands into point lists, and hands them to the inner TangramView. That view
 * scales them into a gray target outline and scatters seven movable colored copies. Touching the
 * view selects a piece by reading the red channel of the frame it last drew, and dragging moves
 * that piece. The rotator pad, two rotate buttons and a 200 ms timer turn the selected piece in
 * 2-degree steps. Swiping the preview icon changes the puzzle and tapping it reshuffles. The
 * variant (example shown, snapping) is picked in the info dialog and kept in preferences.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TangramActivity extends AppCompatActivity {


    /**
     * Number of the puzzle shown. It picks both the preview drawable tangramSVG[index] and the raw
     * file "tangram_<index>" read by readFromTangramFile. The swipe logic keeps it between 1 and
     * tangramSVG.length − 1.
     */
    int tangramSVGIndex = 1;
    int [] tangramSVG;

    int exampleVisible = 1;

    /**
     * Game variant from the info dialog, 1 to 3; see radioButtonChanged. It is saved under the key
     * "radioButtonValue", with 2 as the default when nothing is stored.
     */
    int radioButtonValue = 2;

    FrameLayout root;
    TangramView tview;
    TextView tv;
    ImageView icon;
    ImageView imageView;
    Button rotateButton;
    float dX, dY, originalRotation;

    /**
     * Which rotate button is held: 0 none, 1 clockwise, 2 anticlockwise. The timer task reads it
     * every 200 ms to repeat the rotation while the finger stays down.
     */
    int timerStatus;
    Timer timer;
    MyTimerTask myTimerTask;

    String fileContentString;

    Point previousPoint;

    View rotator, rotatorButton, rotatorBackground;

    /**
     * Index 0–6 of the selected piece, or -1 for none. The rotate and move handlers do nothing
     * while it is -1. It is copied into tview.movingPiece so the view draws that piece last.
     */
    int movingPiece = -1;
    Long timestampLatestEvent;

    Point actionDownPoint, actionMovePoint, fixedPoint;

    View currentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tangram);
        getSupportActionBar().hide();

        // Slot 0 repeats the first drawable, so slots 1 to 21 carry the same number as their
        // drawable and raw file; swiping never lands on slot 0.
        tangramSVG = new int[] {R.drawable.tangram_1,
                R.drawable.tangram_1,
                R.drawable.tangram_2,
                R.drawable.tangram_3,
                R.drawable.tangram_4,
                R.drawable.tangram_5,
                R.drawable.tangram_6,
                R.drawable.tangram_7,
                R.drawable.tangram_8,
                R.drawable.tangram_9,
                R.drawable.tangram_10,
                R.drawable.tangram_11,
                R.drawable.tangram_12,
                R.drawable.tangram_13,
                R.drawable.tangram_14,
                R.drawable.tangram_15,
                R.drawable.tangram_16,
                R.drawable.tangram_17,
                R.drawable.tangram_18,
                R.drawable.tangram_19,
                R.drawable.tangram_20,
                R.drawable.tangram_21};

        // The puzzle itself appears only 200 ms later, once the layout has sizes; see the delayed
        // runnable at the end of additionalUIsetup.
        additionalUIsetup();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // wait a little before reading the preferences
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // readPreferences applies the saved variant through radioButtonChanged, which
                // writes into tview. tview is created in onCreate, before this runnable can run.
                readPreferences();
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();  // Always call the superclass method first
        // Saving here lets a variant chosen in the info dialog survive leaving the activity;
        // readPreferences restores it on the next onResume.
        setPreferences();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating 200 ms task so it no longer posts animation() to the UI thread once
        // the activity is gone.
        timer.cancel();
    }

    private void setPreferences() {
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt("radioButtonValue", radioButtonValue);
        // apply() writes in the background without blocking the UI thread.
        editor.apply();
    }
    private void readPreferences() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        radioButtonValue = prefs.getInt("radioButtonValue", 2);
        // Pushes the stored value to tview and redraws. A stored value outside 1–3 changes
        // nothing.
        radioButtonChanged(radioButtonValue);
    }

    private void additionalUIsetup() {

        // add tangram image
        icon = findViewById(R.id.newGameView);
        icon.setBackground(Common.roundedShape(Color.LTGRAY));
        icon.setImageResource(tangramSVG[tangramSVGIndex]);
        icon.setOnTouchListener( new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Tap and swipe are told apart in handleTouchEventIcon. Returning true keeps
                // ACTION_MOVE and ACTION_UP coming to this listener after ACTION_DOWN.
                handleTouchEventIcon(v, event);
                return true;
            }
        });

        // Info button click
        Button button = findViewById(R.id.infoButton);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    // Opens on press rather than release. Returning false still lets the button
                    // handle the touch itself.
                    showInfoDialogue();
                }
                return false;
            }
        });

        timerStatus = 0;
        // Rotate clock button click
        button = findViewById(R.id.rotateClockButton);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Rotates once immediately on press. The timer then repeats the same
                        // 2-degree step every 200 ms until ACTION_UP resets timerStatus, about 10
                        // degrees per second.
                        rotateClockButtonTapped();
                        timerStatus = 1;
                        break;

                    case MotionEvent.ACTION_UP: // the event when button is released
                        timerStatus = 0;
                        break;
                }
                return false;
            }
        });

        // Rotate anti clock button click
        button = findViewById(R.id.rotateAntiClockButton);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: // the event when button is pressed
                        // Mirror of the clockwise button, using status 2 and −2-degree steps.
                        rotateAntiClockButtonTapped();
                        timerStatus = 2;
                        break;

                    case MotionEvent.ACTION_UP: // the event when button is released
                        timerStatus = 0;
                        break;
                }
                return false;
            }
        });



        // Hibrid controller
        View rotatorView = findViewById(R.id.rotator);
        rotatorView.setBackground(Common.roundedShape(Color.WHITE));

        rotatorView.setOnTouchListener( new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // handleTouchEventRotator turns drags on this pad into rotation of the selected
                // piece.
                handleTouchEventRotator(v, event);
                return true;
            }
        });

        root = findViewById( R.id.root );
        tv = findViewById(R.id.gridBackgroundView);

        imageView = findViewById( R.id.imageView );
        imageView.setImageResource(tangramSVG[tangramSVGIndex]);
        // Half-transparent example picture, hidden from the start.
        imageView.setAlpha(128);
        imageView.setVisibility(View.GONE);

        // Add new Board
        tview = new TangramView( this );
        // Add timer
        if (timer != null) {
            timer.cancel();
        }
        // Each 200 ms tick calls animation() on the UI thread, which rotates only while a rotate
        // button is held.
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 0, 200);

        // set colors
        View backgroundView = findViewById(R.id.backgroundView);
        backgroundView.setBackgroundColor(Common.color(9));

        // wait a little, the layout has to be drawn first
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // tview copies tv's size and offsets, so it covers exactly the grid background
                // area. setPathPoints also scales the puzzle against tv's size.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tv.getWidth(), tv.getHeight());
                params.leftMargin = tv.getLeft();
                params.topMargin = tv.getTop();
                root.addView( tview, params );
                tview.setOnTouchListener( new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consuming ACTION_DOWN is what lets the later ACTION_MOVE events that
                        // drag a piece reach this listener.
                        handleTouchEventTview(v, event);
                        return true;
                    }
                });

                // The pieces are built only once tview is part of the layout.
                showPuzzle();

            }
        }, 200);


    }

    /**
     * Parses the current puzzle's seven outlines from relative path commands into absolute point
     * lists. It hands them to tview, which resets all pieces to new scattered positions. It is
     * called at start, on a tap (reshuffle) and on a swipe (new puzzle).
     */
    private void showPuzzle() {
        int nrPairs;
        Point[][] pathPoint = new Point[7][];
        ArrayList<Point> pathPoints;
        String[] tokens;
        String pattern;
        // read all pieces (9 strings, first two are picture size and the last seven are tangram pieces
        String[] fileInfo = readFromTangramFile();

        // these values should go to a class, now use them just as temporary variables
        int pictureWidth = (int)Float.parseFloat(fileInfo[0]);
        int pictureHeight = (int)Float.parseFloat(fileInfo[1]);

        // analyse all seven pieces and build up the arraylist with points
        for (int j = 0; j < 7; j++) {
            // pattern doubles as the command letter in the inner loop, so it is reset to the
            // separator "x" for every piece.
            pattern = "x";
            fileInfo[j+2] = fileInfo[j+2].replace("l", pattern + "l");
            fileInfo[j+2] = fileInfo[j+2].replace("h", pattern + "h");
            fileInfo[j+2] = fileInfo[j+2].replace("v", pattern + "v");
            // Example: "m10,20l30,0 0,40z" becomes "m10,20xl30,0 0,40x". That splits into "m10,20"
            // and "l30,0 0,40"; String.split drops the trailing empty token left by the closing
            // separator.
            fileInfo[j+2] = fileInfo[j+2].replace("z", pattern);
            // split the path data into single path commands
            tokens = fileInfo[j+2].split(pattern);
            int currentX = 0;
            int currentY = 0;
            pathPoints = new ArrayList<Point>();
            int nrPoints = tokens.length;

            for (int l = 0; l < nrPoints; l++) {
                // The first character is the command. Only lowercase m, l, h and v add points; the
                // switch passes over any other token.
                pattern = tokens[l].substring(0, 1);
                switch (pattern) {
                    case "m":
                        // The move command sets the start point directly and reads only its first
                        // coordinate pair.
                        currentX = Math.round(Float.parseFloat(tokens[l].substring(1).split(",")[0]));
                        currentY = Math.round(Float.parseFloat(tokens[l].substring(1).split(",")[1]));
                        pathPoints.add(new Point(currentX, currentY));
                        break;
                    case "l":
                        // Pairs may be split by spaces or commas; turning both into commas lets
                        // one split yield x, y, x, y. Traced on "l30,0 0,40" from (10,20): offsets
                        // (30,0) then (0,40) give points (40,20) and (40,60), so that piece is a
                        // 3-point triangle.
                        tokens[l] = tokens[l].replace(" ", ",");
                        nrPairs = tokens[l].substring(1).split(",").length / 2;
                        for (int k = 0; k < nrPairs; k++) {
                            // Each pair is an offset from the last point, so coordinates
                            // accumulate. Math.round keeps them as integers in picture units,
                            // which analysePieces measures later.
                            currentX = currentX + Math.round(Float.parseFloat(tokens[l].substring(1).split(",")[k*2]));
                            currentY = currentY + Math.round(Float.parseFloat(tokens[l].substring(1).split(",")[k*2+1]));
                            pathPoints.add(new Point(currentX, currentY));
                        }
                        break;
                    case "h":
                        // h and v change only one coordinate and keep the other.
                        currentX = currentX + Math.round(Float.parseFloat(tokens[l].substring(1)));
                        pathPoints.add(new Point(currentX, currentY));
                        break;
                    case "v":
                        currentY = currentY + Math.round(Float.parseFloat(tokens[l].substring(1)));
                        pathPoints.add(new Point(currentX, currentY));
                        break;
                }
            }
            // put all point of this puzzle piece in the array
            pathPoint[j] = pathPoints.toArray(new Point[pathPoints.size()]);

        }

        // Draw the puzzle pieces, scaled to fit the view.
        tview.setPathPoints(pathPoint, pictureWidth, pictureHeight);
        // The new pieces start with none selected, so the rotate controls turn none.
        movingPiece = -1;

        // Update view
        tview.invalidate();



    }

    /**
     * Cuts the needed values out of the raw resource text by string search. Index 0 and 1 hold
     * width and height, and 2 to 8 hold each piece's pathData, each ending with its closing z.
     * Slots not found stay empty strings.
     */
    private String[] readFromTangramFile() {
        int start, stop;
        int pointer;
        String tangramFile = "tangram_" + Integer.toString(tangramSVGIndex);

        fileContentString = Common.readResource(this, Common.getFileId(this, "raw", tangramFile));

        String[] returnStrings = new String[9];
        for (int i = 0; i < 9; i++) {
            returnStrings[i] = "";
        }

        // get picture size
        start = fileContentString.indexOf("android:width=");
        stop = fileContentString.indexOf("dp");
        // 15 skips "android:width=" (14 characters) plus the opening quote, so
        // android:width="300dp" yields "300". This stop searches from the start of the text, so it
        // takes the first "dp" found.
        returnStrings[0] = fileContentString.substring(start + 15, stop);

        start = fileContentString.indexOf("android:height=");
        stop = fileContentString.indexOf("dp", start);
        // 16 covers "android:height=" plus its quote. This stop searches only from the height
        // attribute onward.
        returnStrings[1] = fileContentString.substring(start + 16, stop);

        // get the seven strings with pathData
        int count = 2;
        pointer = fileContentString.indexOf("pathData=");
        while (pointer >= 0) {

            start = pointer;
            pointer += 9;
            stop = fileContentString.indexOf("z", pointer);
            // 10 skips "pathData=" and its quote. The end is the first z after it, which is kept
            // because showPuzzle uses z as the closing separator.
            returnStrings[count] = fileContentString.substring(start + 10, stop + 1);

            // Searching from pointer, already past this match, finds the next piece; count
            // advances one slot per pathData.
            pointer = fileContentString.indexOf("pathData=", pointer);
            count++;
        }

        return returnStrings;
    }


    private void showInfoDialogue() {

        // Passes the current variant so the dialog can preselect that radio button, plus the three
        // variant labels from string resources.
        InfoViewDialogParameters params =
                new InfoViewDialogParameters("Tangram", R.string.tangram_help,
                        null, null, null, null
                        , radioButtonValue, "Tangram variant", getString(R.string.tangram_variant_1), getString(R.string.tangram_variant_2), getString(R.string.tangram_variant_3));


        InfoViewDialog dialogue = new InfoViewDialog(TangramActivity.this, params, new InfoViewDialogListener() {
            public void userCanceled() {}
            public void userSelectedColor(int number, int selectedColor) {}
            public void userSelectedRadioButton(int buttonNumber) {
                // Only the radio choice is acted on; the cancel and color callbacks are empty.
                radioButtonChanged(buttonNumber);
            }
        });

        // The dialog takes 90% of each screen dimension, for example 972 px on a 1080 px wide
        // screen.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        dialogue.getWindow().setLayout(width, height);
        dialogue.show();
    }

    /**
     * Maps variant 1 to no example and no snapping, 2 to example only, and 3 to example plus
     * snapping onto matching fields, then redraws. Values outside 1–3 leave everything as it was,
     * radioButtonValue included.
     */
    public void radioButtonChanged(Integer value) {
        switch (value) {
            case 1:
                radioButtonValue = 1;
                tview.exampleVisible = false;
                tview.snappingEnabled = false;
                tview.invalidate();
                break;
            case 2:
                radioButtonValue = 2;
                tview.exampleVisible = true;
                tview.snappingEnabled = false;
                tview.invalidate();
                break;
            case 3:
                radioButtonValue = 3;
                tview.exampleVisible = true;
                tview.snappingEnabled = true;
                tview.invalidate();
                break;
        }

    }

    /**
     * Selects a piece on ACTION_DOWN by reading the pixel under the finger from tview's bitmap. On
     * ACTION_MOVE it drags that piece by the finger's raw movement since the previous event.
     */
    public boolean handleTouchEventTview(View view, MotionEvent event) {
        timestampLatestEvent = System.currentTimeMillis();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();

                actionDownPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                actionMovePoint = new Point((int) event.getRawX(), (int) event.getRawY());
                Bitmap bmp = tview.mDrawBitmap;
                // The bitmap holds the last frame exactly as drawn, so it doubles as a hit map for
                // pieces filled with their id colors.
                int touchedRGB = bmp.getPixel((int)event.getX(), (int)event.getY());
                // get color with colormap - the piece index = color red index + 1 ([1-7])
                Bitmap bmpColorMap = tview.mDrawBitmap;
                int touchedPiece = Color.red(bmpColorMap.getPixel((int)event.getX(), (int)event.getY()));


                // the highlighted piece is touched again, keep the selection
                if (touchedRGB == Common.color(1)) {
                    // Leaving here keeps movingPiece and all colors unchanged, so a drag can
                    // continue on the selected piece.
                    break;
                }

                // reset all colored pieces, except the one last positioned
                for (int i = 0; i < 7; i++) {
                    // Pieces in the snapped color Common.color(2) keep it. Every other piece, the
                    // previously highlighted one included, gets its id color back so the hit map
                    // stays readable.
                    if (tview.color[i] != Common.color(2)) {
                        tview.color[i] = Color.rgb(i+1, i+1, i+1);
                    }
                }

                // if touched color is bigger than zero, a valid colored piece is touched
                movingPiece = -1;
                // Transparent background gives red 0 and the gray example fill gives red 204
                // (Color.LTGRAY is 0xFFCCCCCC), both outside 1–7, so neither selects. Red 4
                // selects index 3.
                if (touchedPiece > 0 && touchedPiece < 8) {
                    tview.color[touchedPiece-1] = Common.color(1);
                    movingPiece = touchedPiece-1;
                }

                // show new pictures
                tview.movingPiece = movingPiece;
                tview.invalidate();
                break;

            case MotionEvent.ACTION_MOVE :
                // Drags that started outside any piece do nothing.
                if (movingPiece == -1) {
                    break;
                }

                // Move the piece
                int deltaX = (int)event.getRawX() - actionMovePoint.x;
                int deltaY = (int)event.getRawY() - actionMovePoint.y;

                // The reference point moves on even if movePiece refuses the step. A refused step
                // is therefore dropped rather than added to the next one.
                actionMovePoint = new Point((int)event.getRawX(), (int)event.getRawY());

                // movePiece keeps the new position only if the piece still overlaps its inner
                // rectangle.
                tview.movePiece(movingPiece, deltaX, deltaY);
                tview.invalidate();
                break;

            case MotionEvent.ACTION_UP :
                break;

            default: return false;
        }
        return true;
    }


    /**
     * Tells a tap from a horizontal swipe on the preview icon. A tap reshuffles the current puzzle
     * with pieces shown; a swipe steps to the next or previous puzzle showing only the gray
     * outline.
     */
    public void handleTouchEventIcon( View view, MotionEvent event ) {
        float upDX;

        // Recomputed on every event from the current finger position; only its value at ACTION_UP
        // is compared with dX from ACTION_DOWN.
        upDX = (int)(view.getX() - event.getRawX());

        switch ( event.getAction() ){
            case MotionEvent.ACTION_DOWN :

                dX = view.getX() - event.getRawX();
                dY = view.getX() - event.getRawX();

                break;

            case MotionEvent.ACTION_MOVE :

                break;

            case MotionEvent.ACTION_UP :

                // upDX and dX use the same formula at up and at down, so their difference is the
                // horizontal finger travel in pixels (the icon itself does not move). Under 40 px
                // counts as a tap and restarts the current puzzle with pieces shown; anything more
                // is a swipe.
                if (Math.abs(upDX - dX) < 40) {
                    showPuzzle();
                    tview.showPieces = true;
                    tview.invalidate();
                } else {

                    // upDX > dX means the finger moved left, which advances to the next puzzle.
                    // Example: view at x 100 and down at raw x 500 gives dX −400; up at raw x 300
                    // gives upDX −200.
                    if (upDX> dX) {
                        // Wraps around: from the last slot (21) the next is 1, and further down
                        // the previous of 1 is 21, so slot 0 is never shown.
                        if (tangramSVGIndex < tangramSVG.length-1) {
                            tangramSVGIndex++;

                        } else {
                            tangramSVGIndex = 1;
                        }

                    } else {
                        if (tangramSVGIndex > 1) {
                            tangramSVGIndex--;
                        } else {
                            tangramSVGIndex = tangramSVG.length-1;
                        }
                    }

                    // Show the new puzzle
                    if (tangramSVGIndex != 0) {
                        icon.setImageResource(tangramSVG[tangramSVGIndex]);
                    } else {
                        icon.setImageDrawable(null);
                    }

                    showPuzzle();
                    // A new puzzle starts with only the example outline; the colored pieces appear
                    // after a tap on the icon.
                    tview.showPieces = false;
                    tview.invalidate();
                }

                break;
        }
    }

    /**
     * Rotates the selected piece while the finger drags over the rotator pad, 2 degrees per
     * ACTION_MOVE whatever the distance moved. Portrait compares horizontal positions and
     * landscape vertical ones. A move right or down turns clockwise; anything else, including no
     * change, turns anticlockwise.
     */
    public boolean handleTouchEventRotator( View view, MotionEvent event ) {
        Point currentPoint;

        timestampLatestEvent = System.currentTimeMillis();
        // With no piece selected the event is ignored. The listener returns true anyway, so the
        // rest of the gesture keeps arriving.
        if (movingPiece == -1) {
            return false;
        }

        switch ( event.getAction() ){
            case MotionEvent.ACTION_DOWN :

                previousPoint = new Point((int)event.getRawX(), (int)event.getRawY());

                break;

            case MotionEvent.ACTION_MOVE :

                currentPoint = new Point((int)event.getRawX(), (int)event.getRawY());

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (currentPoint.x > previousPoint.x){
                        // Positive degrees turn clockwise on screen because Android's y axis
                        // points down.
                        tview.rotatePiece(movingPiece, 2);
                        tview.invalidate();
                    } else {
                        tview.rotatePiece(movingPiece, -2);
                        tview.invalidate();
                    }
                } else {
                    if (currentPoint.y > previousPoint.y){
                        tview.rotatePiece(movingPiece, 2);
                        tview.invalidate();
                    } else {
                        tview.rotatePiece(movingPiece, -2);
                        tview.invalidate();
                    }
                }

                // Comparing with the previous event, not with ACTION_DOWN, lets the direction
                // change mid-drag.
                previousPoint = currentPoint;
                break;

            case MotionEvent.ACTION_UP :

                break;

            default: return false;
        }
        return true;
    }

    /**
     * A single 2-degree clockwise step, also called repeatedly from animation() while the button
     * is held. A step that rotatePiece refuses leaves the piece unchanged.
     */
    public void rotateClockButtonTapped() {
        // no piece selected
        if (movingPiece == -1) {
            return;
        }
        tview.rotatePiece(movingPiece, 2);
        tview.invalidate();
    }

    public void rotateAntiClockButtonTapped() {
        // no piece selected
        if (movingPiece == -1) {
            return;
        }
        tview.rotatePiece(movingPiece, -2);
        tview.invalidate();
    }

    public void exitButtonTapped(View view) {
        // Standard back navigation, which by default finishes this activity.
        onBackPressed();
    }



    // helper methods

    public void animation() {
        // Runs on the UI thread every 200 ms and repeats the rotation of whichever button is held;
        // it does nothing while timerStatus is 0.
        if (timerStatus == 1) {
            rotateClockButtonTapped();
        }

        if (timerStatus == 2) {
            rotateAntiClockButtonTapped();
        }
    }

    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, but views may only change on the UI
            // thread, so the work is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animation();
                }
            });
        }
    };


    /**
     * Draws the gray example outline and the seven movable pieces into its own bitmap. It keeps
     * each piece as a Path in view pixels and checks every move and rotation against a rectangle
     * inset 100 px from its edges.
     */
    private class TangramView extends View {

        Canvas mBitmapCanvas;
        Bitmap mDrawBitmap;
        Paint paint;
        /**
         * tangramPaths holds each piece's current position and examplePaths the fixed target
         * fields. They start as the same Path objects, but movePiece and rotatePiece always store
         * a transformed copy, so moving a piece never alters its field.
         */
        Path[] tangramPaths;
        Path[] examplePaths;
        Point[][] pathPoints;
        boolean showPieces;
        // 1=square, 2=other quadrangle, 3=small triangle, 4=medium triangle, 5=large triangle
        int[] type;
        boolean snappingEnabled = true;
        boolean exampleVisible =true;


        int movingPiece;
        /**
         * Fill color per piece: the id color rgb(i+1, i+1, i+1), Common.color(1) for the selected
         * piece, or Common.color(2) once snapped.
         */
        int [] color;
        int [] angle;
        int [] dx;
        int [] dy;

        public TangramView (Context context)  {
            super( context );

            paint = new Paint();
            paint.setColor( Color.LTGRAY );
            paint.setStyle( Paint.Style.FILL );

        }

        /**
         * Scales the picture down (never up) to fit 90% of tv in both directions and centers it.
         * It then builds one closed Path per piece, shared by example and piece, classifies the
         * pieces and scatters them.
         */
        public void setPathPoints(Point[][] pieces, int pictureWidth, int pictureHeight) {

            float scaleFactor = 1;
            int scaleFactorTransX1, scaleFactorTransY1;

            // Check if width or height need to be fitted
            if (pictureWidth > tv.getWidth() * 0.9) {
                // Example: tv 1000×800 and picture 1200×600. 1200 > 900 gives factor 0.75 and a
                // 900×450 picture; 450 is below 720, so the height step is skipped.
                scaleFactor = (float)(tv.getWidth() * 0.9 / pictureWidth);
                pictureWidth = (int)(pictureWidth * scaleFactor);
                pictureHeight = (int)(pictureHeight * scaleFactor);
            }
            if (pictureHeight  > tv.getHeight() * 0.9 ) {
                // The size is already scaled by the width's factor: only the height's applies.
                float heightFactor = (float)(tv.getHeight() * 0.9 / pictureHeight);
                scaleFactor *= heightFactor;
                pictureWidth = (int)(pictureWidth * heightFactor);
                pictureHeight = (int)(pictureHeight * heightFactor);
            }

            // translation to put picture in the center
            scaleFactorTransX1 = (int) (tv.getWidth() * 0.5 - pictureWidth * 0.5);
            scaleFactorTransY1 = (int) (tv.getHeight() * 0.5 - pictureHeight * 0.5);

            // Init example paths
            examplePaths = new Path[7];
            tangramPaths = new Path[7];

            this.pathPoints = pieces;

            for (int i = 0; i < 7; i++) {
                Path path = new Path();
                path.moveTo(pieces[i][0].x, pieces[i][0].y);
                for (int j = 0; j < pieces[i].length; j++) {
                    path.lineTo(pieces[i][j].x, pieces[i][j].y);
                }
                path.close();

                // scale and center the piece
                Matrix matrix = new Matrix();
                // Scaling comes before translation so that the centering offset, already in view
                // pixels, is not scaled as well.
                matrix.setScale(scaleFactor, scaleFactor);
                path.transform(matrix);
                matrix = new Matrix();
                matrix.setTranslate(scaleFactorTransX1, scaleFactorTransY1);
                path.transform(matrix);
                examplePaths[i] = path;
                tangramPaths[i] = path;

            }
            // create int array with piece types
            type = new int[7];
            analysePieces();

            // register whether a piece is moving or not (-1=none touched, 0~6= piece index touched)
            movingPiece = -1;

            // color for all pieces
            angle = new int[7];
            dx = new int[7];
            dy = new int[7];
            color = new int[7];
            for (int i = 0; i < 7; i++) {
                // The first move and the 90-degree turn act only through copies, so the example
                // field stays where it is; randomMovePiece then places the piece.
                movePiece(i, 100, 100);
                rotatePiece(i, 90);

                // The red channel i+1 lets the touch handler map a pixel back to piece i.
                color[i] = Color.rgb(i+1,i+1,i+1);

                randomMovePiece(i);

            }
        }

        /**
         * Pushes the piece left, then up, in 100 px steps until the next step would lose all
         * overlap with the inner rectangle, leaving it at the top-left edge. It then shifts it by
         * a fixed offset per index and gives it a random rotation. The offsets are 300 px across
         * for indexes 0–2, width − 300 for 3–5 and half the width for 6.
         */
        private void randomMovePiece(int pieceIndex) {

            while (movePiece(pieceIndex, -100, 0));
            while (movePiece(pieceIndex, 0, -100));

            switch (pieceIndex) {
                case 0:
                    movePiece(pieceIndex, 300, 300);
                    // If the fixed offset would leave the inner rectangle, movePiece refuses it
                    // and the piece stays at the edge.
                    rotatePiece(pieceIndex, Common.randomValue(0, 360));
                    break;

                case 1:
                    movePiece(pieceIndex, 300, getHeight() / 2);
                    rotatePiece(pieceIndex, Common.randomValue(0, 360));
                    break;
                case 2:
                    movePiece(pieceIndex, 300, getHeight() - 300);
                    rotatePiece(pieceIndex, Common.randomValue(0, 360));
                    break;
                case 3:
                    movePiece(pieceIndex, getWidth()-300, 300);
                    rotatePiece(pieceIndex, Common.randomValue(0, 360));
                    break;

                case 4:
                    movePiece(pieceIndex, getWidth()-300, getHeight() / 2);
                    rotatePiece(pieceIndex, Common.randomValue(0, 360));
                    break;
                case 5:
                    movePiece(pieceIndex, getWidth()-300, getHeight()-300);
                    rotatePiece(pieceIndex, Common.randomValue(0, 360));
                    break;

                case 6:
                    movePiece(pieceIndex, getWidth() / 2, 300);
                    rotatePiece(pieceIndex, Common.randomValue(0, 360));
                    break;

            }

        }


        /**
         * Types each piece from its point list in picture units, using the square's side s as the
         * scale for the triangles. With standard tangram shapes the perimeters are about 3.41 s,
         * 4.83 s and 6.83 s, so the cut-offs 3.5 s and 6 s split small, medium and large.
         */
        private void analysePieces() {

            int side = 0;
            int l1, l2, l3, l4, perimeter;

            // find the side length of the square
            for (int i = 0; i < 7; i++) {
                // square = 1
                if (pathPoints[i].length == 4) {
                    l1 =  Common.distance(pathPoints[i][0], pathPoints[i][1]);
                    l2 = Common.distance(pathPoints[i][1], pathPoints[i][2]);
                    l3 = Common.distance(pathPoints[i][2], pathPoints[i][3]);
                    l4 = Common.distance(pathPoints[i][3], pathPoints[i][0]);

                    // Four sides within 10 units of each other make the square, and its l1 becomes
                    // the reference side.
                    if (Math.abs(l1 - l2) < 10 && Math.abs(l1 - l3) < 10 && Math.abs(l1 - l4) < 10 && Math.abs(l2 - l3) < 10) {
                        type[i] = 1;
                        side = l1;
                    } else {
                        // rectangle or trapezium
                        type[i] = 2;
                    }
                }

            }

            for (int i = 0; i < 7; i++) {
                // triangles, classified by perimeter
                if (pathPoints[i].length == 3) {
                    l1 =  Common.distance(pathPoints[i][0], pathPoints[i][1]);
                    l2 = Common.distance(pathPoints[i][1], pathPoints[i][2]);
                    l3 = Common.distance(pathPoints[i][2], pathPoints[i][0]);
                    perimeter = l1 + l2 + l3;

                    // Example with s = 100: perimeter 341 gives type 3, 483 type 4 and 683 type 5.
                    // If no square was found, s stays 0 and every triangle gets type 5. Pieces
                    // with other point counts keep type 0.
                    if (perimeter < side * 3.5) {
                        type[i] = 3;
                    } else if (perimeter> side * 6){
                        type[i] = 5;
                    } else {
                        type[i] = 4;
                    }
                }

            }
        }

        // move the piece when user touches it

        public boolean movePiece(int pieceIndex, int dx, int dy) {
            // create a rectangle to check if the piece is outside the background
            Path path = new Path();
            // Tries to shift the piece by dx, dy pixels and returns whether the move was applied.
            // The result is kept only if it still overlaps the rectangle inset 100 px from each
            // edge built here, so a piece may hang partly outside but never leave entirely.
            path.moveTo(100, 100);
            path.lineTo(getWidth()-100, 100);
            path.lineTo(getWidth()-100, getHeight()-100);
            path.lineTo(100, getHeight()-100);
            path.close();

            // get rectangle around new path
            Path copyPath = new Path(tangramPaths[pieceIndex]);
            Matrix matrix = new Matrix();
            RectF bounds = new RectF();
            copyPath.computeBounds(bounds, true);

            // translate
            matrix.setTranslate(dx, dy);
            copyPath.transform(matrix);

            // check if new path is still inside background
            Path intersection = new Path();
            // op returns false only if the operation itself fails. An empty intersection means the
            // moved piece lies fully outside, and the old path stays.
            if (intersection.op(path, copyPath, Path.Op.INTERSECT)) {
                // Now intersection contains the intersection.
                if (!intersection.isEmpty()) {
                    // The copy replaces the stored reference; the old Path object, possibly shared
                    // with examplePaths, is left untouched.
                    tangramPaths[pieceIndex] = copyPath;
                    return true;
                }

            }
            return false;
        }

        /**
         * Applies the same rule as movePiece to a turn of angle degrees about the center of the
         * piece's bounding box; positive turns clockwise on screen.
         */
        public boolean rotatePiece(int pieceIndex, int angle) {
            // create a rectangle to check if the piece is outside the background
            Path path = new Path();
            path.moveTo(100, 100);
            path.lineTo(getWidth()-100, 100);
            path.lineTo(getWidth()-100, getHeight()-100);
            path.lineTo(100, getHeight()-100);
            path.close();


            // get rectangle around new path
            Path copyPath = new Path(tangramPaths[pieceIndex]);
            Matrix matrix = new Matrix();
            RectF bounds = new RectF();
            copyPath.computeBounds(bounds, true);

            // rotate
            matrix.setRotate(angle, bounds.centerX(), bounds.centerY());
            copyPath.transform(matrix);


            // check if new path is still inside background
            Path intersection = new Path();
            if (intersection.op(path, copyPath, Path.Op.INTERSECT)) {
                // Now intersection contains the intersection.
                if (!intersection.isEmpty()) {
                    tangramPaths[pieceIndex] = copyPath;
                    return true;
                }

            }
            return false;
        }


        /**
         * Redraws the whole frame into mDrawBitmap first, then copies it to the screen. Keeping
         * the bitmap lets the touch handler read piece ids from it.
         */
        @Override protected void onDraw( Canvas canvas )
        {
            // check is view is intialized and pieces are added
            if (examplePaths.length == 0) {
                return;
            }

            if (mDrawBitmap == null) {
                // Created once, at the view's size at the first draw, then reused.
                mDrawBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mBitmapCanvas = new Canvas(mDrawBitmap);
            }
            // MULTIPLY with a fully transparent color gives alpha 0 everywhere, which clears the
            // previous frame.
            mBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);

            // draw grey example pieces
            if (exampleVisible == true) {
                for (int i = 0; i < examplePaths.length; i++) {
                    // Gray fields use the view's LTGRAY paint and are drawn before the pieces, so
                    // the pieces cover them.
                    mBitmapCanvas.drawPath(examplePaths[i], paint);
                }
            }

            // show colored puzzle
            if (showPieces) {

                // draw all existing pieces (except currently moving piece) in colormap
                for (int i = 0; i < examplePaths.length; i++) {
                    // The selected piece is skipped here and drawn after the loop so it stays on
                    // top.
                    if (i != movingPiece) {
                        Paint auxPaint = new Paint();
                        auxPaint.setColor(color[i]);
                        auxPaint.setStyle(Paint.Style.FILL);

                        mBitmapCanvas.drawPath(tangramPaths[i], auxPaint);
                    }
                }

                // draw the user moving piece
                if (movingPiece != -1) {

                    if (snappingEnabled) {
                        // snap the moving piece onto a matching example field
                        if (snapping() != -1){
                            // snapping() is evaluated again and returns the same index, since
                            // nothing changed in between. The piece then takes the example Path
                            // itself and sits exactly on the field.
                            tangramPaths[movingPiece] = examplePaths[snapping()];
                            color[movingPiece] = Common.color(2);
                        } else {
                            // Outside every field the piece gets the highlight color, which also
                            // replaces an earlier snapped color.
                            color[movingPiece] = Common.color(1);
                        }
                    }
                    Paint auxPaint = new Paint();
                    auxPaint.setColor(color[movingPiece]);
                    auxPaint.setStyle(Paint.Style.FILL);
                    mBitmapCanvas.drawPath(tangramPaths[movingPiece], auxPaint);

                }


            }

            // draw whole canvas (mBitmap) to the view
            canvas.drawBitmap(mDrawBitmap, 0, 0, paint);
        }


        /**
         * Returns the first example field of the moving piece's type that fully contains the piece
         * once the field is enlarged 1.4 times about its center, or -1 if none does. Both large
         * triangles share type 5, so either field accepts either one.
         */
        private int snapping() {

            for (int i = 0; i < examplePaths.length; i++) {
                // example field of the same piece type
                if (type[i] == type[movingPiece]) {
                    // create a bigger example field
                    Path finalPath = new Path(examplePaths[i]);
                    Matrix matrix = new Matrix();
                    RectF bounds = new RectF();
                    finalPath.computeBounds(bounds, true);

                    // scale
                    matrix.setScale((float)1.4, (float)1.4, bounds.centerX(), bounds.centerY());
                    finalPath.transform(matrix);

                    Path pieceIPath = new Path(tangramPaths[movingPiece]);

                    Path difference = new Path();
                    // DIFFERENCE keeps the parts of the piece outside the enlarged field, so an
                    // empty result means the piece lies wholly inside.
                    if (difference.op(pieceIPath, finalPath, Path.Op.DIFFERENCE)) {
                        // the piece lies completely inside the bigger example field
                        if (difference.isEmpty()) {
                            return i;
                        }

                    }
                }
            }
            return -1;
        }


    }
}
