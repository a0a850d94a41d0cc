package com.valredex.sports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.valredex.sports.util.TimeCommonUtils;

import backend.Server;

/**
 * Base of the app's tests: one backend replacement per test JVM on a free loopback port, and the
 * settings that point the app at it (set before UrlConfig is first read).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static Server server;

	static {
		server();
	}

	public static synchronized Server server() {
		if (server == null) {
			try {
				server = new Server();
				String base = "http://127.0.0.1:" + server.start(0);
				System.setProperty("sports.server", base);
				System.setProperty("sports.geocoder", base);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	/** The double-click guard's time is static; each test's clock starts anew. */
	@Before
	public void forgetTheLastTestsClick() throws Exception {
		java.lang.reflect.Field last = TimeCommonUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, -1);
	}

	/** Runs the main looper until cond holds (background HTTP answers are posted to it). */
	protected static void waitFor(String what, Cond cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.ok()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected interface Cond {
		boolean ok();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts an activity as the one before it would: the intent it sent. */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		c.setup();
		return c.get();
	}

	/** The intent the activity sent last (startActivity / startActivityForResult). */
	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens the screen the activity asked for, with that intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent i = nextStarted(from);
		if (i == null || !expected.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + i);
		}
		return launch(expected, i);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
