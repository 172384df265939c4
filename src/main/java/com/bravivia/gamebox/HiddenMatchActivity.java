/*
 * Runs a memory game on a square grid of face-down cards, where the player turns up two at a time
 * to find matching pairs. onCreate calls additionalUIsetup, which wires the buttons and grid
 * touches and, after a 200 ms delay, calls setUpGrid. setUpGrid sizes the cell views from the grid
 * width and calls initGame to deal shuffled pairs. Taps go through handleTouchEvent: the first two
 * taps reveal cards, and the next tap either hides them or removes them as a pair. The board, the
 * board size and the selection are saved to SharedPreferences as JSON in onPause and read back
 * after onResume.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridViewAdapter;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiddenMatchActivity extends AppCompatActivity {

    TextView scoreView;
    GridViewAdapter adapter;
    /**
     * Edge length of one cell in pixels, computed in setUpGrid and reused by handleTouchEvent to
     * map touch points to cells.
     */
    int size;
    TextView icon;
    /**
     * One view per cell in row-major order, rebuilt by every setUpGrid call.
     */
    MemoryView[] mViews;

    int nrRow = 4;
    int nrCol = 4;
    int margin = 1;          // Spacing between cells.

    /**
     * Indices into mViews of the first and second revealed card, with -1 meaning no card is
     * selected in that slot.
     */
    int card1 = -1;
    int card2 = -1;
    int cardSet = 0;
    /**
     * Shuffled pair values, each value from 0 to nrPairs-1 appearing exactly twice.
     */
    Integer[] cards;
    /**
     * Drawable ids indexed by pair value; its 18 entries cover the 18 pairs of the 6 x 6 board.
     */
    int[] cardImage;
    float dX,dY;
    int[] smileys;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maxxline);
        getSupportActionBar().hide();

        additionalUIsetup();

    }


    private void additionalUIsetup()
    {
        // Defaults are set first so that readPreferences can override them with the stored board
        // size.
        nrRow = 4;
        nrCol = 4;
        margin = 1;
        // Called before setUpGrid has created mViews, so only the stored size and selection take
        // effect here and the status step fails inside readPreferences' catch.
        readPreferences();


        Button newGameButton = findViewById(R.id.newGameButton);
        newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
        newGameButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting on ACTION_DOWN starts a new game as soon as the finger touches; returning
                // false leaves the button's normal handling in place.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    newGameTapped();
                }
                return false;
            }
        });

        Button infoButton = findViewById(R.id.infoButton);
        infoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                }
                return false;
            }
        });

        scoreView = findViewById(R.id.scoreView);
        scoreView.setBackground(Common.roundedShape(Color.WHITE));
        scoreView.setVisibility(View.GONE);


        GridView gridView = findViewById(R.id.gridView);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // The grid receives raw touch events here, and returning false lets the GridView
                // process them as well.
                handleTouchEvent(event);
                return false;
            }

       });

       View backgroundView = findViewById(R.id.backgroundView);
       backgroundView.setBackgroundColor(Common.color(9));



       // Wait until width of grid view has been determined (delay of 200ms).
       new Handler().postDelayed(new Runnable() {
           public void run() {
            setUpGrid();
           }
       }, 200);
    }

    private void setUpGrid()
    {
        GridView gridView = findViewById(R.id.gridView);
        // Determine the width of each cell based on the width of the GridView
        // and the number of cells in each row.
        int width = gridView.getWidth();
        // Leaves room for the nrCol-1 gaps, then splits the rest evenly: a width of 1081 with 4
        // columns gives (1081 - 3) / 4 = 269.
        size = (width - (nrCol - 1) * margin) / nrCol;

        // Create an array of Views that will serve as the contents of the cells.
        mViews = new MemoryView[nrRow*nrCol];
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = new MemoryView(this);
            mViews[i].setBackgroundColor(Color.WHITE);
        }

        // Instantiate the wrapper for the views (i.e., the adapter) that
        // sets the height of each cell to the size determined above.
        // Bind that adapter to the GridView.
        adapter = new GridViewAdapter(this, mViews, size);
        gridView.setAdapter(adapter);

        // Set the remaining properties of the GridView.
        gridView.setBackgroundColor(Color.BLACK);
        // AUTO_FIT column width together with the fixed column count lets the adapter's cell size
        // decide the layout.
        gridView.setNumColumns(nrCol);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);

        initGame();
    }



    // Pop up info dialogue
    private void showInfoDialogue()
    {
        int cnt = 1;
        // Radio button 2 stands for the 6 x 6 board and 1 for 4 x 4, the same numbering
        // changePiecesCount expects.
        if(nrRow==6)
            cnt = 2;
        InfoViewDialogParameters params = new InfoViewDialogParameters(
                "HiddenMatch", R.string.memory_help,
                null, null, null, null, cnt,
                getString(R.string.boardsize), "4 x 4", "6 x 6");
        InfoViewDialog dialog = new InfoViewDialog(HiddenMatchActivity.this, params, new InfoViewDialogListener() {
            @Override
            public void userSelectedRadioButton(int nr)
            {
                // Picking a size only stores it; the board changes when the dialog is dismissed
                // and setUpGrid rebuilds the grid.
                changePiecesCount(nr);
            }
            @Override
            public void userCanceled()
            {
                // Rebuilding the grid applies any newly chosen size and deals a new game.
                setUpGrid();
            }
            @Override
            public void userSelectedColor(int nr, int color)
            {

        }        });



        // The dialog takes 90 % of the screen width and height.
        int ptsWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int ptsHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);
        dialog.getWindow().setLayout(ptsWidth, ptsHeight);

        dialog.show();
    }


    public void initGame(){
        //Card values
        cards = new Integer[nrRow*nrCol];
        // A 4 x 4 board gives 8 pairs with values 0 to 7; a 6 x 6 board gives 18 pairs with values
        // 0 to 17.
        int nrPairs = (nrRow*nrCol)/2;
        List<Integer> cardsV = new ArrayList<Integer>();
        for(int j=0;j< nrPairs;j++)
        {
            cardsV.add(j);
            cardsV.add(j);
        }

        Collections.shuffle(cardsV);
        // The list has exactly nrRow*nrCol entries, so toArray fills cards in place.
        cardsV.toArray(cards);

             smileys = new int[]{0x1f600,0x1f609,0x1f601,0x1f605,0x1f602,0x1f60a,0x1f642,0x1f604,0x1f603,0x1f610,0x1f644,
                      0x1f60c,0x1f60e,0x1f913,0x1f62f,0x1f641,0x1f923,0x1f60d,0x1f978,0x1f920,0x1f92d,0x1f61b,0x1f61d,0x1f606};
        cardImage = new int[]{
                R.drawable.smiley_1f60a,
                R.drawable.smiley_1f60c,
                R.drawable.smiley_1f60d,
                R.drawable.smiley_1f60e,
                R.drawable.smiley_1f62f,
                R.drawable.smiley_1f600,
                R.drawable.smiley_1f601,
                R.drawable.smiley_1f602,
                R.drawable.smiley_1f603,
                R.drawable.smiley_1f604,
                R.drawable.smiley_1f605,
                R.drawable.smiley_1f609,
                R.drawable.smiley_1f610,
                R.drawable.smiley_1f641,
                R.drawable.smiley_1f642,
                R.drawable.smiley_1f644,
                R.drawable.smiley_1f913,
                R.drawable.smiley_1f923
        };

        for(int j=0;j<mViews.length;j++) //Assigning the card images to the views
        {
            // A cell stores the drawable id rather than the pair value, so matching compares
            // drawable ids; cards[j] = 3 gives cardImage[3].
            mViews[j].nr = cardImage[cards[j]];

            mViews[j].mVisible = false;
            mViews[j].removed = false;
        }
        // Clearing the selection keeps a half-finished turn from carrying over into the new deal.
        card1 = -1;
        card2 = -1;

    }

    public void showTypeAtIcon(int type) {
        if(type == 0)
            icon.setText(Integer.toString(42));
        if(type == 1)
            icon.setText("");
    }


    private void newGameTapped(){
        // Before setUpGrid has run there is no board yet, and setUpGrid starts the game itself.
        if (mViews == null) return;
        initGame();
    }

    //Exiting back to games overview
    public void exitButtonTapped(View view) {
        onBackPressed();
    }


    /**
     * Cells are found by integer division: with size 269 and margin 1, a touch at (600, 300) gives
     * posX = 600 / 270 = 2, posY = 1 and pos = 2 + 1 * 4 = 6.
     */
    public void handleTouchEvent(MotionEvent event) {
        int xin = (int) event.getX();
        int yin = (int) event.getY();

        // Touch coordinates become a cell by dividing by the cell edge plus its 1 px gap.
        int posX = xin / (size + margin);
        int posY = yin / (size + margin);
        // Rows and columns are equal on both board sizes, so multiplying by nrRow steps one full
        // row.
        int pos = posX + posY*nrRow;
        // The strip past the last column or row, left over by the division, holds no card.
        boolean onCard = posX < nrCol && posY < nrRow;


        //Reveal a card, or hide/remove the two revealed cards
        switch (event.getAction()) {
            // Only the finger-down event changes the game; move and up events are ignored.
            case MotionEvent.ACTION_DOWN:
                // First pick of a turn; cells already removed as a matched pair cannot be picked.
                if(card1 == -1 && onCard && !mViews[pos].removed){
                    card1 = pos;
                    mViews[pos].setBackgroundColor(Color.LTGRAY);
                    mViews[pos].mVisible = true;
                }
                else if(card1 != -1 && card2 == -1 && onCard && pos != card1 && !mViews[pos].removed){
                    card2 = pos;
                    mViews[pos].setBackgroundColor(Color.LTGRAY);
                    mViews[pos].mVisible = true;
                }
                else{
                    // A tap made while two cards are up only settles them and reveals nothing;
                    // with one card up, a tap on that card or off the board does nothing.
                    if(card1 != -1 && card2 != -1){
                        // Different drawables mean no match, so both cards turn face down again
                        // and can be picked later.
                        if(mViews[card1].nr != mViews[card2].nr)
                        {
                            mViews[card1].setBackgroundColor(Color.WHITE);
                            mViews[card1].mVisible = false;
                            mViews[card1].invalidate();

                            mViews[card2].setBackgroundColor(Color.WHITE);
                            mViews[card2].mVisible = false;
                            mViews[card2].invalidate();
                            card1 = -1;
                            card2 = -1;
                        }
                        else{
                            // A match leaves both cells blank and marks them removed so later taps
                            // skip them.
                            mViews[card1].setBackgroundColor(Color.WHITE);
                            mViews[card1].mVisible = false;
                            mViews[card1].removed = true;
                            mViews[card1].invalidate();

                            mViews[card2].setBackgroundColor(Color.WHITE);
                            mViews[card2].mVisible = false;
                            mViews[card2].removed = true;
                            mViews[card2].invalidate();
                            card1 = -1;
                            card2 = -1;
                        }

                    }
                }
        }
    }



    /**
     * One grid cell, whose drawable id, face-up flag and removed flag are set from outside and
     * turned into a background when drawn.
     */
    public class MemoryView extends AppCompatImageView {

        public int nr = 42;
        public boolean mVisible = false;
        public boolean removed = false;

        public MemoryView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The background is set again on every draw: the face-down color first, then the card
            // image while shown, or white once removed.
            setBackgroundColor(Common.color(3));

            if(mVisible && !removed)
                setBackgroundResource(nr);
            if(removed)
                setBackgroundColor(Color.WHITE);
        }
    }


    /**
     * 1 selects 4 x 4 and 2 selects 6 x 6; other values are ignored. The choice is saved at once
     * so that a later readPreferences returns it.
     */
    public void changePiecesCount(int nr)
    {
        if(nr==1)
        {
            nrRow = 4;
            nrCol = 4;
            setPreferences();
        }
        else if(nr==2)
        {
            nrRow = 6;
            nrCol = 6;
            setPreferences();
        }

    }




    @Override
    protected void onResume() {
        super.onResume();
        // Wait until width of grid view has been determined (delay of 200ms).
        new Handler().postDelayed(new Runnable() {
            public void run() {
                readPreferences();
            }
        }, 200);
    }
    /**
     * Reads the size and selection with defaults of 4 x 4 and no selection, then applies the saved
     * board only when a status string was stored; any exception while applying it is swallowed and
     * leaves the board unchanged.
     */
    private void readPreferences()
    {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        nrRow = preferences.getInt("row", 4);
        nrCol = preferences.getInt("col", 4);
        card1 = preferences.getInt("card1", -1);
        card2 = preferences.getInt("card2", -1);

        String status = preferences.getString("status","");
        if(status!="")
        {
            try {
                updateStatus(status);
                // Redrawing is needed because onDraw is where the restored flags become
                // backgrounds.
                for (int j = 0; j < mViews.length; ++j) {
                    mViews[j].invalidate();
                }
            } catch (Exception ex){}
        }


    }

    /**************************************************************************
     * Function to update status from variable;
     **************************************************************************/
    public void updateStatus(String statusJson) throws JSONException {
        JSONObject obj = new JSONObject(statusJson);
        JSONArray nrArr = obj.getJSONArray("nr");
        // The key must be present, or a JSONException stops the restore; its values are not used
        // because every restored card is shown face down.
        obj.getJSONArray("visible");
        JSONArray removedArr = obj.getJSONArray("removed");

        // A status of another board size (saved after a size pick with the dialog still open) is
        // not applied: its cards would not pair up on this board.
        if (nrArr.length() == mViews.length) {
            for(int l=0; l < nrArr.length(); l++){
                mViews[l].nr = nrArr.getInt(l);
                mViews[l].mVisible = false;
                mViews[l].removed = removedArr.getBoolean(l);
            }
        }

        // No card is face up after a restore, so the selection is cleared whatever readPreferences
        // loaded.
        card1 = -1;
        card2 = -1;
    }
    /**************************************************************************
     * Function to keep state of app on exit and have in on return
     **************************************************************************/
    @Override
    protected void onPause() {
        super.onPause();
        // Before the grid is built (200 ms) no board has been restored, so the saved one stays.
        if (mViews != null) setPreferences();

    }

    /**
     * Writes the board JSON, board size and selection; apply commits asynchronously, so the call
     * returns before the data is on disk.
     */
    private void setPreferences()
    {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("status", toJson());
        editor.putInt("row", nrRow);
        editor.putInt("col", nrCol);
        editor.putInt("card1", card1);
        editor.putInt("card2", card2);


        editor.apply();
    }
    /**
     * Produces three arrays indexed by cell, such as {"nr":[...],"visible":[...],"removed":[...]},
     * which updateStatus reads back.
     */
    public String toJson(){
        try {
            JSONObject obj = new JSONObject();

            JSONArray nrArr = new JSONArray();
            JSONArray vArr = new JSONArray();
            JSONArray rArr = new JSONArray();

            for(int j=0;j<mViews.length;j++){
                nrArr.put(mViews[j].nr);
                vArr.put(mViews[j].mVisible);
                rArr.put(mViews[j].removed);
            }

            obj.put("nr", nrArr);
            obj.put("visible", vArr);
            obj.put("removed", rArr);

            return obj.toString();
        } catch (JSONException e) {
            // A failed build yields null instead of an exception, and setPreferences stores that
            // value.
            return null;
        }
    }

}
