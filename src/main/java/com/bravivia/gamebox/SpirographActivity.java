/*
 * Draws a spirograph-like figure as the finger drags around a fixed ring on a white paper view.
 * Each move event sets the finger point F. The moving ring's centre M2 is put on the line from the
 * fixed centre M1 towards F, where the two rings touch. The finger's angle around M1, plus the
 * count of full rounds, gives the length rolled along the fixed ring. That length turns the moving
 * ring, and a pen point inside the moving ring is stored and joined into a grey trace on each
 * redraw.
 */
package com.bravivia.gamebox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivia.gamebox.lib.Common;

import java.util.ArrayList;

public class SpirographActivity extends AppCompatActivity {

    DrawingView paper;

    Point actionDownPoint;

    /**
     * The fixed ring's centre (800, 500) is the middle of this paper size.
     */
    int paperWidth = 1600;
    int paperHeight = 1000;

    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spirograph);

        this.getSupportActionBar().hide();

        FrameLayout root = findViewById(R.id.root);
        paper = new DrawingView(this);
        paper.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(paperWidth, paperHeight);
        lp.leftMargin = 50;
        lp.topMargin = 50;
        root.addView(paper, lp);

        paper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(event);
                // Returning true consumes ACTION_DOWN, so the view keeps getting the MOVE events
                // that follow in the gesture.
                return true;
            }
        });

        tv = new TextView(this);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(1000, 100);
        lp2.leftMargin = 50;
        // 1100 is the paper's 50 margin plus its 1000 height, so the text sits just below the
        // paper.
        lp2.topMargin = 1100;

        root.addView(tv, lp2);
    }

    public void handleTouchEvent(MotionEvent event) {
        // Coordinates are relative to the paper view, the same space that M1 and M2 use.
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDownPoint = new Point(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                paper.addPointToCanvas(new Point(x, y));
                paper.invalidate();
                break;
        }
    }

    /**
     * Returns, in radians, how far point1 lies from point2 as seen from the fixed point; with both
     * atan2 values in (-π, π], the difference can fall anywhere in (-2π, 2π).
     */
    public double angleBetweenTwoPointsWithFixedPoint(double point1X, double point1Y,
                                                      double point2X, double point2Y,
                                                      double fixedX, double fixedY) {

        double angle1 = Math.atan2(point1Y - fixedY, point1X - fixedX);
        double angle2 = Math.atan2(point2Y - fixedY, point2X - fixedX);
        return angle1 - angle2;
    }

    private class DrawingView extends View {

        private final Paint drawPaint = new Paint();
        /**
         * R1 is the fixed ring's radius, R2 the moving ring's radius, and R3 the share of R2 at
         * which the pen sits (0.8 × 84 = 67.2 px).
         */
        int R1;
        int R2;
        double R3;

        public DrawingView(Context context) {
            super(context);
            this.drawPaint.setColor(Color.LTGRAY);
            this.drawPaint.setStrokeWidth(2);
            this.drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            R1 = 50;
            R2 = 84;
            R3 = (double) 4 / 5;

            F = new Point(800, 0);
            M1 = new Point(800, 500);
            // The moving ring starts straight above the fixed ring, touching it: 500 - 50 - 84 =
            // 366.
            M2 = new Point(800, (500 - R1 - R2));

            points = new ArrayList<>();
            nrOfRounds = 0;
        }

        Point F;
        Point M1;
        Point M2;

        ArrayList<Point> points;

        /**
         * Angles are whole degrees, clockwise on screen, with 0 pointing straight up.
         */
        int angleFixedRing;
        int previousAngleFixedRing;
        int angleMovingRing;

        /**
         * Signed count of full rounds, so turning back unwinds the trace's rotation.
         */
        int nrOfRounds;

        public void addPointToCanvas(Point point) {

            F = point;
            Point m2 = newM2();
            // A finger within the rings' reach moves nothing and draws nothing.
            if (m2.x == -1 && m2.y == -1) return;
            M2 = m2;

            // (800, 0) lies straight above M1, so the angle is measured from "up"; F = (1000,
            // 500), to the right, gives atan2 0 minus -90°, which is 90.
            angleFixedRing = (int) Math.toDegrees(angleBetweenTwoPointsWithFixedPoint(F.x, F.y, 800, 0, M1.x, M1.y));

            if (angleFixedRing < 0) {
                // atan2 differences here fall in (-90, 270], so one added 360 brings every value
                // into [0, 360).
                angleFixedRing += 360;
            }

            // Crossing from just below 360 to just above 0 completes a full round, and crossing
            // back takes it away
            if (angleFixedRing < 20 && previousAngleFixedRing > 340) {
                nrOfRounds += 1;
            }
            if (angleFixedRing > 340 && previousAngleFixedRing < 20) {
                nrOfRounds -= 1;
            }

            previousAngleFixedRing = angleFixedRing;

            // Arc length rolled on the fixed ring, truncated to int: at 90° it is 2π·50/4 ≈ 78.5,
            // so 78.
            int distanceTopeMoveAroundContour = (int) (2 * Math.PI * R1 * angleFixedRing / 360);

            // Each full round adds the fixed ring's circumference, about 314 px.
            int distanceTopeMoveAroundContourPlusXRounds = (int) (distanceTopeMoveAroundContour + nrOfRounds * (R1 * (2 * Math.PI)));

            // Rolling distance converted into a rotation of the moving ring
            int angleMovingRingDegrees = (int) ((distanceTopeMoveAroundContourPlusXRounds * 360) / (R2 * (2 * Math.PI)));

            angleMovingRing = angleMovingRingDegrees;

            // Subtracting 90° turns "0 = up" into the cos/sin convention, so the pen sits 67.2 px
            // from M2 in the moving ring's direction.
            Point pointToAdd = new Point(
                    (int) (M2.x + Math.cos(Math.toRadians(angleMovingRingDegrees - 90)) * R3 * R2),
                    (int) (M2.y + Math.sin(Math.toRadians(angleMovingRingDegrees - 90)) * R3 * R2)
            );

            points.add(pointToAdd);

            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // setColor also resets alpha, so the translucent alpha must be set after the colour.
            this.drawPaint.setColor(Color.LTGRAY);
            this.drawPaint.setAlpha(40);
            canvas.drawCircle(M1.x, M1.y, R1, this.drawPaint);
            canvas.drawCircle(M2.x, M2.y, R2, this.drawPaint);

            this.drawPaint.setAlpha(255);
            this.drawPaint.setColor(Color.RED);
            canvas.drawCircle(M1.x, M1.y, 5, this.drawPaint);
            canvas.drawCircle(M2.x, M2.y, 5, this.drawPaint);


            if (points.size() != 0) {
                this.drawPaint.setColor(Color.GRAY);

                // Joins each stored point to the next; a single point draws nothing.
                for (int i = 0; i < points.size() - 1; i++) {
                    canvas.drawLine(
                            points.get(i).x,
                            points.get(i).y,
                            points.get(i + 1).x,
                            points.get(i + 1).y,
                            this.drawPaint
                    );
                }
            }

            this.drawPaint.setColor(Color.BLACK);
            // Black hands show each ring's current angle from its centre.
            canvas.drawLine(
                    M1.x,
                    M1.y,
                    (float) (M1.x + Math.cos(Math.toRadians(angleFixedRing - 90)) * R1),
                    (float) (M1.y + Math.sin(Math.toRadians(angleFixedRing - 90)) * R1),
                    this.drawPaint
            );

            canvas.drawLine(
                    M2.x,
                    M2.y,
                    (float) (M2.x + Math.cos(Math.toRadians(angleMovingRing - 90)) * R2),
                    (float) (M2.y + Math.sin(Math.toRadians(angleMovingRing - 90)) * R2),
                    this.drawPaint
            );

            this.drawPaint.setColor(Color.BLUE);
            // The blue dot marks the pen, at the same spot the latest trace point was computed
            // from.
            canvas.drawCircle(
                    (float) (M2.x + Math.cos(Math.toRadians(angleMovingRing - 90)) * R3 * R2),
                    (float) (M2.y + Math.sin(Math.toRadians(angleMovingRing - 90)) * R3 * R2),
                    5,
                    this.drawPaint
            );

        }

        // Walks from M1 towards F and returns the first point at distance R1 + R2 from M1
        private Point newM2() {

            Point A = M1;
            Point B = F;
            int distance = R1 + R2;
            Point resultPoint = new Point(0, 0);

            // Steps t/1000 of the way from M1 to F with integer division; F itself (t = 1000) is
            // never checked.
            for (int time = 0; time < 1000; time++) {
                int dx = ((B.x - A.x) * time) / 1000;
                int dy = ((B.y - A.y) * time) / 1000;
                int x = A.x + dx;
                // For F = (800, 0) each step moves up by half a pixel, rounded toward zero, so
                // points are tried about one pixel apart.
                int y = A.y + dy;

                Point checkPoint = new Point(x, y);
                // Accepts the first point within 5 of R1 + R2 = 134.
                if (Math.abs(distance - Common.distance(checkPoint, M1)) < 5) {
                    return checkPoint;
                }
            }

            // (-1, -1) tells addPointToCanvas that no checked point fit.
            return new Point(-1, -1);
        }
    }


}
