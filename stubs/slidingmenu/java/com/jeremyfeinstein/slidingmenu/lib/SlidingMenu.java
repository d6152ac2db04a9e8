/*
 * Stand-in for the SlidingMenu library (not served by any registry): the called members only.
 * The menu is a panel laid over the content, left aligned, that toggle() shows or hides; its width
 * is the screen less the behind offset. There is no dragging, so the touch mode and scroll scale
 * change nothing.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	/**
	 * Here the width and the drawable become the panel's right padding and background; the library
	 * draws them as a shadow beside the content.
	 */
	public void setShadowWidthRes(int resId) {
		setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
	}

	public void setShadowDrawable(int resId) {
		setBackgroundResource(resId);
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setBehindOffsetRes(int resId) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.rightMargin = getResources().getDimensionPixelSize(resId);
		setLayoutParams(params);
	}

	public boolean isMenuShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}
}
