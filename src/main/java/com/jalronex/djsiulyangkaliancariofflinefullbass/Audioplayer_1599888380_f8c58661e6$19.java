package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
final class Audioplayer_1599888380_f8c58661e6$19
  implements Runnable
{
  final Audioplayer_1599888380_f8c58661e6 this$0;
  
  Audioplayer_1599888380_f8c58661e6$19(Audioplayer_1599888380_f8c58661e6 activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
