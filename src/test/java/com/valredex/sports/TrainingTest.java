package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valredex.sports.activity.ClassInfoActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.PayClassActivity;
import com.valredex.sports.activity.PayDialogActivity;
import com.valredex.sports.activity.RefundActivity;
import com.valredex.sports.activity.VenueInfoTextActivity;
import com.valredex.sports.classorder.AllClassOrders;
import com.valredex.sports.classorder.ClassOrderDetailActivity;
import com.valredex.sports.classorder.ClassOrdersManager;
import com.valredex.sports.config.UrlConfig;
import com.valredex.sports.entity.FindClass;
import com.valredex.sports.fragment.FindTrainFragment;
import com.valredex.sports.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/**
 * Training classes: nothing in the app's navigation opens these screens, so each
 * test starts them as the host does (the manifest's activities, by intent; the training tab's
 * fragment in the main screen). Each test has its own account.
 */
public class TrainingTest extends AppTest {

	@Test
	public void signUpForACourseAndFindTheOrderInMyCourseOrders() throws Exception {
		String phone = account("13900004901", "学员");
		logIn(phone);
		final ClassInfoActivity info = course("7001", "青少年羽毛球培训班");
		assertEquals("羽毛球", text(info, R.id.classsport));
		assertEquals("￥980", text(info, R.id.discountprice));
		assertEquals("黄龙体育中心", text(info, R.id.host));
		String recruit = text(info, R.id.recruit);
		int signedUp = Integer.parseInt(recruit.replaceAll(".*已报(\\d+)人.*", "$1"));
		assertTrue(info.findViewById(R.id.class_book).isEnabled());

		// the venue's introduction
		click(info.findViewById(R.id.enter_venue));
		final VenueInfoTextActivity venue = follow(info, VenueInfoTextActivity.class);
		waitFor("the venue", new Cond() {
			public boolean ok() {
				return text(venue, R.id.text).equals("黄龙体育中心");
			}
		});
		assertTrue(text(venue, R.id.protocol).length() > 0);

		click(info.findViewById(R.id.class_book));
		PayClassActivity pay = follow(info, PayClassActivity.class);
		assertEquals("羽毛球", text(pay, R.id.sportname));
		assertEquals("￥980", text(pay, R.id.totalprice));
		EditText contact = (EditText) pay.findViewById(R.id.orderPhoneNum);
		assertEquals(phone, contact.getText().toString());

		// a bad contact phone is refused before anything is sent
		contact.setText("1390000490");
		click(pay.findViewById(R.id.order_now));
		assertEquals("请输入正确的手机号码", lastToast());
		assertEquals(0, orders(phone).size());

		contact.setText("13912345678");
		click(pay.findViewById(R.id.order_now));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认下单？", text(confirm, R.id.content));
		click(confirm.findViewById(R.id.sure));
		opened(pay);
		assertEquals("成功下单！", lastToast());
		Store.Order order = orders(phone).get(0);
		assertEquals("7001", order.CourseID);
		assertEquals("13912345678", order.OrderPhoneNum);

		// paying goes to the billing service, which leaves it unpaid
		PayDialogActivity payDialog = follow(pay, PayDialogActivity.class);
		assertEquals("青少年羽毛球培训班", text(payDialog, R.id.pay_venue));
		assertEquals("￥980", text(payDialog, R.id.pay_price));
		ListView ways = (ListView) payDialog.findViewById(R.id.pay_list);
		ways.performItemClick(ways.getAdapter().getView(1, null, ways), 1, 1);
		click(payDialog.findViewById(R.id.do_pay));
		waitForToast("订单未支付");
		assertEquals("1", order.OrderStatus);

		// the course now counts the sign-up and can't be booked again
		ClassInfoActivity again = course("7001", "青少年羽毛球培训班");
		assertEquals(recruit.replace("已报" + signedUp, "已报" + (signedUp + 1)), text(again, R.id.recruit));
		assertFalse(again.findViewById(R.id.class_book).isEnabled());

		// my course orders, unpaid tab
		ClassOrdersManager mine = launch(ClassOrdersManager.class);
		assertEquals("我预订的课程", text(mine, R.id.text));
		AllClassOrders unpaid = tab(mine, 1);
		View row = row(rows(unpaid, 1), 0);
		assertEquals("青少年羽毛球培训班", text(row, R.id.class_title));
		assertEquals("总价：980元", text(row, R.id.orders_sum));
		assertEquals("付款", text(row, R.id.all_orders_button));
		click(row.findViewById(R.id.all_orders_button));
		assertEquals("￥980", text(follow(unpaid, PayDialogActivity.class), R.id.pay_price));
	}

	@Test
	public void aCourseThatFailsToLoadOpensNothingFromItsBookAddressOrVenue() {
		ClassInfoActivity info = courseScreen("7999", "停办的课程");
		// the backend knows no such course: the page keeps only the title it was opened with
		waitForToast("没有这个课程");
		assertEquals("停办的课程", text(info, R.id.text));
		click(info.findViewById(R.id.class_book));
		click(info.findViewById(R.id.classaddress));
		click(info.findViewById(R.id.enter_venue));
		assertNull(nextStarted(info));
		assertFalse(info.isFinishing());
	}

	@Test
	public void cancelACourseOrderInItsDetailThenDeleteItFromTheList() throws Exception {
		String phone = account("13900004902", "学员");
		logIn(phone);
		String no = signUp(phone, "7001");
		ClassOrdersManager mine = launch(ClassOrdersManager.class);
		AllClassOrders all = tab(mine, 0);
		final ListView list = rows(all, 1);
		list.performItemClick(row(list, 0), 1, 1);

		ActivityController<ClassOrderDetailActivity> c = Robolectric.buildActivity(ClassOrderDetailActivity.class,
				nextStarted(all)).setup();
		final ClassOrderDetailActivity detail = c.get();
		waitFor("the order", new Cond() {
			public boolean ok() {
				return text(detail, R.id.order_num).length() > 0;
			}
		});
		assertEquals(no, text(detail, R.id.order_num));
		assertEquals("青少年羽毛球培训班", text(detail, R.id.classname));
		assertEquals("未付款", text(detail, R.id.order_key));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.could_pay).getVisibility());
		// its 去付款 opens the pay screen with the order
		click(detail.findViewById(R.id.paytext));
		Activity pay = follow(detail, PayDialogActivity.class);
		assertEquals("青少年羽毛球培训班", text(pay, R.id.pay_venue));
		assertEquals("￥980", text(pay, R.id.pay_price));
		Button cancel = (Button) detail.findViewById(R.id.orders_button);
		assertEquals("取消订单", cancel.getText().toString());
		click(cancel);
		waitForToast("订单已取消");
		assertEquals("6", orders(phone).get(0).OrderStatus);
		assertEquals(View.GONE, detail.findViewById(R.id.could_pay).getVisibility());
		c.pause().stop().destroy();

		// back in the list, pulling it down shows the order cancelled, and it can be deleted
		all.onRefresh();
		waitFor("the cancelled order", new Cond() {
			public boolean ok() {
				return "取消订单".equals(text(row(list, 0), R.id.all_orders_button));
			}
		});
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		click(row.findViewById(R.id.delete));
		waitFor("the delete", new Cond() {
			public boolean ok() {
				return count(list) == 0;
			}
		});
		assertEquals(0, orders(phone).size());
	}

	@Test
	public void refundAPaidCourseOrderFromItsDetail() throws Exception {
		String phone = account("13900004903", "学员");
		logIn(phone);
		String no = signUp(phone, "7001");
		server().markPaid(no);
		final ClassOrderDetailActivity detail = launch(ClassOrderDetailActivity.class, new Intent().putExtra("OrderNo", no));
		waitFor("the order", new Cond() {
			public boolean ok() {
				return "申请退款".equals(text(detail, R.id.orders_button));
			}
		});
		click(detail.findViewById(R.id.orders_button));
		RefundActivity r = follow(detail, RefundActivity.class);
		assertEquals("预订场地:  黄龙体育中心", text(r, R.id.refund_venue));
		assertEquals("退款金额:  ￥980", text(r, R.id.refund_money));
		tap(r.findViewById(R.id.refund_reason2));
		tap(r.findViewById(R.id.refund));
		opened(r);
		assertEquals("退款已受理", lastToast());
		assertEquals("9", orders(phone).get(0).OrderStatus);
		assertEquals("计划有变，不能去运动。", orders(phone).get(0).RefundReason);
	}

	@Test
	public void theTrainingTabOpensTheServersSignUpPage() throws Exception {
		MainActivity main = openMain().get();
		// added to the main screen under its tag, as the old bottom menu (BottomMenuLayout) pushed it
		main.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, FindTrainFragment.newInstance(null), FindTrainFragment.TAG).commitAllowingStateLoss();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("培训报名", main.txtTitle.getText().toString());
		WebView web = (WebView) main.findViewById(R.id.web_train);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(UrlConfig.PRE + "/", url);
		String page = new String(get(url), "UTF-8");
		assertTrue(page, page.contains("青少年羽毛球培训班") && page.contains("瑜伽入门课"));
	}

	// ---- helpers ----

	/** A course's page, opened as a course list would: its summary (id and title) under TAG. */
	private static ClassInfoActivity course(String id, String title) {
		final ClassInfoActivity a = courseScreen(id, title);
		waitFor("the course", new Cond() {
			public boolean ok() {
				return text(a, R.id.classname).length() > 0;
			}
		});
		return a;
	}

	/** A course's page as a course list opens it, before its detail has come. */
	private static ClassInfoActivity courseScreen(String id, String title) {
		FindClass f = new FindClass();
		f.CourseID = id;
		f.CourseTitle = title;
		Bundle b = new Bundle();
		b.putSerializable(ClassInfoActivity.TAG, f);
		return launch(ClassInfoActivity.class, new Intent().putExtras(b));
	}

	/** Signs phone up for a course as PayClassActivity sends it; gives the order number. */
	private static String signUp(String phone, String course) throws Exception {
		post(UrlConfig.ReverseCourse, JsonUtil.classOrderInfo(phone, course, phone));
		return orders(phone).get(0).OrderNo;
	}

	/** phone's course orders in the backend (not deleted), newest first. */
	private static List<Store.Order> orders(String phone) {
		List<Store.Order> out = new ArrayList<Store.Order>();
		synchronized (server().store()) {
			for (Store.Order o : server().store().orders) {
				if (o.PhoneNum.equals(phone) && o.CourseID != null && !o.Deleted) {
					out.add(0, o);
				}
			}
		}
		return out;
	}

	private static final String[] TABS = { "全部订单", "未付款", "未消费", "未评价" };

	/** Selects tab i of my course orders and gives its AllClassOrders. */
	private static AllClassOrders tab(ClassOrdersManager m, int i) {
		return tab(m, i, TABS[i]);
	}

	/** The tab's list, once it shows n orders. */
	private static ListView rows(AllClassOrders tab, int n) {
		return rows((ListView) tab.findViewById(R.id.all_orders_list), n);
	}
}
