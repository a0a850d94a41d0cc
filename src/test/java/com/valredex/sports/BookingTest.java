/*
 * Books at venue 1001 through the app's screens, each test as a different seed account. The venue
 * page's area tabs lead to hourly slots, tickets and a member card, and its coupon list leads to a
 * coupon. Every path ends on the order screen, where confirm taps order and keeps the intent sent
 * to the pay screen in payIntent. The tests then launch PaymentActivity from that intent. Each
 * order is checked against the backend's stored copy: goods type, count, money and date, and for
 * slots, their status in the hour grid. GoodsType is "0" for slots, "1" for tickets, "2" for a
 * card and "3" for a coupon.
 */
package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valredex.sports.activity.CouponDetailActivity;
import com.valredex.sports.activity.HourAreaActivity;
import com.valredex.sports.activity.OrderEnsureAndPay;
import com.valredex.sports.activity.PaySuccessActivity;
import com.valredex.sports.activity.PaymentActivity;
import com.valredex.sports.activity.TicketAreaActivity;
import com.valredex.sports.activity.VenueInfoActivity;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.fragment.AreaFragment;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/**
 * From a bookable venue's page, hourly slots, tickets, a member card and a coupon are
 * ordered; the order is confirmed and paid, which stays unpaid until the billing service (the
 * test) pays it; a paid order shows its consume code.
 */
public class BookingTest extends AppTest {

	@Test
	public void slotsPickedFromTheVenuePageArePreBookedOrderedAndStayUnpaid() throws Exception {
		logIn("13800000001");
		VenueInfoActivity venue = venuePage("1001");
		// Tab 0 lists days, and seven are shown.
		ListView days = areaRows(venue, 0);
		assertEquals(7, days.getAdapter().getCount());
		days.performItemClick(null, 1, 1);
		HourAreaActivity hours = follow(venue, HourAreaActivity.class);
		// freeSlots collects the grid's cells tagged with a column, row by row, so free.get(0) is
		// the first free cell drawn.
		List<TextView> free = freeSlots(hours);
		// four slots at most: a fifth is refused
		for (int i = 0; i < 5; i++) {
			click(free.get(i));
		}
		assertEquals(app().getString(R.string.venuehour), dialogText());
		HListView chosen = (HListView) hours.findViewById(R.id.display_seclect);
		assertEquals(4, chosen.getAdapter().getCount());
		// a slot is let go by tapping it again, or its chip
		click(free.get(3));
		chosen.performItemClick(null, 2, 2);
		// Runs the messages the chip tap posted before the count is read.
		idleFor(0);
		assertEquals(2, chosen.getAdapter().getCount());
		// Each cell's text is its price. The label uses Java's double formatting, so 50 and 60
		// give "预定 ￥110.0".
		double total = Double.parseDouble(free.get(0).getText().toString())
				+ Double.parseDouble(free.get(1).getText().toString());
		TextView book = (TextView) hours.findViewById(R.id.bookButton);
		assertEquals("预定 ￥" + total, book.getText().toString());
		tap(book);
		// The order screen opens only once the app's request to the backend has answered, so this
		// waits for it.
		opened(hours);
		OrderEnsureAndPay sure = follow(hours, OrderEnsureAndPay.class);
		assertEquals(2, ((ListView) sure.findViewById(R.id.order_hour)).getAdapter().getCount());
		assertEquals("￥" + total, text(sure, R.id.orderprice1));

		AllOrder sent = confirm(sure);
		Store.Order order = stored(sent.getOrderNo());
		assertEquals("0", order.GoodsType);
		assertEquals(2, order.Slots.size());
		assertEquals(total, order.Money, 0.001);
		// booked slots are no longer free
		for (String[] slot : order.Slots) {
			assertEquals("1", status("1001", "101", order.Date, slot[0], Integer.parseInt(slot[1])));
		}

		// payIntent is the intent that confirm took from the order screen.
		PaymentActivity pay = launch(PaymentActivity.class, payIntent);
		assertEquals("黄龙体育中心", text(pay, R.id.pay_venue));
		assertEquals("x 2", text(pay, R.id.pay_num));
		assertEquals("￥" + total, text(pay, R.id.pay_price));
		payWithWechat(pay);
		// The backend still holds the order unpaid, so the pay screen only toasts and opens
		// nothing, and OrderStatus stays "1".
		waitForToast("订单未支付");
		assertNull(nextStarted(pay));
		assertEquals("1", order.OrderStatus);
	}

	@Test
	public void ticketsAreOrderedForTheChosenDayQuantityAndContactPhone() throws Exception {
		logIn("13800000002");
		VenueInfoActivity venue = venuePage("1001");
		// On tab 1, row 0 is the ticket, and row 1 is the member card the next test orders.
		ListView tickets = areaRows(venue, 1);
		tickets.performItemClick(null, 0, 0);
		final TicketAreaActivity ticket = follow(venue, TicketAreaActivity.class);
		waitFor("the tickets", new Cond() {
			public boolean ok() {
				ListView l = (ListView) ticket.findViewById(R.id.ticket);
				return l.getAdapter() != null && l.getAdapter().getCount() == 1;
			}
		});
		GridView dates = (GridView) ticket.findViewById(R.id.time_list);
		assertEquals(7, dates.getAdapter().getCount());
		// The date cell at position 2 is what makes the stored date equal inDays(2) at the end.
		dates.performItemClick(null, 2, 2);
		tap(ticket.findViewById(R.id.bookButton_1));
		OrderEnsureAndPay sure = follow(ticket, OrderEnsureAndPay.class);
		assertEquals("06:30-21:30", text(sure, R.id.cardAndTicket));
		// One increase takes the quantity from 1 to 2, and ￥80 means 40 each.
		click(sure.findViewById(R.id.increase));
		assertEquals("2", text(sure, R.id.type_num));
		assertEquals("￥80", text(sure, R.id.orderprice1));

		// a contact phone that is no phone number sends nothing
		int orders = server().store().orders.size();
		// Seven digits fail the app's own check. The toast comes at once and the order count stays
		// the same.
		type(sure, R.id.orderPhoneNum, "1380000");
		tap(sure.findViewById(R.id.orderimmediately));
		assertEquals("请输入正确的手机号码", lastToast());
		assertEquals(orders, server().store().orders.size());

		type(sure, R.id.orderPhoneNum, "13912345678");
		// an emptied quantity: the server refuses it, the app shows why, and no order is made
		type(sure, R.id.type_num, "");
		tap(sure.findViewById(R.id.orderimmediately));
		waitFor("the refusal", new Cond() {
			public boolean ok() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.comm_dialog_content) != null
						&& "购买数量须为不小于1的整数".equals(text(d, R.id.comm_dialog_content));
			}
		});
		assertEquals(orders, server().store().orders.size());
		// The quantity is set back to 2 before the real order is confirmed.
		type(sure, R.id.type_num, "2");
		Store.Order order = stored(confirm(sure).getOrderNo());
		assertEquals("1", order.GoodsType);
		assertEquals("2001", order.GoodsID);
		assertEquals(2, order.Count);
		assertEquals(80, order.Money, 0.001);
		assertEquals("13912345678", order.OrderPhoneNum);
		assertEquals(inDays(2), order.Date);
	}

	@Test
	public void aMemberCardIsOrderedAndOncePaidShowsItsConsumeCode() throws Exception {
		logIn("13800000003");
		VenueInfoActivity venue = venuePage("1001");
		ListView rows = areaRows(venue, 1);
		rows.performItemClick(null, 1, 1);
		OrderEnsureAndPay sure = follow(venue, OrderEnsureAndPay.class);
		assertEquals("游泳月卡", text(sure, R.id.cardAndTicket));
		assertEquals("自购买日起30天内不限次数", text(sure, R.id.cardstatement));
		AllOrder sent = confirm(sure);
		Store.Order order = stored(sent.getOrderNo());
		assertEquals("2", order.GoodsType);
		assertEquals(480, order.Money, 0.001);

		PaymentActivity pay = launch(PaymentActivity.class, payIntent);
		// only the billing service pays; then the pay screen finds the order paid
		server().markPaid(sent.getOrderNo());
		payWithWechat(pay);
		opened(pay);
		final PaySuccessActivity done = follow(pay, PaySuccessActivity.class);
		assertEquals("黄龙体育中心", text(done, R.id.paysuccess_venue));
		assertEquals("游泳月卡", text(done, R.id.paysuccess_name));
		// The consume code appears only after the success screen has loaded it, so this waits.
		waitFor("the consume code", new Cond() {
			public boolean ok() {
				return text(done, R.id.paysuccess_pwd).length() > 0;
			}
		});
		// The code shown must be the backend's ConsumeKey for this order.
		assertEquals(order.ConsumeKey, text(done, R.id.paysuccess_pwd));
	}

	@Test
	public void aCouponOpenedFromTheVenuePageIsBoughtWithinItsLimit() throws Exception {
		logIn("13800000003");
		VenueInfoActivity venue = venuePage("1001");
		final ListView coupons = (ListView) venue.findViewById(R.id.coupon);
		waitFor("the venue's coupons", new Cond() {
			public boolean ok() {
				return coupons.getAdapter() != null;
			}
		});
		// Row 1 of the venue's coupon list is the coupon ordered here.
		coupons.performItemClick(null, 1, 1);
		final CouponDetailActivity coupon = follow(venue, CouponDetailActivity.class);
		assertEquals("羽毛球2小时体验券", text(coupon, R.id.text));
		waitFor("the coupon", new Cond() {
			public boolean ok() {
				return text(coupon, R.id.c_price).length() > 0;
			}
		});
		assertEquals("￥49", text(coupon, R.id.c_price));
		assertEquals("限购数量:\t2", text(coupon, R.id.c_res));
		click(coupon.findViewById(R.id.c_book));
		OrderEnsureAndPay sure = follow(coupon, OrderEnsureAndPay.class);
		assertEquals("限购2张", text(sure, R.id.tv_district));
		// no more than the limit
		click(sure.findViewById(R.id.increase));
		click(sure.findViewById(R.id.increase));
		assertEquals("2", text(sure, R.id.type_num));
		assertEquals("￥98", text(sure, R.id.orderprice1));
		Store.Order order = stored(confirm(sure).getOrderNo());
		assertEquals("3", order.GoodsType);
		assertEquals("501", order.GoodsID);
		assertEquals(2, order.Count);
		assertEquals(98, order.Money, 0.001);
	}

	// ---- the app's ways in, and what the backend keeps ----

	private Intent payIntent;

	/** A bookable venue's page, opened as the venue list opens it. */
	static VenueInfoActivity venuePage(String id) {
		// Opens the venue page with the extras the venue list sends, and an empty VenueName.
		return launch(VenueInfoActivity.class, new Intent().putExtra("VenueID", id).putExtra("VenueName", "")
				.putExtra("Entrance", "1"));
	}

	/** The rows of the venue page's area tab once that area has loaded. */
	static ListView areaRows(VenueInfoActivity venue, final int tab) {
		// Waits until the pager has a page at index tab, selects it, and then waits until that
		// page's fragment list has rows. The list is looked up again on each check.
		final ViewPager areas = (ViewPager) venue.findViewById(R.id.venue_areainfo);
		waitFor("the areas", new Cond() {
			public boolean ok() {
				return areas.getAdapter() != null && areas.getAdapter().getCount() > tab;
			}
		});
		areas.setCurrentItem(tab);
		final AreaFragment area = (AreaFragment) ((FragmentPagerAdapter) areas.getAdapter()).getItem(tab);
		waitFor("the area's rows", new Cond() {
			public boolean ok() {
				ListView l = (ListView) area.getView().findViewById(R.id.venue_area_list);
				return l.getAdapter() != null && l.getAdapter().getCount() > 0;
			}
		});
		return (ListView) area.getView().findViewById(R.id.venue_area_list);
	}

	/** Confirms the order and returns the order handed to the pay screen (kept in payIntent). */
	AllOrder confirm(OrderEnsureAndPay sure) {
		// tap pauses first, so the order screen's double-tap guard lets the tap through.
		tap(sure.findViewById(R.id.orderimmediately));
		opened(sure);
		// opened only peeks at the intent, so nextStarted takes it here. Later calls then see only
		// newer intents.
		payIntent = nextStarted(sure);
		assertEquals(PaymentActivity.class.getName(), payIntent.getComponent().getClassName());
		return (AllOrder) payIntent.getSerializableExtra("Order");
	}

	static void payWithWechat(PaymentActivity pay) {
		((ListView) pay.findViewById(R.id.pay_list)).performItemClick(null, 1, 1);
		click(pay.findViewById(R.id.do_pay));
	}

	/** A slot's status as the backend answers the hour grid ("0" free). */
	static String status(String venue, String area, String date, String field, int hour) throws Exception {
		// Fetches the hour grid for one day, as the app does.
		String answer = new String(get(System.getProperty("sports.server")
				+ "/ReverseVenue/GetHourRegulationAreaDetail.do?VenueID=" + venue + "&AreaID=" + area + "&Date=" + date), "UTF-8");
		JsonObject day = com.google.gson.JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("AreaInfo").get(0)
				.getAsJsonObject();
		JsonArray fields = day.getAsJsonArray("FieldID");
		// The open hour comes from the first two characters of OpenTime. With "08:00" as an
		// example, the open hour is 8, so hour 10 is at index 2 of that field's statuses.
		int open = Integer.parseInt(day.get("OpenTime").getAsString().substring(0, 2));
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).getAsString().equals(field)) {
				return day.getAsJsonArray("FieldStatus").get(i).getAsJsonArray().get(hour - open).getAsString();
			}
		}
		// Reached when the field id is not in FieldID.
		throw new AssertionError("no field " + field);
	}
}
