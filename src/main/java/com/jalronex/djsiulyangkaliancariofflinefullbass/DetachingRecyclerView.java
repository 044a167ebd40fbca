/*
 * RecyclerView that drops its adapter when it leaves the window; the constructors only pass their
 * arguments to the superclass.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that detaches its Adapter in
 * onDetachedFromWindow().
 */
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }
    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true also removes and recycles the views already shown.
        swapAdapter(null, true);
    }
}
