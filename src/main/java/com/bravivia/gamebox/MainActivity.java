/*
 * Builds the launcher screen, a grid of six game tiles that each start their own activity when
 * clicked. The grid is rebuilt on every onResume after a 200 ms delay, so that the GridView width
 * is known before tile sizes are computed from it. Tiles are GameView frames holding a square
 * image with a label below, handed to GridViewAdapter together with a taller cell height to leave
 * room for the label. Portrait uses three columns and landscape six.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridViewAdapter;

public class MainActivity extends AppCompatActivity {

    GridViewAdapter adapter;
    GameView[] mViews;
    GridView gridView;
    FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().hide();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Wait until width of grid view has been determined (delay of 200ms).
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setUpGrid();
            }
        }, 200);

    }




    private void openMaxxBlocks()
    {
        Intent maxxBlocksIntent = new Intent(MyApplication.getAppContext(), MaxxBlocksActivity.class);
        startActivity(maxxBlocksIntent);
        // finishAffinity closes this activity and the others below it in the task, leaving the new
        // activity in front.
        finishAffinity();
    }


    public class GameView extends FrameLayout {

        public GameView(Context context, String imageResource, String name, Class activityClass, int width, int height) {
            super(context);


            ImageView imageView = new ImageView(context);
            // The drawable is looked up by name at run time; getIdentifier returns 0 when no such
            // drawable exists.
            imageView.setImageResource(getResources().getIdentifier(imageResource, "drawable", context.getPackageName()));
            imageView.setBackground(context.getDrawable(R.drawable.gamebox_view));
            // Clips the image to the outline of the background drawable.
            imageView.setClipToOutline(true);


            TextView textView = new TextView(context);
            textView.setText(name);
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Each tile starts the activity class it was built with, on top of
                            // this screen.
                            Intent intent = new Intent(view.getContext(), activityClass);
                            view.getContext().startActivity(intent);
                        }
                    }
            );

            // The image is a width x width square at the tile's top-left corner.
            FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(width, width);
            paramsFrame.leftMargin = 0;
            paramsFrame.topMargin = 0;
            addView(imageView, paramsFrame);

            // The label sits 20 px below the image, with a height of one third of the width.
            FrameLayout.LayoutParams paramsText = new FrameLayout.LayoutParams(width, width/3);
            paramsText.leftMargin = 0;
            paramsText.topMargin = width+20;
            addView(textView, paramsText);
        }
    }


    private void setUpGrid() {
        gridView = findViewById(R.id.gridView);

        View backgroundView = findViewById(R.id.backgroundView);
        backgroundView.setBackgroundColor(Common.color(9));

        gridView.setBackgroundColor(Common.color(9));


        int cols = 3;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cols = 6;
        }
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int width = gridView.getWidth();
        // Leaves 100 px of slack and one spare column's width for spacing: a width of 1000 in
        // portrait gives (1000 - 100) / 4 = 225, with vertSize 337.
        int size = (width - 100) / (cols + 1);
        int vertSize = (int) (size * 1.5);

        mViews = new GameView[6];

        mViews[0] = new GameView(this,"v10_mosaic", "Mosaic", MosaicActivity.class, size, vertSize);
        mViews[1] = new GameView(this,"v10_maxxblock", "MaxxBlock", MaxxBlocksActivity.class, size, vertSize);
        mViews[2] = new GameView(this,"v10_maxxline", "MaxxLine", MaxxLineActivity.class, size, vertSize);
        mViews[3] = new GameView(this,"v10_memory", "HiddenMatch", HiddenMatchActivity.class, size, vertSize);
        mViews[4] = new GameView(this,"v10_multibingo", "MultiBingo", MultiMatchActivity.class, size, vertSize);
        mViews[5] = new GameView(this,"v10_calcgame", "CalcGame", CalcGameActivity.class, size, vertSize);

        // The adapter receives the taller vertSize so that each cell fits the label under the
        // image.
        adapter = new GridViewAdapter(this, mViews, size, vertSize);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(cols);
        gridView.setColumnWidth(GridView.AUTO_FIT);
        // The 40 px gaps come on top of the slack kept when size was computed.
        gridView.setHorizontalSpacing(40);
        gridView.setVerticalSpacing(40);


    }


}
