/*
 * Checks that ColumnGridLayoutManager resets its span count from the width the RecyclerView is
 * actually laid out at, not from the count passed to its constructor.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {
    @Test
    public void spanCountFollowsLaidOutWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Used as the unit for the parent width below.
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        DetachingRecyclerView recyclerView = new DetachingRecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        FrameLayout root = new FrameLayout(activity);
        // One and a half screens wide: the item width closest to half a screen comes with 3 spans.
        root.addView(recyclerView, new FrameLayout.LayoutParams(screenWidth * 3 / 2, 100));
        activity.setContentView(root);
        // Idling the main looper runs the pending layout pass, which is when the span count gets
        // recomputed.
        shadowOf(Looper.getMainLooper()).idle();

        // Three spans differs from the two given to the constructor, so the value can only come
        // from the layout.
        assertEquals(3, layoutManager.getSpanCount());
    }
}
