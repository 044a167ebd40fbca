package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.Intent;

/**
 * The launcher: the dashboard, with its action bar and the content ad.
 */
public class MainActivity extends DashboardActivity {
	@Override
	protected boolean hideActionBar() {
		// False keeps the action bar shown on the launcher.
		return false;
	}

	@Override
	protected boolean showAd() {
		return true;
	}

	@Override
	protected void openSection(String activityName) {
		// The store entry is a link, not a screen; every other entry is an activity.
		if(activityName.equals(Googleplay_1599888380_4520831beb.class.getSimpleName())) {
			new Googleplay_1599888380_4520831beb().runIntent(this);
		} else {
			// The class is looked up by name in the app's package, so a section name must equal
			// the simple name of an activity there.
			startActivity(new Intent().setClassName(this, getPackageName() + "." + activityName));
		}
	}
}
