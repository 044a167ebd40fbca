package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * Fallback that shows dialog 2 with only the item's name and path, clearing every track field.
 */
final class Audioplayer_1599888380_f8c58661e6$18
  implements Runnable
{
  final Audioplayer_1599888380_f8c58661e6 this$0;
  final AudioItem val$item;
  
  Audioplayer_1599888380_f8c58661e6$18(Audioplayer_1599888380_f8c58661e6 activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    this$0.addPlayCounter();
    this$0.resetPlayer();
    this$0.data_source_name = val$item.name;
    this$0.track_info_title = "";
    this$0.track_info_artist = "";
    this$0.track_info_album = "";
    this$0.track_info_genre = "";
    this$0.data_source_path = val$item.path;
    this$0.doPrepareHandler();
    this$0.playing_all_tracks = true;
    this$0.showDialog(2);
  }
}
