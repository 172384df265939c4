/*
 * Lays out a white paper area, two palette shapes and a rotation slider at fixed pixel positions
 * inside root. Shapes are dragged by rewriting their FrameLayout margins from raw finger movement.
 * A short press instead selects the shape for the slider and puts a resize handle over it.
 * Dragging the red square out of its palette slot leaves a new one there, and a tap on the paper
 * adds a small black dot. The touch handlers share actionDownPoint and the orig fields, which each
 * ACTION_DOWN sets for the moves and release that follow.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.RangeSlider;

public class DrawActivity extends AppCompatActivity {

    /**
     * Sizes are in pixels. Every position here is a fixed margin in root, so the palette column at
     * x 1700 lies right of the paper's right edge at 1650.
     */
    int paperWidth = 1600;
    int paperHeight = 1000;
    View paper;
    FrameLayout root;
    TextView tv;
    RangeSlider rotateElement;
    /**
     * The slider rotates this view. It starts as the blue circle and becomes whichever shape was
     * last tapped.
     */
    View currentView;

    /**
     * Finger position and view geometry captured on ACTION_DOWN. Later MOVE and UP events read
     * them, both for element drags and for handle drags.
     */
    Point actionDownPoint;
    int origY, origX, origWidth, origHeight;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_nail);
        getSupportActionBar().hide();
        root = findViewById(R.id.root);

        paper = new View(this);
        paper.setBackgroundColor(Color.WHITE);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(paperWidth, paperHeight);
        params.leftMargin = 50;
        params.topMargin = 50;
        root.addView(paper, params);
        paper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEventPaper(v, event);
                // Returning true keeps the gesture coming, so ACTION_UP reaches the handler.
                return true;
            }
        });

        // Type 3 is a filled rectangle. The size argument is stored, but drawing uses the view's
        // own size.
        DrawingView element = new DrawingView(this, 3, 50,Color.RED);
        element.setBackgroundColor(Color.TRANSPARENT);
        final FrameLayout.LayoutParams elementParams = new FrameLayout.LayoutParams(100, 100);
        elementParams.leftMargin = 1700;
        elementParams.topMargin = 100;
        root.addView(element, elementParams);
        element.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEventElement(v, event);
                return true;
            }
        });

        // A type 1 circle, with radius half the view's width.
        DrawingView element2 = new DrawingView(this, 1, 30,Color.BLUE);
        element2.setBackgroundColor(Color.TRANSPARENT);
        final FrameLayout.LayoutParams elementParams2 = new FrameLayout.LayoutParams(100, 100);
        elementParams2.leftMargin = 1700;
        elementParams2.topMargin = 300;
        root.addView(element2, elementParams2);
        element2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEventElement(v, event);
                return true;
            }
        });

        currentView = element2;

        tv = new TextView(this);
        final FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(200, 1000);
        tvParams.leftMargin = 1700;
        tvParams.topMargin = 500;
        root.addView(tv, tvParams);

        // Steps of 10 from 0 to 360 degrees. Each change rotates only currentView, so earlier
        // shapes keep their rotation.
        RangeSlider slider = new RangeSlider(this);
        slider.setValueFrom(0.0F);
        slider.setValueTo(360.0F);
        slider.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(RangeSlider slider, float value, boolean fromUser) {
                currentView.setRotation(value);
            }
        });
        slider.setStepSize(10.0F);
        final FrameLayout.LayoutParams sliderParams = new FrameLayout.LayoutParams(500, 50);
        sliderParams.leftMargin = 50;
        sliderParams.topMargin = 1080;
        root.addView(slider, sliderParams);
    }

    /**
     * Draws one of three shapes in its color; a type other than 1 to 3 draws nothing.
     */
    private class DrawingView extends View {

        private final Paint drawPaint;
        int size, color, width, height;
        int type;

        public DrawingView(Context context, int type, int size, int color) {
            super(context);
            this.type = type;
            this.size = size;
            this.color = color;
            drawPaint = new Paint();
            drawPaint.setColor(color);
            drawPaint.setStrokeWidth(2);
            drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (type==1) {
                int x = (int) (this.getWidth()*0.5);
                int y = (int) (this.getHeight()*0.5);
                // The radius comes from the width alone, so a non-square view still draws a circle
                // sized by its width.
                int r = (int) (this.getWidth()*0.5);
                canvas.drawCircle(x, y, r, drawPaint);
            }
            // Type 2 uses fixed coordinates: a right triangle in the lower-left quarter of a
            // 100x100 box, whatever the view's size.
            if (type==2) {
                Path p = new Path();
                p.moveTo(0,50);
                p.lineTo(50,50);
                p.lineTo(50,100);
                p.close();
                canvas.drawPath(p, drawPaint);
            }
            if (type==3) {
                canvas.drawRect(0,0,this.getWidth(),this.getHeight(),drawPaint);
            }
        }
    }

    public void handleTouchEventElement(View view, MotionEvent event) {
        // Screen coordinates: they stay put while the view under the finger moves.
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        int eventaction = event.getAction();
        switch (eventaction ) {
            case MotionEvent.ACTION_DOWN:
                // Raised so it draws over the paper and other shapes while dragged, and gets
                // touches first.
                view.bringToFront();
                actionDownPoint = new Point(x,y);
                origX = view.getLeft();
                origY = view.getTop();
                break;
            case MotionEvent.ACTION_UP:
                int dx = actionDownPoint.x;
                int dy = actionDownPoint.y;
                // Straight-line finger travel from press to release; under 20 px counts as a tap.
                // Example: press at (1750,150) and release at (1760,155) gives about 11.2, so it
                // is a tap.
                double distance = Math.sqrt(Math.pow((x-dx),2)+Math.pow((y-dy),2));
                if (distance<20) {
                    // a tap leaves the shape where it was pressed, though the finger slid a little
                    FrameLayout.LayoutParams pressed = (FrameLayout.LayoutParams) view.getLayoutParams();
                    pressed.leftMargin = origX;
                    pressed.topMargin = origY;
                    view.layout(origX, origY, origX + view.getWidth(), origY + view.getHeight());
                    view.setLayoutParams(pressed);
                    currentView = view;
                    showHandle(view);
                }
                // dragging the palette rectangle away puts a fresh one in its place; a tap that
                // leaves it there adds none
                FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) view.getLayoutParams();
                // origX and origY come from ACTION_DOWN, so this compares where the shape started
                // with where it now sits.
                if ((origX == 1700) && (origY == 100) && (placed.leftMargin != 1700 || placed.topMargin != 100)){
                    DrawingView element = new DrawingView(this, 3, 50,Color.RED);
                    element.setBackgroundColor(Color.TRANSPARENT);
                    final FrameLayout.LayoutParams elementParams = new FrameLayout.LayoutParams(100, 100);
                    elementParams.leftMargin = 1700;
                    elementParams.topMargin = 100;
                    root.addView(element, elementParams);
                    element.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            handleTouchEventElement(v, event);
                            return true;
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The size is kept from the view, and the position is the press-time top-left plus
                // the finger's travel. Example: origX 1700, a press at x 1750 and the finger now
                // at 1500 give leftMargin 1450.
                final FrameLayout.LayoutParams elementParams = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
                dx = origX + (x-actionDownPoint.x);
                dy = origY + (y-actionDownPoint.y);
                elementParams.leftMargin = dx;
                elementParams.topMargin = dy;
                view.setLayoutParams(elementParams);
                break;
        }
    }

    public void handleTouchEventPaper(View view, MotionEvent event) {
        // Local paper coordinates, turned into root coordinates in addPointToCanvas.
        int x = (int)event.getX();
        int y = (int)event.getY();
        int eventaction = event.getAction();
        switch (eventaction ) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Only the release adds a dot, so a drag on the paper gives one dot where the
                // finger lifts.
                addPointToCanvas(new Point(x,y));
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
    }

    /**
     * The dot is a 10x10 type-1 view added to root, at the paper point moved by the paper's place
     * in root.
     */
    private void addPointToCanvas(Point point) {
        // Example: paper left 50 and a tap at (200,300) give margins 250 and 350. The circle is
        // drawn centered in the 10x10 view, so its center lands 5 px right of and below that
        // point.
        DrawingView element = new DrawingView(this, 1, 10, Color.BLACK);
        element.setBackgroundColor(Color.TRANSPARENT);
        final FrameLayout.LayoutParams elementParams = new FrameLayout.LayoutParams(10, 10);
        elementParams.leftMargin = paper.getLeft() + point.x;
        elementParams.topMargin = paper.getTop() + point.y;
        root.addView(element, elementParams);
    }

    /**
     * An overlay with the element's bounds and rotation; dragging it resizes the element, kept as
     * its tag. The GradientDrawable replaces the gray background, leaving a 2 px black outline.
     */
    private void showHandle(View element) {
        int left = element.getLeft();
        int top = element.getTop();
        int width = element.getWidth();
        int height = element.getHeight();
        View ui = new View(this);
        ui.setBackgroundColor(Color.LTGRAY);
        ui.getBackground().setAlpha(128);
        final FrameLayout.LayoutParams elementParams = new FrameLayout.LayoutParams(width, height);
        elementParams.leftMargin = left;
        elementParams.topMargin = top;
        // The rotation is copied once, and later slider changes turn the shape, not the handle.
        ui.setRotation(element.getRotation());
        ui.setTag(element);
        root.addView(ui, elementParams);
        GradientDrawable gradient = new GradientDrawable();
        gradient.setStroke(2,Color.BLACK);
        ui.setBackground(gradient);
        ui.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEventScaling(v, event);
                return true;
            }
        });
    }

    public void handleTouchEventScaling(View handle, MotionEvent event) {
        // Local coordinates of the handle. Its top-left stays at origX, origY during the drag, so
        // the deltas are measured from a fixed corner.
        int x = (int)event.getX();
        int y = (int)event.getY();
        int eventaction = event.getAction();
        switch (eventaction ) {
            case MotionEvent.ACTION_DOWN:
                actionDownPoint = new Point(x,y);
                origWidth = handle.getWidth();
                origHeight = handle.getHeight();
                origX = handle.getLeft();
                origY = handle.getTop();
                break;
            case MotionEvent.ACTION_UP:
                // Release drops the handle, and the shape keeps the size from the last move.
                // Another tap on the shape is needed to resize it again.
                root.removeView(handle);
                break;
            case MotionEvent.ACTION_MOVE:
                // The bottom-right corner follows the finger while the top-left stays. Example: a
                // 100x100 handle, a press at (90,90) and the finger at (130,110) give 140x120.
                int width = origWidth + (x-actionDownPoint.x);
                int height = origHeight + (y-actionDownPoint.y);
                final FrameLayout.LayoutParams elementParams = new FrameLayout.LayoutParams(width, height);
                elementParams.leftMargin = origX;
                elementParams.topMargin = origY;
                handle.setLayoutParams(elementParams);
                // The same params go to both the handle and its shape, so both keep identical
                // bounds.
                View shape = (View) handle.getTag();
                shape.setLayoutParams(elementParams);
                shape.invalidate();
                break;
        }
    }

}
