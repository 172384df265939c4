/*
 * Static helpers used across the app. They cover random picks, the nine adjustable colors kept in
 * the "colors" SharedPreferences, string settings, and layout params for absolute placement in a
 * FrameLayout. They also do small geometry on points and grid cells, make rounded backgrounds and
 * read raw resources as text. The color and setting methods all reach preferences through
 * MyApplication.getAppContext().
 */
package com.bravivia.gamebox.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

import com.bravivia.gamebox.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class Common {

    /**
     * Returns one of 2 to 9 with equal chance; 0 and 1 are never produced.
     */
    public static int randomDigit() {
        Random rand = new Random();

        int r = rand.nextInt(8);
        int[] arr = {2, 3, 4, 5, 6, 7, 8, 9};
        return arr[r];
    }

    public static  int randomValue(int min, int range) {
        Random rand = new Random();

        // nextInt throws IllegalArgumentException unless range is positive; the result runs from
        // min to min + range - 1, so min 5 with range 3 gives 5, 6 or 7.
        int r = rand.nextInt(range);
        return min + r;
    }

    /**
     * n must be from 1 to 8 and picks among the first n of colors 1 to 8; each call reads all
     * eight from preferences.
     */
    public static int randomColor(int n) {
        Random rand = new Random();

        int r = rand.nextInt(n);

        //can be optimized (only once)
        int[] colors = {
                Common.color(1),
                Common.color(2),
                Common.color(3),
                Common.color(4),
                Common.color(5),
                Common.color(6),
                Common.color(7),
                Common.color(8)
        };

        return colors[r];
    }

    /**
     * Selections 1 to 9 return the stored color or its default; any other selection returns white.
     */
    public static int color(int selection) {

        // The "colors" file is shared with setColor and resetColors.
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("colors", Context.MODE_PRIVATE);

        switch(selection) {
            case 1:
                return sp.getInt("color1", Color.RED);
            case 2:
                return sp.getInt("color2", Color.BLUE);
            case 3:
                return sp.getInt("color3", Color.GREEN);
            case 4:
                return sp.getInt("color4", Color.rgb(255, 220, 0));
            case 5:
                return sp.getInt("color5", Color.GRAY);
            case 6:
                return sp.getInt("color6", Color.BLACK);
            case 7:
                return sp.getInt("color7", Color.MAGENTA);
            case 8:
                return sp.getInt("color8", Color.CYAN);
            case 9:
                return sp.getInt("color9", Color.parseColor("#006400"));
            default:
                return Color.WHITE;
        }
    }

    /**
     * A setting of the network screens (server address, subnet, player host names), kept in the
     * SharedPreferences "settings"; value is the given default.
     */
    public static String setting(String key, String value) {
        // Returns value when the key is absent; a non-String stored under that key makes getString
        // throw ClassCastException.
        return MyApplication.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key, value);
    }

    public static void setColor(int selection, int color) {

        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("colors", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // A selection outside 1 to 9 writes nothing, although apply still runs.
        switch(selection) {
            case 1:
                editor.putInt("color1", color);
                break;
            case 2:
                editor.putInt("color2", color);
                break;
            case 3:
                editor.putInt("color3", color);
                break;
            case 4:
                editor.putInt("color4", color);
                break;
            case 5:
                editor.putInt("color5", color);
                break;
            case 6:
                editor.putInt("color6", color);
                break;
            case 7:
                editor.putInt("color7", color);
                break;
            case 8:
                editor.putInt("color8", color);
                break;
            case 9:
                editor.putInt("color9", color);
                break;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following color() call already sees the new value.
        editor.apply();
    }

    public static void resetColors() {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("colors", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // These values must match the fallbacks in color(), or a reset entry and an unset entry
        // would show different colors.
        editor.putInt("color1", Color.RED);
        editor.putInt("color2", Color.BLUE);
        editor.putInt("color3", Color.GREEN);
        editor.putInt("color4", Color.rgb(255, 220, 0));
        editor.putInt("color5", Color.GRAY);
        editor.putInt("color6", Color.BLACK);
        editor.putInt("color7", Color.MAGENTA);
        editor.putInt("color8", Color.CYAN);
        editor.putInt("color9", Color.parseColor("#006400"));

        editor.apply();
    }

    public static FrameLayout.LayoutParams params(int w, int h, int l, int t) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);

        // The margins place the child at (l, t) from the parent's top left, giving absolute
        // positioning inside a FrameLayout.
        params.leftMargin = l;
        params.topMargin = t;

        return params;
    }

    public static int distance(Point p1, Point p2) {
        // The result is truncated toward zero: (0,0) to (3,4) gives 5, but (0,0) to (1,1) gives 1.
        return (int) (Math.sqrt( Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2) ));
    }

    public static boolean neighbours(int r1, int c1, int r2, int c2) {
        // True only for cells one step apart in the same row or column; diagonal cells and the
        // same cell give false.
        if (r1 == r2 && Math.abs(c2 - c1) == 1) {
            return true;
        } else if (c1 == c2 && Math.abs(r2 - r1) == 1) {
            return true;
        }
        return false;
    }

    public static double angleBetweenTwoPointsWithFixedPoint(double point1X, double point1Y, double point2X, double point2Y, double fixedX, double fixedY) {

        double angle1 = Math.atan2(point1Y - fixedY, point1X - fixedX);
        double angle2 = Math.atan2(point2Y - fixedY, point2X - fixedX);
        // The result is in radians and not normalized, so it lies between -2π and 2π; point1 (0,1)
        // and point2 (1,0) around (0,0) give π/2.
        return angle1-angle2;
    }

    public static GradientDrawable roundedShape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius( 20 );
        shape.setColor(color);
        return shape;
    }

    public static GradientDrawable roundedShape(int color, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(radius);
        shape.setColor(color);
        return shape;
    }

    public static Point getRowCol(int index, int cols) {
        int row = index / cols;
        int col = index % cols;
        // x holds the row and y the column, so index 23 with 10 columns gives (2,3); getIndex is
        // the inverse.
        return new Point(row, col);
    }

    public static int getFileId(Context context, String fileName) {
        // getIdentifier returns 0 when no resource of that name exists.
        return context.getResources().getIdentifier("raw/" + fileName, null, context.getPackageName());
    }

    /**
     * dirName is the resource type, such as raw or drawable.
     */
    public static int getFileId(Context context, String dirName, String fileName) {
        return context.getResources().getIdentifier(dirName + "/" + fileName, null, context.getPackageName());
    }

    public static String readResource(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder text = new StringBuilder();
        // A newline is added only between lines, so the text never ends with one.
        Boolean first = true;
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (first) {
                    text.append(line);
                    first = false;
                } else {
                    text.append("\n").append(line);
                }
            }
            bufferedReader.close();
        } catch (IOException ex) {
            // A read error returns null instead of partial text.
            return null;
        }
        return text.toString();
    }

    /**
     * Row-major position, so row 2, column 3 with 10 columns gives 23; getRowCol reverses it.
     */
    public static int getIndex(int r, int c, int cols) {
        return r*cols+c;
    }
}
