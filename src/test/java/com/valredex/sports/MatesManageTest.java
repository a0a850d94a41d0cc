/*
 * Exercises the two tabs of DaziManager, for published and joined mates, under Robolectric,
 * against a backend whose Store the test changes directly. Each test creates its own phone
 * accounts and builds mates and applications in the store with mate and actor. It then logs in,
 * reads row labels and dialogs, and checks that each action changed the store's fields. The mate
 * and actor helpers change the store under the store's own lock. To reach a row, the helpers lay
 * the ListView out at a fixed size so its rows exist as children, then index past the pull-down
 * header.
 */
package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.sports.activity.ApplyJoinDaziActivity;
import com.valredex.sports.dazi.AllJoinDazi;
import com.valredex.sports.dazi.AllPublishDazi;
import com.valredex.sports.dazi.CheckApply;
import com.valredex.sports.dazi.DaziAlreadyApply;
import com.valredex.sports.dazi.DaziManager;
import com.valredex.sports.dazi.FindMatesInfoActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/**
 * My published and joined mates (DaziManager's two tabs), disbanding, reviewing
 * applicants, quitting and deleting. Each test has its own accounts, and its mates are made in the
 * backend's state, so the order of tests does not matter.
 */
public class MatesManageTest extends AppTest {

	/**
	 * Milliseconds, used as offsets from now for a mate's start.
	 */
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;

	@Test
	public void myPublishedMatesFromTheMeTab() {
		String me = account("13900004101", "成员"), other = account("13900004102", "成员");
		// The mates differ only in start offset and flags: one starting in an hour is past its
		// sign-up end, which lies two hours before the start, and one that started a day ago has
		// ended.
		Store.Mate open = mate(me, "开放的活动", DAY);
		actor(open, other, "0");
		Store.Mate full = mate(me, "满员的活动", DAY);
		// One wanted place, taken by an approved actor, makes this mate full.
		full.RecruitNumber = 1;
		actor(full, other, "1");
		mate(me, "截止的活动", HOUR);
		mate(me, "结束的活动", -DAY);
		mate(me, "解散的活动", DAY).Dismissed = true;
		mate(me, "冻结的活动", DAY).Frozen = true;
		logIn(me);

		DaziManager dm = fromTheMeTab(R.id.my_activity, DaziManager.class);
		assertEquals("我的活动", text(dm, R.id.text));
		AllPublishDazi p = published(dm);
		ListView l = rows(list(p), 6);
		// Rows come in the reverse of creation order; the open mate counts its one pending
		// applicant out of the 6 wanted.
		String[] labels = { "冻结中", "招募解散", "已结束", "报名截止", "人数已满", "报名中(1/6)" };
		for (int i = 0; i < 6; i++) {
			assertEquals(labels[i], text(child(l, i), R.id.finddazi_item_status));
		}
		assertEquals("开放的活动", text(child(l, 5), R.id.finddazi_item_title));
		// a frozen one shows a notice; another opens its detail as mine
		Intent detail = frozenThenOpen(p, l, 0, 5);
		assertEquals(FindMatesInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(open.ActivityID, detail.getStringExtra("DaziID"));
		assertEquals("2", detail.getStringExtra("Entance"));
		assertEquals("3", detail.getStringExtra("Status"));
	}

	@Test
	public void disbandAnOpenMate() {
		String me = account("13900004201", "成员"), other = account("13900004202", "成员");
		Store.Mate m = mate(me, "要解散的活动", DAY);
		actor(m, other, "0");
		logIn(me);
		AllPublishDazi p = published(launch(DaziManager.class));
		ListView l = rows(list(p), 1);
		View row = longPress(l, 0);
		// Before disbanding, the expanded row hides its delete button; after disbanding it shows
		// it.
		assertEquals(View.GONE, row.findViewById(R.id.publish_delete).getVisibility());
		tap(row.findViewById(R.id.publishdazi_item_dismiss));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("解散招募", text(d, R.id.title));
		// The dialog counts the one pending applicant.
		assertEquals("该活动已有1报名,请选择或填写解散理由", text(d, R.id.dia_content));
		// Preset reason2 is stored as the dismiss reason 有事无法参加.
		tap(d.findViewById(R.id.reason2));
		tap(d.findViewById(R.id.dia_sure));
		waitForToast("活动已解散");
		row = child(l, 0);
		assertEquals("招募解散", text(row, R.id.finddazi_item_status));
		assertEquals(View.VISIBLE, row.findViewById(R.id.publish_delete).getVisibility());
		assertTrue(m.Dismissed);
		assertEquals("有事无法参加", m.DismissReason);
	}

	/** Done when: one account has a mate, the other applies, the first approves, the second sees it. */
	@Test
	public void approveOneApplicantAndRejectAnother() {
		String org = account("13900004301", "成员"), applicant = account("13900004302", "成员");
		final String other = account("13900004303", "成员"), third = account("13900004304", "成员");
		final Store.Mate m = mate(org, "周五夜场羽毛球", DAY);
		actor(m, other, "0");
		// other and third apply before the applicant, so the review list shows other first and the
		// applicant last.
		actor(m, third, "0");

		// the applicant applies from the mate's detail page
		logIn(applicant);
		final FindMatesInfoActivity detail = launch(FindMatesInfoActivity.class, new Intent()
				.putExtra("DaziID", m.ActivityID).putExtra("Entance", "0"));
		waitFor("the detail", new Cond() {
			public boolean ok() {
				return detail.findViewById(R.id.acinfo_jion).getVisibility() == View.VISIBLE;
			}
		});
		tap(detail.findViewById(R.id.acinfo_jion));
		ApplyJoinDaziActivity apply = follow(detail, ApplyJoinDaziActivity.class);
		tap(apply.findViewById(R.id.joindazi));
		waitForToast("申请成功");

		// the organiser reviews: my published -> look
		logIn(org);
		AllPublishDazi p = published(launch(DaziManager.class));
		final ListView l = rows(list(p), 1);
		// 3 of 6: the two pending applications plus the new one.
		assertEquals("报名中(3/6)", text(child(l, 0), R.id.finddazi_item_status));
		tap(longPress(l, 0).findViewById(R.id.publishdazi_item_look));
		CheckApply check = follow(p, CheckApply.class);
		assertEquals("查看报名", text(check, R.id.text));
		final ListView cl = rows(list(check), 3);
		assertEquals(other, text(child(cl, 0), R.id.join_item_phone));
		assertEquals(applicant, text(child(cl, 2), R.id.join_item_phone));
		// Row 2 is the applicant, row 1 is third and row 0 is other.
		tap(child(cl, 2).findViewById(R.id.allow));
		waitForToast("操作成功");
		assertEquals("已通过", text(child(cl, 2), R.id.status));
		// one rejected with a reason of their own, the next with the preset one, shown checked
		tap(child(cl, 1).findViewById(R.id.reject));
		Dialog d = ShadowDialog.getLatestDialog();
		tap(d.findViewById(R.id.reason3));
		((EditText) d.findViewById(R.id.reason3_reason)).setText("场地只够四个人");
		tap(d.findViewById(R.id.dia_sure));
		waitFor("the first rejection", new Cond() {
			public boolean ok() {
				return "已拒绝".equals(text(child(cl, 1), R.id.status));
			}
		});
		tap(child(cl, 0).findViewById(R.id.reject));
		d = ShadowDialog.getLatestDialog();
		assertEquals("拒绝理由", text(d, R.id.title));
		// The preset reason1 is checked when the dialog opens, and confirming uses it, stored as
		// 人数已满.
		assertTrue(((android.widget.RadioButton) d.findViewById(R.id.reason1)).isChecked());
		tap(d.findViewById(R.id.dia_sure));
		waitFor("the rejection", new Cond() {
			public boolean ok() {
				return "已拒绝".equals(text(child(cl, 0), R.id.status));
			}
		});
		// In the store, status 3 is rejected and status 1 approved.
		assertEquals("3", actor(m, other).ActorStatus);
		assertEquals("1", actor(m, applicant).ActorStatus);
		assertEquals("场地只够四个人", actor(m, third).RejectReason);
		assertEquals("人数已满", actor(m, other).RejectReason);
		// the count leaves out the rejected one
		p.onRefresh();
		waitFor("the new count", new Cond() {
			public boolean ok() {
				return "报名中(1/6)".equals(text(child(l, 0), R.id.finddazi_item_status));
			}
		});
		// the public list of applicants shows only the approved one, marked
		DaziAlreadyApply applied = launch(DaziAlreadyApply.class, new Intent()
				.putExtra("ActivityID", m.ActivityID));
		final GridView g = (GridView) applied.findViewById(R.id.appplyied);
		waitFor("the applicants", new Cond() {
			public boolean ok() {
				return g.getAdapter().getCount() == 1;
			}
		});
		View cell = g.getAdapter().getView(0, null, g);
		// Only the approved applicant appears in the public grid, with the passed mark visible.
		assertEquals("成员4302", text(cell, R.id.nickname));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.already_pass).getVisibility());

		// the applicant sees it approved among the mates joined
		logIn(applicant);
		ListView jl = rows(list(joined(launch(DaziManager.class))), 1);
		assertEquals("已通过", text(child(jl, 0), R.id.join_item_status));
	}

	@Test
	public void deleteAFinishedPublishedMate() {
		String me = account("13900004401", "成员");
		// It started a week ago, so it has ended and offers deletion but not disbanding.
		Store.Mate m = mate(me, "上周的活动", -7 * DAY);
		logIn(me);
		AllPublishDazi p = published(launch(DaziManager.class));
		ListView l = rows(list(p), 1);
		View row = longPress(l, 0);
		assertEquals("已结束", text(row, R.id.finddazi_item_status));
		assertEquals(View.GONE, row.findViewById(R.id.publishdazi_item_dismiss).getVisibility());
		tap(row.findViewById(R.id.publish_delete));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dia_delete_sure));
		// Zero rows are expected once the deletion goes through.
		rows(list(p), 0);
		assertTrue(m.Deleted);
		// the backend lists it no more
		p.onRefresh();
		waitForEmpty(p, "您还没有发布活动");
	}

	@Test
	public void myJoinedMatesByStatus() {
		String me = account("13900004501", "成员"), org = account("13900004502", "成员");
		Store.Mate frozen = mate(org, "冻结的活动", DAY);
		frozen.Frozen = true;
		// Actor status 0 is pending, 1 approved, 3 rejected and 4 quit.
		actor(frozen, me, "0");
		actor(mate(org, "结束的活动", -DAY), me, "1");
		Store.Mate dismissed = mate(org, "解散的活动", DAY);
		dismissed.Dismissed = true;
		actor(dismissed, me, "1");
		actor(mate(org, "退出的活动", DAY), me, "4");
		actor(mate(org, "拒绝的活动", DAY), me, "3");
		actor(mate(org, "通过的活动", DAY), me, "1");
		Store.Mate pending = mate(org, "待审核的活动", DAY);
		actor(pending, me, "0");
		logIn(me);

		AllJoinDazi j = joined(launch(DaziManager.class));
		ListView l = rows(list(j), 7);
		View first = child(l, 0);
		// The newest row, a pending application, shows no status label but offers withdrawal; the
		// others follow in reverse creation order.
		assertEquals(View.GONE, first.findViewById(R.id.join_item_status).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.join_item_join).getVisibility());
		String[] labels = { null, "已通过", "已被拒绝", "已退出", "招募解散", "已结束", "已冻结" };
		for (int i = 1; i < 7; i++) {
			assertEquals(labels[i], text(child(l, i), R.id.join_item_status));
		}
		// mate() makes every mate free, with cost type 1 and no cost, which shows as 免费.
		assertEquals("免费", text(first, R.id.join_item_price));
		// a frozen one shows a notice; another opens its detail as joined
		Intent detail = frozenThenOpen(j, l, 6, 0);
		assertEquals(pending.ActivityID, detail.getStringExtra("DaziID"));
		assertEquals("3", detail.getStringExtra("Entance"));
		assertEquals("0", detail.getStringExtra("Status"));
	}

	@Test
	public void quitAnApplication() {
		String me = account("13900004601", "成员"), org = account("13900004602", "成员");
		Store.Mate m = mate(org, "想退出的活动", DAY);
		actor(m, me, "0");
		Store.Mate approved = mate(org, "刚通过的活动", DAY);
		actor(approved, me, "0");
		logIn(me);
		ListView l = rows(list(joined(launch(DaziManager.class))), 2);
		// approved meanwhile: the list still offers to withdraw, the backend refuses
		actor(approved, me).ActorStatus = "1";
		quit(child(l, 0));
		waitForToast("当前不能退出");
		assertEquals(View.VISIBLE, child(l, 0).findViewById(R.id.join_item_join).getVisibility());
		// The refused withdrawal leaves the approval as it was.
		assertEquals("1", actor(approved, me).ActorStatus);

		// Row 1 is the still pending mate, created earlier.
		quit(child(l, 1));
		waitForToast("退出成功");
		assertEquals("已退出", text(child(l, 1), R.id.join_item_status));
		assertEquals("4", actor(m, me).ActorStatus);
		assertEquals("有事无法参加", actor(m, me).QuitReason);
	}

	/** Withdraws row's application for reason 没有空了. */
	private static void quit(View row) {
		// A pending row's withdraw button opens the quit dialog.
		tap(row.findViewById(R.id.join_item_join));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("退出申请", text(d, R.id.title));
		assertEquals("没有空了", text(d, R.id.reason2));
		tap(d.findViewById(R.id.reason2));
		tap(d.findViewById(R.id.dia_sure));
	}

	@Test
	public void deleteARejectedJoinedMate() {
		String me = account("13900004701", "成员"), org = account("13900004702", "成员");
		Store.Mate m = mate(org, "被拒绝的活动", DAY);
		// Status 3 means already rejected, so the joined row offers deletion.
		actor(m, me, "3");
		logIn(me);
		AllJoinDazi j = joined(launch(DaziManager.class));
		View row = longPress(rows(list(j), 1), 0);
		tap(row.findViewById(R.id.join_item_join_delete));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dia_delete_sure));
		rows(list(j), 0);
		// Deleting marks the application as deleted, not the mate.
		assertTrue(actor(m, me).Deleted);
		j.onRefresh();
		waitForEmpty(j, "您还没有参与任何搭子活动");
	}

	/** Reasons too short: the disband, reject and quit dialogs say so, stay open and send nothing. */
	@Test
	public void tooShortReasonsShowTheirMessageAndSendNothing() {
		String org = account("13900004801", "成员"), me = account("13900004802", "成员");
		Store.Mate m = mate(org, "理由太短的活动", DAY);
		actor(m, me, "0");
		logIn(org);
		AllPublishDazi p = published(launch(DaziManager.class));
		View row = longPress(rows(list(p), 1), 0);
		tap(row.findViewById(R.id.publishdazi_item_dismiss));
		// Disbanding needs at least 6 characters; 临时有事 has 4.
		reason(ShadowDialog.getLatestDialog(), "临时有事", "请输入不小于6个字符");
		assertFalse(m.Dismissed);

		// The same expanded row is used again after the cancel, this time to open the review list.
		tap(row.findViewById(R.id.publishdazi_item_look));
		ListView cl = rows(list(follow(p, CheckApply.class)), 1);
		tap(child(cl, 0).findViewById(R.id.reject));
		// Rejecting also needs 6 characters; 不合适 has 3.
		reason(ShadowDialog.getLatestDialog(), "不合适", "请输入不少于6个字符");
		assertEquals("0", actor(m, me).ActorStatus);

		logIn(me);
		ListView jl = rows(list(joined(launch(DaziManager.class))), 1);
		tap(child(jl, 0).findViewById(R.id.join_item_join));
		// Withdrawing needs 4 characters; 没空 has 2.
		reason(ShadowDialog.getLatestDialog(), "没空", "请输入不少于4个字符");
		assertEquals("0", actor(m, me).ActorStatus);
	}

	// ---- helpers ----

	private static Store st() {
		// The store of the backend server the tests run against, which the helpers below read and
		// change directly.
		return server().store();
	}

	/** A free mate of organiser's starting in `in` ms (2 hours long, sign-up closing 2 hours before), 6 wanted. */
	private static Store.Mate mate(String organiser, String title, long in) {
		// in may be negative, which places the start in the past.
		long start = System.currentTimeMillis() + in;
		Store.Mate m = mateAt(organiser, title, start);
		// The fields are set under the store's lock, the same lock actor() takes.
		synchronized (st()) {
			m.ActivityAddress = "黄龙体育中心";
			m.Latitude = 30.2689;
			m.Longitude = 120.1326;
			m.RecruitNumber = 6;
			m.ActivityCostType = "1";
			m.ActivityCost = null;
			// Sign-up closes two hours before the start, to the minute; for in = HOUR it lies one
			// hour in the past.
			m.RecruitEndDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(start - 2 * HOUR));
			m.ActivityExplain = "";
		}
		return m;
	}

	/** phone's application to m, made in the backend's state with the given ActorStatus. */
	private static Store.Actor actor(Store.Mate m, String phone, String status) {
		synchronized (st()) {
			// The new ActorID is one above the largest in any mate, so ids stay unique across the
			// store, and an empty store gives 1. Scanning and adding under one lock keeps two
			// calls from taking the same id. A non-numeric ActorID makes parseInt throw.
			int max = 0;
			for (Store.Mate x : st().Mates) {
				for (Store.Actor y : x.Actors) {
					max = Math.max(max, Integer.parseInt(y.ActorID));
				}
			}
			Store.Actor a = new Store.Actor();
			a.ActorID = (max + 1) + "";
			a.PhoneNum = phone;
			a.ActorContact = phone;
			a.ActorName = "";
			a.ActorMessage = "";
			a.ActorStatus = status;
			m.Actors.add(a);
			return a;
		}
	}

	/**
	 * Returns phone's first application to m; if there is none, the test fails with an
	 * AssertionError.
	 */
	private static Store.Actor actor(Store.Mate m, String phone) {
		synchronized (st()) {
			for (Store.Actor a : m.Actors) {
				if (a.PhoneNum.equals(phone)) {
					return a;
				}
			}
		}
		throw new AssertionError("no application of " + phone);
	}

	/** Tab 我发布的 of my mates. */
	private static AllPublishDazi published(DaziManager dm) {
		return tab(dm, 0, "我发布的");
	}

	/** Tab 我参与的 of my mates. */
	private static AllJoinDazi joined(DaziManager dm) {
		return tab(dm, 1, "我参与的");
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.all_dazi_list);
	}

	/** Row i as the list shows it now (laid out, after the pull-down header). */
	private static View child(ListView l, int i) {
		// Measuring and laying out at 480 by 4000 pixels makes the list create its rows as
		// children, reflecting the adapter's current data.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 4000);
		// The child index skips header views and shifts by the first visible position: with one
		// header and nothing scrolled, row 2 is child 3.
		return l.getChildAt(i + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	private static void itemClick(ListView l, int i) {
		// Idling before the click lets pending list work finish; idling after it lets the click's
		// dialog or activity start.
		idleFor(600);
		// The position counts the headers, as ListView does; the id is the row index.
		l.performItemClick(child(l, i), i + l.getHeaderViewsCount(), i);
		idleFor(100);
	}

	/** Row frozen (a frozen mate's) shows the frozen notice; row i then opens its detail: gives that intent. */
	private static Intent frozenThenOpen(Activity tab, ListView l, int frozen, int i) {
		itemClick(l, frozen);
		// The frozen row opens a notice dialog instead of a detail page, so nothing has been
		// started yet.
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.comm_dialog_content).contains("已被冻结"));
		itemClick(l, i);
		return nextStarted(tab);
	}

	/** A long press on row i expands its action buttons; gives the row. */
	private static View longPress(ListView l, int i) {
		// The row is looked up again after the long click, since the list may have rebuilt it.
		assertTrue(child(l, i).performLongClick());
		View row = child(l, i);
		// Published rows expand part3 and joined rows part4; whichever the row has must now be
		// visible.
		assertEquals(View.VISIBLE, row.findViewById(row.findViewById(R.id.part3) != null ? R.id.part3 : R.id.part4)
				.getVisibility());
		return row;
	}

	/** Picks the custom reason in a reason dialog, types text and confirms: expects the toast and the dialog still open. */
	private static void reason(Dialog d, String text, String toast) {
		tap(d.findViewById(R.id.reason3));
		((EditText) d.findViewById(R.id.reason3_reason)).setText(text);
		tap(d.findViewById(R.id.dia_sure));
		// The toast is read right after confirming; half a second of idling then shows the dialog
		// was not closed by a late reply.
		assertEquals(toast, lastToast());
		idleFor(500);
		assertTrue(d.isShowing());
		// Cancel closes the dialog, so the next step starts without it.
		tap(d.findViewById(R.id.dia_cancel));
	}

	private static void waitForEmpty(Activity a, final String label) {
		final TextView none = (TextView) a.findViewById(R.id.list_null);
		waitFor(label, new Cond() {
			public boolean ok() {
				// The empty notice must be visible and show this tab's own text.
				return none.getVisibility() == View.VISIBLE && label.equals(none.getText().toString());
			}
		});
		// The list itself must also hold no rows.
		assertEquals(0, count(list(a)));
	}
}
