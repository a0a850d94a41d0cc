/*
 * Reports true only when the external storage state equals MEDIA_MOUNTED.
 */
package com.valredex.sports.util;

import android.os.Environment;

public class HeadImageTools {
	public static boolean hasSdcard() {

		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}
}
