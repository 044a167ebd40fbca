/*
 * Tests the dashboard and the store link class. MainActivity's grid has four tiles: three open the
 * playlist screens by class name, and the fourth opens the market page. The share menu item sends
 * a text with the web store link. Googleplay_1599888380_4520831beb.runIntent builds a different
 * link for each value of the static AppUtils.store. It opens the web page when no app handles the
 * market link.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Store path shared by the market, web, custom store and share links, and the key for Amazon
     * ASINs.
     */
    static final String ID = "details?id=com.jalronex.djsiulyangkaliancariofflinefullbass";

    @Test
    public void dashboardShowsAndOpensSectionsAndShares() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ViewGroup grid = activity.findViewById(R.id.recyclerView);
        String[] names = {"Audioplayer_1599888380_18d2513f9a", "Audioplayer_1599888380_f8c58661e6",
                "Audioplayer_1599888377_305c372521"};
        String[] titles = {"Playlist 1", "Playlist 2", "Playlist 3", "Rate this app"};
        // Three playlist tiles plus the rate tile.
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) grid.getChildAt(i)).getText().toString());
        }
        // Each click is read back right away, so the recorded activity matches the tile just
        // clicked.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).performClick();
            // Screen classes live directly in the application package, so the expected name is
            // package plus simple name.
            assertEquals(activity.getPackageName() + "." + names[i],
                    shadow.getNextStartedActivity().getComponent().getClassName());
        }
        grid.getChildAt(3).performClick();
        assertEquals("market://" + ID, shadow.getNextStartedActivity().getDataString());

        // The share item starts a chooser-free ACTION_SEND carrying the app name and the https
        // store link.
        shadow.clickMenuItem(R.id.share);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("DJ Siul Yang Kalian Cari Offline Full Bass https://play.google.com/store/apps/"
                + ID, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeBranchesAndWebFallback() {
        // A plain Activity is enough, because runIntent takes it as its only context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Googleplay_1599888380_4520831beb store = new Googleplay_1599888380_4520831beb();
        try {
            // Amazon with no ASIN for this ID starts nothing and shows the failure toast.
            AppUtils.store = AppUtils.AMAZON;
            store.runIntent(activity);
            assertNull(shadow.getNextStartedActivity());
            assertEquals("Unable to open the store", ShadowToast.getTextOfLatestToast());
            // Once the map has an ASIN for the ID, the amzn link is built from it.
            AppUtils.amazonAsins.put(ID, "B0TEST");
            store.runIntent(activity);
            assertEquals("amzn://apps/B0TEST", shadow.getNextStartedActivity().getDataString());

            // The custom store with the empty link set in the finally block also starts nothing.
            AppUtils.store = AppUtils.CUSTOM;
            store.runIntent(activity);
            assertNull(shadow.getNextStartedActivity());
            AppUtils.customStoreLink = "https://store.test/";
            store.runIntent(activity);
            // The custom link is a prefix; the ID is appended as is.
            assertEquals("https://store.test/" + ID, shadow.getNextStartedActivity().getDataString());

            // No app takes the market link: the web page opens instead.
            AppUtils.store = AppUtils.GOOGLE_PLAY;
            String web = "http://play.google.com/store/apps/" + ID;
            // With checkActivities on, starting an intent that no activity resolves throws. Only
            // the web link is registered below, so the market intent fails and the fallback is
            // reached.
            shadowOf(activity.getApplication()).checkActivities(true);
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
            store.runIntent(activity);
            assertEquals(web, shadow.getNextStartedActivity().getDataString());
        } finally {
            AppUtils.store = AppUtils.GOOGLE_PLAY;
            AppUtils.amazonAsins.clear();
            AppUtils.customStoreLink = "";
        }
    }
}
