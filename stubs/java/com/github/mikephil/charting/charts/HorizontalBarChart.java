// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which is not served:
// draws horizontal bars from a left axis, the x labels on the left and each value past its bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        int count = mData.getXValCount();
        float textGap = 4f * mDensity;
        float labelWidth = 0f;
        for (int x = 0; x < count; x++) {
            labelWidth = Math.max(labelWidth, mLabelPaint.measureText(mData.getXVal(x)));
        }
        float valueWidth = mValuePaint.measureText(formatValue(mData.getYMax()));
        float base = left + labelWidth + textGap;
        float barEnd = right - valueWidth - textGap;
        float slot = (bottom - top) / count;
        float max = yMax();
        int sets = mData.getDataSets().size();

        mLabelPaint.setTextAlign(Paint.Align.RIGHT);
        float labelOffset = (mLabelPaint.descent() + mLabelPaint.ascent()) / 2f;
        for (int x = 0; x < count; x++) {
            canvas.drawText(mData.getXVal(x), base - textGap, top + slot * (x + 0.5f) - labelOffset, mLabelPaint);
        }
        mRenderPaint.setColor(Color.GRAY);
        canvas.drawLine(base, top, base, bottom, mRenderPaint);

        mValuePaint.setTextAlign(Paint.Align.LEFT);
        float valueOffset = (mValuePaint.descent() + mValuePaint.ascent()) / 2f;
        for (int d = 0; d < sets; d++) {
            BarDataSet set = mData.getDataSets().get(d);
            float space = slot * set.getBarSpace();
            float height = (slot - space) / sets;
            for (int i = 0; i < set.getYVals().size(); i++) {
                BarEntry e = set.getYVals().get(i);
                float barTop = top + slot * e.getXIndex() + space / 2f + height * d;
                // Negative values give zero-length bars here, while the library draws them on the
                // other side of a zero line.
                float length = Math.max(0f, e.getVal()) / max * (barEnd - base) * mPhaseY;
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawRect(base, barTop, base + length, barTop + height, mRenderPaint);
                if (isHighlighted(e.getXIndex(), d)) {
                    mRenderPaint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(base, barTop, base + length, barTop + height, mRenderPaint);
                }
                canvas.drawText(formatValue(e.getVal()), base + length + textGap, barTop + height / 2f - valueOffset, mValuePaint);
            }
        }
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }
}
