/*
 * Returns the current velocity straight from the given Scroller's getCurrVelocity.
 */
package com.valredex.sports.stragger;

import android.widget.Scroller;

/**
 * @hide
 */
class ScrollerCompatIcs {

	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}
}
