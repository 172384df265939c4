/*
 * Runs a touch drawing game: a fixed-size white canvas view holds points, line segments joining
 * them, and colored polygon areas. Each touch on the canvas goes to handleTouchEvent, which asks
 * the DrawingView to find the nearest point or create one (snapping onto a line when near it),
 * joins points with lines, and grows a list of selected points. When the selected points, in
 * order, form a closed loop of lines, a color picker appears and the chosen swatch turns that loop
 * into a translucent filled area. A Timer ticks every 100 ms and, on the UI thread, clears the
 * selection and hides the picker once 2000 ms pass without a touch.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;
import com.bravivia.gamebox.lib.InfoButton;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NailActivity extends AppCompatActivity {

    DrawingView paper;
    MyTimerTask myTimerTask;
    Timer timer;
    /**
     * Set in onCreate and at the start of every touch; timeTick measures idle time from it.
     */
    Long timestampLatestEvent;
    /**
     * Where the latest ACTION_DOWN landed; ACTION_UP measures how far the finger moved from here.
     */
    Point actionDownPoint;
    TextView tv;
    ColorPickerView colorPicker;
    
    /**
     * Canvas size in raw pixels, not scaled to screen density; the canvas sits 50 px from the
     * top-left of the root layout.
     */
    int paperWidth =1000;
    int paperHeight = 1600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nail);
        getSupportActionBar().hide();

        FrameLayout ll = findViewById(R.id.root);
        paper = new DrawingView(this);
        paper.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams ll_params = new FrameLayout.LayoutParams(paperWidth,paperHeight);
        ll_params.leftMargin = 50;
        ll_params.topMargin = 50;
        ll.addView(paper,ll_params);
        paper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouchEvent(event);
            }
        });

        tv = new TextView(this);
        ll_params = new FrameLayout.LayoutParams(1000,100);
        ll_params.leftMargin = 100;
        ll_params.topMargin = 1700;
        ll.addView(tv,ll_params);

        colorPicker = new ColorPickerView(this);
        ll_params = new FrameLayout.LayoutParams(1000,200);
        ll_params.leftMargin = 50;
        // The picker shares the text view's vertical slot; being added later, it is drawn above it
        // in the FrameLayout while visible.
        ll_params.topMargin = 1700;
        ll.addView(colorPicker,ll_params);
        // Kept hidden until checkForArea finds a closed loop.
        colorPicker.setVisibility(View.GONE);

        new InfoButton(this,ll,
                "<h2>Nail</h2>\n\n" +
                        "The game shows an empty canvas.\n<br>The layer can <b>create a new point</b> on the canvas by tapping somewhere on the canvas.\n" +
                        "<br>The player can <b>select an existing point</b> by tapping. The selected point is indicated in red.\n" +
                        "When the player doesn't do anything within 3 seconds after selecting a point, the selection\n" +
                        "disappears.\n" +
                        "<br>When exactly one point is selected, the player can <b>select a (second) existing\n" +
                        "point</b> by tapping it. If there is no line yet between these two points,\n" +
                        "the game draws a line between these points. After the new line appears, the selections disappear.\n" +
                        "<br>When exactly one point is selected, the player can create a new point by tapping\n" +
                        "somewhere on the canvas.\n" +
                        "The game draws a line between these points. After the new line appears, the selection of the\n" +
                        "previously selected point disappears. And the newly created point becomes selected. In this way,\n" +
                        "a serie of new (connected) lines can be made easily.\n" +
                        "<br>The player can <b>create a new point on an existing line</b>, by tapping on that line.\n" +
                        "<br>When more than one point is selected, and the player taps an existing point, this\n" +
                        "point also becomes selected. When these selected points are corners of an area (NOTE: they must be\n" +
                        "selected in \"the right order\"), a \"color picker\" appears. The player can <b>select a color for this\n" +
                        "area</b>.\n" +
                        "<br>The player can <b>move a not-selected point</b> on the canvas.");

        if (timer!=null) timer.cancel();
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // The first tick comes after 1000 ms, then every 100 ms, on the Timer's own thread, which
        // is why MyTimerTask hands each tick to the UI thread.
        timer.schedule(myTimerTask, 1000, 100);
        timestampLatestEvent = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they no longer reach this activity's views after it is destroyed.
        timer.cancel();
    }

    /**
     * Runs on every tick, so a selection left alone is cleared shortly after 2000 ms of no
     * touches; deselectSelections redraws only when something was selected.
     */
    public void timeTick() {
        if (System.currentTimeMillis() - timestampLatestEvent > 2000) {
            deselectSelections();
        }
    }

    /**
     * The list is replaced rather than cleared; newDetectedArea is left as is and is overwritten
     * by the next detected loop.
     */
    public void deselectSelections() {
        if (paper.selectedPoints.size() > 0) {
            paper.selectedPoints = new ArrayList<>();
            paper.invalidate();
        }
        colorPicker.setVisibility(View.GONE);


    }

    /**
     * Each selected point leaves the point list, and every line ending at it is hidden (not
     * removed) by removePoint.
     */
    public void deleteSelections() {
        if (paper.selectedPoints.size() == 0) {
            return;
        }
        for(int i = 0; i < paper.selectedPoints.size(); i++) {
            paper.removePoint(paper.selectedPoints.get(i));
        }
        paper.selectedPoints = new ArrayList<>();
        paper.invalidate();
    }

    /**
     * Returning false on ACTION_DOWN tells Android the gesture was not consumed, so its MOVE and
     * UP events are not delivered here; only a tap on an existing, unselected point goes on to the
     * UP and MOVE cases.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        timestampLatestEvent = System.currentTimeMillis();

        Point touchedPoint;
        int x = (int) event.getX();
        int y = (int) event.getY();

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                actionDownPoint = new Point(x, y);
                // An existing point within 40 px takes priority; only taps away from all points
                // create a new one.
                touchedPoint = paper.nearestPoint(new Point(x, y));
                if (touchedPoint == null) {
                    touchedPoint = paper.addPointToCanvas(new Point(x, y));
                    // With exactly one point selected, the new point is joined to it and becomes
                    // the only selection, so repeated taps draw a chain of connected lines; with
                    // zero or several selected, the point is only added.
                    if (paper.selectedPoints.size() == 1) {
                        paper.createLineSegment(paper.selectedPoints.get(0), touchedPoint);
                        paper.selectedPoints.remove(0);
                        paper.selectedPoints.add(touchedPoint);
                        paper.invalidate();
                    }
                    return false;
                } else {
                    if (paper.selectedPoints.contains(touchedPoint)) {
                        // Tapping a selected point deletes the selection
                        deleteSelections();
                        return false;
                    } else {
                        // Adding to the selection can reach three or more points, so a loop check
                        // follows each addition.
                        paper.selectedPoints.add(touchedPoint);
                        paper.invalidate();
                        paper.checkForArea();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A single selection that ends with a drag is dropped. Example: down at (100,100),
                // up at (130,140) gives a distance of 50, over the 40 px limit, so the moved point
                // ends deselected.
                if (paper.selectedPoints.size() == 1) {
                    int downX = actionDownPoint.x;
                    int downY = actionDownPoint.y;
                    double distance = Math.sqrt(Math.pow(x - downX, 2) + Math.pow(y - downY, 2));
                    if (distance > 40) {
                        paper.selectedPoints.remove(0);
                        paper.invalidate();
                    }
                }
                // Two selected points with no line between them are joined and the first is
                // dropped, leaving the second selected. If a line already exists, both stay
                // selected; that is the only way a selection can grow to three, as a loop needs.
                if (paper.selectedPoints.size() == 2) {
                    if (!paper.lineExists(paper.selectedPoints.get(0), paper.selectedPoints.get(1))) {
                        paper.createLineSegment(paper.selectedPoints.get(0), paper.selectedPoints.get(1));
                        paper.selectedPoints.remove(0);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The single selected point is the one this gesture's DOWN just selected, so
                // dragging moves it with the finger.
                if (paper.selectedPoints.size() == 1) {
                    paper.moveSelectedPointTo(paper.selectedPoints.get(0), new Point(x, y));

                }
                break;
        }
        return true;
    }

    /**
     * The tag is the swatch index 0 to 5 set by ColorPickerView, and this array lists the colors
     * in the same order as the picker's. The area keeps the same Point objects as the canvas, so
     * moving a corner later reshapes the area.
     */
    public void handleColorPicked(View touchedView) {
        Point[] points = paper.newDetectedArea.points;
        int colorIndex = (Integer) touchedView.getTag();
        int[] c = {Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, Color.BLACK, Color.GRAY};
        paper.areas.add(new Area(points, c[colorIndex]));
        paper.newDetectedArea = null;
        paper.selectedPoints = new ArrayList<>();
        paper.invalidate();
        colorPicker.setVisibility(View.GONE);
    }

    /**
     * Hidden segments are not drawn and cannot be snapped onto, but lineExists still matches them.
     */
    private class LineSegment {
        public LineSegment(Point begin, Point end) {
            this.begin = begin;
            this.end = end;
            visible = true;
        }

        Point begin;
        Point end;
        Boolean visible;
    }

    /**
     * Pairs a point snapped onto a line with the segment it lies on, so addPointToCanvas can split
     * that segment.
     */
    private class NewPointResult {

        public NewPointResult(Point point, LineSegment line) {
            this.point = point;
            this.segment = line;
        }

        Point point;
        LineSegment segment;
    }

    /**
     * Holds all game state. Point lists are searched two ways: ArrayList contains, remove and
     * indexOf use Point.equals, which compares coordinates, while lineExists and removePoint
     * compare references.
     */
    private class DrawingView extends View {
        private final Paint drawPaint = new Paint();
        ArrayList<Point> selectedPoints;
        ArrayList<Point> points;
        ArrayList<LineSegment> lineSegments;
        ArrayList<Area> areas;
        Area newDetectedArea;

        public DrawingView(Context context) {
            super(context);
            drawPaint.setColor(Color.BLACK);
            drawPaint.setStrokeWidth(2);
            drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            points = new ArrayList<>();
            lineSegments = new ArrayList<>();
            areas = new ArrayList<>();
            selectedPoints = new ArrayList<>();
        }

        /**
         * A tap near a visible line splits that segment at the snapped point into two segments,
         * and every area with that edge gains the point as a new corner.
         */
        public Point addPointToCanvas(Point tapped) {
            NewPointResult newPointResult = newPointOnLine(tapped);
            if (newPointResult != null) {
                Point begin = newPointResult.segment.begin;
                Point end = newPointResult.segment.end;
                Point newPoint = newPointResult.point;
                points.add(newPoint);
                lineSegments.remove(newPointResult.segment);
                lineSegments.add(new LineSegment(begin, newPoint));
                lineSegments.add(new LineSegment(newPoint, end));
                modifyAreasIfNeeded(begin, end, newPoint);
            } else {
                // No line was tapped; add the tapped point as is
                points.add(tapped);
            }
            invalidate();
            // The point added: the tapped one, or the one snapped onto a tapped line.
            return points.get(points.size() - 1);
        }

        /**
         * An area gains the point only when the split segment's ends are neighbors in its corner
         * order, in either direction or across the wrap from last to first. Example: area [A,B,C]
         * split on A-B gives indexes 0 and 1, so N is inserted at 1, giving [A,N,B,C]; split on
         * C-A gives 2 and 0, so N is appended, giving [A,B,C,N]. With three or more corners at
         * most one of these cases can hold.
         */
        private void modifyAreasIfNeeded(Point begin, Point end, Point newPoint) {
            if (areas.size() == 0) return;
            for(int i = 0; i < areas.size(); i++) {
                int beginIndex = areas.get(i).containsPoint(begin);
                int endIndex = areas.get(i).containsPoint(end);
                Point[] oldPoints = areas.get(i).points;
                Point[] newPoints = oldPoints;

                if (beginIndex != -1 && endIndex != -1) {
                    if (beginIndex == endIndex + 1) newPoints = addToArray(oldPoints, endIndex + 1, newPoint);
                    if (endIndex == beginIndex + 1) newPoints = addToArray(oldPoints, beginIndex + 1, newPoint);

                    if (endIndex == 0 && beginIndex == oldPoints.length-1) newPoints = addToArray(oldPoints, oldPoints.length, newPoint);
                    if (beginIndex == 0 && endIndex == oldPoints.length-1) newPoints = addToArray(oldPoints, oldPoints.length, newPoint);

                    areas.get(i).points = newPoints;
                }
            }
        }

        /**
         * Returns a copy one longer with newPoint at newIndex; newIndex may equal the old length
         * to append. Example: [A,B,C] with index 1 gives [A,N,B,C].
         */
        private Point[] addToArray(Point[] oldPoints, int newIndex, Point newPoint) {
            Point[] newPoints = new Point[oldPoints.length+1];
            for(int i = 0; i < newIndex; i++) {
                newPoints[i] = oldPoints[i];
            }
            newPoints[newIndex] = newPoint;
            for(int i = newIndex + 1; i < newPoints.length; i++) {
                newPoints[i] = oldPoints[i-1];
            }
            return newPoints;
        }

        /**
         * Samples each segment at 100 steps, fractions 0/100 to 99/100 truncated to integer
         * pixels, so the end point itself is never a sample. It returns the first sample within 30
         * of the tap on the first visible segment in list order, not the closest sample, so the
         * snap lands toward the segment's begin side.
         */
        private NewPointResult newPointOnLine(Point p) {
            if (lineSegments.size() < 1) return null;

            for(int i = 0; i < lineSegments.size(); i++) {
                Point b = lineSegments.get(i).begin;
                Point e = lineSegments.get(i).end;
                Point c = new Point(0,0);
                for(int p1 = 0; p1 < 100; p1++) {
                    int x = b.x + (e.x-b.x) * p1 / 100;
                    int y = b.y + (e.y-b.y) * p1 / 100;
                    c = new Point(x,y);
                    if (Common.distance(p,c) < 30) {
                        if (lineSegments.get(i).visible) {
                            return new NewPointResult(c, lineSegments.get(i));
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Removes the first point with equal coordinates from the list; lines are matched by
         * reference and only hidden, so their Point objects stay referenced.
         */
        public void removePoint(Point selectedPoint) {
            // Remove the point
            points.remove(selectedPoint);

            if (lineSegments.size() < 1) return; // No lines at all

            for(int i = 0; i < lineSegments.size(); i++) {
                Point b = lineSegments.get(i).begin;
                Point e = lineSegments.get(i).end;
                if (selectedPoint == b || selectedPoint == e) {
                    lineSegments.get(i).visible = false;
                }
            }
        }

        public void createLineSegment(Point selectedPoint, Point touchedPoint) {
            lineSegments.add(new LineSegment(selectedPoint, touchedPoint));
            invalidate();
        }

        /**
         * Returns the closest point within 40 px, or null. A point counts only if nearer than the
         * running minimum, which starts at 1000 and is truncated to whole pixels. Example: points
         * at 35 px then 30 px both pass, and the later, nearer one wins.
         */
        public Point nearestPoint(Point touchedPoint) {
            if (points.size() == 0) return null;

            int x0 = touchedPoint.x;
            int y0 = touchedPoint.y;
            int dist;
            int minDist = 1000;
            int minIndex = -1;

            for(int i = 0; i < points.size(); i++) {
                int x1 = points.get(i).x;
                int y1 = points.get(i).y;
                if (Math.sqrt(Math.pow((x1-x0),2) + Math.pow((y1-y0),2)) < minDist) {
                    dist = (int) Math.sqrt(Math.pow((x1-x0),2) + Math.pow((y1-y0),2));
                    minDist = dist;
                    if (dist < 40) {
                        minIndex = i;
                    }
                }
            }
            if (minIndex == -1) return null;  // No point selected
            return points.get(minIndex);
        }

        /**
         * indexOf matches by coordinates, so the first point at the selected point's position is
         * the one moved; areas and lines holding the same object follow it.
         */
        public void moveSelectedPointTo(Point selectedPoint, Point touchedPoint) {
            points.get(points.indexOf(selectedPoint)).x = touchedPoint.x;
            points.get(points.indexOf(selectedPoint)).y = touchedPoint.y;
            invalidate();
        }

        /**
         * Matches either direction by reference, hidden segments included.
         */
        public boolean lineExists(Point point1, Point point2) {
            for(int i = 0; i < lineSegments.size(); i++) {
                if (lineSegments.get(i).begin == point1 && lineSegments.get(i).end == point2
                    || lineSegments.get(i).begin == point2 && lineSegments.get(i).end == point1) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Picks one of the six picker colors uniformly.
         */
        private int randomColor() {
            Random rand = new Random();
            int i = rand.nextInt(6);
            int[] c = {Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, Color.BLACK, Color.GRAY};
            return c[i];
        }

        /**
         * The check closes the loop from last back to first. Example: with lines A-B, B-C, C-D and
         * D-A, selecting A,B,C,D passes but A,C,B,D fails because A-C has no line. The area is
         * parked transparent until a color is picked.
         */
        public void checkForArea() {
            if (selectedPoints.size() < 3) return;

            // check that the selected points, in selection order, form a closed loop of lines
            boolean connected = true;
            int i = 0;
            while (i < selectedPoints.size()-1 ) {
                connected = connected && (lineExists(selectedPoints.get(i), selectedPoints.get(i+1)));
                i++;
            }
            connected = connected && (lineExists(selectedPoints.get(selectedPoints.size()-1), selectedPoints.get(0)));

            if (connected) {
                Point[] points = new Point[selectedPoints.size()];
                points = selectedPoints.toArray(points);
                newDetectedArea = new Area(points,Color.TRANSPARENT);
                colorPicker.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Points are drawn first, then visible lines, then areas on top at alpha 100 so lines show
         * through. Selected points are red with radius 8, others black with radius 5.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            for (Point p : points) {
                if (selectedPoints.contains(p)) {
                    drawPaint.setColor(Color.RED);
                    canvas.drawCircle(p.x, p.y, 8, drawPaint);
                    drawPaint.setColor(Color.BLACK);
                } else {
                    drawPaint.setColor(Color.BLACK);
                    canvas.drawCircle(p.x, p.y, 5, drawPaint);
                    drawPaint.setColor(Color.BLACK);
                }
            }

            for (LineSegment lineSegment : lineSegments) {
                if (lineSegment.visible)  canvas.drawLine(lineSegment.begin.x, lineSegment.begin.y, lineSegment.end.x, lineSegment.end.y, drawPaint);
            }
            // Areas are drawn semi-transparent on top of the lines
            for (Area a : areas) {
                drawPaint.setColor(a.color);
                // setAlpha must follow setColor, since setColor replaces the alpha as well.
                drawPaint.setAlpha(100);
                Path polyPath = new Path();
                // Every area has at least three corners, because checkForArea needs three selected
                // points.
                polyPath.moveTo(a.points[0].x, a.points[0].y);
                for (int i = 1; i < a.points.length; i++)
                    polyPath.lineTo(a.points[i].x, a.points[i].y);
                polyPath.close();
                canvas.drawPath(polyPath, drawPaint);
                drawPaint.setColor(Color.BLACK);
                drawPaint.setAlpha(255);
            }
        }
    }

    private class Area {
        Point[] points;
        int color;

        public Area(Point[] points, int color) {
            this.points = points;
            this.color = color;
        }

        /**
         * Matches by coordinates and returns the first matching corner index, or -1.
         */
        public int containsPoint(Point p) {
            for(int i = 0; i < points.length; i++) {
                if (points[i].x == p.x && points[i].y == p.y) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Hands each tick to the UI thread, so timeTick runs on the same thread as the touch handlers
     * that change the same lists and views.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeTick();
                }
            });
        }
    };

    /**
     * A white 1000 by 200 strip with six 100 by 100 swatches at x = 50 + 150 * i, y = 50; the last
     * swatch spans x 800 to 900.
     */
    public class ColorPickerView extends FrameLayout {
        View sViews[];
        Context context;
        public ColorPickerView(Context context) {
            super(context);
            this.context = context;
            int colors[] = {Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, Color.BLACK, Color.GRAY};

            // Background of the picker
            View tb = new View(context);
            tb.setBackgroundColor(Color.WHITE);
            addView(tb, params(1000,200,0,0));

            sViews = new View[colors.length];
            for(int i = 0; i < sViews.length; i++) {
                sViews[i] = new TextView(context);
                // The index tag is how handleColorPicked maps a touched swatch back to a color.
                sViews[i].setTag(i);
                sViews[i].setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        handleColorPicked(v);
                        // Returning false on the down event means no more events of that gesture
                        // arrive, so each tap picks a color once.
                        return false;
                    }
                });
                sViews[i].setBackgroundColor(colors[i]);
                addView(sViews[i], params(100,100,50+150*i,50));
            }
        }

        /**
         * Width and height, with the margins used as the child's x and y position inside the
         * FrameLayout.
         */
        private FrameLayout.LayoutParams params (int w, int h, int x, int y ) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w,h);
            lp.leftMargin = x;
            lp.topMargin = y;
            return lp;
        }
    };


}
