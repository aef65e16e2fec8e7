// Stands in for the Android support library (com.android.support), which is not served on Maven Central.
// Shows one page at a time: the adapter's page for the current item.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
    private PagerAdapter adapter;
    private int currentItem;
    private Object currentPage;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null && currentPage != null) {
            adapter.destroyItem(this, currentItem, currentPage);
            adapter.finishUpdate(this);
        }
        currentPage = null;
        currentItem = 0;
        adapter = newAdapter;
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        if (adapter != null && adapter.getCount() > 0) {
            // Only page 0 is made; the support library ViewPager also makes neighbours within its
            // offscreen limit, one each side by default.
            currentPage = adapter.instantiateItem(this, 0);
            adapter.finishUpdate(this);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem && currentPage != null) {
            return;
        }
        if (currentPage != null) {
            adapter.destroyItem(this, currentItem, currentPage);
        }
        currentPage = adapter.instantiateItem(this, item);
        currentItem = item;
        adapter.finishUpdate(this);
        // The page changes at once with no scroll, so onPageScrollStateChanged is never called,
        // unlike the library.
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
            listener.onPageSelected(item);
            listener.onPageScrolled(item, 0f, 0);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }
}
