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
    Audioplayer_1599888380_f8c58661e6.access$4900(this$0);
    this$0.itemName = val$item.name;
    // When no track info comes back, blank strings are used so the info dialog never shows details
    // left over from an earlier item.
    if (trackInfo != null)
    {
      this$0.trackTitle = trackInfo.title;
      this$0.trackArtist = trackInfo.artist;
      this$0.trackAlbum = trackInfo.album;
    }
    else
    {
      this$0.trackTitle = "";
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
    }
    // Genre is always cleared, since this listener never receives one.
    this$0.trackGenre = "";
    this$0.itemPath = val$item.path;
    Audioplayer_1599888380_f8c58661e6.access$4700(this$0);
    this$0.showInfo = true;
    Audioplayer_1599888380_f8c58661e6.access$5100(this$0);
    this$0.showDialog(2);
  }
}
