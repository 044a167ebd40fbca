/*
 * Base activity for dashboard screens, where each subclass decides through hideActionBar and
 * showAd whether the action bar is hidden and whether a content ad is shown. When the bar stays
 * visible, onCreate works out the screen's position in getActivityList. The options menu gets a
 * share action on top of the dashboard menu resource. On destroy, any header image has its
 * drawables released.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends AndromoRecyclerActivity {
	private ImageView headerImage;
	/**
	 * Stays -1 when the action bar is hidden, because the lookup is then skipped, and also when no
	 * entry of the list matches.
	 */
	int activityIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(hideActionBar()) {
			ActionBar actionBar = getSupportActionBar();
			if(actionBar != null) {
				actionBar.hide();
			}
		} else if(activityIndex == -1) {
			// find out which index this is
			String[] activities = getActivityList();
			String className = getClass().getName();
			String activityName;
			// List entries are class names relative to the app package, so an entry "Foo" matches
			// only the class named package plus ".Foo".
			String packageName = getPackageName() + ".";
			for(int i=0; i<activities.length; i++) {
				activityName = activities[i];
				if(className.equals(packageName + activityName)) {
					activityIndex = i;
					break;
				}
			}
		}
		
		if(showAd()) {
			// The ad is placed in the view with id contentAdLayout.
			AdManager.showContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		}
		// Runs whether or not an ad was shown.
		AdManager.onActivityCreated();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		if(menuInflater != null) {
			menuInflater.inflate(R.menu.dashboard_options_menu, menu);
		}
		// Added in code after the menu resource is inflated, so it comes after the resource's
		// items and is always shown as an action.
		MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
		if(item != null) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setIcon(R.drawable.ic_share_black_24dp);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.share) {
			startActivity(AppUtils.createShareIntent(this));
			return true;
		}
		// Other items go to MenuHelper first, and reach the superclass only when MenuHelper
		// returns false.
		return MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(headerImage != null) {
			// Clears the image and background so the view no longer holds them after the activity
			// is gone.
			headerImage.setImageDrawable(null);
			headerImage.setBackgroundDrawable(null);
			headerImage = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	} 

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected abstract boolean hideActionBar();

	protected abstract boolean showAd();
}
