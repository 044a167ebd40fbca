package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * Result listener that passes a loaded item for the captured audio item back to the activity.
 */
final class Audioplayer_1599888380_f8c58661e6$16
  implements ResultListener
{
  final Audioplayer_1599888380_f8c58661e6 this$0;
  final AudioItem val$item;
  
  Audioplayer_1599888380_f8c58661e6$16(Audioplayer_1599888380_f8c58661e6 activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void onItemLoaded(LoadedItem loadedItem)
  {
    this$0.onLoadItem(val$item, loadedItem);
  }
  
  @Override
  public final void onMessage(String message, int code)
  {
    // Only codes -3 and -1 are kept as the activity's last error; other status codes are ignored.
    if ((code == -3) || (code == -1)) {
      this$0.errorMessage = message;
    }
  }
}
