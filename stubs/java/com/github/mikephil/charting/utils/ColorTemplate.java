// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which is not served:
// a palette for data sets.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(196, 52, 60), Color.rgb(244, 160, 40), Color.rgb(250, 214, 60),
            Color.rgb(92, 170, 80), Color.rgb(40, 120, 190)
    };

    private ColorTemplate() {
    }
}
