package com.valredex.sports.config;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed package.
 */
public class ConfigManager {

	/** versionCode of this package (0 if it can't be read). */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
