package com.valredex.sports.util;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller set into a ViewPager (its mScroller field) so that every page change takes the same
 * time, however far it goes.
 */
public class FixViewPagerSpeed extends Scroller {
	/** Duration of a page change in ms. */
	private static final int DURATION = 300;

	public FixViewPagerSpeed(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
