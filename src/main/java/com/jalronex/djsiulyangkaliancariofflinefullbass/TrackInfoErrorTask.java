/*
 * Closes the activity's dialog 3 and shows a long toast saying the track info could not be
 * fetched; it starts no playback.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audioplayer_1599888380_18d2513f9a activity;

    TrackInfoErrorTask(Audioplayer_1599888380_18d2513f9a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
