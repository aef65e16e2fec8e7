// Stands in for the Android support library (com.android.support), which is not served on Maven Central.
// A scrolling vertical list that creates and binds one view holder per item, without recycling.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {

    public abstract static class Adapter<VH extends ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    private final LinearLayout list;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * The layout manager is ignored here, and items are always stacked vertically.
     */
    public void setLayoutManager(LayoutManager layout) {
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        list.removeAllViews();
        if (adapter == null) {
            return;
        }
        // Every item is created and bound up front, with view type 0 and no recycling, so a long
        // list builds all of its views at once.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            list.addView(holder.itemView);
        }
    }
}
