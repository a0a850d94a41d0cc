package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.SwipeListView;
import com.valredex.sports.activity.PaySuccessActivity;
import com.valredex.sports.activity.PaymentActivity;
import com.valredex.sports.activity.RefundActivity;
import com.valredex.sports.activity.RefundHelp;
import com.valredex.sports.activity.VenueInfoActivity;
import com.valredex.sports.config.UrlConfig;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.venueorders.AllOrders;
import com.valredex.sports.venueorders.OrderDetailActivity;
import com.valredex.sports.venueorders.OrdersManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * My venue orders by status tab, an order's detail with its consume code and
 * QR, deleting an order, requesting a refund. Each test has its own account; its orders are placed
 * over HTTP as OrderEnsureAndPay sends them (a swimming ticket for today), and only the test marks
 * one paid (payment is a billing service).
 */
public class OrdersTest extends AppTest {

	private static final String[] TABS = { "全部订单", "未付款", "未消费", "其他" };

	@Test
	public void myOrdersByStatusTabFromTheMeTab() throws Exception {
		String phone = account("13900002901", "订单");
		for (int i = 0; i < 10; i++) {
			order(phone);
		}
		String paid = order(phone);
		assertTrue(server().markPaid(paid));
		String expired = order(phone);
		expire(expired);
		logIn(phone);

		OrdersManager orders = fromTheMeTab(R.id.my_order, OrdersManager.class);
		assertEquals("我的订单", text(orders, R.id.text));

		// all orders, newest first, ten to a page
		AllOrders all = tab(orders, 0);
		ListView list = rows(all, 10);
		assertEquals("已过期", status(list, 0));
		assertEquals("未消费", status(list, 1));
		assertEquals("未付款", status(list, 2));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.o_pay).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.o_pay).getVisibility());
		assertEquals("￥40", text(row(list, 2), R.id.o_price));
		// pull up loads the next page, then nothing more; pull down starts again from the first
		pull(all, false);
		assertEquals(12, count(list));
		pull(all, false);
		assertEquals(12, count(list));
		pull(all, true);
		assertEquals(10, count(list));

		list = rows(tab(orders, 1), 10);
		assertEquals("未付款", status(list, 9));
		list = rows(tab(orders, 2), 1);
		assertEquals("未消费", status(list, 0));
		list = rows(tab(orders, 3), 1);
		assertEquals("已过期", status(list, 0));
	}

	@Test
	public void anOrdersDetailShowsItsConsumeCodeInFoursAndItsQr() throws Exception {
		String phone = account("13900002902", "订单");
		String no = order(phone);
		server().markPaid(no);
		logIn(phone);
		OrdersManager orders = launch(OrdersManager.class);
		AllOrders unused = tab(orders, 2);
		ListView list = rows(unused, 1);
		list.performItemClick(row(list, 0), 1, 1);

		final OrderDetailActivity d = follow(unused, OrderDetailActivity.class);
		waitFor("the order's detail", new Cond() {
			public boolean ok() {
				return text(d, R.id.cosumecode).length() > 0;
			}
		});
		String key = stored(no).ConsumeKey;
		assertEquals(12, key.length());
		assertEquals("消费密码:\t" + key.substring(0, 4) + " " + key.substring(4, 8) + " " + key.substring(8) + " ",
				text(d, R.id.cosumecode));
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		assertEquals("有效期限:\t" + today, text(d, R.id.detailvalid));
		assertEquals("申请退款", text(d, R.id.couldrefund));
		assertTrue(text(d, R.id.detailareadate).startsWith("日期:\t" + today + " 周"));
		assertEquals("订单号码:\t" + no, text(d, R.id.orderdetailorderno));
		assertEquals("手机号码:\t" + phone, text(d, R.id.orderdetailphone));
		assertEquals(View.GONE, d.findViewById(R.id.orderdetail_bottom).getVisibility());
		// the QR code is the consume code (ZXing, 250 px)
		Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.codeImg)).getDrawable()).getBitmap();
		assertEquals(250, qr.getWidth());
		int[] px = new int[250 * 250];
		qr.getPixels(px, 0, 250, 0, 0, 250, 250);
		assertEquals(key, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(250, 250, px))))
				.getText());

		// "enter venue" asks whether the venue books online, and opens its detail page
		tap(d.findViewById(R.id.orderdetailenter));
		opened(d);
		Intent venue = nextStarted(d);
		assertEquals(VenueInfoActivity.class.getName(), venue.getComponent().getClassName());
		assertEquals("1001", venue.getStringExtra("VenueID"));
	}

	@Test
	public void deleteAnOrderFromItsSwipedOpenRow() throws Exception {
		String phone = account("13900002903", "订单");
		String no = order(phone);
		expire(no);
		logIn(phone);
		OrdersManager orders = launch(OrdersManager.class);
		AllOrders other = tab(orders, 3);
		ListView list = rows(other, 1);

		View row = swipeOpen(list, 0);
		tap(row.findViewById(R.id.o_delete));
		Dialog sure = ShadowDialog.getLatestDialog();
		tap(sure.findViewById(R.id.dia_delete_sure));
		rows(other, 0);
		assertTrue(stored(no).Deleted);
		// the backend lists it no more
		pull(other, true);
		assertEquals("抱歉，没有此类订单~", text(other, R.id.o_list_null));
	}

	@Test
	public void requestARefundFromTheOrdersDetail() throws Exception {
		String phone = account("13900002904", "订单");
		String no = order(phone);
		server().markPaid(no);
		logIn(phone);
		final OrderDetailActivity d = launch(OrderDetailActivity.class,
				new Intent().putExtra("OrderNo", no));
		waitFor("the order's detail", new Cond() {
			public boolean ok() {
				return text(d, R.id.couldrefund).length() > 0;
			}
		});
		tap(d.findViewById(R.id.couldrefund));
		RefundActivity r = follow(d, RefundActivity.class);
		assertEquals("预订场地:  黄龙体育中心", text(r, R.id.refund_venue));
		assertEquals("退款金额:  ￥40", text(r, R.id.refund_money));
		tap(r.findViewById(R.id.clear_msg));
		assertEquals("退款帮助", text(follow(r, RefundHelp.class), R.id.text));

		CheckBox plansChanged = (CheckBox) r.findViewById(R.id.refund_reason2);
		tap(plansChanged);
		assertTrue(plansChanged.isChecked());
		tap(r.findViewById(R.id.refund));
		opened(r);
		assertEquals("退款已受理", lastToast());
		assertTrue(r.isFinishing());
		assertEquals("9", stored(no).OrderStatus);
		assertEquals("计划有变，不能去运动。", stored(no).RefundReason);
		// back in my orders, it is among the others, being refunded
		OrdersManager orders = follow(r, OrdersManager.class);
		ListView list = rows(tab(orders, 3), 1);
		assertEquals("退款中", status(list, 0));
	}

	@Test
	public void harmlessMistakesShowTheirMessageAndSendNothing() throws Exception {
		String phone = account("13900002905", "订单");
		String unpaid = order(phone);
		String paid = order(phone);
		server().markPaid(paid);
		logIn(phone);

		// an unpaid order can't be deleted: no confirmation, nothing sent
		OrdersManager orders = launch(OrdersManager.class);
		ListView list = rows(tab(orders, 0), 2);
		View row = swipeOpen(list, 1);
		Dialog before = ShadowDialog.getLatestDialog();
		tap(row.findViewById(R.id.o_delete));
		assertEquals("该类订单无法删除~", lastToast());
		assertTrue(ShadowDialog.getLatestDialog() == before);
		assertEquals(0, row.getScrollX());
		assertEquals(2, count(list));
		assertFalse(stored(unpaid).Deleted);

		// a refund with no reason ticked
		RefundActivity r = launch(RefundActivity.class, new Intent()
				.putExtra("orderno", paid).putExtra("ordermoney", "40").putExtra("ordervenue", "黄龙体育中心"));
		tap(r.findViewById(R.id.refund));
		assertEquals("请选择退款理由~", lastToast());
		idleFor(1000);
		assertNull(nextStarted(r));
		assertEquals("2", stored(paid).OrderStatus);
	}

	@Test
	public void anOrderPaidFromItsDetailNoLongerOffersPaymentWhenTheDetailComesBack() throws Exception {
		String phone = account("13900002906", "订单");
		String no = order(phone);
		logIn(phone);
		ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("OrderNo", no)).setup();
		final OrderDetailActivity d = c.get();
		final View payBar = d.findViewById(R.id.orderdetail_bottom);
		waitFor("the pay bar", new Cond() {
			public boolean ok() {
				return payBar.getVisibility() == View.VISIBLE;
			}
		});
		tap(d.findViewById(R.id.orderdetailpay));
		PaymentActivity pay = follow(d, PaymentActivity.class);
		server().markPaid(no);
		BookingTest.payWithWechat(pay);
		opened(pay);
		tap(follow(pay, PaySuccessActivity.class).findViewById(R.id.returnback));
		// the detail comes back and reloads the order, paid now
		comesBack(c);
		waitFor("the paid order", new Cond() {
			public boolean ok() {
				return text(d, R.id.cosumecode).length() > 0;
			}
		});
		assertEquals(View.GONE, payBar.getVisibility());
	}

	@Test
	public void leavingMyOrdersBeforeTheNextPageArrivesIsHarmless() throws Exception {
		String phone = account("13900002907", "订单");
		for (int i = 0; i < 12; i++) {
			order(phone);
		}
		logIn(phone);
		// the all-orders tab as OrdersManager starts it
		ActivityController<AllOrders> c = Robolectric.buildActivity(AllOrders.class,
				new Intent("0", null, app(), AllOrders.class)).setup();
		rows(c.get(), 10);
		synchronized (server().store()) {
			// pulled up for the next page, and left before the backend answers
			assertTrue(((PullToRefreshSwipeListView) c.get().findViewById(R.id.pull_refresh_list)).startRefreshing(false));
			c.pause().stop().destroy();
		}
		// that answer comes to the closed screen; opened again, my orders still page
		AllOrders all = tab(launch(OrdersManager.class), 0);
		rows(all, 10);
		pull(all, false);
		assertEquals(12, count(list(all)));
	}

	// ---- helpers ----

	/** Places an order for one swimming ticket today as OrderEnsureAndPay sends it; it is unpaid. */
	private static String order(String phone) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String json = JsonUtil.orderInfo(phone, "1001", "102", "1", today, "2001", "1", "40", phone, null, "");
		return new JSONObject(post(UrlConfig.PlaceOrder, json)).getJSONObject("Response").getString("OrderNo");
	}

	/** Lets an unpaid order run past its 15-minute pay window (the backend then expires it). */
	private static void expire(String no) {
		synchronized (server().store()) {
			stored(no).Created -= 16 * 60000L;
		}
	}

	/** Selects tab i of my orders and gives its AllOrders. */
	private static AllOrders tab(OrdersManager orders, int i) {
		return tab(orders, i, TABS[i]);
	}

	private static ListView list(AllOrders tab) {
		return ((PullToRefreshSwipeListView) tab.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The tab's list, once it shows n orders. */
	private static ListView rows(AllOrders tab, int n) {
		return rows(list(tab), n);
	}

	private static String status(ListView l, int i) {
		return text(row(l, i), R.id.o_status);
	}

	/** Swipes order i's row open to show its actions, as letting go of a swipe does. */
	private static View swipeOpen(ListView l, int i) {
		int position = i + l.getHeaderViewsCount();
		((SwipeListView) l).openItem(position);
		View row = l.getChildAt(position - l.getFirstVisiblePosition());
		assertTrue(row.getScrollX() > 0);
		return row;
	}

	/** Pulls the list down (refresh) or up (more) and lets go; waits for the answer. */
	private static void pull(AllOrders tab, boolean down) {
		final PullToRefreshSwipeListView p = (PullToRefreshSwipeListView) tab.findViewById(R.id.pull_refresh_list);
		assertTrue(p.startRefreshing(down));
		waitFor("the list's refresh", new Cond() {
			public boolean ok() {
				return !p.isRefreshing();
			}
		});
	}
}
