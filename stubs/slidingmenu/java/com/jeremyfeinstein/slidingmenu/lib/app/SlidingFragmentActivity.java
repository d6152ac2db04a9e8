/*
 * Stand-in for the SlidingMenu library's activity (not served by any registry): the called members
 * only. The behind view is inflated into a SlidingMenu panel added over the content view, and laid
 * over it again when setContentView replaces the content.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu menu;

	/**
	 * No call is required here; after onCreate, the library's activity throws
	 * IllegalStateException if no behind view was set.
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().removeAllViews();
		getLayoutInflater().inflate(layoutResID, menu, true);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (menu != null) {
			addContentView(menu, menu.getLayoutParams());
		}
	}

	public SlidingMenu getSlidingMenu() {
		if (menu == null) {
			menu = new SlidingMenu(this);
			addContentView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return menu;
	}

	/** The action bar stays in place: the menu opens below it. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
