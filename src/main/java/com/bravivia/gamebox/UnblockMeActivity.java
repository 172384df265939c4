package com.bravivia.gamebox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sliding-block puzzle on a 6x6 grid. Blocks are views in root, dragged along one axis, stopped by
 * the grid walls and other blocks; the right wall has an opening level with the exit view.
 */
public class UnblockMeActivity extends AppCompatActivity {
    int level;

    FrameLayout root;
    UnblockMeView[] mViews;

    View gridBackgroundView;
    View exit;

    int nrRow, nrCol;
    int size,margin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unblockme);
        // Clear android default title so we have space to use it
        getSupportActionBar().hide();

        additionalUIsetup();
    }
    private void additionalUIsetup(){
        Button newGameButton = findViewById(R.id.newGameButton);
        newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
        // Runs on ACTION_DOWN and returns false, so the button still receives the event for its
        // own press handling.
        newGameButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN)
                    newGameTapped();
                return false;
            }
        });

        // Show info button
        Button infoButton = findViewById(R.id.infoButton);
        infoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // only show infoview if button was pressed down
                if (event.getAction()==MotionEvent.ACTION_DOWN)
                    // Create infoView dialog
                    showInfoDialogue();
                return false;
            }
        });

        // Get view
        gridBackgroundView = findViewById(R.id.gridBackgroundView);
        // Get root framelayout
        root = findViewById(R.id.root);
        root.setBackgroundColor(Color.TRANSPARENT);

        size = 160;
        margin = 1;
        nrRow = 6; nrCol = 6;

        // Needs a moment for the grid background view to be fully rendered
        Handler handler = new Handler();
        // setUpGrid reads the size and position of gridBackgroundView, which are 0 before layout;
        // the delay gives layout time to finish. mViews is only created once this has run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpGrid();
            }
        }, 200);
    }

    private void setUpGrid(){
        // One cell in pixels, e.g. width 970 gives (970-10)/6 = 160. Blocks read size when built,
        // so this must be set before initGame.
        size = (gridBackgroundView.getWidth()-10)/nrCol;
        // The exit starts two cells below the grid top, in row 2, the row the red block uses in
        // every level.
        int top = gridBackgroundView.getTop()+2*size;
        // Left edge of the exit, on the grid's right edge.
        int left = gridBackgroundView.getLeft()+gridBackgroundView.getWidth();
        // One cell plus 40 px, e.g. 200 when size is 160.
        int height = 8+size+16+16;

        // Create an exit point
        exit = new View(this);
        exit.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(15, height);
        params.leftMargin = left; params.topMargin = top;
        root.addView(exit, params);

        initGame();
    }

    private void showInfoDialogue() {
        // Create infoView dialog
        InfoViewDialogParameters parameters = new InfoViewDialogParameters("UnblockMe", R.string.unblockme_help, null,null,null,null,null);
        InfoViewDialog infoViewDialog = new InfoViewDialog(this, parameters, new InfoViewDialogListener() {
            @Override
            public void userSelectedRadioButton(int buttonNumber) {}
            @Override
            public void userCanceled() {}
            @Override
            public void userSelectedColor(int btn, int color) { }
        });

        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.90);
        infoViewDialog.getWindow().setLayout(width, height);
        infoViewDialog.show();
    }

    public void newGameTapped(){
        // Before setUpGrid has run there are no blocks yet, and setUpGrid starts the game itself.
        if (mViews == null) return;
        // Remove existing blocks
        for (int i=0; i<mViews.length; i++) root.removeView(mViews[i]);
        // Re-init game
        initGame();
    }

    public void initGame(){
        // Create blocks
        mViews = createBlocks(Common.randomValue(0, 3));

        for (int i=0; i<mViews.length; i++) {
            // Enable touch
            mViews[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    handleTouchEvent(view, event);
                    // Returning true consumes ACTION_DOWN, so the later ACTION_MOVE events reach
                    // this view.
                    return true;
                }
            });

            root.addView(mViews[i]);
        }
    }

    // Each block is a triple (type, x, y); the first block is the red one
    private UnblockMeView[] createBlocks(int gameLevel){
        int[] value;
        switch(gameLevel){
            case(0):{
                // Type 2 or 3 is a horizontal block of that length and -2 or -3 a vertical one; x
                // is the column and y the row, e.g. {2, 0, 2} is a length-2 horizontal block at
                // column 0, row 2.
                value  = new int[] {2, 0, 2, 3, 3, 1, -2, 4, 3, -3, 5, 2 };
                break;
            }
            case(1):{
                value  = new int[] {2, 0, 2, 3, 3, 1, -2, 4, 3, -3, 5, 2, -3, 0, 3 };
                break;
            }
            case(2):{
                value  = new int[] {2, 0, 2, 3, 3, 1, -2, 4, 3, -3, 5, 2, -3, 0, 3, 2, 0, 0};
                break;
            }
            default:{
                value  = new int[] {2, 0, 2, 3, 3, 1, -2, 4, 3, -3, 5, 2 };
                break;
            }
        }
        // A puzzle that UnblockMeInput saved under this level's number takes its place.
        String saved = getSharedPreferences("unblockme", MODE_PRIVATE).getString("game" + gameLevel, "");
        if (!saved.isEmpty()) value = Arrays.stream(saved.split(",")).mapToInt(Integer::parseInt).toArray();
        List<UnblockMeView> allBlocks = new ArrayList<UnblockMeView>();
        allBlocks.add(new UnblockMeView(this, value[0], value[1], value[2], Color.RED));
        // value.length/3 whole triples; a trailing partial triple is ignored.
        for (int i=1; i<value.length/3; i++){
            int transl = 3*i;
            allBlocks.add(new UnblockMeView(this, value[transl], value[transl+1], value[transl+2], Color.BLUE));
        }
        return allBlocks.toArray(new UnblockMeView[allBlocks.size()]);
    }

    // listen for touches on our view
    public void handleTouchEvent(View view, MotionEvent event) {
        float eX;
        float eY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start position locks the axis during ACTION_MOVE; dX and dY keep the point
                // grabbed under the finger.
                origX = view.getX();
                origY = view.getY();
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                eX = event.getRawX() + dX;
                eY = event.getRawY() + dY;

                UnblockMeView block = (UnblockMeView)view;

                // Horizontal blocks only move horizontally, vertical blocks only vertically
                if (block.type>0) eY = origY; else eX = origX;

                // A blocked step is dropped rather than clamped, so the block stays where it was
                // and may stop short of the obstacle.
                if (!collisionWithWall(view, eX, eY) && !collisionWithBlocks(view, eX, eY))
                view.animate()
                        .x(eX)
                        .y(eY)
                        .setDuration(0)
                        .start();

                break;
            default:
                break;
        }
    }

    // Collision detection
    float dX, dY;
    float origX, origY;
    /**
     * True when the block at newX, newY would leave the grid. Passing the right wall is allowed
     * only while newY is strictly inside the exit's vertical span.
     */
    private boolean collisionWithWall(View mView, float newX, float newY){
        // Collision with left wall
        if (newX < gridBackgroundView.getLeft()) { return true;}

        // Collision with right wall, allow block to exit to the right
        if (newX > gridBackgroundView.getLeft()+gridBackgroundView.getWidth()-mView.getWidth()) {
            // Check if we are on the correct height for exit
            if (newY>exit.getTop() && newY < exit.getTop()+exit.getHeight()){
                return false;
            }
            return true;
        }

        // Collision with top wall
        if (newY< gridBackgroundView.getTop()) { return true;}

        // Collision with bottom wall
        if (newY > gridBackgroundView.getTop()+gridBackgroundView.getHeight()-mView.getHeight()) { return true;}

        // No collision, allow movement
        return false;
    }

    private boolean collisionWithBlocks(View view, float newX, float newY){
        for (int i=0; i<mViews.length; i++){
            UnblockMeView curView = mViews[i];
            if (curView==view) continue;
            if (collisionWithBlock(view, curView, newX, newY)) return true;
        }
        return false;
    }

    /**
     * Rect.intersect returns true only for a non-empty overlap, so blocks whose edges just touch
     * do not collide. Coordinates are cut to int first. The tested area runs from the block's
     * place to newX, newY, so a long step cannot pass through view2.
     */
    private boolean collisionWithBlock(View view, View view2, float newX, float newY){
        int right2 = (int)(Math.max(newX, view.getX())+view.getWidth());
        int bottom2 = (int)(Math.max(newY, view.getY())+view.getHeight());

        Rect first = new Rect((int)Math.min(newX, view.getX()), (int)Math.min(newY, view.getY()), right2, bottom2);

        int right1 = (int)(view2.getX()+view2.getWidth());
        int bottom1 = (int)(view2.getY()+view2.getHeight());
        Rect second = new Rect((int)view2.getX(), (int)view2.getY(), right1, bottom1);
        return second.intersect(first);
    }


    // A UnblockMeView is e.g. a red block or a dark blue block
    public class UnblockMeView extends View{
        /**
         * x and y are the grid column and row, not pixels.
         */
        int type, x, y, color;
        FrameLayout.LayoutParams params;
        GradientDrawable shape;

        public UnblockMeView(Context context, int blockType, int x, int y, int color){
            super(context);

            type = blockType; this.x = x; this.y = y; this.color = color;
            // Pixel position: cell times size plus a fixed 50 px left and 400 px top offset, e.g.
            // x 3 with size 160 gives leftMargin 530.
            int marginLeft = x*size;
            int marginTop = y*size;
            int width = 0, height = 0;
            switch(type){
                case(2):{
                    // 10 px less than the cells covered leaves a gap between blocks, e.g. 310 by
                    // 150 when size is 160. An unknown type gives a 0 by 0 block.
                    width = 2*size-10; height = 1*size-10;
                    break;
                }
                case(3):{
                    width = 3*size-10; height = 1*size-10;
                    break;
                }
                case(-2):{
                    width = 1*size-10; height = 2*size-10;
                    break;
                }
                case(-3):{
                    width = 1*size-10; height = 3*size-10;
                    break;
                }
                default:
                    break;
            }

            params = new FrameLayout.LayoutParams(width, height);
            marginLeft += 50;   params.leftMargin = marginLeft;
            marginTop += 400;  params.topMargin = marginTop;
            setLayoutParams(params);

            // Create blockview
            shape = new GradientDrawable();
            shape.setCornerRadius(10);
            shape.setColor(color);
            setBackground(shape);
        }
        @Override
        protected void onDraw(Canvas canvas) { }
    }

    private class Block{
        public int type, row, col;
        public Block(int t, int r, int c){
            type = t; row = r; col = c;
        }
    }
}
