package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the device's screen.
 */
public class ScreenUtils {
	/** A phone is a device whose screen is smaller than large. */
	public static boolean isPhone(Context context) {
		// The size constants rise from small to xlarge, so an undefined size of zero also counts
		// as a phone.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int getScreenWidth(Context context) {
		// In pixels, for the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
