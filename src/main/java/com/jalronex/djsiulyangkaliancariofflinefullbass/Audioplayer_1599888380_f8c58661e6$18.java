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
    Audioplayer_1599888380_f8c58661e6.access$4900(this$0);
    Audioplayer_1599888380_f8c58661e6.access$5100(this$0);
    this$0.itemName = val$item.name;
    this$0.trackTitle = "";
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackGenre = "";
    this$0.itemPath = val$item.path;
    Audioplayer_1599888380_f8c58661e6.access$4700(this$0);
    this$0.showInfo = true;
    this$0.showDialog(2);
  }
}
