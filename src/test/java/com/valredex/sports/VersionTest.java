/*
 * Sets the latest and minimum version held by the test backend, starts MainActivity and waits
 * until its version check has stored the server's answer in SettingUtil's update string. Then it
 * checks what that answer does to the app. A forced update keeps the tabs at 0 and shows the
 * notice at once. An optional update only surfaces through the settings screen. In both cases the
 * update button ends in an installer intent for a downloaded APK. The @After method puts the
 * backend back to version 1.0 with minimum 0, because the store is shared across tests.
 */
package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.SettingActivity;
import com.valredex.sports.util.SettingUtil;

import backend.Store;

/** The version check at every start, the forced-update notice, the APK handed to the installer. */
public class VersionTest extends AppTest {

	@After
	public void sameVersionAgain() {
		setVersion("1.0", "0");
	}

	/**
	 * Both fields are written under the store's lock, the same lock the backend readers in these
	 * tests take.
	 */
	private static void setVersion(String latest, String min) {
		synchronized (server().store()) {
			Store.Version v = server().store().Version;
			v.LastestVersion = latest;
			v.MinVersion = min;
		}
	}

	/** MainActivity on a later run, once its version check has stored the server's answer (naming latest). */
	private static MainActivity startMain(final String latest) {
		// Saves a city in the JSON form of the city setting, so main starts with a city already
		// chosen.
		setting().saveCity("{\"Name\":\"杭州\",\"ID\":12177}");
		final MainActivity main = openMain().get();
		// The wait ends only once the stored answer names the version just set. The answer from an
		// earlier run can't satisfy it.
		waitFor("the version answer", new Cond() {
			public boolean ok() {
				return SettingUtil.getInstance(main).getUpdate().contains(latest);
			}
		});
		return main;
	}

	@Test
	public void aForcedUpdateBlocksTheTabsAndDownloadsTheApk() {
		setVersion("2.0", "2.0");
		MainActivity main = startMain("2.0");
		ViewPager tabs = (ViewPager) main.findViewById(R.id.main_container);
		click(main.findViewById(R.id.rl_find_dazi));
		// With the minimum at 2.0 the tab click is refused, so the pager stays on 0 and the update
		// notice is shown.
		assertEquals(0, tabs.getCurrentItem());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("发现新版本 2.0", text(notice, R.id.update_msg));

		click(notice.findViewById(R.id.update));
		installerGetsTheApk(main);
	}

	@Test
	public void aNewerOptionalVersionIsOfferedFromSettings() {
		setVersion("2.0", "0");
		MainActivity main = startMain("2.0");
		click(main.findViewById(R.id.rl_find_dazi));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_container)).getCurrentItem());
		tap(main.findViewById(R.id.rl_find_center));
		tap(main.findViewById(R.id.settings));
		SettingActivity settings = follow(main, SettingActivity.class);
		tap(settings.findViewById(R.id.app_ver));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 2.0", text(notice, R.id.update_msg));
		click(notice.findViewById(R.id.update));
		installerGetsTheApk(settings);
	}

	private static void installerGetsTheApk(final android.app.Activity from) {
		// Polls until the app starts something. The intent must be ACTION_VIEW with the APK MIME
		// type, pointing at a non-empty downloaded file.
		waitFor("the installer", new Cond() {
			public boolean ok() {
				Intent i = nextStarted(from);
				if (i == null) {
					return false;
				}
				assertEquals(Intent.ACTION_VIEW, i.getAction());
				assertEquals("application/vnd.android.package-archive", i.getType());
				assertTrue(new File(i.getData().getPath()).length() > 0);
				return true;
			}
		});
	}

	@Test
	public void theSameVersionLeavesTheTabsAlone() {
		MainActivity main = startMain("1.0");
		// At 1.0 the stored answer carries no forced flag, so the tab switch goes through.
		assertFalse(SettingUtil.getInstance(main).getUpdate().contains("\"ForceUpdate\":\"1\""));
		click(main.findViewById(R.id.rl_find_dazi));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_container)).getCurrentItem());
	}
}
