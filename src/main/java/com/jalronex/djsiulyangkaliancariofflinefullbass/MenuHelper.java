package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Handles the options menu items that the app's screens share.
 */
public class MenuHelper {
	/** Returns whether the item was handled; the app's menus hold no shared items besides Share, which the dashboard handles itself. */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		// Always false, so the calling activity goes on to its own handling of the item.
		return false;
	}
}
