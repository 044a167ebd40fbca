// Stand-in for the Android support library's RecyclerView (com.android.support), which no registry here serves.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one view for each item of its adapter, laid out in as many equal columns as its
 * GridLayoutManager's span count (one column under any other layout manager).
 */
public class RecyclerView extends ViewGroup {
    private Adapter adapter;
    private LayoutManager layout;
    private final Recycler recycler = new Recycler();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(Adapter adapter) {
        swapAdapter(adapter, true);
    }

    /** Replaces the adapter and its item views. */
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        // removeAndRecycleExistingViews is ignored here, and every call rebuilds all the item
        // views.
        this.adapter = adapter;
        populate();
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            this.layout.recyclerView = null;
        }
        this.layout = layout;
        if (layout != null) {
            layout.recyclerView = this;
            if (isAttachedToWindow()) {
                layout.onAttachedToWindow(this);
            }
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    @SuppressWarnings("unchecked")
    private void populate() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Creates and binds a fresh view for every item at once, unlike the library's
        // RecyclerView, which binds only the items in view and reuses holders.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    private int columns() {
        return layout instanceof GridLayoutManager ? Math.max(1, ((GridLayoutManager) layout).getSpanCount()) : 1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (layout != null) {
            layout.onAttachedToWindow(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (layout != null) {
            layout.onDetachedFromWindow(this, recycler);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columns = columns();
        int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / columns;
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    0, child.getLayoutParams().height);
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), childHeightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % columns == columns - 1 || i == getChildCount() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % columns) * child.getMeasuredWidth();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % columns == columns - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Makes and binds the view of each item. */
    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }
    }

    /** Holds the view of one item. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    /** Places the item views; told when its RecyclerView is attached to or detached from a window. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public void onAttachedToWindow(RecyclerView view) {
        }

        public void onDetachedFromWindow(RecyclerView view, Recycler recycler) {
        }
    }

    /** The pool of item views that a detached layout manager hands back. */
    public final class Recycler {
    }
}
