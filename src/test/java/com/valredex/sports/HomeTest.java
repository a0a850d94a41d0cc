/*
 * Runs city choice, the home tab and the banner web page under Robolectric against the test
 * server. On a first run, the splash guide leads to MainActivity, which starts SelectCity. The
 * test launches that picker itself from the started intent and hands its result back to main with
 * receiveResult. The location a test sees comes from the system property sports.location, which is
 * cleared before each test and set only by firstRunInShanghai. The last two tests launch
 * WebViewActivity and check which links its WebViewClient takes over for the app, and what an
 * empty or title-only link does.
 */
package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.PaymentActivity;
import com.valredex.sports.activity.SelectCity;
import com.valredex.sports.activity.WebViewActivity;
import com.valredex.sports.eight.EightActivity;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.module.FindVenues;
import com.valredex.sports.splash.SplashActivity;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.view.MyGridView;
import com.valredex.sports.view.MyListView;

/**
 * Choose the city (located, or from the list), the home tab with that city's
 * banners and sports, a sport opening its venue list, a banner opening its page.
 */
public class HomeTest extends AppTest {

	@Before
	public void loggedOutAndNotLocated() {
		// isLogin is static and outlives a test, so it is reset to start each test logged out.
		WhApplication.isLogin = false;
		System.clearProperty("sports.location");
	}

	@Test
	public void aFirstRunLocatesTheCityAndHomeShowsItsSports() {
		MainActivity main = firstRunInShanghai();
		// The first run starts the city picker; the intent is kept so the result goes back to the
		// same request.
		Intent choose = nextStarted(main);
		final SelectCity select = launch(SelectCity.class, choose);
		final TextView current = (TextView) select.findViewById(R.id.currentcity);
		final ListView cities = (ListView) select.findViewById(R.id.city_list);
		// Waits for both the list and the located city, since the locate row is only worth tapping
		// once it reads 上海.
		settle("located, with the city list", new Cond() {
			public boolean ok() {
				return cities.getAdapter() != null && "上海".equals(current.getText().toString());
			}
		});
		// Tapping the located row chooses that city and closes the picker at once.
		click(select.findViewById(R.id.locate_current));
		assertTrue(select.isFinishing());
		receiveResult(main, choose, select);

		MyGridView hot = homeLoaded(main);
		assertEquals("上海", text(main, R.id.your_location));
		// the one sport played in the city's venues; the same two banners and one activity everywhere
		assertEquals(names("乒乓球"), texts(hot.getAdapter(), hot));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.ad_view)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_activity)).getAdapter().getCount());

		// a sport opens its venue list: "id#type#viewmode" saved as FindVenues reads it
		hot.performItemClick(null, 0, 0);
		assertEquals(FindVenues.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("97#1#0", SettingUtil.getInstance(main).getSportID());
		assertEquals("乒乓球", SettingUtil.getInstance(main).getSportName());
	}

	@Test
	public void aCityPickedOnTheFirstRunBeforeTheLocationResolvesStaysChosen() {
		MainActivity main = firstRunInShanghai();
		SelectCity select = launch(SelectCity.class, nextStarted(main));
		final ListView cities = (ListView) select.findViewById(R.id.city_list);
		waitFor("the city list", new Cond() {
			public boolean ok() {
				return cities.getAdapter() != null;
			}
		});
		// The location has not resolved yet, so the located row still shows 正在定位...
		assertEquals("正在定位...", text(select, R.id.currentcity));
		List<String> listed = texts(cities.getAdapter(), cities);
		// The index is looked up by name, so the test does not depend on the list's order.
		cities.performItemClick(null, listed.indexOf("杭州"), 0);
		assertTrue(select.isFinishing());
		// the location comes in after the screen closed: the picked city stays saved
		idleFor(3000);
		String saved = setting().getCity();
		// saved is passed as the assertion message so that a failure shows the stored JSON.
		assertTrue(saved, saved.startsWith("{\"Name\":\"杭州\""));
	}

	/** A first run located in Shanghai, through the guide to MainActivity, which asks for a city. */
	private MainActivity firstRunInShanghai() {
		// Set before the splash launches, so this run's location lookup resolves to Shanghai.
		System.setProperty("sports.location", AT_SHANGHAI);
		SplashActivity splash = launch(SplashActivity.class);
		click(splash.findViewById(R.id.now));
		return follow(splash, MainActivity.class);
	}

	@Test
	public void withoutALocationTheCityIsPickedFromTheList() {
		// A city is already saved and no location property is set, so the lookup made from the
		// picker cannot succeed.
		setting().saveCity(SHANGHAI);
		MainActivity main = openMain().get();
		final MyGridView hot = homeLoaded(main);
		assertEquals(names("乒乓球"), texts(hot.getAdapter(), hot));

		tap(main.findViewById(R.id.your_location));
		Intent choose = nextStarted(main);
		final SelectCity select = launch(SelectCity.class, choose);
		final TextView current = (TextView) select.findViewById(R.id.currentcity);
		final ListView cities = (ListView) select.findViewById(R.id.city_list);
		settle("no fix, with the city list", new Cond() {
			public boolean ok() {
				// The locate row shows its failure text only after the lookup gives up, so the
				// wait also covers that.
				return cities.getAdapter() != null && current.getText().toString().equals("定位失敗，请点击重试");
			}
		});
		// tapping the failed row only tries again; the user picks 杭州 from the list
		click(select.findViewById(R.id.locate_current));
		// The picker stays open after the retry, because no city has been chosen yet.
		assertFalse(select.isFinishing());
		List<String> listed = texts(cities.getAdapter(), cities);
		// Exactly 杭州 and 上海 are listed, in that order.
		assertEquals(names("杭州", "上海"), listed);
		cities.performItemClick(null, listed.indexOf("杭州"), 0);
		assertTrue(select.isFinishing());
		receiveResult(main, choose, select);

		settle("杭州's sports", new Cond() {
			public boolean ok() {
				// The grid's five entries show that Hangzhou's sports have replaced Shanghai's
				// single one after the result was handled.
				return texts(hot.getAdapter(), hot).size() == 5;
			}
		});
		assertEquals("杭州", text(main, R.id.your_location));
		assertEquals(names("羽毛球", "网球", "篮球", "台球", "健身"), texts(hot.getAdapter(), hot));
		MyListView tiles = (MyListView) main.findViewById(R.id.main_sports_list);
		assertEquals(2, tiles.getAdapter().getCount());
		// The tile at position 1 saves sport 133 of type 1, in view mode 0.
		tiles.performItemClick(null, 1, 1);
		assertEquals(FindVenues.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("133#1#0", SettingUtil.getInstance(main).getSportID());
	}

	@Test
	public void aBannerOpensItsPageAndThePageHandsLoginAndPayToTheApp() throws Exception {
		setting().saveCity(HANGZHOU);
		MainActivity main = openMain().get();
		homeLoaded(main);
		ViewPager banners = (ViewPager) main.findViewById(R.id.ad_view);
		// banner 0 ("20150808...") is the campaign; banner 1 a page of the server's
		click(banners.getChildAt(0));
		// Banner 0 starts the campaign screen, not a web page.
		assertEquals(EightActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		click(banners.getChildAt(1));
		WebViewActivity web = follow(main, WebViewActivity.class);
		WebView view = (WebView) web.findViewById(R.id.web_view);
		String base = System.getProperty("sports.server");
		// The web screen loads the banner's server page; fetching the same address directly
		// confirms it is the booking guide.
		assertEquals(base + "/page/guide", shadowOf(view).getLastLoadedUrl());
		assertTrue(new String(get(base + "/page/guide"), "UTF-8").contains("订场指南"));

		// links the page may hold: login and pay are the app's; any other the page loads itself
		WebViewClient client = shadowOf(view).getWebViewClient();
		// A return of true means the client took the link; the Login path starts LoginActivity
		// instead of loading a page.
		assertTrue(client.shouldOverrideUrlLoading(view, base + "/page/Login"));
		assertEquals(LoginActivity.class.getName(), nextStarted(web).getComponent().getClassName());
		// A StartPay link becomes an order for PaymentActivity, built from the query's orderNo and
		// money, with order type 4.
		assertTrue(client.shouldOverrideUrlLoading(view,
				base + "/StartPay?orderNo=W1508080001&money=19.9&goodsName=健身日体验&desc=一次"));
		Intent pay = nextStarted(web);
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		AllOrder order = (AllOrder) pay.getSerializableExtra("Order");
		assertEquals("W1508080001", order.getOrderNo());
		assertEquals("19.9", order.getOrderMoney());
		assertEquals("4", order.getOrderType());
		// Any other link returns false, so the WebView loads it itself and no activity is started.
		assertFalse(client.shouldOverrideUrlLoading(view, base + "/page/eight"));
		assertNull(nextStarted(web));
	}

	@Test
	public void anEmptyLinkShowsItIsInvalidAndLoadsNothing() {
		// An empty Url extra shows the invalid-link toast and loads nothing; back still closes the
		// screen.
		WebViewActivity web = launch(WebViewActivity.class, new Intent().putExtra("Url", ""));
		assertEquals("链接地址无效", lastToast());
		assertNull(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		web.onBackPressed();
		assertTrue(web.isFinishing());

		// a link with a title but no address asks for a newer version
		web = launch(WebViewActivity.class, new Intent().putExtra("Url", "订场指南#"));
		assertEquals("请更新到最新版本", lastToast());
		assertNull(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
