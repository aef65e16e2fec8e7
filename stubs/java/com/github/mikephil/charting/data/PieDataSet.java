// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which is not served:
// the slices of a PieChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    private float mSliceSpace;
    private float mShift = 12f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    // degrees left out between slices
    public void setSliceSpace(float degrees) {
        mSliceSpace = Math.max(0f, Math.min(45f, degrees));
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    // dp a highlighted slice moves out
    public void setSelectionShift(float shift) {
        mShift = shift;
    }

    public float getSelectionShift() {
        return mShift;
    }
}
