/*
 * Drives the app's start through SplashActivity into MainActivity using AppTest's helpers, which
 * launch screens, follow the intent a screen started and run pending work. The first-run test
 * pages through the guide, enters main, answers the city prompt with Back and switches tabs. The
 * later-run test marks the guide as seen, then checks that the splash waits before opening main,
 * and that Back needs two presses to finish main.
 */
package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.SelectCity;
import com.valredex.sports.config.ConfigManager;
import com.valredex.sports.splash.SplashActivity;

/** Start the app (guide on a first run, splash later), MainActivity with its three tabs. */
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideAndNowOpensMainWithThreeTabs() {
		SplashActivity splash = launch(SplashActivity.class);
		ViewPager guide = (ViewPager) splash.findViewById(R.id.images_viewpager);
		// A first run shows the guide pager, here with three pages, and its R.id.now button leads
		// on to main.
		assertEquals(3, guide.getAdapter().getCount());
		click(splash.findViewById(R.id.now));

		MainActivity main = follow(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
		ViewPager tabs = (ViewPager) main.findViewById(R.id.main_container);
		assertEquals(3, tabs.getAdapter().getCount());
		// a first run asks for the city first; Back there keeps the default city
		Intent chooseCity = nextStarted(main);
		SelectCity select = launch(SelectCity.class, chooseCity);
		select.onBackPressed();
		assertTrue(select.isFinishing());
		// Main gets SelectCity's result and idleFor(0) runs the posted work, so the default city
		// shows in the location text.
		receiveResult(main, chooseCity, select);
		idleFor(0);
		assertEquals("杭州", text(main, R.id.your_location));

		click(main.findViewById(R.id.rl_find_dazi));
		assertEquals(1, tabs.getCurrentItem());
		click(main.findViewById(R.id.rl_find_center));
		assertEquals(2, tabs.getCurrentItem());
	}

	@Test
	public void laterRunShowsTheSplashAndOpensMainAfterTwoSeconds() {
		// Storing the current version code as the guide's seen state puts the splash on its
		// later-run path.
		setting().saveShowedUserGuideState(ConfigManager.getVersionCode(app()));
		SplashActivity splash = launch(SplashActivity.class);
		assertNotNull(splash.findViewById(R.id.pointer));
		assertNull(splash.findViewById(R.id.now));
		// Nothing is started until idleFor(2000) lets the splash's delay run out.
		assertNull(nextStarted(splash));
		idleFor(2000);
		MainActivity main = follow(splash, MainActivity.class);
		assertNull(nextStarted(main));

		// The first Back only shows the exit toast and leaves main open; the second one finishes
		// it.
		pressBack(main, 1000);
		assertEquals("再按一次退出程序", lastToast());
		assertTrue(!main.isFinishing());
		pressBack(main, 1500);
		assertTrue(main.isFinishing());
	}
}
