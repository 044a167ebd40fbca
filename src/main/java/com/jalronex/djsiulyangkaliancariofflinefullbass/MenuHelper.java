package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Handles the options menu items that the app's screens share.
 */
public class MenuHelper {
	/** Home (the action bar's up) leaves the screen; returns whether the item was handled. */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
