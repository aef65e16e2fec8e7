// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which is not served:
// draws the slices of its one data set, each with its value and x label, around a hole.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private final RectF mOval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = 0f;
        for (Entry e : entries) {
            total += Math.abs(e.getVal());
        }
        if (total == 0f) {
            return;
        }
        float shift = set.getSelectionShift() * mDensity;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float radius = Math.min(right - left, bottom - top) / 2f - shift;
        if (radius <= 0f) {
            return;
        }
        float space = set.getSliceSpace();
        float angle = 270f;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f * mPhaseY;
            float mid = (float) Math.toRadians(angle + sweep / 2f);
            float dx = 0f;
            float dy = 0f;
            if (isHighlighted(entries.get(i).getXIndex(), 0)) {
                dx = (float) Math.cos(mid) * shift;
                dy = (float) Math.sin(mid) * shift;
            }
            if (sweep > space) {
                mOval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawArc(mOval, angle + space / 2f, sweep - space, true, mRenderPaint);
            }
            angle += sweep;
        }
        mRenderPaint.setColor(Color.WHITE);
        // The hole is always an opaque white circle at half the radius, with no setters, while the
        // library lets its hole colour and radius be changed and also draws a translucent ring
        // around the hole.
        canvas.drawCircle(cx, cy, radius * 0.5f, mRenderPaint);

        float lineHeight = mValuePaint.getFontSpacing();
        angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / total * 360f * mPhaseY;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * radius * 0.75f;
            float y = cy + (float) Math.sin(mid) * radius * 0.75f;
            canvas.drawText(formatValue(e.getVal()), x, y, mValuePaint);
            canvas.drawText(mData.getXVal(e.getXIndex()), x, y + lineHeight, mValuePaint);
            angle += sweep;
        }
    }
}
