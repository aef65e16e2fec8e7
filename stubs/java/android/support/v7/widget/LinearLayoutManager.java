// Stands in for the Android support library (com.android.support), which is not served on Maven Central.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Ignored; the list here is always vertical.
     */
    public LinearLayoutManager(Context context) {
    }
}
