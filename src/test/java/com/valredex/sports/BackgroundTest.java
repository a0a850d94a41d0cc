/*
 * Two tests of work the app does off the visible screens. Launching the splash screen waits until
 * the push client id and the WHID are both saved in the settings. On the main screen, two back
 * presses end the activity, and the test waits until a new usage record reaches the backend's
 * store.
 */
package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.splash.SplashActivity;
import com.valredex.sports.util.SettingUtil;

/** What runs in the background: the push client id, the usage counts sent on leaving. */
public class BackgroundTest extends AppTest {

	@Test
	public void theClientIdFromThePushServiceIsPostedAndSaved() {
		final SettingUtil settings = setting();
		launch(SplashActivity.class);
		waitFor("the push id and the WHID", new Cond() {
			public boolean ok() {
				// Waits until both saved values are non-empty.
				return !settings.getPushID().equals("") && !settings.getWHID().equals("");
			}
		});
		assertEquals(settings.getPushID(), WhApplication.getPushID());
		assertTrue(settings.getWHID().startsWith("WH"));
	}

	@Test
	public void theUsageCountsReachTheServerWhenTheUserLeaves() {
		// A city is saved first, for the main screen to open with.
		setting().saveCity("{\"Name\":\"杭州\",\"ID\":12177}");
		MainActivity main = openMain().get();
		waitFor("a second on the home page", new Cond() {
			public boolean ok() {
				return WhApplication.HomePageT > 0;
			}
		});
		final int before = server().store().stats.size();
		// The two presses are 500 ms apart in event time, and the second one finishes the
		// activity.
		pressBack(main, 1000);
		pressBack(main, 1500);
		assertTrue(main.isFinishing());
		waitFor("the counts at the server", new Cond() {
			public boolean ok() {
				// The backend's store is written from its own threads, so reads lock it, as the
				// other helpers do.
				synchronized (server().store()) {
					return server().store().stats.size() > before;
				}
			}
		});
		JsonObject sent;
		synchronized (server().store()) {
			sent = server().store().stats.get(server().store().stats.size() - 1);
		}
		// The last stats record must carry a positive home-page time.
		assertTrue(sent.get("HomePageT").getAsLong() > 0);
	}
}
