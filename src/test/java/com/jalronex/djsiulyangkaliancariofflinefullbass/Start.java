package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app's launcher in Robolectric and prints the section titles its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Each section's view is a direct child of the grid here.
        ViewGroup grid = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The cast throws if an item view is not a TextView.
            System.out.println("Section: " + ((TextView) grid.getChildAt(i)).getText());
        }
    }
}
