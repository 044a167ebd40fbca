/*
 * Does the same steps as TrackInfoCallback with every track info field blank. The one difference
 * is that resetPlayer runs before the fields are filled and before doPrepareHandler, not after.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * Starts the item without track info.
 */
final class TrackInfoUpdateTask implements Runnable {
    final Audioplayer_1599888380_18d2513f9a activity;
    final AudioItem item;
    TrackInfoUpdateTask(Audioplayer_1599888380_18d2513f9a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.addPlayCounter();
        activity.resetPlayer();
        activity.data_source_name = item.name;
        // Blanked so nothing from the previous track stays on show for this item.
        activity.track_info_artist  = "";
        activity.track_info_album= "";
        activity.track_info_genre = "";
        activity.track_info_lyrics = "";
        activity.data_source_description = item.description;
        
        activity.doPrepareHandler();

        activity.playing_all_tracks = true;
        activity.showDialog(2);
    }

}
