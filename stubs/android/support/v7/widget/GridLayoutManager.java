// Stand-in for the Android support library's GridLayoutManager (com.android.support), which no registry here serves.
package android.support.v7.widget;

import android.content.Context;

/** Lays out its RecyclerView's items in spanCount columns. */
public class GridLayoutManager extends RecyclerView.LayoutManager {
    private int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        // Takes values below 1; the support library throws.
        this.spanCount = spanCount;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public int getSpanCount() {
        return spanCount;
    }
}
