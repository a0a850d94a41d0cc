package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import backend.Store;

import com.valredex.sports.activity.CouponDetailActivity;
import com.valredex.sports.activity.HourAreaActivity;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.ReadProtocol;
import com.valredex.sports.activity.TicketAreaActivity;
import com.valredex.sports.activity.VenueActivity;
import com.valredex.sports.activity.VenueInfoActivity;
import com.valredex.sports.baidumap.LocateActivity;
import com.valredex.sports.module.FindVenues;
import com.valredex.sports.view.FilterLayout;
import com.valredex.sports.view.VPullListView;

/**
 * The venue list of a sport with its filters and pages, the map, a venue that can't
 * be booked, a bookable venue with its areas, a venue on the map screen and calling it.
 */
public class VenuesTest extends AppTest {

	@Before
	public void loggedOutAndNotLocated() {
		WhApplication.isLogin = false;
		System.clearProperty("sports.location");
	}

	/**
	 * This test's own venues, enough for two pages: 25 archery ranges in 上海 (a sport no seed venue
	 * has), 3 in 黄浦区 near 人民广场 and 22 in 浦东新区; the nearer, the dearer.
	 */
	static void archeryInShanghai() {
		Store st = server().store();
		synchronized (st) {
			for (Store.Venue v : st.Venues) {
				if (v.VenueID.equals("T150-1")) {
					return;
				}
			}
			for (int i = 1; i <= 25; i++) {
				Store.Venue v = new Store.Venue();
				v.VenueID = "T150-" + i;
				v.VenueName = (i <= 3 ? "黄浦射箭馆" : "浦东射箭场") + i;
				v.VenueAddress = (i <= 3 ? "上海市黄浦区人民大道" : "上海市浦东新区世纪大道") + i + "号";
				v.VenueContact = "021-5000" + i;
				v.CityID = 12179;
				v.DistrictID = i <= 3 ? "310101" : "310115";
				v.Latitude = 31.2304 + (i <= 3 ? 0.002 * i : 0);
				v.Longitude = 121.4737 + (i <= 3 ? 0 : 0.03 + 0.002 * i);
				v.Price = 100.0 - 3 * i;
				v.Created = i;
				v.Sports.add(150);
				st.Venues.add(v);
			}
		}
	}

	@Test
	public void aSportFromHomeListsItsVenuesAndFiltersAndPagesTheList() {
		archeryInShanghai();
		System.setProperty("sports.location", AT_SHANGHAI);
		FindVenues list = fromHome(SHANGHAI, 0);
		assertEquals(names("徐汇乒乓球馆"), rows(list, 1));

		// sport: 射击 / 射箭; nearest first, 20 a page, the footer asks for the rest
		pickSport(list, 5, 1);
		assertEquals("射箭", text(list, R.id.rd1_tv));
		List<String> page = rows(list, 20);
		assertEquals(names("黄浦射箭馆1", "黄浦射箭馆2", "黄浦射箭馆3", "浦东射箭场4"), page.subList(0, 4));
		click(list.findViewById(R.id.footer_loading));
		page = rows(list, 25);
		assertEquals("浦东射箭场25", page.get(24));
		// the map is not paged: a marker for each of the city's 26 venues (it asks for no sport), one for here
		pick(list, R.id.rd4, R.id.lv, 1);
		final BaiduMap map = ((MapView) list.findViewById(R.id.bmapView)).getMap();
		settle("the map", new Cond() {
			public boolean ok() {
				return map.getOverlays().size() == 27;
			}
		});
		tap(list.findViewById(R.id.mode_map));

		// price: cheapest first, again for dearest first
		pick(list, R.id.rd3, R.id.lv, 2);
		assertEquals("浦东射箭场25", rows(list, 20).get(0));
		pick(list, R.id.rd3, R.id.lv, 2);
		assertEquals("黄浦射箭馆1", rows(list, 20).get(0));
		// 全城 / 黄浦区 (the city's own row first)
		pick(list, R.id.rd2, R.id.right_list, 1);
		assertEquals("黄浦区", text(list, R.id.rd2_tv));
		assertEquals(names("黄浦射箭馆1", "黄浦射箭馆2", "黄浦射箭馆3"), rows(list, 3));
	}

	@Test
	public void filtersThatMatchNothingShowTheEmptyText() {
		System.setProperty("sports.location", AT_SHANGHAI);
		FindVenues list = fromHome(SHANGHAI, 0);
		assertEquals(names("徐汇乒乓球馆"), rows(list, 1));
		TextView empty = (TextView) list.findViewById(R.id.venuelist_null);
		assertEquals(View.GONE, empty.getVisibility());
		// 附近 / 5km: the one venue is 5.8 km away
		pickLeft(list, 1);
		pick(list, R.id.rd2, R.id.right_list, 4);
		assertEquals(names(), rows(list, 0));
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("当前条件下暂时没有合适场馆，试试其他条件吧~", empty.getText().toString());
		// back to the whole city
		pickLeft(list, 0);
		pick(list, R.id.rd2, R.id.right_list, 0);
		assertEquals(names("徐汇乒乓球馆"), rows(list, 1));
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void theMapShowsTheCitysVenuesAndAMarkerOpensOne() {
		// located in 上海 while 杭州 is chosen: the map is centred where the geocoder puts 杭州
		System.setProperty("sports.location", AT_SHANGHAI);
		final FindVenues list = fromHome(HANGZHOU, 0);
		rows(list, 1);
		pick(list, R.id.rd4, R.id.lv, 1);
		final BaiduMap map = ((MapView) list.findViewById(R.id.bmapView)).getMap();
		settle("the map", new Cond() {
			public boolean ok() {
				return map.getMapStatus() != null && map.getOverlays().size() == 6;
			}
		});
		assertEquals(View.GONE, list.findViewById(R.id.findvenue_list).getVisibility());
		assertEquals(30.274084, map.getMapStatus().target.latitude, 1e-6);
		assertEquals(120.15507, map.getMapStatus().target.longitude, 1e-6);
		Marker basketball = null;
		for (Overlay o : map.getOverlays()) {
			Marker m = (Marker) o;
			if (m.getPosition().latitude == 30.288 && m.getPosition().longitude == 120.09) {
				basketball = m;
			}
		}
		assertTrue(map.clickMarker(basketball));
		TextView window = (TextView) map.getInfoWindow().getView();
		assertEquals("城西篮球公园", window.getText().toString());
		click(window);
		Intent venue = opened(list);
		assertEquals(VenueActivity.class.getName(), venue.getComponent().getClassName());
		assertEquals("1003", venue.getStringExtra("VenueID"));

		tap(list.findViewById(R.id.mode_map));
		assertEquals(View.VISIBLE, list.findViewById(R.id.findvenue_list).getVisibility());
	}

	@Test
	public void aVenueThatCantBeBookedShowsItsDetails() {
		FindVenues list = fromHome(HANGZHOU, 2);
		assertEquals(names("城西篮球公园"), rows(list, 1));
		tapRow(list, 0);
		VenueActivity venue = follow(list, VenueActivity.class);
		final TextView address = (TextView) venue.findViewById(R.id.venueno_address);
		settle("the venue", new Cond() {
			public boolean ok() {
				return address.getText().length() > 0;
			}
		});
		assertEquals("城西篮球公园", text(venue, R.id.venueno_title));
		assertEquals("杭州市西湖区文一西路500号", address.getText().toString());
		assertEquals("露天篮球场与五人制足球场，先到先得。", text(venue, R.id.venue_explain));
		assertEquals(names("饮水"), texts(hlist(venue, R.id.area_service), null));
		assertEquals(names("篮球", "足球"), texts(hlist(venue, R.id.venue_sports), null));
		assertEquals(View.GONE, venue.findViewById(R.id.venueno_coupon).getVisibility());
	}

	@Test
	public void aBookableVenueShowsItsAreasAndEachRowOpensItsBooking() {
		FindVenues list = fromHome(HANGZHOU, 0);
		assertEquals(names("黄龙体育中心"), rows(list, 1));
		tapRow(list, 0);
		final VenueInfoActivity venue = follow(list, VenueInfoActivity.class);
		final LinearLayout tabs = (LinearLayout) venue.findViewById(R.id.mRadioGroup_content);
		final ViewGroup pages = (ViewGroup) venue.findViewById(R.id.venue_areainfo);
		settle("the first area", new Cond() {
			public boolean ok() {
				return areaRows(pages, 7) != null;
			}
		});
		assertEquals("杭州市西湖区黄龙路1号", text(venue, R.id.venue_address));
		assertEquals(names("羽毛球馆", "游泳馆"), shown(tabs));

		// the hour area: a row a day for 7 days; tomorrow's opens hour booking for that day
		ListView hours = areaRows(pages, 7);
		hours.performItemClick(null, 1, 1);
		Intent book = nextStarted(venue);
		assertEquals(HourAreaActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("101", book.getStringExtra("AreaID"));
		assertEquals(1, book.getIntExtra("dateSelect", -1));
		// its description opens the text page
		click(((View) hours.getParent().getParent()).findViewById(R.id.area_desc));
		ReadProtocol about = follow(venue, ReadProtocol.class);
		assertEquals("木地板，标准场地，提前到场换鞋。", text(about, R.id.protocol));
		// the venue's coupon (under its header row)
		ListView coupons = (ListView) venue.findViewById(R.id.coupon);
		assertEquals(names("体验券", "羽毛球2小时体验券"), texts(coupons.getAdapter(), coupons));
		coupons.performItemClick(null, 1, 1);
		Intent coupon = nextStarted(venue);
		assertEquals(CouponDetailActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals("501", coupon.getStringExtra("ID"));

		// the ticket area: a ticket opens its purchase, a member card asks a logged-out user to log in
		click(tabs.getChildAt(1));
		settle("the second area", new Cond() {
			public boolean ok() {
				return areaRows(pages, 2) != null;
			}
		});
		ListView tickets = areaRows(pages, 2);
		assertEquals(names("单次游泳票", "游泳月卡"), texts(tickets.getAdapter(), tickets));
		tickets.performItemClick(null, 0, 0);
		Intent ticket = nextStarted(venue);
		assertEquals(TicketAreaActivity.class.getName(), ticket.getComponent().getClassName());
		assertEquals("2001", ticket.getStringExtra("TicketID"));
		tickets.performItemClick(null, 1, 1);
		assertEquals(LoginActivity.class.getName(), nextStarted(venue).getComponent().getClassName());
	}

	@Test
	public void aVenueShowsOnTheMapScreenAndItsPhoneGoesToTheDialer() {
		Intent fromList = new Intent().putExtra("VenueID", "1002").putExtra("VenueName", "滨江网球中心")
				.putExtra("Entrance", "1");
		VenueInfoActivity venue = launch(VenueInfoActivity.class, fromList);
		final TextView address = (TextView) venue.findViewById(R.id.venue_address);
		settle("the venue", new Cond() {
			public boolean ok() {
				return address.getText().length() > 0;
			}
		});
		tap(venue.findViewById(R.id.venue_call));
		Intent dial = nextStarted(venue);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-86690002", dial.getDataString());

		tap(address);
		LocateActivity where = follow(venue, LocateActivity.class);
		BaiduMap map = ((MapView) where.findViewById(R.id.bmapView_1)).getMap();
		Marker m = (Marker) map.getOverlays().get(0);
		assertEquals(30.2085, m.getPosition().latitude, 1e-9);
		assertEquals(120.212, m.getPosition().longitude, 1e-9);
		assertEquals(m.getPosition().latitude, map.getMapStatus().target.latitude, 1e-9);
		assertEquals("滨江网球中心", text(map.getInfoWindow().getView(), R.id.v_name));
	}

	// ---- helpers ----

	/** The home tab of the city (saved as SelectCity saves it); its hot sport i opens the venue list. */
	static FindVenues fromHome(String city, int i) {
		setting().saveCity(city);
		MainActivity main = openMain().get();
		homeLoaded(main).performItemClick(null, i, i);
		return follow(main, FindVenues.class);
	}

	/** Waits for the list to show n venues and returns their names. */
	static List<String> rows(FindVenues a, final int n) {
		final VPullListView lv = (VPullListView) a.findViewById(R.id.findvenue_list);
		final TextView empty = (TextView) a.findViewById(R.id.venuelist_null);
		settle(n + " venues", new Cond() {
			public boolean ok() {
				int count = lv.getAdapter().getCount() - 2;
				return count == n && (n > 0 || empty.getVisibility() == View.VISIBLE);
			}
		});
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			View row = lv.getAdapter().getView(i + 1, null, lv);
			out.add(text(row, R.id.venue_name_pic));
		}
		return out;
	}

	/** A tap on the i-th venue of the list; returns when the app has asked for the next screen. */
	static void tapRow(FindVenues a, int i) {
		VPullListView lv = (VPullListView) a.findViewById(R.id.findvenue_list);
		lv.performItemClick(null, i + 1, i + 1);
		opened(a);
	}

	/** Opens a filter tab and taps row pos of the list it shows; in list mode, waits for the new list. */
	static void pick(FindVenues a, int tab, int listId, int pos) {
		final ListView lv = (ListView) a.findViewById(R.id.findvenue_list);
		final Object before = lv.getAdapter();
		click(a.findViewById(tab));
		ListView l = (ListView) popup().getContentView().findViewById(listId);
		l.performItemClick(null, pos, pos);
		if (tab != R.id.rd4) {
			// each answer puts a new adapter on the list
			settle("the list again", new Cond() {
				public boolean ok() {
					return lv.getAdapter() != before;
				}
			});
		}
	}

	/** In the distance popup, taps the left row (0 全城, 1 附近) and leaves the popup open. */
	static void pickLeft(FindVenues a, int pos) {
		click(a.findViewById(R.id.rd2));
		ListView l = (ListView) popup().getContentView()
				.findViewById(R.id.left_list);
		l.performItemClick(null, pos, pos);
		popup().dismiss();
	}

	/** In the sport popup (once the sports have come), taps child of group. */
	static void pickSport(FindVenues a, int group, int child) {
		final FilterLayout filter = (FilterLayout) ((ViewGroup) a.findViewById(R.id.base_filter)).getChildAt(0);
		settle("the sports of the filter", new Cond() {
			public boolean ok() {
				return filter.getFlag();
			}
		});
		click(a.findViewById(R.id.rd1));
		ExpandableListView groups = (ExpandableListView) popup()
				.getContentView().findViewById(R.id.sports_expand);
		View grid = groups.getExpandableListAdapter().getChildView(group, 0, false, null, groups);
		android.widget.AdapterView<?> cells = (android.widget.AdapterView<?>) grid.findViewById(R.id.GridView_toolbar);
		final ListView lv = (ListView) a.findViewById(R.id.findvenue_list);
		final Object before = lv.getAdapter();
		cells.performItemClick(null, child, child);
		settle("the list again", new Cond() {
			public boolean ok() {
				return lv.getAdapter() != before;
			}
		});
	}

	/** The rows of the area page whose list shows n rows, or null. */
	static ListView areaRows(ViewGroup pages, int n) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView l = (ListView) pages.getChildAt(i).findViewById(R.id.venue_area_list);
			if (l != null && l.getAdapter() != null && l.getAdapter().getCount() == n) {
				return l;
			}
		}
		return null;
	}

	static android.widget.ListAdapter hlist(Activity a, int id) {
		return ((HListView) a.findViewById(id)).getAdapter();
	}

	/** The first text of each child view. */
	static List<String> shown(ViewGroup g) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < g.getChildCount(); i++) {
			out.add(firstText(g.getChildAt(i)));
		}
		return out;
	}
}
