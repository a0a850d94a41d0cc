/*
 * Robolectric tests that drive tab 1's grid of mates through its filter popups, a mate's detail,
 * applying to join, reporting and publishing, and then check both the screens' text and what the
 * backend's store recorded. tabOne must run before the grid helpers, because it sets main and grid
 * and registers an observer on the grid's adapter that counts reloads in changes. Each step that
 * reloads the grid reads that count first and then waits for it to grow. Before each test the user
 * is logged out with 杭州 saved as the city, and Gallery serves the picture a publish test picks.
 */
package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import it.sephiroth.android.library.widget.HListView;

import com.google.gson.JsonObject;
import com.valredex.sports.activity.ApplyJoinDaziActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.ReportActivity;
import com.valredex.sports.dazi.DaziManager;
import com.valredex.sports.dazi.FindMatesInfoActivity;
import com.valredex.sports.dazi.PublishDaziActivity;
import com.valredex.sports.db.CacheFileUtils;
import com.valredex.sports.stragger.PullToRefreshStaggeredGridView;
import com.valredex.sports.stragger.StaggeredGridView;

/**
 * Tab 1's grid of mate activities and its filters, a mate's detail, applying to join
 * it, publishing one and reporting one.
 */
public class MatesTest extends AppTest {

	/**
	 * Set only by tabOne; filter, card and titles read it, so they fail if tabOne has not run.
	 */
	private MainActivity main;
	private PullToRefreshStaggeredGridView grid;
	/**
	 * A one-element array, so the anonymous observer and Cond classes can change and read the
	 * count. It counts onChanged calls on the grid's adapter from the moment tabOne registers the
	 * observer.
	 */
	private final int[] changes = new int[1];

	/** A later run: 杭州 was chosen on the first. */
	@Before
	public void loggedOutInHangzhou() {
		// Every test starts logged out in 杭州; a test that needs another city or a user switches
		// before opening MainActivity.
		WhApplication.isLogin = false;
		setting().saveCity(HANGZHOU);
	}

	@Test
	public void tabOneFiltersTheGridBySportCostAndDistrict() {
		// Must come before tabOne, so that the grid's first load already uses 上海 and shows exactly
		// the three seeded mates.
		inShanghai();
		tabOne();
		assertEquals(Arrays.asList("徐汇篮球斗牛", "浦东羽毛球双打", "黄浦网球约场"), titles());

		// sport: 球类 / 网球
		tap(main.findViewById(R.id.dazi_rd1));
		waitFor("the sports", new Cond() {
			public boolean ok() {
				return popup() != null && popup().getContentView().findViewById(R.id.sports_expand) != null;
			}
		});
		ExpandableListView groups = (ExpandableListView) popup().getContentView().findViewById(R.id.sports_expand);
		// Builds group 0's child view straight from the adapter instead of expanding the group;
		// its inner grid holds that group's sports.
		View balls = groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups);
		// The count is read before the click, so the wait below cannot pass on a reload that
		// happened earlier.
		final int before = changes[0];
		((android.widget.AdapterView<?>) balls.findViewById(R.id.GridView_toolbar)).performItemClick(null, 4, 4);
		waitFor("the grid of 网球", new Cond() {
			public boolean ok() {
				return changes[0] > before;
			}
		});
		assertEquals("网球", text(main, R.id.dazi_rd1_tv));
		assertEquals(Arrays.asList("黄浦网球约场"), titles());

		// cost: 免费 (no free tennis: the empty text), then every sport again
		filter(R.id.dazi_rd3, R.id.lv, 2);
		assertEquals("免费", text(main, R.id.dazi_rd3_tv));
		assertEquals(0, titles().size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.none_activity).getVisibility());
		// The 全部 entry is a plain view, not a ListView row, so it is clicked directly rather than
		// through filter().
		tap(main.findViewById(R.id.dazi_rd1));
		final int again = changes[0];
		click(popup().getContentView().findViewById(R.id.all_sports));
		waitFor("the grid of every sport", new Cond() {
			public boolean ok() {
				return changes[0] > again;
			}
		});
		assertEquals(Arrays.asList("徐汇篮球斗牛"), titles());
		assertEquals("免费", text(card(0), R.id.ac_cost));

		// every cost, then 全城 / 浦东新区 (the city's own row first)
		filter(R.id.dazi_rd3, R.id.lv, 0);
		filter(R.id.dazi_rd2, R.id.right_list, 3);
		assertEquals("浦东新区", text(main, R.id.dazi_rd2_tv));
		assertEquals(Arrays.asList("浦东羽毛球双打"), titles());
		// Cost type "0" with ActivityCost "30" renders as a per-person price.
		assertEquals("￥30/人", text(card(0), R.id.ac_cost));
	}

	@Test
	public void aMatesDetailShowsItsFacts() {
		Store.Mate m = mate("湖边夜跑十公里");
		FindMatesInfoActivity detail = newestMate("13936000001");
		assertEquals("活动主题:湖边夜跑十公里", text(detail, R.id.acinfo_title));
		assertEquals("已报名:0/8人", text(detail, R.id.acinfo_applied));
		assertEquals("活动地点:西湖边断桥", text(detail, R.id.acinfo_place));
		// substring(11) keeps the end time from its twelfth character on, so the line shows the
		// whole start but only the tail of the end.
		assertEquals("活动时间:" + m.ActivityStartTime + " 至 " + m.ActivityEndTime.substring(11),
				text(detail, R.id.acinfo_time));
		assertEquals("￥20", text(detail, R.id.acinfo_cost));
		assertEquals("搭子0000", text(detail, R.id.acinfo_nickname));
		assertEquals("13936000000", text(detail, R.id.acinfo_call));
		assertEquals("队长呐喊:配速六分，跑完吃夜宵。", text(detail, R.id.acinfo_explain_short));
		assertEquals("报名截止时间:" + m.RecruitEndDate, text(detail, R.id.acinfo_quittime));
		// This account has not applied yet, so the join button shows and the joined label does
		// not.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.acinfo_jion).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.acinfo_jioned).getVisibility());
	}

	@Test
	public void applyingToJoinStoresTheApplicationAndTheCardShowsApplied() {
		Store.Mate m = mate("周日飞盘局");
		FindMatesInfoActivity detail = newestMate("13936000002");
		tap(detail.findViewById(R.id.acinfo_jion));
		ApplyJoinDaziActivity apply = follow(detail, ApplyJoinDaziActivity.class);
		assertEquals("招募人数:8", text(apply, R.id.finddazi_recruit));
		// The contact field comes prefilled with the logged-in phone.
		assertEquals("13936000002", text(apply, R.id.contact_phone));
		type(apply, R.id.name, "王五");
		type(apply, R.id.message, "会传盘");
		tap(apply.findViewById(R.id.joindazi));
		finished(apply);
		assertEquals("申请成功", lastToast());
		Store.Actor a = m.Actors.get(0);
		// PhoneNum and ActorContact both hold the logged-in phone because the prefilled contact
		// was left as it was; status "0" is the new application's state.
		assertEquals(Arrays.asList("13936000002", "13936000002", "王五", "会传盘", "0"),
				Arrays.asList(a.PhoneNum, a.ActorContact, a.ActorName, a.ActorMessage, a.ActorStatus));

		// pulled down, tab 1 shows the card as applied
		final int before = changes[0];
		// A pull-down reload; the counter shows when the fresh page has arrived.
		grid.refresh();
		waitFor("the grid again", new Cond() {
			public boolean ok() {
				return changes[0] > before;
			}
		});
		View card = card(0);
		assertEquals("周日飞盘局", text(card, R.id.ac_title));
		// After applying, the card swaps its join button for the 已 报 名 label.
		assertEquals(View.GONE, card.findViewById(R.id.ac_join).getVisibility());
		assertEquals(View.VISIBLE, card.findViewById(R.id.ac_joined).getVisibility());
		assertEquals("已 报 名", text(card, R.id.ac_joined));
	}

	@Test
	public void reportingAMateStoresTheReport() {
		Store.Mate m = mate("羽毛球高手速来");
		FindMatesInfoActivity detail = newestMate("13936000003");
		tap(detail.findViewById(R.id.acinfo_charge));
		ReportActivity report = follow(detail, ReportActivity.class);
		assertEquals("举报", text(report, R.id.suggest_text));
		assertEquals("13936000003", text(report, R.id.contract_way));
		type(report, R.id.message_suggest, "收费不实");
		// The new report will sit at index before, whatever earlier tests left in the store.
		final int before = server().store().reports.size();
		tap(report.findViewById(R.id.commit_suggest));
		waitForToast("感谢您的宝贵意见，回复结果请关注您留下的联系方式");
		JsonObject r = server().store().reports.get(before);
		// The report carries the mate's ActivityID. PhoneNum and Contact are both the logged-in
		// phone, since the contact field kept its prefilled value.
		assertEquals(Arrays.asList(m.ActivityID, "13936000003", "收费不实", "13936000003"), Arrays.asList(
				r.get("ID").getAsString(), r.get("PhoneNum").getAsString(), r.get("Content").getAsString(),
				r.get("Contact").getAsString()));
	}

	@Test
	public void anEmptyPhoneOrAnEmptyReportSendsNothing() {
		Store.Mate m = mate("街舞练习搭子");
		FindMatesInfoActivity detail = newestMate("13936000004");
		tap(detail.findViewById(R.id.acinfo_jion));
		ApplyJoinDaziActivity apply = follow(detail, ApplyJoinDaziActivity.class);
		// Clearing the prefilled phone is what triggers the 请输入手机号 check.
		type(apply, R.id.contact_phone, "");
		tap(apply.findViewById(R.id.joindazi));
		assertEquals("请输入手机号", lastToast());
		assertFalse(apply.isFinishing());

		tap(detail.findViewById(R.id.acinfo_charge));
		ReportActivity report = follow(detail, ReportActivity.class);
		int reports = server().store().reports.size();
		tap(report.findViewById(R.id.commit_suggest));
		assertEquals("尚未填写举报内容", lastToast());
		// Gives any background send time to reach the store before the count is compared.
		idleFor(500);
		assertEquals(reports, server().store().reports.size());
		assertTrue(m.Actors.isEmpty());
	}

	@Test
	public void aPublishedMateWithItsPictureComesFirstOnTabOne() throws Exception {
		// account returns the phone, which the form is expected to prefill as its contact.
		String me = account("13936000005", "搭子");
		logIn(me);
		tabOne();
		tap(main.findViewById(R.id.publish_dazi));
		PublishDaziActivity publish = follow(main, PublishDaziActivity.class);
		assertEquals(me, text(publish, R.id.contact));
		fill(publish, "周六晨跑约伴", 7, 9);
		assertEquals("篮球", text(publish, R.id.sport_select));
		assertEquals("浙江省杭州市上城区", text(publish, R.id.publish_province));
		// The sign-up deadline defaults to the end time.
		assertEquals(text(publish, R.id.endTime), text(publish, R.id.quitTime));
		// Three decimals are cut to two without rounding: "25.567" is stored as "25.56" and shown
		// as ￥25.56/人.
		type(publish, R.id.AAprice, "25.567");
		type(publish, R.id.publish_statement, "慢跑为主");
		// a picture from the gallery
		tap(publish.findViewById(R.id.add_image));
		// Item 0 of the picture-source dialog starts an ACTION_PICK intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = nextStarted(publish);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with a Gallery URI; the activity reaches the image file through
		// Gallery.query.
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.add(640, 480)));
		assertEquals(1, ((HListView) publish.findViewById(R.id.imagelist)).getAdapter().getCount());

		tap(publish.findViewById(R.id.publish));
		finished(publish);
		assertEquals("发布成功", lastToast());
		Store.Mate m = server().store().Mates.get(server().store().Mates.size() - 1);
		assertEquals(Arrays.asList("周六晨跑约伴", me, "1", "12177", "330102", "钱江新城市民中心", "0", "25.56", "慢跑为主"),
				Arrays.asList(m.ActivityTitle, m.OrganiserRegisterPhoneNum, m.SportsEventsID, m.CityID, m.DistrictID,
						m.ActivityAddress, m.ActivityCostType, m.ActivityCost, m.ActivityExplain));
		assertEquals(5, m.RecruitNumber);
		assertEquals(1, m.ImgURL.size());
		// the picture was scaled to the screen's width (320 px) and uploaded; its size rides on the URL
		String url = m.ImgURL.get(0);
		// A 640×480 picture scaled to 320 px wide keeps its 4:3 shape, so it becomes 320×240.
		assertTrue(url, url.endsWith("?320x240"));
		// The part of the URL from "/img/" up to '?' is the key under which the store holds the
		// upload.
		assertTrue(server().store().uploads.containsKey(url.substring(url.indexOf("/img/"), url.indexOf('?'))));

		// tab 1 sorted newest: the mate comes first
		filter(R.id.dazi_rd4, R.id.lv, 1);
		View card = card(0);
		assertEquals("周六晨跑约伴", text(card, R.id.ac_title));
		assertEquals("￥25.56/人", text(card, R.id.ac_cost));
		// A mate's own organiser gets no join button on its card.
		assertEquals(View.GONE, card.findViewById(R.id.ac_join).getVisibility());
	}

	/** The second way in, 我的活动's 发布活动: an end before the start publishes nothing; put right, it publishes. */
	@Test
	public void anEndBeforeTheStartPublishesNothing() {
		logIn(account("13936000006", "搭子"));
		// Opens 我的活动 from the me tab, the second way into publishing.
		DaziManager mine = fromTheMeTab(R.id.my_activity, DaziManager.class);
		tap(mine.findViewById(R.id.publishdazi));
		PublishDaziActivity publish = follow(mine, PublishDaziActivity.class);
		int mates = server().store().Mates.size();
		// Start 9:00 and end 7:00 on the same day, so the end comes first.
		fill(publish, "时间填反的活动", 9, 7);
		tap(publish.findViewById(R.id.publish));
		assertEquals("结束时间要在开始时间之后", lastToast());
		idleFor(500);
		assertFalse(publish.isFinishing());
		assertEquals(mates, server().store().Mates.size());
		// Moving the end to 11:00 puts it after the 9:00 start; the new mate then sits at index
		// mates.
		pickTime(publish, R.id.endTime, 11);
		tap(publish.findViewById(R.id.publish));
		finished(publish);
		assertEquals("时间填反的活动", server().store().Mates.get(mates).ActivityTitle);
	}

	@Test
	public void aPriceOfJustADotShowsTheAmountToastAndPublishesNothing() {
		logIn(account("13936000007", "搭子"));
		tabOne();
		tap(main.findViewById(R.id.publish_dazi));
		PublishDaziActivity publish = follow(main, PublishDaziActivity.class);
		int mates = server().store().Mates.size();
		fill(publish, "价格只有小数点", 7, 9);
		// A lone dot is not a number, so the amount-range toast appears.
		type(publish, R.id.AAprice, ".");
		tap(publish.findViewById(R.id.publish));
		assertEquals("请输入0~10000的金额", lastToast());
		idleFor(500);
		assertFalse(publish.isFinishing());
		assertEquals(mates, server().store().Mates.size());
	}

	// ---------------------------------------------------------------- helpers

	/** MainActivity as a later run opens it, on tab 1 once its grid has loaded. */
	private void tabOne() {
		main = openMain().get();
		tap(main.findViewById(R.id.rl_find_dazi));
		grid = (PullToRefreshStaggeredGridView) main.findViewById(R.id.list);
		final StaggeredGridView g = grid.getRefreshableView();
		// Waits until the adapter exists and holds at least one card.
		waitFor("tab 1's grid", new Cond() {
			public boolean ok() {
				return g.getAdapter() != null && g.getAdapter().getCount() > 0;
			}
		});
		// Registered after the first load, so only later reloads raise the count.
		g.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
	}

	/** Opens a filter cell, taps a row of its popup list and waits for the grid to load again. */
	private void filter(int cell, int list, int position) {
		final int before = changes[0];
		tap(main.findViewById(cell));
		ListView rows = (ListView) popup().getContentView().findViewById(list);
		// The list handles the click without a row view, so null is passed.
		rows.performItemClick(null, position, position);
		waitFor("the filtered grid", new Cond() {
			public boolean ok() {
				return changes[0] > before;
			}
		});
	}

	/** Logged in as phone (these tests' own), tab 1 sorted 最新 (newest first), and the first card's detail once loaded. */
	private FindMatesInfoActivity newestMate(String phone) {
		// Each caller uses its own phone, so applications and reports from different tests stay
		// apart.
		logIn(account(phone, "搭子"));
		tabOne();
		filter(R.id.dazi_rd4, R.id.lv, 1);
		assertEquals("最新", text(main, R.id.dazi_rd4_tv));
		tap(card(0).findViewById(R.id.ac_title));
		final FindMatesInfoActivity detail = follow(main, FindMatesInfoActivity.class);
		// The detail fills its fields once its data arrives; until then the title lacks the
		// "活动主题:" prefix.
		waitFor("the mate's detail", new Cond() {
			public boolean ok() {
				return text(detail, R.id.acinfo_title).startsWith("活动主题:");
			}
		});
		return detail;
	}

	private View card(int i) {
		// Builds a fresh view from the adapter rather than reading an on-screen child, so it works
		// whatever has been laid out or scrolled.
		return grid.getRefreshableView().getAdapter().getView(i, null, grid.getRefreshableView());
	}

	/** The cards' titles, sorted. */
	private List<String> titles() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getRefreshableView().getAdapter().getCount(); i++) {
			out.add(text(card(i), R.id.ac_title));
		}
		// Sorting makes the assertions independent of the grid's column order.
		Collections.sort(out);
		return out;
	}

	/** This test's own mates in 上海 (chosen as the city): one per sport, cost and district. */
	private static void inShanghai() {
		setting().saveCity(SHANGHAI);
		// Each row holds a title, sport ID, district ID and cost type.
		String[][] mates = { { "黄浦网球约场", "98", "310101", "2" }, { "徐汇篮球斗牛", "1", "310104", "1" },
				{ "浦东羽毛球双打", "96", "310115", "0" } };
		// If the first title is already in the store, an earlier test seeded these mates, and
		// adding them again would duplicate cards.
		for (Store.Mate m : server().store().Mates) {
			if (m.ActivityTitle.equals(mates[0][0])) {
				return;
			}
		}
		for (String[] f : mates) {
			Store.Mate m = mate(f[0]);
			m.SportsEventsID = f[1];
			m.CityID = "12179";
			m.DistrictID = f[2];
			m.ActivityCostType = f[3];
			// Only cost type "0" gets a price ("30"); the other types carry none.
			m.ActivityCost = f[3].equals("0") ? "30" : null;
		}
	}

	/**
	 * Fills the publish form: name, the first sport, a start and an end three days on (at these
	 * hours), the first district, the address and the number wanted.
	 */
	private static void fill(PublishDaziActivity publish, String title, int startHour, int endHour) {
		waitFor("the sports", new Cond() {
			public boolean ok() {
				// The sport dialog lists cached sports, so the cache must be filled before it
				// opens.
				return CacheFileUtils.readLocalCacheString(app(), "Sports_All").length() > 0;
			}
		});
		type(publish, R.id.daziname, title);
		tap(publish.findViewById(R.id.sport_select));
		// Confirming without picking keeps the first sport, 篮球.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sport_sure));
		pickTime(publish, R.id.startTime, startHour);
		pickTime(publish, R.id.endTime, endHour);
		tap(publish.findViewById(R.id.publish_province));
		// Confirming straight away keeps the default province, city and district.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.pro_sure));
		type(publish, R.id.detailaddress, "钱江新城市民中心");
		type(publish, R.id.recruit, "5");
	}

	private static void pickTime(PublishDaziActivity publish, int field, int hour) {
		tap(publish.findViewById(field));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Three days ahead keeps the chosen times in the future.
		c.add(Calendar.DATE, 3);
		((DatePicker) d.findViewById(R.id.DatePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) d.findViewById(R.id.TimePicker)).setHour(hour);
		((TimePicker) d.findViewById(R.id.TimePicker)).setMinute(0);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		// Builds the text the field should show. For example, hour 7 gives the date three days on
		// followed by "07:00".
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()), text(publish.findViewById(field)));
	}

	/** The device's media store, as the gallery leaves a picture in it: its row names its file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static and only appended to, so the picture added nth is served by URI segment n.
		 */
		private static final List<String> files = new ArrayList<String>();

		/** A photo the gallery holds (a JPEG file); its content URI, as the gallery answers a pick. */
		static Uri add(int w, int h) throws Exception {
			Robolectric.setupContentProvider(Gallery.class, "media");
			files.add(picture(w, h).getPath());
			// The URI ends in the picture's 1-based index; the first picture is …/media/1.
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Turns the 1-based segment into a list index and answers with one row whose DATA
			// column is the file's path.
			c.addRow(new Object[] { files.get(Integer.parseInt(uri.getLastPathSegment()) - 1) });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
