// Stand-in for the ad network, which is not rebuilt: no ads are fetched or shown.
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Places ads in the app's screens; this stand-in leaves the content ad slot empty.
 */
public class AdManager {
	/**
	 * Leaves contentAdLayout as it is; nothing is added to it and activity is not touched.
	 */
	public static void showContentAd(Activity activity, LinearLayout contentAdLayout) {
	}

	public static void onActivityCreated() {
	}
}
