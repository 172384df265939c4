/*
 * Runs a color-hunting game: circles of random colors are scattered on a bitmap-backed view, and
 * the player removes circles whose color matches the swatch on colorButton. Setup is staged by
 * delayed posts: 200 ms after the UI is built, the two overlay views are created at the grid's
 * measured size, and 200 ms later the first game is laid out. In normal mode a touch-down reads
 * the pixel under the finger. In sensor mode a 100 ms timer moves a dot by tilt, using the latest
 * accelerometer and magnetometer readings, and tests the dot's pixel the same way. Both paths
 * remove a circle through removeCircle and pick the next color from the circles that are left.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import java.util.Timer;
import java.util.TimerTask;

public class DotsActivity extends AppCompatActivity implements SensorEventListener {

    Button newGameButton, infoButton, colorButton;
    MyTimerTask myTimerTask;
    Timer timer;
    /**
     * Mode 1 is touch play and 2 is sensor play, matching the dialog's Normal and Sensor labels.
     * It is set to 1 in additionalUIsetup and after that only changes through the info dialog.
     */
    int selectedRadioButton;
    private SensorManager sensorManager;
    DotsView dots;
    TouchView touch;
    /**
     * requestedColor is the ARGB int that a bitmap pixel must equal exactly to count as a hit.
     */
    int hits, requestedColor;
    /**
     * Each sensor event overwrites its own array; every timer tick combines both arrays into
     * rotationMatrix and then orientationAngles.
     */
    private final float[] accelerometerReading = new float[3];
    private final float[] magnetometerReading = new float[3];
    private final float[] rotationMatrix = new float[9];
    private final float[] orientationAngles = new float[3];
    /**
     * Set on touch-down when the pixel matched, then read on touch-up to decide whether a new
     * color is shown.
     */
    boolean correctUserAction;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_maxxline);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        additionalUIsetup();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (timer != null){
            timer.cancel();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // The first tick comes after 1 s, then one every 100 ms. TimerTask runs on a timer thread,
        // so MyTimerTask passes timeTick to the UI thread, where the views may be changed.
        timer.schedule(myTimerTask, 1000, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are added here and dropped in onPause, so no readings arrive while paused. The
        // timer keeps ticking meanwhile and reuses the last stored values.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        }

        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer outlives onPause and is stopped only here.
        timer.cancel();
    }

    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    timeTick();
                }
            });
        }
    }

    private void additionalUIsetup() {
        newGameButton = findViewById(R.id.newGameButton);
        newGameButton.setBackground(Common.roundedShape(Color.LTGRAY));
        // The listener acts on ACTION_DOWN rather than on a click, and it returns false so the
        // button still gets its own touch handling.
        newGameButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    newGameTapped();
                }
                return false;
            }
        });
        infoButton = findViewById(R.id.infoButton);
        infoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    showInfoDialogue();
                }
                return false;
            }
        });
        colorButton = findViewById(R.id.extraButton);
        colorButton.setBackground(Common.roundedShape(Color.parseColor("#006400")));
        View v = findViewById(R.id.backgroundView);
        v.setBackgroundColor(Common.color(9));
        selectedRadioButton = 1;
        // The delay gives the layout time to be measured, because setUpGrid sizes its views from
        // gridBackgroundView's width and height.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setUpGrid();
            }
        }, 200);
    }

    private void setUpGrid() {
        int width = findViewById(R.id.gridBackgroundView).getWidth();
        int height = findViewById(R.id.gridBackgroundView).getHeight();
        FrameLayout myFrameLayout = findViewById(R.id.gridFrameLayout);
        // DotsView is added first and TouchView second, so the touch view sits on top. It gets
        // every touch and draws the sensor dot over the circles.
        dots = new DotsView(this);
        myFrameLayout.addView(dots, Common.params(width, height, 0, 0));
        touch = new TouchView(this);
        touch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(v, event);
                // Returning true claims the gesture, so the ACTION_UP that follows is delivered
                // here as well.
                return true;
            }});
        myFrameLayout.addView(touch, Common.params(width, height, 0, 0));
        new Handler().postDelayed(new Runnable() {
            public void run() {
                newGameTapped();
            }
        }, 200);
    }

    private void showInfoDialogue() {
        InfoViewDialogParameters param = new InfoViewDialogParameters("Dots",
                R.string.dots_help, null, null,
                null, null,
                selectedRadioButton, "Mode",
                "Normal", "Sensor");
        InfoViewDialog dialogueInfo = new InfoViewDialog(DotsActivity.this, param, new InfoViewDialogListener() {
            @Override
            public void userCanceled() {
            }

            @Override
            public void userSelectedColor(int selected, int color) {
            }

            @Override
            public void userSelectedRadioButton(int selected) {
                selectedRadioButton = selected;
            }
        });
        // The dialog takes 90% of the screen's width and height in pixels.
        int dialogWidth = (int) (this.getResources().getDisplayMetrics().widthPixels*0.90);
        int dialogHeight = (int) (this.getResources().getDisplayMetrics().heightPixels*0.90);
        dialogueInfo.getWindow().setLayout(dialogWidth, dialogHeight);
        dialogueInfo.show();
    }

    public class TouchView extends View {

        Point point;
        Paint drawPaint;

        public TouchView(Context context) {
            super(context);
            point = new Point(100,100);
            drawPaint = new Paint();
            drawPaint.setColor(Color.BLACK);
            drawPaint.setStrokeWidth(2);
            drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The dot has radius 8 and is drawn only in sensor mode. point starts at (100,100) and
            // is replaced on each tick by updateOrientationAngles.
            if (selectedRadioButton == 2) {
                canvas.drawCircle(point.x, point.y, 8, drawPaint);
            }
        }
    }

    private void newGameTapped() {
        // Requires dots from setUpGrid, which starts the game itself once it has run. The old
        // circles are dropped before initGame fills the board again.
        if (dots == null) return;
        dots.circles = new ArrayList<Circle>();
        initGame();
        dots.invalidate();
    }

    public class DotsView extends View {

        /**
         * The list is read by onDraw, removeCircle and the color picks, and circles are painted in
         * list order.
         */
        public ArrayList<Circle> circles;
        Paint drawPaint;
        /**
         * An off-screen copy of the drawn circles, created once at the view's size. The touch and
         * sensor code read colors from it with getPixel, not from the screen.
         */
        Bitmap mDrawBitmap;
        Canvas mBitmapCanvas;
        public DotsView(Context context) {
            super(context);
            circles = new ArrayList<Circle>();
            drawPaint = new Paint();
            drawPaint.setColor(Color.BLACK);
            drawPaint.setStrokeWidth(2);
            drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        /**
         * tooClose turns true when the new circle comes closer than both radii plus
         * minDistance to any existing circle, and only then is it dropped. With radii 108 and 108
         * and minDistance 27, centers must be at least 243 apart by Common.distance. Since
         * minDistance is never negative here, accepted circles never overlap.
         */
        public void addCircle(Circle newCircle, int minDistance) {
            Boolean tooClose = false;
            for (Circle circle : circles) {
                if (Common.distance(new Point(circle.x, circle.y), new Point(newCircle.x, newCircle.y)) < (circle.r + newCircle.r + minDistance)) {
                    tooClose = true;
                }
            }
            if (!tooClose) {
                circles.add(newCircle);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if(mDrawBitmap == null) {
                mDrawBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                mBitmapCanvas = new Canvas(mDrawBitmap);
            }
            // MULTIPLY with a fully transparent color gives alpha and color 0, so this wipes the
            // bitmap before redrawing and removed circles vanish from it.
            mBitmapCanvas.drawColor(0, PorterDuff.Mode.MULTIPLY);
            for (Circle circle : circles) {
                Paint circlePaint = new Paint();
                circlePaint.setColor(circle.color);
                circlePaint.setStyle(Paint.Style.FILL);
                mBitmapCanvas.drawCircle(circle.x, circle.y, circle.r, circlePaint);
                // The bitmap is copied to the screen inside the loop, once after each circle, so
                // with an empty list nothing is copied.
                canvas.drawBitmap(mDrawBitmap, 0, 0, circlePaint);
            }
        }
    }

    /**
     * Center x,y and radius r are in DotsView pixels. color is an ARGB int used both for painting
     * and for the pixel match.
     */
    private class Circle {
        public int x, y, r, color;

        public Circle(int x, int y, int r, int color) {
            this.x = x;
            this.y = y;
            this.r = r;
            this.color = color;
        }
    }

    public void exitButtonTapped(View v) {
        onBackPressed();
    }

    /**
     * Fills the board in three passes: 2 circles of radius width/10, then up to 12 of width/20,
     * then up to 27 of width/30. Each pass retries random spots until addCircle has accepted
     * enough. For width 1080 the margin is 27 and the radii are 108, 54 and 36; with r 108 the
     * bounds passed for x and y are 133 and 814. Both axes use the width, so the spread covers a
     * square area.
     */
    private void initGame() {
        int width = dots.getWidth();
        int margin = width/40;
        int r = width/10;
        while (dots.circles.size()<2) {
            int x = Common.randomValue(r+25, width-2*(r+25));
            int y = Common.randomValue(r+25, width-2*(r+25));
            int color = Common.randomColor(6);
            dots.addCircle(new Circle(x,y,r,color), margin);
        }
        r = width/20;
        while (dots.circles.size()<12) {
            int x = Common.randomValue(r+25, width-2*(r+25));
            int y = Common.randomValue(r+25, width-2*(r+25));
            int color = Common.randomColor(6);
            dots.addCircle(new Circle(x,y,r,color), margin);
        }
        r = width/30;
        while (dots.circles.size()<27) {
            int x = Common.randomValue(r+25, width-2*(r+25));
            int y = Common.randomValue(r+25, width-2*(r+25));
            int color = Common.randomColor(6);
            dots.addCircle(new Circle(x,y,r,color), margin);
        }
        hits = 0;
        requestedColor = Common.randomColor(6);
        colorButton.setBackground(Common.roundedShape(requestedColor, 120));
        colorButton.setVisibility(View.VISIBLE);
    }

    private void handleTouchEvent(View v, MotionEvent event) {
        // These coordinates are local to TouchView, which is added with the same params as
        // DotsView, so they index its bitmap directly.
        int x = (int)event.getX();
        int y = (int)event.getY();
        int eventaction = event.getAction();
        switch (eventaction ) {
            case MotionEvent.ACTION_DOWN:
                eventActionDown(x,y);
                break;
            case MotionEvent.ACTION_UP:
                eventActionUp(x,y);
                break;
            default:
                break;
        }
    }

    private void eventActionDown(int x, int y) {
        correctUserAction = false;
        // An exact int compare of the pixel with requestedColor. Anything else, background
        // included, is a miss and leaves correctUserAction false.
        if (dots.mDrawBitmap.getPixel(x, y) == requestedColor) {
            correctUserAction = true;
            removeCircle(x, y);
            colorButton.setVisibility(View.GONE);
        }
    }

    private void eventActionUp(int x, int y) {
        // An empty board ends the round, and the button stays hidden after the last hit.
        if (dots.circles.size() == 0) {
            return;
        }
        if (correctUserAction) {
            // The next color is taken from a random remaining circle, so it is always present on
            // the board.
            int newCircle = Common.randomValue(0, dots.circles.size());
            requestedColor = dots.circles.get(newCircle).color;
            colorButton.setBackground(Common.roundedShape(requestedColor, 120));
            colorButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes only the first circle whose center lies strictly closer than its radius to (x,y);
     * since addCircle keeps circles apart, at most one can match. Example: a circle at (200,200)
     * with r 36 and a touch at (230,210) are about 31.6 apart, so it is removed. A point on the
     * rim does nothing.
     */
    private void removeCircle(int x, int y) {
        for (int i = 0; i < dots.circles.size(); i++) {
            Circle c = dots.circles.get(i);
            if ((Common.distance(new Point(c.x, c.y), new Point(x,y)) < c.r)) {
                dots.circles.remove(i);
                dots.invalidate();
                return;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // An event updates only its own sensor's array; the other array keeps its earlier reading.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerReading,
                    0, accelerometerReading.length);
        }
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerReading,
                    0, magnetometerReading.length);
        }
    }

    public void updateOrientationAngles() {
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading);
        // The angles are in radians: index 1 is pitch and index 2 is roll.
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
        int x = touch.point.x;
        int y = touch.point.y;
        // Tilt beyond ±0.05 rad moves the dot 10 px per tick on that axis, and it stops 20 px
        // short of each edge. Example: pitch 0.1 with y 100 gives y 90, while at y 20 it stays
        // put.
        if (orientationAngles[1]>0.05) {
            if (y>20) {
                y = y - 10;
            }
        }
        if (orientationAngles[1]<-0.05) {
            // getBottom and getRight give the view's edges in its parent's coordinates.
            if (y<(touch.getBottom()-20)) {
                y = y + 10;
            }
        }
        if (orientationAngles[2]>0.05) {
            if (x<(touch.getRight()-20)) {
                x = x + 10;
            }
        }
        if (orientationAngles[2]<-0.05) {
            if (x>20) {
                x = x - 10;
            }
        }
        // A new Point replaces the old one, and invalidate redraws the dot at that spot.
        touch.point = new Point(x,y);
        touch.invalidate();
        // In mode 2, a dot over a requested-color pixel removes that circle. The new color comes
        // from the remaining circles, and an empty board hides the button.
        if (selectedRadioButton == 2 && dots.mDrawBitmap.getPixel(x, y) == requestedColor) {
            correctUserAction = true;
            removeCircle(x, y);
            if (dots.circles.size() != 0) {
                int newCircle = Common.randomValue(0, dots.circles.size());
                requestedColor = dots.circles.get(newCircle).color;
                colorButton.setBackground(Common.roundedShape(requestedColor, 120));
            } else {
                colorButton.setVisibility(View.GONE);
            }
            dots.invalidate();
        }
    }

    /**
     * Runs on the UI thread once per timer period.
     */
    public void timeTick() {
        updateOrientationAngles();
    }
}
