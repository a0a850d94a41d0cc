package com.valredex.sports;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
