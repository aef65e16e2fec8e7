/*
 * SetViewPager builds one TextView tab per adapter page. It wires a click on each tab to that page
 * and adds a page listener that calls selectTab and the optional position listener. SelectTab
 * recolours every tab and scrolls the strip to the selected one. Set distribution and the listener
 * before setViewPager, because the tab layout is fixed when the tabs are built.
 */
package com.bradeto.payamneshan.Tab;

import Service.fontFace;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of the pager's page titles: a tap shows that page, and the selected title follows the
 * page the pager settles on.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface setOnPositionListener {
        void onPosition(int position);
    }

    /**
     * The only child of this scroll view; it holds one TextView per page, in page order.
     */
    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;
    /**
     * Optional; null means page changes are not reported.
     */
    private setOnPositionListener mPositionListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Takes effect only on the next setViewPager call, where the layout params are chosen.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setOnPosition(setOnPositionListener listener) {
        mPositionListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // 12 dp converted to pixels, for example 36 px at density 3.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setSingleLine();
            // String.valueOf turns a null page title into the text "null".
            fontFace.instance.setFont(tabView, String.valueOf(viewPager.getAdapter().getPageTitle(i)));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip equally among the tabs; otherwise each tab is
            // as wide as its text and the strip scrolls.
            LinearLayout.LayoutParams params = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabStrip.addView(tabView, params);
        }
        // Marks the pager's current page without calling the position listener, which fires only
        // on later page selections.
        selectTab(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (mPositionListener != null) {
                    mPositionListener.onPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tabView = (TextView) mTabStrip.getChildAt(i);
            // The text is white on the selected tab and white at reduced alpha on the others.
            tabView.setTextColor(i == position ? Color.WHITE : Color.parseColor("#B3FFFFFF"));
            tabView.setBackgroundColor(i == position ? Color.parseColor("#33FFFFFF") : Color.TRANSPARENT);
        }
        // GetChildAt returns null for a position outside the strip, so the scroll is skipped.
        View selected = mTabStrip.getChildAt(position);
        if (selected != null) {
            smoothScrollTo(selected.getLeft(), 0);
        }
    }
}
