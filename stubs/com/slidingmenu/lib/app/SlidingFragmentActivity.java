/*
 * Stand-in for SlidingFragmentActivity of the SlidingMenu library (com.slidingmenu.lib.app), in its
 * ActionBarSherlock flavour: an activity whose content view sits in a SlidingMenu, above the menu
 * view set by setBehindContentView. Both layouts are inflated with the activity's own inflater, so
 * their <fragment> tags attach to getSupportFragmentManager().
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu slidingMenu;
	private boolean slidingActionBarEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// made here, so that fragments inflated with the content view can reach it
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Opens the menu when closed, closes it when open. */
	public void toggle() {
		slidingMenu.toggle();
	}

	/** Kept as given: the action bar stays in place here either way. */
	public void setSlidingActionBarEnabled(boolean enabled) {
		slidingActionBarEnabled = enabled;
	}
}
