package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * Fills the activity's track fields from the looked-up track info and then shows dialog 2.
 */
final class Audioplayer_1599888380_f8c58661e6$17
  implements TrackInfoListener
{
  final Audioplayer_1599888380_f8c58661e6 this$0;
  final AudioItem val$item;
  
  Audioplayer_1599888380_f8c58661e6$17(Audioplayer_1599888380_f8c58661e6 activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$0.removeDialog(3);
    this$0.addPlayCounter();
    this$0.data_source_name = val$item.name;
    // When no track info comes back, blank strings are used so the info dialog never shows details
    // left over from an earlier item.
    if (trackInfo != null)
    {
      this$0.track_info_title = trackInfo.title;
      this$0.track_info_artist = trackInfo.artist;
      this$0.track_info_album = trackInfo.album;
    }
    else
    {
      this$0.track_info_title = "";
      this$0.track_info_artist = "";
      this$0.track_info_album = "";
    }
    // Genre is always cleared, since this listener never receives one.
    this$0.track_info_genre = "";
    this$0.data_source_path = val$item.path;
    this$0.doPrepareHandler();
    this$0.playing_all_tracks = true;
    this$0.resetPlayer();
    this$0.showDialog(2);
  }
}
