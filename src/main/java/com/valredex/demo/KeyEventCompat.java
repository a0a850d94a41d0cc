package com.valredex.demo;

import android.view.KeyEvent;

class KeyEventCompat {

	/**
	 * Check if a keyCode can act like a "confirm" button. Currently the confirm
	 * buttons are KEYCODE_DPAD_CENTER and KEYCODE_ENTER.
	 * 
	 * @param keyCode
	 *            The keyCode.
	 * @return true if keyCode can be treated as a confirmation button.
	 */
	public static final boolean isConfirmKey(int keyCode) {
		// Any key code not listed, including unknown or negative values, falls through to false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return true;
		default:
			return false;
		}
	}
}
