/*
 * Runs a picture-block puzzle in which a picture is cut into a nrRow x nrCol grid of square
 * ImageView pieces laid over the grid lines of glv. Tapping the preview icon scatters the pieces
 * over the piecesStock area, and the player drags them back; a dragged piece jumps onto a grid
 * corner whenever its position comes within 30 of one by Common.distance. Swiping the icon cycles
 * through the drawables in painting, and the last entry instead opens the system image picker,
 * whose result passes through ImageCroppingDialog before being cut up the same way. The board
 * size, 3 x 4 or 6 x 8, is chosen in InfoViewDialog and kept in the activity's preferences. dX and
 * dY are shared by the piece and icon touch handlers, and each handler overwrites them on
 * ACTION_DOWN.
 */
package com.bravivia.gamebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.GridLinesView;
import com.bravivia.gamebox.lib.ImageCroppingDialog;
import com.bravivia.gamebox.lib.ImageCroppingDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialog;
import com.bravivia.gamebox.lib.InfoViewDialogListener;
import com.bravivia.gamebox.lib.InfoViewDialogParameters;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Random;

public class PictureBlocksActivity extends AppCompatActivity {

    /**
     * Index into painting of the picture shown in the icon; swipes wrap it from the last entry to
     * 0 and back.
     */
    int paintingIndex = 0;
    int[] painting;
    /**
     * Board size in pieces; reset to 3 x 4 and then overwritten from preferences in
     * additionalUIsetup, and changed later only through changePiecesCount.
     */
    int nrRow = 3;
    int nrCol = 4;
    int margin = 1;
    FrameLayout root;
    ImageView icon;
    ConstraintLayout infoView;

    /**
     * Pieces of the current board in row-major order, index nrCol*row+col; replaced as a whole by
     * each fillCanvasBitmap call.
     */
    ImageView[] imageViews;
    /**
     * Offset from the finger's raw screen position to the view's position, set on ACTION_DOWN and
     * reused on later moves so a piece keeps its grab point under the finger.
     */
    float dX,dY;

    GridLinesView glv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jigsaw);

        getSupportActionBar().hide();

        // Allocated before any picture is cut, so the removal loop in fillCanvas has an array to
        // walk on its first call; the entries stay null until fillCanvasBitmap runs.
        imageViews = new ImageView[nrRow*nrCol];

        // puzzle images; the last entry lets the user pick an own image
        painting = new int[]{
            R.drawable.jigsaw_hitland,
            R.drawable.jigsaw_gottland_1,
            R.drawable.jigsaw_li_river_2,
            R.drawable.jigsaw_toscane,
            R.drawable.jigsaw_franse_alpen_2,
                R.drawable.plus
        };

        additionalUIsetup();

        // registerForActivityResult must be called while the activity is being created, before it
        // is started, so the launcher is set up here rather than when the picker is first needed.
        registerActivityListener();

    }

    ActivityResultLauncher<Intent> myActivityResultLauncher;
    Bitmap ownImage;
    String selectedImagePath;

    private void registerActivityListener() {

        myActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only a confirmed pick is used, and cancelling the picker leaves the
                        // current board as it is. An IOException while reading the image ends the
                        // callback without showing the cropper.
                        if(result.getResultCode()== Activity.RESULT_OK){
                            Uri selectedImage = result.getData().getData();
                            try {
                                showImageCropper(getBitmapFromUri(selectedImage));

                            } catch (IOException e) {

                            }

                        }
                    }
                });

    }

    /**
     * Keeps the full picked bitmap in ownImage and lets the user choose a part of it; only a
     * confirmed crop reaches showCroppedImage, and cancelling leaves the board unchanged.
     */
    private void showImageCropper(Bitmap bmp) {
        ownImage = bmp;

        ImageCroppingDialog dialog = new ImageCroppingDialog(this, bmp, new ImageCroppingDialogListener() {
            @Override
            public void userSelectedAValue(Bitmap bmp) {
                showCroppedImage(bmp);
            }
            @Override
            public void userCanceled() {
            }
        });

        dialog.show();
    }

    /**
     * Puts the cropped picture in the icon, cuts it into pieces over the grid and scatters them at
     * once, so a picked image starts as a shuffled puzzle without a further tap.
     */
    private void showCroppedImage(Bitmap bmp) {
        icon.setImageBitmap(bmp);
        fillCanvasBitmap(bmp);
        explodePieces();
    }

    /**
     * Opens the content URI read-only and decodes it, closing the descriptor after decoding and
     * returning only the bitmap.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();

        return image;
    }

    private Bitmap cropBitmap(Bitmap bmp, int dx, int dy) {

        int bwidth = bmp.getWidth();
        int bheight = bmp.getHeight();
        int inWidth = bwidth;
        int inHeight = bheight;

        // landscape, less wide than 4:3, crop height
        if (bheight < bwidth && bheight > 0.75 * bwidth) {
            inHeight = (int) (0.75 * bwidth);
        }

        // landscape, wider than 4:3, crop width
        if (bheight < bwidth && bheight < 0.75 * bwidth ) {
            inHeight = bheight;
            inWidth = (int) (1.30 * bheight);
        }

        // portrait, keep 4:3, take width
        if (bheight > bwidth && bheight > 0.75 * bwidth) {
            inWidth = bwidth;
            inHeight = (int) (0.75 * bwidth);
        }

        if (bheight > bwidth && bheight < 0.75 * bwidth ) {
            inHeight = bheight;
            inWidth = (int) (0.75 * bheight);
        }

        Bitmap output =  Bitmap.createBitmap(bmp,    dx, dy, inWidth, inHeight);

        return output;
    }


    private void additionalUIsetup() {
        
        // defaults, then restore from persistent storage
        nrRow = 3;
        nrCol = 4;
        margin = 1;

        // Only the row and column counts are stored, so margin always keeps its default.
        readPreferences();

        // Every touch on the icon is consumed and sorted in handleTouchEventIcon into a tap or a
        // horizontal swipe.
        icon = findViewById(R.id.newGameView);
        icon.setImageResource(painting[paintingIndex]);
        icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEventIcon(v, event);
                return true;
            }
        });

        Button mbv = findViewById(R.id.infoButton);
        mbv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Opens the dialog as soon as the finger goes down; returning false leaves the
                // event to the button's own handling.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                }
                return false;
            }
        });
        View v = findViewById(R.id.backgroundView);
        v.setBackgroundColor(Common.color(9));

        GridView gridView = findViewById(R.id.gridView);

        glv = findViewById(R.id.gridLinesView);

        // Posted with a delay rather than run now, because until the first layout pass glv's
        // getTop, getLeft and getWidth return 0, which would give zero-sized pieces.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fillCanvas(painting[paintingIndex]);
            }
        }, 200);
    }

    private void showInfoDialogue() {
        int pieces = 1;
        // pieces is the radio button to preselect: 2 when the 6 x 8 board is active, otherwise 1,
        // the same values changePiecesCount accepts.
        if (nrRow == 6) pieces = 2; // selected radio button

        InfoViewDialogParameters parm = new InfoViewDialogParameters(
            "PictureBlocks",
            R.string.jigsaw_help,
            null,
            null,
            null,
            null,
            pieces, getString(R.string.boardsize), "3 x 4", "6 x 8");

        InfoViewDialog dia = new InfoViewDialog(this, parm, new InfoViewDialogListener(){
            @Override
            public void userSelectedColor(int i, int j) {
            }
            @Override
            public void userSelectedRadioButton(int setting) {
                changePiecesCount(setting);
            }
            @Override
            public void userCanceled() {
                userCancelled();
            }
        });

        // The dialog window takes 90% of the screen in each direction, for example 972 px of a
        // 1080 px wide display.
        int dialogWidth = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
        int dialogHeight = (int)(getResources().getDisplayMetrics().heightPixels*0.90);
        dia.getWindow().setLayout(dialogWidth, dialogHeight);
        dia.show();
    }

    /**
     * Redraws the current picture after the dialog is cancelled, and this is where a board size
     * chosen in the dialog takes effect, since changePiecesCount only stores the new counts.
     */
    public void userCancelled() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fillCanvas(painting[paintingIndex]);
            }
        }, 200);

    }

    /**
     * Updates the grid lines to the current counts and clears the old pieces. For the plus entry
     * it stops there, leaving an empty grid until an own image is picked; otherwise it decodes the
     * drawable and builds the pieces from it.
     */
    public void fillCanvas(int id) {

        glv.nrRow = nrRow;
        glv.nrCol = nrCol;
        glv.invalidate();

        // remove old subviews
        FrameLayout f = findViewById(R.id.root);
        for(int i=0; i < imageViews.length; i++)  f.removeView(imageViews[i]);

        if (id == R.drawable.plus) {
            return;
        }

        // read image puzzle
        Bitmap b = BitmapFactory.decodeResource(getResources(), id);
        fillCanvasBitmap(b);
    }

    /**
     * Cuts b into nrRow x nrCol square tiles and lays them out in solved order over glv, each
     * shown at jsize, the grid cell width, whatever the tile's pixel size.
     */
    public void fillCanvasBitmap(Bitmap b) {

        glv.nrRow = nrRow;
        glv.nrCol = nrCol;
        glv.invalidate();

        // remove old subviews
        FrameLayout f = findViewById(R.id.root);
        for(int i=0; i < imageViews.length; i++) f.removeView(imageViews[i]);

        imageViews = new ImageView[nrRow*nrCol];

        // The tile side is the largest square that fits nrCol times across and nrRow times down. A
        // 1000 x 900 bitmap on a 3 x 4 board gives min(250, 300) = 250, so tiles cover 1000 x 750
        // from the top-left and the bottom 150 rows are left out.
        int width = b.getWidth();
        int height = b.getHeight();
        int size = Math.min(width/nrCol, height/nrRow);

        // target grid
        int top = glv.getTop();
        int left = glv.getLeft();
        int width2 = glv.getWidth();
        int jsize = width2/nrCol;

        for(int row=0; row < nrRow; row++)
            for(int col=0; col < nrCol; col++)
            {
                int idx = nrCol*row+col;

                imageViews[idx] = new ImageView(this);

                Bitmap b1 = Bitmap.createBitmap(b, size*col, size*row, size, size,null, true);

                imageViews[idx].setImageBitmap(b1);

                // Every piece gets its own listener, and all of them share dX and dY through
                // handleTouchEventElement.
                imageViews[idx].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return handleTouchEventElement(v, event);
                    }
                });

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(jsize, jsize);
                params.leftMargin = left+col*jsize;
                params.topMargin = top+row*jsize;

                f.addView(imageViews[idx], params );

            }

    }

    /**
     * Returns the top-left corner of a grid cell when p, a piece's proposed top-left, is closer
     * than 30 to it, otherwise null; corners are checked row-major and the first match wins.
     * Example: glv at left 40, top 100, 800 wide with 4 columns gives size 200, so cell 6 (row 1,
     * column 2) has its corner at (440, 300).
     */
    private Point snappingPoint(Point p) {

        int top = glv.getTop();
        int left = glv.getLeft();
        int width = glv.getWidth();
        int size = width/nrCol;

        Point ground[] = new Point[nrRow*nrCol];
        for (int i=0; i < ground.length; i++) {
            int row = i / nrCol;
            int col = i % nrCol;
            ground[i] = new Point(size*col+left,size*row+top);
        }

        for (int i=0; i < ground.length; i++) {
            if (Common.distance(p, ground[i]) < 30) return ground[i];
        }

        // no snap point found
        return null;
    }


    /**
     * Sends every piece to a random spot inside the piecesStock view over a one-second animation.
     * x runs from the stock's left up to left + maxX - 1, so a piece's right edge stays inside it,
     * and y works the same way.
     */
    private void explodePieces() {

        View v = findViewById(R.id.piecesStock);

        // nextInt needs a positive bound, so piecesStock must be larger than a piece in both
        // directions. The pieces' set size counts, as pieces just built are not laid out yet.
        int maxX = v.getWidth()-imageViews[0].getLayoutParams().width;
        int maxY = v.getHeight()-imageViews[0].getLayoutParams().height;

        for(int i=0; i < imageViews.length; i++) {
            int x = v.getLeft()+new Random().nextInt(maxX);
            int y = v.getTop()+new Random().nextInt(maxY);
            imageViews[i].animate().x(x).y(y).setDuration(1000).start();
        }
    }

    /**
     * Stores the board size in the activity's own preferences under row and col; readPreferences
     * falls back to 3 and 4 when nothing is stored.
     */
    private void setPreferences() {
        SharedPreferences p = this.getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        e.putInt("row", nrRow);
        e.putInt("col", nrCol);
        e.apply();
    }

    private void readPreferences() {
        SharedPreferences p = this.getPreferences(MODE_PRIVATE);
        nrRow = p.getInt("row", 3);
        nrCol = p.getInt("col", 4);
    }

    /**
     * ACTION_DOWN raises the piece above the others and records the grab offset. Each ACTION_MOVE
     * then puts its top-left at the finger plus that offset, or at a grid corner when
     * snappingPoint finds one. Returning true for ACTION_DOWN keeps the rest of the gesture coming
     * to this view.
     */
    public boolean handleTouchEventElement(View view, MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                view.bringToFront();
                dX=view.getX()-event.getRawX();
                dY=view.getY()-event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getRawX()+dX;
                float newY = event.getRawY()+dY;
                // snapping ?
                Point p = snappingPoint(new Point((int) newX, (int) newY));
                // A snap overrides the finger's position only for this move; the next move is
                // computed from the finger again, so the piece follows the finger once it leaves
                // the 30 radius.
                if (p != null) {
                    view.animate()
                            .x(p.x)
                            .y(p.y)
                            .setDuration(0)
                            .start();
                    return false;
                }

                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();
                break;
            // ACTION_UP and other actions leave the piece where its last move put it.
            default:
                return false;
        }

        return true;
    }

    public void handleTouchEventIcon(View view, MotionEvent event)
    {
        // Example: DOWN at raw x 500 with view x 100 gives dX = -400. UP at raw x 300 gives offset
        // = -200, a travel of 200, so this is a swipe.
        int offset = (int) (view.getX() - event.getRawX());

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Only dX is read in this handler.
                dX=view.getX()-event.getRawX();
                dY=view.getX()-event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // a tap: scatter the pieces, or pick an own image on the last entry
                if (Math.abs(offset-dX) < 40) {
                    // For any entry but the last, fillCanvas has built pieces for the shown
                    // picture, and these are scattered.
                    if (paintingIndex != painting.length-1) explodePieces();
                    else {
                        // The last entry is the plus image, so a tap opens the system picker for
                        // images, and its result arrives in the callback set up in
                        // registerActivityListener.
                        Intent i = new Intent(Intent.ACTION_PICK);
                        i.setType("image/*");
                        myActivityResultLauncher.launch(i);
                    }
                    break;
                }
                // a swipe: go to the next or previous image
                if (offset > dX) {
                    // A swipe to the left (offset > dX) moves to the next picture and one to the
                    // right moves to the previous one, wrapping at both ends.
                    if (paintingIndex < painting.length-1) {
                        paintingIndex++;
                        icon.setImageResource(painting[paintingIndex]);
                        fillCanvas(painting[paintingIndex]);
                    }
                    else {
                        paintingIndex = 0;
                        icon.setImageResource(painting[paintingIndex]);
                        fillCanvas(painting[paintingIndex]);
                    }
                    break;
                }
                else
                if (paintingIndex > 0) {
                    paintingIndex--;
                    icon.setImageResource(painting[paintingIndex]);
                    fillCanvas(painting[paintingIndex]);
                }
                else {
                    paintingIndex = painting.length-1;
                    icon.setImageResource(painting[paintingIndex]);
                    fillCanvas(painting[paintingIndex]);
                }
                break;
        }
    }

    /**
     * Accepts only 1 (3 x 4) and 2 (6 x 8) and saves the choice; any other value changes nothing.
     * The board is not rebuilt here, so the new size shows on the next fillCanvas.
     */
    public void changePiecesCount(Integer pieces) {
        switch (pieces) {
            case 1:
                nrRow = 3;
                nrCol = 4;
                setPreferences();
                break;
            case 2:
                nrRow = 6;
                nrCol = 8;
                setPreferences();
                break;
        }
    }

    public void exitButtonTapped(View view)
    {
        // Leaves the puzzle the same way as the system back action.
        this.onBackPressed();
    }

    /**
     * Draws a 250 x 250 black outline whose right edge bulges outward between y 110 and 140 in a
     * cubic curve, on a transparent background so only the outline shows.
     */
    public class JigsawView extends View
    {
        public JigsawView(Context context) {
            super(context);

            setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        protected void onDraw(Canvas c) {

            Paint p = new Paint();
            p.setColor(Color.BLACK);
            p.setAntiAlias(true);
            p.setStrokeWidth(2);
            p.setStyle( Paint.Style.STROKE);
            p.setStrokeJoin( Paint.Join.ROUND );
            p.setStrokeCap( Paint.Cap.ROUND );

            int x1=280, y1= 60, x2=290, y2=190, x3=250, y3=110;

            Path path = new Path();
            path.moveTo( 0,0);
            path.lineTo( 250,0);
            path.lineTo(x3, y3);
            path.cubicTo(x1, y1, x2, y2, 250, y3+30);
            path.lineTo(250,250);
            path.lineTo( 0,250);
            path.lineTo( 0,0);

            path.close();

            c.drawPath(path, p);
        }

    }

}
