// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which is not served:
// the base View of the charts: data, description, highlight, the animateY phase and the bitmap.
package com.github.mikephil.charting.charts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Highlight;

import java.util.Locale;

/**
 * This stub has no touch handling, legend or axes, unlike the library, so bars or slices are
 * highlighted only through highlightValues.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected float mPhaseY = 1f;
    protected final float mDensity;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mDescription = "Description";
    private Highlight[] mIndicesToHighlight;
    private ValueAnimator mAnimator;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextSize(10f * mDensity);
        mDescPaint.setColor(Color.BLACK);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(9f * mDensity);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    protected boolean isHighlighted(int xIndex, int dataSetIndex) {
        if (mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                if (h != null && h.getXIndex() == xIndex && h.getDataSetIndex() == dataSetIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    public void animateY(int durationMillis) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPhaseY = 1f;
                invalidate();
            }
        });
        mAnimator.start();
    }

    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getBackground() == null) {
            canvas.drawColor(Color.WHITE);
        }
        draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bottom = getHeight() - getPaddingBottom();
        if (mDescription.length() > 0) {
            bottom -= mDescPaint.getTextSize() * 1.5f;
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - 5f * mDensity,
                    getHeight() - getPaddingBottom() - mDescPaint.descent() - 2f * mDensity, mDescPaint);
        }
        if (mData == null || mData.getXValCount() == 0) {
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mLabelPaint);
            return;
        }
        mValuePaint.setTextSize(mData.getValueTextSize() * mDensity);
        mValuePaint.setColor(mData.getValueTextColor());
        drawData(canvas, getPaddingLeft() + 8f * mDensity, getPaddingTop() + 8f * mDensity,
                getWidth() - getPaddingRight() - 8f * mDensity, bottom - 8f * mDensity);
    }

    // draws the data inside the given content box
    protected abstract void drawData(Canvas canvas, float left, float top, float right, float bottom);

    protected static String formatValue(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
