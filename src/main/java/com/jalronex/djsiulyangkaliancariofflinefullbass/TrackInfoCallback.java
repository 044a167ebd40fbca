/*
 * Fills the player's track fields from a fetched TrackInfo and the item's name and description,
 * then resets the player and shows dialog 2 with playing_all_tracks set.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * Starts the item once its track info has been fetched.
 */
final class TrackInfoCallback implements TrackInfoListener {
    final Audioplayer_1599888380_18d2513f9a activity;
    final AudioItem item;
    TrackInfoCallback(Audioplayer_1599888380_18d2513f9a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.addPlayCounter();
        activity.data_source_name = item.name;
        // A null result still starts playback, with blank artist, album and genre replacing the
        // previous track's values; the lyrics are always cleared.
        if (trackInfo != null) {
            activity.track_info_artist = trackInfo.artist;
            activity.track_info_album = trackInfo.album;
            activity.track_info_genre = trackInfo.genre;
        } else {
            activity.track_info_artist = "";
            activity.track_info_album = "";
            activity.track_info_genre = "";
        }
        activity.track_info_lyrics = "";
        activity.data_source_description = item.description;

        activity.doPrepareHandler();

        activity.playing_all_tracks = true;
        activity.resetPlayer();
        activity.showDialog(2);
    }
}
