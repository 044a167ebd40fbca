package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Links to the store the app was built for, and the share message.
 */
public class AppUtils {
	static final String GOOGLE_PLAY = "googleplay";
	static final String AMAZON = "amazon";
	static final String CUSTOM = "custom";

	/** The store the app was built for: GOOGLE_PLAY, AMAZON or CUSTOM. */
	static String store = GOOGLE_PLAY;
	/** Amazon ASINs of the store paths that have an Amazon listing. */
	static final Map<String, String> amazonAsins = new HashMap<String, String>();
	/** A custom store's link, to which a store path is appended; empty when there is none. */
	static String customStoreLink = "";

	public static Intent createShareIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The share text links the Google Play listing by package name whatever store is set to.
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
				+ " https://play.google.com/store/apps/details?id=" + context.getPackageName());
		return intent;
	}

	public static boolean isAmazonStore() {
		return AMAZON.equals(store);
	}

	/** The ASIN of a store path, or "" when it has no Amazon listing. */
	public static String getAmazonAsin(String appId) {
		String asin = amazonAsins.get(appId);
		// Answers "" rather than null, so callers can test the length.
		return asin != null ? asin : "";
	}

	public static boolean isCustomStore() {
		return CUSTOM.equals(store);
	}

	public static String getCustomStoreLink(Context context, String appId) {
		// An empty customStoreLink gives "" for any appId; otherwise appId is appended as it is.
		return customStoreLink.length() > 0 ? customStoreLink + appId : "";
	}

	/** Opens uri, or fallbackUri when no app takes uri. */
	public static void openMarketLink(Context context, String uri, String fallbackUri) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e) {
			// A fallbackUri that no app takes throws ActivityNotFoundException to the caller.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUri)));
		}
	}
}
