// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which is not served:
// the bars of one series.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    // share of each x slot left empty, in percent
    public void setBarSpacePercent(float percent) {
        mBarSpace = Math.max(0f, Math.min(99f, percent)) / 100f;
    }

    public float getBarSpace() {
        return mBarSpace;
    }
}
