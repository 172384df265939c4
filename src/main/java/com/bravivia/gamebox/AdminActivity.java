/*
 * Builds the admin screen, which shows versioned help text and a one-row grid of ten tiles: the
 * numbers 1 to 8, then "B" and "R". Tapping a number or B opens a color picker, paints the tile
 * with the chosen color and stores it through Common.setColor, keyed by the tile's tag. R resets
 * the colors in Common and rebuilds the row, and the exit button closes the activity. Grid setup
 * runs 200 ms after creation because it sizes the tiles from the grid's measured width. A separate
 * database routine reads all songs through SongDatabaseHandler, then writes two new songs whose
 * ids continue above the highest id read.
 */
package com.bravivia.gamebox;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.HandlerCompat;

import com.bravivia.gamebox.db.Song;
import com.bravivia.gamebox.db.SongDatabaseCallback;
import com.bravivia.gamebox.db.SongDatabaseHandler;
import com.bravivia.gamebox.lib.ColorPickerDialog;
import com.bravivia.gamebox.lib.ColorPickerDialogListener;
import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GameOrderSetterDialog;
import com.bravivia.gamebox.lib.GridViewAdapter;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdminActivity extends AppCompatActivity {

    /*
     * This activity allows the user to:
     *      - specify the colors used per tile and number
     *      - specify the order of the games
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        //Hide the title bar for this activity
        getSupportActionBar().hide();

        // Runs after setContentView, so every findViewById call below resolves against
        // activity_admin.
        additionalUIsetup();
    }

    private void additionalUIsetup() {

        TextView infoTextView = findViewById(R.id.infoTextView);
        infoTextView.setMovementMethod(new ScrollingMovementMethod());
        // The VERSION placeholder is swapped for the build's version name before the HTML is
        // parsed, and the scrolling movement method lets long help text scroll inside the view.
        infoTextView.setText(Html.fromHtml(getString(R.string.admin_help).replace("VERSION", BuildConfig.VERSION_NAME)));

        TextView infoTitleView = findViewById(R.id.infoTitleView);
        infoTitleView.setText("ComfyGames (VERSION)".replace("VERSION", BuildConfig.VERSION_NAME));
        infoTitleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            break;
                    }
                    // Returning false for every action leaves the touch unconsumed, so the title
                    // behaves as if no listener were set.
                    return false;
                }
        });

        // Wait until the grid has been laid out so its width is known
        new Handler().postDelayed(
            new Runnable() {
                public void run() {
                    // Before layout, getWidth() returns 0, which would make the column width (0 -
                    // 90) / 10 = -9.
                    setUpGrid1();
                }
            },
            200);

    }

    GridViewAdapter adapter;
    GridViewAdapter adapter2;
    GridView gridView1;
    GridView gridView2;

    /**
     * Hold the tile views in display order, where index i carries tag i + 1.
     */
    TextView[] mViews;
    TextView[] mViews2;

    private void setUpGrid1() {
        gridView1 = findViewById(R.id.gridView1);

        // The 90 px leaves room for the nine 10 px horizontal gaps between ten columns. For
        // example, a width of 1090 gives 100 px per column, and the row height set below becomes
        // 120. Integer division truncates, so 1095 also gives 100.
        int columnWidth = (gridView1.getWidth()-90) / 10;

        // The array has room for ten tiles, but the loop fills only slots 0 to 7, and the B and R
        // tiles fill slots 8 and 9.
        mViews = new TextView[10];
        for (int i = 0; i < 8; i++) {
            mViews[i] = new TextView(this);
            // The 1-based tag is the key that showColorPicker later passes to Common.setColor, and
            // it matches the index given to Common.color on the next lines.
            mViews[i].setTag(i+1);

            String number = String.valueOf(i + 1);
            mViews[i].setText(number);
            // Auto-sizes the text between 5 and 100 dip in 1 dip steps, so the label fits whatever
            // column width was computed.
            mViews[i].setAutoSizeTextTypeUniformWithConfiguration(5, 100, 1, TypedValue.COMPLEX_UNIT_DIP);
            mViews[i].setGravity(Gravity.CENTER);

            mViews[i].setBackground(Common.roundedShape(Common.color(i+1)));

            mViews[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showColorPicker(v);
                    }

                    // Returning false leaves the event unconsumed even after the picker has
                    // opened.
                    return false;
                }
            });

        }

        // Create the 9th TextView with the letter "B"
        mViews[8] = new TextView(this);
        // Tag 9 stores the B tile's color under key 9, right after the digits 1 to 8.
        mViews[8].setTag(9);
        mViews[8].setText("B");
        mViews[8].setAutoSizeTextTypeUniformWithConfiguration(5, 100, 1, TypedValue.COMPLEX_UNIT_DIP);
        mViews[8].setGravity(Gravity.CENTER);
        mViews[8].setBackground(Common.roundedShape(Common.color(9)));
        mViews[8].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showColorPicker(v);
                }
                return false;
            }
        });

        // Create the 10th TextView with the letter "R", which resets the colors
        mViews[9] = new TextView(this);
        // The reset tile never opens the picker, so its tag 10 is never used as a color key.
        mViews[9].setTag(10);
        mViews[9].setText("R");
        mViews[9].setAutoSizeTextTypeUniformWithConfiguration(5, 100, 1, TypedValue.COMPLEX_UNIT_DIP);
        mViews[9].setGravity(Gravity.CENTER);
        Drawable grayBack = Common.roundedShape(Color.LTGRAY);
        mViews[9].setBackground(grayBack);
        mViews[9].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // After the reset, the whole row is rebuilt 200 ms later with new views and a
                    // new adapter, so every tile picks up its color again from Common.color.
                    Common.resetColors();
                    new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                setUpGrid1();
                            }
                        },
                        200);
                }
                return false;
            }
        });

        // Set up the exit button
        Button exitBut = findViewById(R.id.exitButton);
        exitBut.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Closes the activity as soon as the finger goes down, without waiting for the
                    // finger to lift.
                    finish();
                }
                return false;
            }
        });

        // Hands the ten views and the computed column width to the adapter that fills the grid.
        GridViewAdapter adapter = new GridViewAdapter(this,mViews,columnWidth);
        gridView1.setAdapter(adapter);

        gridView1.setBackgroundColor (Color.TRANSPARENT);
        // Ten columns with ten tiles gives exactly one row, which matches the single-tile height
        // set below.
        gridView1.setNumColumns(10);
        gridView1.setColumnWidth(GridView.AUTO_FIT);
        gridView1.setHorizontalSpacing(10);
        gridView1.setVerticalSpacing(10);

        // Get the layout parameters of the GridView
        ViewGroup.LayoutParams params = gridView1.getLayoutParams();

        // Set the desired height
        params.height = columnWidth + 20;

        // Apply the new layout parameters to the GridView
        gridView1.setLayoutParams(params);

        // Force the GridView to recalculate its size
        gridView1.requestLayout();

    }

    /**
     * Returns 25 when the display is wider than 1200 pixels and 12 otherwise, so 1440 gives 25,
     * while 1080 and exactly 1200 give 12.
     */
    private int getSettings() {
        int width = getResources().getDisplayMetrics().widthPixels;
        if (width > 1200)
            return 25;
        return 12;
    }

    // When the user wants to change the color of a tile
    private void showColorPicker(View v) {
        // The listener closes over v, so the chosen color goes to the tile that was tapped.
        // Cancelling leaves both the tile's background and the stored color unchanged.
        ColorPickerDialogListener colorPickerDialogListener = new ColorPickerDialogListener() {
            @Override
            public void userSelectedAValue(int colorInt) {
                v.setBackground(Common.roundedShape(colorInt));
                // The tag was set as an Integer in setUpGrid1, so this cast unboxes it to the
                // tile's number.
                setColor((int)v.getTag(), colorInt);
            }
            @Override
            public void userCanceled() {
            }
        };
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(AdminActivity.this, colorPickerDialogListener);
        colorPickerDialog.show();
    }

    // When the user selects a new color for a tile
    private void setColor(int number, int color) {
        Common.setColor(number, color);
    }
    // When the user wants to change the layout of a game
    private void showGameOrderSetter(View v) {
        // Creates the order dialog and shows it, and it does not use the tapped view.
        GameOrderSetterDialog gameOrderSetterDialog = new GameOrderSetterDialog(AdminActivity.this);
        gameOrderSetterDialog.show();

    }

    SongDatabaseHandler dbh;
    private void databaseExample() {
        // Create an ExecutorService with a fixed thread pool
        int numberOfThreads = 4; // You can adjust the number of threads based on your requirements
        // The pool runs database work off the main thread, and the handler built on the main
        // looper is what SongDatabaseHandler is given for posting results back.
        ExecutorService executor = Executors.newFixedThreadPool(numberOfThreads);
        // Create a Handler to post results back to the main thread
        Handler handler = HandlerCompat.createAsync(Looper.getMainLooper());
        // Kept in a field because handleReadResults needs the same handler to write the new songs.
        dbh =  new SongDatabaseHandler(this, executor, handler);

        // Read from the database asynchronously
        dbh.readFromDatabase(new SongDatabaseCallback() {
            @Override
            public void onComplete(List<Song> songs) {
                // The read results lead straight into a write, so each completed read appends two
                // more songs.
                handleReadResults (songs);
            }
        });
        return;
    }
    private void handleReadResults(List<Song> songs) {
        String result = "";
        // Starting at 0 means an empty table yields new ids 1 and 2. Existing ids 3, 7 and 5 give
        // a highest id of 7, so the new songs get 8 and 9.
        int highestID = 0;
        for (int i = 0; i < songs.size(); i++) {
            int songId = songs.get(i).getId();
            // Lists each id on its own line, and the highest id is appended after a blank line.
            result += songId + "\n";
            if (songId > highestID)
                highestID = songId;
        }
        result +="\n" + "\n" + "highestID   " + highestID;

        // Create new Song objects
        Song newSong1 = new Song(highestID+1, "Let it be", 1967);
        // Offsetting from the highest id read keeps both new ids above every id seen in this read.
        Song newSong2 = new Song(highestID+2, "Hotel California", 1960);

        // Write new songs to the database
        dbh.writeIntoDatabase(new Song[]{newSong1, newSong2});
    }

}
