/*
 * Drives SearchActivity against the in-process backend: venue searches by keyword, activity
 * searches after choosing 找活动 in the condition popup, and the per-type search history. Every test
 * starts logged out in 杭州 with MainActivity open, reaches the search screen from a tab's search
 * icon and types into the key field. The search helper presses the keyboard's search key and waits
 * until the shown fragment either has results or shows its empty text. The fragment in
 * search_container tells the tests which state the screen is in: the history, venue results or
 * activity results.
 */
package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.VenueInfoActivity;
import com.valredex.sports.dazi.FindMatesInfoActivity;
import com.valredex.sports.search.SearchActivity;
import com.valredex.sports.search.SearchDaziFragment;
import com.valredex.sports.search.SearchRecordFragment;
import com.valredex.sports.search.SearchVenuesFragment;
import com.valredex.sports.stragger.StaggeredGridView;
import com.valredex.sports.stragger.PullToRefreshStaggeredGridView;
import com.valredex.sports.util.SettingUtil;

/** Searching venues and mate activities by keyword, and the search history. */
public class SearchTest extends AppTest {

	/**
	 * Opened before every test; each test reaches the search screen from it.
	 */
	private MainActivity main;

	/** A later run in 杭州, logged out. */
	@Before
	public void loggedOutInHangzhou() {
		// Clearing isLogin and saving the city leave the app logged out in 杭州 before MainActivity
		// opens.
		WhApplication.isLogin = false;
		setting().saveCity(HANGZHOU);
		main = openMain().get();
	}

	@Test
	public void venuesFoundByKeywordNearestFirstAndOneOpens() {
		SearchActivity search = searchFromTheTitle();
		// The spaces are stripped before searching, so " 西湖 区" searches, and is shown, as "西湖区".
		search(search, " 西湖 区");
		ListView list = (ListView) search.findViewById(R.id.shouye_list);
		// both seed venues in 西湖区, the nearer first
		List<String> found = venues(list);
		// Both venues are found, with 黄龙体育中心 first because it is nearer.
		assertTrue(found.toString(), found.indexOf("黄龙体育中心") == 0 && found.indexOf("城西篮球公园") > 0);
		assertEquals("西湖区", text(search, R.id.search_key));

		list.performItemClick(null, 1, 1);
		opened(search);
		Intent venue = nextStarted(search);
		assertEquals(VenueInfoActivity.class.getName(), venue.getComponent().getClassName());
		assertEquals("1001", venue.getStringExtra("VenueID"));
		// The intent carries the venue's ID and an Entrance value of "2" for this way in.
		assertEquals("2", venue.getStringExtra("Entrance"));
	}

	@Test
	public void mateActivitiesFoundByKeywordAndOneOpens() {
		Store.Mate m = mate("桨板初体验");
		tap(main.findViewById(R.id.rl_find_dazi));
		tap(main.findViewById(R.id.shouye_search));
		SearchActivity search = follow(main, SearchActivity.class);
		// Item 1 of the popup switches the search to 找活动.
		condition(search, 1);
		assertEquals("找活动", text(search, R.id.search_conditions));
		search(search, "桨板");
		StaggeredGridView grid = ((PullToRefreshStaggeredGridView) search.findViewById(R.id.search_list))
				.getRefreshableView();
		// Only the one activity made by this test matches the keyword.
		assertEquals(1, grid.getAdapter().getCount());
		View card = grid.getAdapter().getView(0, null, grid);
		assertEquals("桨板初体验", text(card, R.id.ac_title));
		// A logged-out user sees the 申请加入 button on the card.
		assertEquals("申请加入", text(card, R.id.ac_join));

		tap(card.findViewById(R.id.ac_title));
		Intent i = nextStarted(search);
		// The activity ID is passed with "Entance" and "Status" set to "1"; the key "Entance" is
		// spelled as the screen reads it.
		assertEquals(Arrays.asList(m.ActivityID, "1", "1"),
				Arrays.asList(i.getStringExtra("DaziID"), i.getStringExtra("Entance"), i.getStringExtra("Status")));
		final FindMatesInfoActivity detail = launch(FindMatesInfoActivity.class, i);
		waitFor("the mate's detail", new Cond() {
			public boolean ok() {
				return text(detail, R.id.acinfo_title).equals("活动主题:桨板初体验");
			}
		});
		// The detail screen also offers the join button.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.acinfo_jion).getVisibility());
	}

	@Test
	public void theHistoryListsEarlierSearchesPerTypeAndClears() {
		SearchActivity search = searchFromTheTitle();
		// Two venue searches, then an activity search, each saved to its own history.
		search(search, "黄龙");
		search(search, "滨江");
		condition(search, 1);
		search(search, "飞盘");
		tap(search.findViewById(R.id.search_cancel));
		assertTrue(search.isFinishing());

		tap(main.findViewById(R.id.main_search));
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, nextStarted(main)).setup();
		search = screen.get();
		// The venue history lists the newest search first, ends with the clear row, and leaves out
		// the activity search 飞盘.
		assertEquals(Arrays.asList("滨江", "黄龙", "清除搜索记录"), history(search));
		// the user leaves the screen and comes back: the history is read again
		comesBack(screen);
		assertEquals(Arrays.asList("滨江", "黄龙", "清除搜索记录"), history(search));
		condition(search, 1);
		assertEquals(Arrays.asList("飞盘", "清除搜索记录"), history(search));
		// the clear row empties both lists
		ListView list = (ListView) search.findViewById(R.id.list_search_record);
		// With only 飞盘 at row 0, position 1 is the clear row.
		list.performItemClick(null, 1, 1);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.list_null).getVisibility());
		SettingUtil setting = SettingUtil.getInstance(search);
		// The clear row empties the venue and activity records alike.
		assertEquals("", setting.getRecordData(SearchActivity.searchVenue) + setting.getRecordData(SearchActivity.searchDazi));
	}

	@Test
	public void anEmptyKeywordSearchesNothing() {
		SearchActivity search = searchFromTheTitle();
		// A keyword of only spaces trims to nothing, so no search runs and nothing is added to the
		// history.
		search(search, "   ");
		assertEquals("请输入查询条件", lastToast());
		assertTrue(shown(search) instanceof SearchRecordFragment);
		assertEquals("", SettingUtil.getInstance(search).getRecordData(SearchActivity.searchVenue));
	}

	@Test
	public void cancellingAnActivitySearchBeforeItsAnswerIsHarmless() {
		mate("桨板夜划");
		tap(main.findViewById(R.id.main_search));
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, nextStarted(main)).setup();
		SearchActivity search = screen.get();
		condition(search, 1);
		EditText key = (EditText) search.findViewById(R.id.search_key);
		final StaggeredGridView grid;
		// While this thread holds the Store's lock, the backend cannot answer, so the search is
		// sent and the screen is destroyed before any answer exists.
		synchronized (server().store()) {
			// searched, and 取消 pressed before the backend answers
			key.setText("桨板夜划");
			shadowOf(search).setCurrentFocus(key);
			key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			idleFor(0);
			// The grid is captured now, because the screen is gone by the time the answer arrives.
			grid = ((PullToRefreshStaggeredGridView) shown(search).getView().findViewById(R.id.search_list)).getRefreshableView();
			tap(search.findViewById(R.id.search_cancel));
			assertTrue(search.isFinishing());
			screen.pause().stop().destroy();
		}
		waitFor("the answer", new Cond() {
			public boolean ok() {
				// The late answer still fills the grid of the destroyed screen without an
				// exception.
				return grid.getAdapter().getCount() == 1;
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	/** The search screen from tab 0's title search icon. */
	private SearchActivity searchFromTheTitle() {
		tap(main.findViewById(R.id.main_search));
		SearchActivity search = follow(main, SearchActivity.class);
		assertTrue(shown(search) instanceof SearchRecordFragment);
		return search;
	}

	/**
	 * Types the words and presses the keyboard's search key (the field has the focus, as on a
	 * device); then waits for the results or the empty text.
	 */
	private static void search(SearchActivity search, String words) {
		EditText key = (EditText) search.findViewById(R.id.search_key);
		key.setText(words);
		// The field needs the focus for the editor action to be handled, as it would be on a
		// device.
		shadowOf(search).setCurrentFocus(key);
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idleFor(0);
		// A blank keyword leaves the history fragment in place, so there is nothing to wait for.
		if (words.trim().length() > 0) {
			assertTrue(shown(search) instanceof SearchVenuesFragment || shown(search) instanceof SearchDaziFragment);
			final View results = shown(search).getView();
			waitFor("the results", new Cond() {
				public boolean ok() {
					// Venue results use the shouye_list list, while activity results have none and
					// use the staggered grid instead.
					View venues = results.findViewById(R.id.shouye_list);
					return results.findViewById(R.id.list_null).getVisibility() == View.VISIBLE || (venues != null
							? count((ListView) venues) > 0
							: ((PullToRefreshStaggeredGridView) results.findViewById(R.id.search_list))
									.getRefreshableView().getAdapter().getCount() > 0);
				}
			});
		}
	}

	/** Picks 订场地 (0) or 找活动 (1) in the condition popup. */
	private static void condition(SearchActivity search, int position) {
		tap(search.findViewById(R.id.search_conditions));
		// The condition choices live in a popup window, not in the activity's views.
		ListView rows = (ListView) popup().getContentView().findViewById(R.id.pop_list);
		rows.performItemClick(null, position, position);
		idleFor(0);
	}

	private static Fragment shown(SearchActivity search) {
		// Whichever fragment search_container holds: history, venue results or activity results.
		return search.getSupportFragmentManager().findFragmentById(R.id.search_container);
	}

	private static List<String> history(SearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.list_search_record);
		List<String> out = new ArrayList<String>();
		// A hidden list counts as empty, which is how a cleared history shows.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
			out.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.record_info)));
		}
		return out;
	}

	private static List<String> venues(ListView list) {
		// The ListView adapter is header-wrapped, so rows are taken from the wrapped adapter.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(text(a.getView(i, null, list).findViewById(R.id.venue_name_pic)));
		}
		return out;
	}
}
