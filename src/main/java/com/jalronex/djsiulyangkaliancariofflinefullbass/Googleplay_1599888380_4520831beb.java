package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1599888380_4520831beb {
	public void runIntent(Context context) {
		String appId = context.getApplicationContext().getResources().getString(R.string.Googleplay_1599888380_4520831beb_sublink);
		if (AppUtils.isAmazonStore()) {
			// Amazon
			String appAsin = AppUtils.getAmazonAsin(appId);
			// An empty ASIN shows a toast instead of opening anything.
			if (appAsin.length() > 0) {
					AppUtils.openMarketLink(context, "amzn://apps/" + appAsin,
						"http://www.amazon.com/gp/mas/dl/" + appAsin);
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (AppUtils.isCustomStore()) {
			String linkBase = AppUtils.getCustomStoreLink(context, appId);
			// A null or empty custom link does nothing and shows no message.
			if (linkBase != null && !linkBase.equals("")) {
				AppUtils.openMarketLink(context, linkBase, linkBase);
			}
		} else {
			// Unknown store type will try default
			String marketUri = "market://" + appId;
			String fallbackUri = appId;
			if (fallbackUri.startsWith("details?") || fallbackUri.startsWith("developer?")) {
				fallbackUri = "http://play.google.com/store/apps/" + fallbackUri;
			} else if (fallbackUri.startsWith("dev?")) {
				fallbackUri = "https://play.google.com/store/apps/" + fallbackUri;
			} else {
				fallbackUri = "http://play.google.com/store/" + fallbackUri;
			}
			AppUtils.openMarketLink(context, marketUri, fallbackUri);
		}
	}
}
