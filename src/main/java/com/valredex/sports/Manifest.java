/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.valredex.sports;

public final class Manifest {
	public static final class permission {
		public static final String sports = "getui.permission.GetuiService.com.zjwh.sports";
	}
}
