/*
 * Drives the National Fitness Day campaign screen under Robolectric, reached by saving Hangzhou as
 * the city and tapping the first home banner. Each step acts on a view, then waits for or follows
 * what that action started. The steps cover the banner pages, the sport and city filters that
 * reload the venue list, and a venue opening either a coupon page or an hour grid. Booking from
 * that grid leads to the order page. The second test holds answers in the main looper's queue, so
 * an older venue answer is still pending when a newer sport is chosen, and expects only the newer
 * sport's venues on screen.
 */
package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.valredex.sports.activity.CouponDetailActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.OrderEnsureAndPay;
import com.valredex.sports.activity.ReadProtocol;
import com.valredex.sports.eight.EightActivity;
import com.valredex.sports.eight.EightHourAreaActivity;
import com.valredex.sports.eight.EightImgeActivity;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * The National Fitness Day campaign, from its home banner: its two banners, city and sport
 * filters, a venue of area type 1 opening its coupon, and one of type 0 booking a slot.
 */
public class EightTest extends AppTest {

	@Test
	public void theCampaignFromItsBannerFiltersVenuesOpensACouponAndBooksASlot() {
		logIn("13800000002");
		EightActivity eight = fromTheHomeBanner();
		ViewPager top = (ViewPager) eight.findViewById(R.id.topic_viewpager);
		// Banner page 0 leads to ReadProtocol and banner page 1 to EightImgeActivity.
		click(top.getChildAt(0));
		follow(eight, ReadProtocol.class);
		click(top.getChildAt(1));
		follow(eight, EightImgeActivity.class);
		final ListView venues = (ListView) eight.findViewById(R.id.topic_venues);
		venuesAre(venues, "滨江网球中心", "萧山台球俱乐部", "黄龙体育中心");

		// sport 台球: the venue of area type 1 opens its coupon
		HListView sports = (HListView) eight.findViewById(R.id.topic_sports);
		// Item position 1 of the sport strip is 台球; choosing it narrows the three venues to the
		// one of that sport.
		sports.performItemClick(null, 1, 1);
		venuesAre(venues, "萧山台球俱乐部");
		venues.performItemClick(null, 0, 0);
		// The coupon screen receives the venue's coupon as the string extra ID, here 502.
		assertEquals("502", follow(eight, CouponDetailActivity.class).getIntent().getStringExtra("ID"));

		// city 上海, sport 乒乓球: a venue of area type 0 opens its hour page
		click(eight.findViewById(R.id.topic_city));
		// The city list is a popup that exists only after the click has produced it, so the test
		// waits for it before reading its list.
		waitFor("the campaign's cities", new Cond() {
			public boolean ok() {
				return popup() != null;
			}
		});
		((ListView) popup().getContentView().findViewById(R.id.lv)).performItemClick(null, 1, 1);
		assertEquals("上海", text(eight, R.id.topic_city));
		// With no names, venuesAre waits for an empty list: 上海 has no venue for the sport still
		// selected, and the empty notice is shown instead.
		venuesAre(venues);
		assertEquals(View.VISIBLE, eight.findViewById(R.id.eight_none).getVisibility());
		sports.performItemClick(null, 10, 10);
		venuesAre(venues, "徐汇乒乓球馆");
		venues.performItemClick(null, 0, 0);
		EightHourAreaActivity hours = follow(eight, EightHourAreaActivity.class);
		final ViewGroup box = (ViewGroup) hours.findViewById(R.id.container);
		// The hour grid is filled asynchronously, so the empty-choice check below must wait until
		// the grid has at least one cell.
		waitFor("today's grid", new Cond() {
			public boolean ok() {
				return box.getChildCount() > 0;
			}
		});

		// nothing chosen: nothing booked
		tap(hours.findViewById(R.id.bookButton));
		assertEquals("您还没有选择场地", dialogText());
		assertNull(nextStarted(hours));

		// tomorrow's grid, one slot of it booked
		GridView dates = (GridView) hours.findViewById(R.id.time_list);
		// Today's first cell is kept so the wait below can tell, by identity, that choosing the
		// next date rebuilt the grid.
		final View todays = box.getChildAt(0);
		dates.performItemClick(null, 1, 1);
		waitFor("tomorrow's grid", new Cond() {
			public boolean ok() {
				return box.getChildAt(0) != todays;
			}
		});
		click(freeSlots(hours).get(0));
		tap(hours.findViewById(R.id.bookButton));
		OrderEnsureAndPay sure = follow(hours, OrderEnsureAndPay.class);
		assertEquals("场馆:\t徐汇乒乓球馆", text(sure, R.id.venuename));
		assertEquals(1, ((ListView) sure.findViewById(R.id.order_hour)).getAdapter().getCount());
		assertEquals("￥25.0", text(sure, R.id.orderprice1));
		// The label 日期:\t is 4 characters and the dotted date 10 more, so only the first 14
		// characters are compared and anything after the date is ignored.
		assertEquals("日期:\t" + inDays(1).replace('-', '.'), text(sure, R.id.areadate).substring(0, 14));
	}

	@Test
	public void aSportChangedAgainBeforeTheFirstAnswerIsHandledShowsOnlyTheLastSportsVenues() throws Exception {
		EightActivity eight = fromTheHomeBanner();
		ListView venues = (ListView) eight.findViewById(R.id.topic_venues);
		venuesAre(venues, "滨江网球中心", "萧山台球俱乐部", "黄龙体育中心");

		// 网球, and 台球 while 网球's answer waits on the main thread (its start and its answer posted)
		HListView sports = (HListView) eight.findViewById(R.id.topic_sports);
		ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
		// One sport click is expected to post two messages, the request's start and its answer;
		// posted is the queue size that marks both as queued.
		int posted = queue.internalGetSize() + 2;
		sports.performItemClick(null, 9, 9);
		// Polls every 10 ms for up to 10 seconds until both are queued; they are not run while the
		// test thread sleeps, so 网球's answer is still pending.
		for (long end = System.currentTimeMillis() + 10000; queue.internalGetSize() < posted
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		// 台球 is chosen while 网球's answer is still queued, and only 台球's venue may end up listed.
		sports.performItemClick(null, 1, 1);
		venuesAre(venues, "萧山台球俱乐部");
	}

	/** The campaign, opened from the first banner of Hangzhou's home tab. */
	private EightActivity fromTheHomeBanner() {
		// The city is saved before the main screen opens, so the home tab loads Hangzhou's
		// banners.
		setting().saveCity(HANGZHOU);
		MainActivity main = openMain().get();
		final ViewPager banners = (ViewPager) main.findViewById(R.id.ad_view);
		settle("the home banners", new Cond() {
			public boolean ok() {
				// The banner can be clicked only once the pager has an adapter and at least one
				// laid-out child.
				return banners.getAdapter() != null && banners.getChildCount() > 0;
			}
		});
		click(banners.getChildAt(0));
		return follow(main, EightActivity.class);
	}

	/** Waits until the campaign's list shows these venues, in this order. */
	private static void venuesAre(final ListView venues, String... names) {
		final List<String> want = java.util.Arrays.asList(names);
		final List<String> shown = new ArrayList<String>();
		try {
			waitFor("the venues " + want, new Cond() {
				public boolean ok() {
					// Rows are rebuilt on each poll through getView, so shown holds only the
					// latest attempt; a null adapter counts as an empty list.
					shown.clear();
					for (int i = 0; venues.getAdapter() != null && i < venues.getAdapter().getCount(); i++) {
						View row = venues.getAdapter().getView(i, null, venues);
						shown.add(text(row, R.id.venue_name_8));
					}
					return shown.equals(want);
				}
			});
		} catch (AssertionError e) {
			// When the wait times out, comparing the two lists again fails with both lists in the
			// message, not just the label.
			assertEquals(want, shown);
		}
	}
}
