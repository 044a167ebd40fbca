package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A layout manager to display items using {@link GridLayoutManager}.
 * <p>The difference, however, is that the number of grid columns is adapted to the width of
 * the RecyclerView: the target item width is the screen width divided by the preferred span
 * count, and the LayoutManager chooses the span count whose item width comes closest to it.</p>
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * The recyclerview that this LayoutManager is bound to
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    protected int spanCount;

    /** The count given to the constructor, which every computation starts from. */
    private final int preferredSpanCount;
    

    /**
     * Simple column GridLayoutManager that adapts the number of columns per row to the
     * width of its RecyclerView.
     *
     * @param context {@link android.content.Context} for LayoutManager to run in
     * @param spanCount The preferred number of columns
     */
    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.preferredSpanCount = spanCount;
    }

    /**
     * Computes the number of spans to show based on a preferred span count.
     *
     * @param preferredSpanCount the span count to start from
     * @return The number of spans whose item width is closest to the screen width divided
     * by the preferred span count, or the preferred span count if it can't be computed
     */
    protected final int computeSpanCount(int preferredSpanCount) {
        // Null before the first attach and after detach, which makes the method fall back to the
        // preferred count.
        RecyclerView recyclerView = recyclerViewRef.get();

        // If we can't get the recycler view, we can't compute our span size
        if (recyclerView == null) {
            return preferredSpanCount;
        }

        // If we have no sizes to work with yet, set up a global layout listener
        // so we can attempt to set span size later
        if (recyclerView.getWidth() == 0) {
            // A new listener is added on every call made while the width is 0; each listener
            // removes itself after its first layout pass.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(recyclerView));
            return preferredSpanCount;
        }

        Context context = recyclerView.getContext();
        // Only phones adapt the column count; other devices keep the preferred count.
        if(ScreenUtils.isPhone(context)) {
            int recyclerViewWidth = recyclerView.getWidth();
            // Example: a 1080 px screen with a preferred count of 3 gives a target width of 360
            // px. A 1440 px RecyclerView then tries 3 → 480, 4 → 360 and 5 → 288, and stops at 5
            // because the difference grows again, choosing 4.
            int targetItemWidth = ScreenUtils.getScreenWidth(context)/
                    preferredSpanCount;

            int dividedItemWidth;
            int bestSpanCount = preferredSpanCount;
            int bestDifference = Integer.MAX_VALUE;
            int lastDifference = Integer.MAX_VALUE;
            // Try the next nine span counts and stop as soon as the difference grows again
            for (int spanCount = preferredSpanCount; spanCount < preferredSpanCount + 9; spanCount++) {
                dividedItemWidth = recyclerViewWidth / spanCount;
                int difference = Math.abs(dividedItemWidth - targetItemWidth);
                if (difference < bestDifference) {
                    bestDifference = difference;
                    bestSpanCount = spanCount;
                } else if (difference > lastDifference) {
                    break;
                }
                lastDifference = difference;
            }
            return bestSpanCount;
        }
        else {
            return preferredSpanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        // Starts from the constructor's count, so repeated attaches give the same count.
        setSpanCount(computeSpanCount(preferredSpanCount));
    }
    
    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Kept in a field of our own: the count last applied.
        this.spanCount = spanCount;
    }

    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener is removed first, so it runs only once even if computeSpanCount adds a
            // new one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(preferredSpanCount));
        }
    }
}
