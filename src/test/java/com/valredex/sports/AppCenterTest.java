/*
 * Drives the app center end to end on the Robolectric main looper against the test backend. After
 * logging in it opens the screen from the Me tab and waits for each channel's list. It taps the
 * two banner pages and reads the shadow DownloadManager, the browser intent and the app's own
 * SQLite counters. It then downloads one app fully, downloads another from a half-written file,
 * and compares each file with the backend's bytes. The helpers redraw rows through the adapter on
 * every check, so each check reads the list's current state.
 */
package com.valredex.sports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valredex.sports.appcenter.AppCenterActivity;
import com.valredex.sports.config.UrlConfig;
import com.valredex.sports.db.CacheFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The app center: opened from the Me tab when logged in, its two channels and banners, an
 * app downloaded to the end and handed to the package installer, and a part-downloaded app resumed.
 */
public class AppCenterTest extends AppTest {

	@Test
	public void fromTheMeTabDownloadAnAppToTheEndAndResumeAPartDownloadedOne() throws Exception {
		// A seed account, so the one-argument logIn's password 123456 matches.
		logIn("13800000003");
		AppCenterActivity center = fromTheMeTab(R.id.my_assist, AppCenterActivity.class);
		assertEquals("应用中心", text(center, R.id.text));
		final ListView list = (ListView) center.findViewById(R.id.downloadlist);
		// The list fills only after a background answer is posted to the main looper, so this
		// waits. The names are checked in row order, not as a set.
		waitForApps(list, "运动计步", "健身食谱");
		assertEquals("精品推荐", text(center, R.id.one));
		assertEquals("装机必备", text(center, R.id.two));
		// Switching channels replaces the list's content. Switching back checks that the first
		// channel's apps return.
		click(center.findViewById(R.id.two));
		waitForApps(list, "天气助手");
		click(center.findViewById(R.id.one));
		waitForApps(list, "运动计步", "健身食谱");

		// the banner's package goes to the system's download manager, and the tap is counted
		final LinearLayout dots = (LinearLayout) center.findViewById(R.id.image_dot);
		// The test taps two banner pages below, so it waits until the dot strip holds two
		// children.
		waitFor("the banner", new Cond() {
			public boolean ok() {
				return dots.getChildCount() == 2;
			}
		});
		ViewPager banner = (ViewPager) center.findViewById(R.id.ads_view);
		// The banner pages are clicked as the pager's children, so the pager is first measured and
		// laid out at a fixed 480 by 224.
		banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(224, View.MeasureSpec.EXACTLY));
		banner.layout(0, 0, 480, 224);
		click(banner.getChildAt(0));
		DownloadManager dm = (DownloadManager) center.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The download id is read from default shared preferences under the key "301.apk". The
		// default -1 applies when nothing was stored there.
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(
				PreferenceManager.getDefaultSharedPreferences(center).getLong("301.apk", -1)));
		assertEquals(UrlConfig.PRE + "/apk/301.apk", request.getUri().toString());
		assertTrue(request.getDestination().getPath().endsWith("/Download/301.apk"));
		// counts gives "views downloads", so "0 1" means no view and one download recorded for app
		// 301.
		assertEquals("0 1", counts("301"));
		// the web-page banner opens the browser
		click(banner.getChildAt(1));
		Intent page = nextStarted(center);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(UrlConfig.PRE + "/page/guide", page.getDataString());

		// an app downloaded to the end; tapping "install" then hands the whole file to the installer
		byte[] apk = get(UrlConfig.PRE + "/apk/301.apk");
		File file = new File(CacheFileUtils.getApkPath("301.apk"));
		tapDownload(list, 0, "下载");
		waitForButton(list, 0, "安装");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// This empties the application's queue of started intents, so the intent waited for below
		// can only come from the install tap.
		shadowOf(app()).clearNextStartedActivities();
		tapDownload(list, 0, "安装");
		waitFor("the installer", new Cond() {
			public boolean ok() {
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(file), install.getData());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// the download's answer (416, nothing left to fetch) leaves the row offering to install
		idleFor(1000);
		assertEquals("安装", text(row(list, 0), R.id.btn_start));

		// a part-downloaded app asks only for the rest
		apk = get(UrlConfig.PRE + "/apk/302.apk");
		file = new File(CacheFileUtils.getApkPath("302.apk"));
		// The first half of the apk is written by hand. With integer division a 1001-byte file
		// keeps 500 bytes. If the rest were written at the wrong offset, the final comparison
		// would fail.
		FileOutputStream part = new FileOutputStream(file);
		part.write(Arrays.copyOf(apk, apk.length / 2));
		part.close();
		tapDownload(list, 1, "下载");
		waitForButton(list, 1, "安装");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	/**
	 * Not ready while the adapter is null or its count differs from the number of names. Otherwise
	 * each row's name must match in order.
	 */
	private static void waitForApps(final ListView list, final String... names) {
		waitFor(Arrays.toString(names), new Cond() {
			public boolean ok() {
				if (list.getAdapter() == null || list.getAdapter().getCount() != names.length) {
					return false;
				}
				for (int i = 0; i < names.length; i++) {
					if (!names[i].equals(text(row(list, i), R.id.tv_resouce_name))) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Asserts the label before clicking, so a row in the wrong state fails at once instead of
	 * timing out later.
	 */
	private static void tapDownload(ListView list, int i, String label) {
		Button b = (Button) row(list, i).findViewById(R.id.btn_start);
		assertEquals(label, text(b));
		click(b);
	}

	private static void waitForButton(final ListView list, final int i, final String label) {
		waitFor(label, new Cond() {
			public boolean ok() {
				return label.equals(text(row(list, i), R.id.btn_start));
			}
		});
	}

	/** The app center's stored counters of an app: "views downloads". */
	private static String counts(String appId) {
		// Opens the app's own database read-only, to see what the app stored.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("appcenter.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select look_count, down_count from app_count where app_id=?", new String[] { appId });
		// Gives "none" when the app has no row. For example, look_count 0 and down_count 1 give "0
		// 1".
		String out = c.moveToFirst() ? c.getInt(0) + " " + c.getInt(1) : "none";
		c.close();
		db.close();
		return out;
	}
}
