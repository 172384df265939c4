package com.bravivia.gamebox.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Serves a fixed array of ready-made views, each sized width by height; nothing is inflated.
 */
public class GridViewAdapter extends BaseAdapter
{
    private Context mContext;
    private View[] mViews;
    private int width;
    private int height;

    public GridViewAdapter(Context c, View[] views, int wHonzAndVert)
    {
        super();
        mContext = c;
        mViews = views;
        // A single size means square cells.
        width = height = wHonzAndVert;
    }

    public GridViewAdapter(Context c, View[] views, int width, int height)
    {
        super();
        mContext = c;
        mViews = views;
        this.height = height;
        this.width = width;
    }

    /**
     * Flattens the views row by row: views[r][c] becomes item r*c_size + c, so with 4 columns
     * views[2][1] becomes item 9.
     */
    public GridViewAdapter(Context c, View[][] views, int wHonzAndVert)
    {
        super();
        mContext = c;

        int r_size = views.length;
        int c_size = views[0].length; // Assumed to have at least one and all subarrays of views have same size, no safety implemented

        mViews = new View[r_size*c_size];
        for (int r=0 ; r<r_size ; r++) {
            for (int col = 0; col < c_size; col++) {
                mViews[r*c_size + col] = views[r][col];
            }
        }

        width = height = wHonzAndVert;
    }


    public GridViewAdapter(Context c, View[][] views, int width, int height)
    {
        super();
        mContext = c;

        int r_size = views.length;
        int c_size = views[0].length; // Assumed to have at least one and all subarrays of views have same size, no safety implemented

        mViews = new View[r_size*c_size];
        for (int r=0 ; r<r_size ; r++) {
            for (int col = 0; col < c_size; col++) {
                mViews[r*c_size + col] = views[r][col];
            }
        }

        this.height = height;
        this.width = width;
    }

    @Override
    public int getCount()
    {
        return mViews.length;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getItem(int position)
    {
        return mViews[position];
    }

    @Override
    public View getView(int i, View v, ViewGroup vg)
    {
        // Each position has its own view: a recycled view of another position is not reused, and
        // layout params are set whenever the position's view replaces it.
        if (v != mViews[i])
        {
            // if it's not this position's view, initialize some attributes
            v = mViews[i];
            // GridView children need AbsListView.LayoutParams.
            v.setLayoutParams(new AbsListView.LayoutParams(width, height));
        }
        return v;
    }
}
