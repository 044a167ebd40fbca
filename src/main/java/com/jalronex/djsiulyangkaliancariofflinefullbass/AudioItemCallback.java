package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * Passes the loaded item back to the player and keeps the message of failed loads.
 */
final class AudioItemCallback implements ResultListener {
    final Audioplayer_1599888380_18d2513f9a activity;
    final AudioItem item;
    AudioItemCallback(Audioplayer_1599888380_18d2513f9a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    @Override
    public final void onMessage(String message, int flag_id) {
        // Flags -3 and -1 both store the message for the activity; any other flag is ignored.
        if (flag_id == -3) {
            activity.errorMessage = message;
        } else if (flag_id == -1) {
            activity.errorMessage = message;
        }
    }
    
    @Override
    public final void onItemLoaded(LoadedItem loadedItem) {
        activity.onLoadItem(item, loadedItem);
    }
}
