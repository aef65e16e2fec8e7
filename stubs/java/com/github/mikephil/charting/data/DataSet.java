// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which is not served:
// the entries of one series and their colors (used in turn, one per entry).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> mYVals;
    private List<Integer> mColors = new ArrayList<Integer>();

    /**
     * The label is dropped here; MPAndroidChart keeps it.
     */
    public DataSet(List<T> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<T>() : yVals;
        mColors.add(Color.rgb(120, 190, 230));
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public void setColors(List<Integer> colors) {
        if (colors != null && !colors.isEmpty()) {
            mColors = colors;
        }
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
