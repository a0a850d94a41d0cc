/*
 * Robolectric shadows that let TabActivity and TabHost run their real framework code, together
 * with a LocalActivityManager shadow that builds each tab's activity through Robolectric. The
 * getTabHost shadow calls TabActivity's own method through a reflector, and getCurrentActivity
 * defers to the local activity manager. That manager caches one activity per tab id, so going back
 * to a tab reuses the activity it already built.
 */
package com.valredex.sports;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Robolectric's own TabActivity / TabHost shadows hand out an empty TabHost; these let the real code run. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends org.robolectric.shadows.ShadowActivityGroup {
	@RealObject TabActivity real;

	@Implementation
	protected TabHost getTabHost() {
		// R_ marks getTabHost with @Direct, so this calls TabActivity's real method instead of
		// recursing into this shadow.
		return reflector(R_.class, real).getTabHost();
	}

	@Implementation
	protected android.app.Activity getCurrentActivity() {
		return real.getLocalActivityManager().getCurrentActivity();
	}

	@ForType(TabActivity.class)
	interface R_ {
		@Direct
		TabHost getTabHost();
	}

	@Implements(TabHost.class)
	public static class RealTabHostShadow extends org.robolectric.shadows.ShadowViewGroup {
	}

	/** A tab's activity is built the Robolectric way; its window is the tab's content. */
	@Implements(android.app.LocalActivityManager.class)
	public static class TabActivitiesShadow {
		/**
		 * Keyed by tab id; an activity is built and set up once, on the first start of its id.
		 */
		private final java.util.Map<String, android.app.Activity> started = new java.util.HashMap<String, android.app.Activity>();
		private android.app.Activity current;

		@Implementation
		protected android.view.Window startActivity(String id, android.content.Intent intent) {
			android.app.Activity a = started.get(id);
			if (a == null) {
				try {
					Class<? extends android.app.Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
					a = org.robolectric.Robolectric.buildActivity(c, intent).setup().get();
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				started.put(id, a);
			}
			// The last tab started becomes current, and its window is returned as the tab's
			// content.
			current = a;
			return a.getWindow();
		}

		@Implementation
		protected android.app.Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected android.app.Activity getActivity(String id) {
			return started.get(id);
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
