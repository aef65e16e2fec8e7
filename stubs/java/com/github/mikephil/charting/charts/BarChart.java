// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which is not served:
// draws vertical bars from a base line, each value above its bar and the x labels below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // the value a full-length bar stands for
    protected float yMax() {
        float max = mData.getYMax();
        return max > 0f ? max : 1f;
    }

    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        int count = mData.getXValCount();
        float textGap = 4f * mDensity;
        float base = bottom - mLabelPaint.getFontSpacing() - textGap;
        float barTop = top + mValuePaint.getFontSpacing() + textGap;
        float slot = (right - left) / count;
        float max = yMax();
        int sets = mData.getDataSets().size();

        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        for (int x = 0; x < count; x++) {
            canvas.drawText(mData.getXVal(x), left + slot * (x + 0.5f), bottom - mLabelPaint.descent(), mLabelPaint);
        }
        mRenderPaint.setColor(Color.GRAY);
        canvas.drawLine(left, base, right, base, mRenderPaint);

        for (int d = 0; d < sets; d++) {
            BarDataSet set = mData.getDataSets().get(d);
            float space = slot * set.getBarSpace();
            float width = (slot - space) / sets;
            for (int i = 0; i < set.getYVals().size(); i++) {
                BarEntry e = set.getYVals().get(i);
                float barLeft = left + slot * e.getXIndex() + space / 2f + width * d;
                // Negative values give zero-height bars here, while the library draws them below a
                // zero line.
                float height = Math.max(0f, e.getVal()) / max * (base - barTop) * mPhaseY;
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawRect(barLeft, base - height, barLeft + width, base, mRenderPaint);
                if (isHighlighted(e.getXIndex(), d)) {
                    mRenderPaint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(barLeft, base - height, barLeft + width, base, mRenderPaint);
                }
                canvas.drawText(formatValue(e.getVal()), barLeft + width / 2f, base - height - textGap, mValuePaint);
            }
        }
    }
}
