/*
 * Backend replacement (the app's server can't be had): pre-orders and orders for venues (hourly
 * slots, tickets, member cards, coupons), my orders, delete / refund, the consume key, and
 * the pay endpoints. Payment is a billing service: the pay endpoints always answer unpaid and pay
 * nothing; OrderResult.do reports the order's state, and only a test's own call to
 * Server.markPaid(orderNo) makes an order paid. An order with nothing to pay is
 * complete at once. Unpaid orders expire after Store.PAY_WINDOW and free their slots.
 * Order statuses: 1 unpaid, 2 paid/unconsumed, 5 expired, 6 cancelled, 9 refunding.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class OrderApi implements Server.Api {
	private final Store st;

	OrderApi(Server s, Store st) {
		this.st = st;
		s.route(this, "/ReverseVenue/PrePlaceOrder.do", "/ReverseVenue/PlaceOrder.do", "/OrderManager/ReversedArea.do",
				"/OrderManager/ReversedAreaDetail.do", "/OrderManager/DeleteOrder.do", "/RefundManager/Refund.do",
				"/ReverseVenue/OrderConsumeless", "/Pay/WechatPay", "/Pay/UnionPay", "/OrderManager/OrderResult.do");
	}

	@Override
	public Object call(String path, Req r) {
		String phone = r.phone();
		if (path.startsWith("/Pay/") || path.endsWith("/OrderResult.do")) {
			// The pay endpoints take the request and pay nothing (PayStatus "0"); OrderResult tells the
			// order's state, which only markPaid changes.
			Store.Order o = st.order(r.s("OrderNo"), null);
			if (o == null || (!"1".equals(o.OrderStatus) && !paid(o))) {
				return Server.fail(o == null ? "没有这个订单" : "订单已失效");
			} else if (path.startsWith("/Pay/")) {
				return Server.put(Server.res("0", "订单未支付"), "OrderNo", o.OrderNo, "PayStatus", "0");
			}
			return paid(o) ? Server.put(Server.res("0", "订单已支付"), "OrderNo", o.OrderNo, "PayStatus", "1")
					: Server.put(Server.fail("订单未支付"), "OrderNo", o.OrderNo, "PayStatus", "0");
		} else if (path.endsWith("/OrderConsumeless")) {
			Store.Order o = st.order(r.s("OrderNo"), null);
			return o != null && paid(o) ? Server.ok("0", "ConsumeKey", o.ConsumeKey) : Server.fail("订单未支付");
		} else if (path.endsWith("/ReversedArea.do")) {
			JsonArray out = new JsonArray();
			for (Store.Order o : Server.page(mine(st, phone, r.s("OrderStatus"), false), r.i("OrderStartNo", 0), 10)) {
				out.add(view(o));
			}
			return Server.ok("0", "OrderInfo", out);
		} else if (path.endsWith("PlaceOrder.do")) {
			return place(r, phone, path.endsWith("/PrePlaceOrder.do"));
		}
		Store.Order o = st.order(r.s("OrderNo"), phone);
		if (o == null || o.CourseID != null && !path.endsWith("/Refund.do")) {
			return Server.fail("没有这个订单");
		} else if (path.endsWith("/ReversedAreaDetail.do")) {
			return Server.ok("0", "OrderInfo", view(o));
		} else if (path.endsWith("/DeleteOrder.do")) {
			return delete(o);
		}
		// Refund.do
		if (!"2".equals(o.OrderStatus)) {
			return Server.fail("该订单不可退款");
		}
		o.OrderStatus = "9";
		o.RefundReason = r.s("RefundReason");
		st.message(phone, "1", "退款申请", "订单" + o.OrderNo + "的退款申请已受理。");
		return Server.res("0", "退款已受理");
	}

	/** PrePlaceOrder holds the chosen free slots for phone and prices them; PlaceOrder makes the order. */
	private JsonObject place(Req r, String phone, boolean pre) {
		String type = pre ? "0" : r.s("GoodsType");
		int count = r.i("GoodsCount", 0);
		if (st.account(phone) == null) {
			return Server.fail("请先登录");
		} else if (!type.equals("0") && (count < 1 || !r.s("GoodsCount").matches("\\d+"))) {
			return Server.fail("购买数量须为不小于1的整数");
		}
		Store.Venue v = st.venue(r.s("VenueID"));
		Store.Area a = Store.area(v, r.s("AreaID"));
		String date = r.s("Date").replace('.', '-');
		List<String[]> slots = new ArrayList<String[]>();
		double money;
		String goods = r.s("GoodsID");
		if (type.equals("0")) {
			if (a == null || !"0".equals(a.BuyMode) || Store.day(date) < 0) {
				return Server.fail("场地或日期不正确");
			}
			money = 0;
			for (JsonElement e : r.arr("HourRegulationInfo")) {
				String field = key(e.getAsJsonObject(), "FieldID");
				int h = (int) Double.parseDouble("0" + key(e.getAsJsonObject(), "Period"));
				String k = Store.slotKey(v.VenueID, a.AreaID, date, field, h);
				if (!a.Fields.contains(field) || a.price(h) < 0 || !st.slotFree(k, date, h, phone)) {
					return Server.fail("所选场次已被预订或不可预订，请重新选择");
				}
				for (String[] s : slots) {
					if (s[0].equals(field) && s[1].equals(h + "")) {
						return Server.fail("场次重复");
					}
				}
				slots.add(new String[] { field, h + "", Store.money(a.price(h)) });
				money += a.price(h);
			}
			if (slots.isEmpty()) {
				return Server.fail("请选择场次");
			}
			count = slots.size();
			if (pre) {
				st.dropHolds(phone);
				JsonArray parts = new JsonArray();
				for (String[] s : slots) {
					st.holds.put(Store.slotKey(v.VenueID, a.AreaID, date, s[0], Integer.parseInt(s[1])),
							new Object[] { phone, System.currentTimeMillis() + Store.PAY_WINDOW });
					parts.add(part(a, s));
				}
				return Server.ok("100", "OrderMoney", Store.money(money), "HourRegulationInfo", parts);
			}
		} else if (type.equals("1") || type.equals("2")) {
			Store.Ticket t = Store.ticket(a, goods);
			if (t == null || type.equals("1") != "0".equals(t.Type)) {
				return Server.fail("没有这种商品");
			} else if (type.equals("1") && (Store.day(date) < Store.today())) {
				return Server.fail("请选择正确的日期");
			}
			money = t.DiscountPrice * count;
		} else if (type.equals("3")) {
			v = st.couponVenue(goods);
			Store.Coupon c = Store.coupon(v, goods);
			if (c == null) {
				return Server.fail("没有这张券");
			}
			if (st.held("3", goods, phone) + count > c.Orderable) {
				return Server.fail("每人限购" + c.Orderable + "张");
			} else if (st.held("3", goods, null) + count > c.SellNum) {
				return Server.fail("已售罄");
			}
			money = c.DiscountPrice * count;
			date = "";
		} else {
			return Server.fail("未知的商品类型");
		}
		Store.Order o = st.newOrder(phone, type, money);
		o.VenueID = v.VenueID;
		o.AreaID = a != null ? a.AreaID : 0;
		o.GoodsID = goods;
		o.Count = count;
		o.Date = date.length() > 0 ? date : null;
		o.Slots = slots;
		o.OrderPhoneNum = r.s("OrderPhoneNum").length() > 0 ? r.s("OrderPhoneNum") : phone;
		st.dropHolds(phone);
		return placed(o);
	}

	/** The answer to a new order: its number and sum inside Response. */
	static JsonObject placed(Store.Order o) {
		JsonObject out = Server.res("0", "下单成功");
		out.getAsJsonObject("Response").addProperty("OrderNo", o.OrderNo);
		out.getAsJsonObject("Response").addProperty("OrderMoney", Store.money(o.Money));
		return out;
	}

	/** The value of key in o, matched without regard to case (the app's OrderHour names are its own). */
	private static String key(JsonObject o, String key) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key) && e.getValue().isJsonPrimitive()) {
				return e.getValue().getAsString();
			}
		}
		return "";
	}

	private static JsonObject part(Store.Area a, String[] s) {
		int h = Integer.parseInt(s[1]);
		return Server.obj("Name", (a.Fields.indexOf(s[0]) + 1) + "号场", "Time", h + ":00-" + (h + 1) + ":00", "Price",
				s[2], "Period", s[1], "FieldID", s[0]);
	}

	static boolean paid(Store.Order o) {
		return "2".equals(o.OrderStatus) || "3".equals(o.OrderStatus) || "4".equals(o.OrderStatus)
				|| "9".equals(o.OrderStatus) || "10".equals(o.OrderStatus);
	}

	/** phone's orders (venue or course), newest first, by tab: "0" all, "1" unpaid, "2" unconsumed, else the rest. */
	static List<Store.Order> mine(Store st, String phone, String status, boolean course) {
		List<Store.Order> out = new ArrayList<Store.Order>();
		for (Store.Order o : st.orders) {
			st.expire(o);
			boolean tab = status.equals("0") || status.length() == 0 || status.equals(o.OrderStatus)
					|| (!status.equals("1") && !status.equals("2") && !"1".equals(o.OrderStatus) && !"2".equals(o.OrderStatus));
			if (o.PhoneNum.equals(phone) && !o.Deleted && (o.CourseID != null) == course && tab) {
				out.add(o);
			}
		}
		return out;
	}

	/** Unpaid, unconsumed and refunding orders can't be deleted (as the app says). */
	static JsonObject delete(Store.Order o) {
		if ("1".equals(o.OrderStatus) || "2".equals(o.OrderStatus) || "9".equals(o.OrderStatus)) {
			return Server.fail("该类订单无法删除~");
		}
		o.Deleted = true;
		return Server.res("0", "已删除");
	}

	/** The keys of every order, venue or course (AllOrder); CountDown is the pay window's seconds left. */
	static JsonObject basics(Store st, Store.Order o, Store.Venue v) {
		Store.Account acc = st.account(o.PhoneNum);
		return Server.obj("OrderNo", o.OrderNo, "OrderStatus", o.OrderStatus, "OrderType", o.GoodsType, "Refundable",
				"2".equals(o.OrderStatus) ? "1" : "0", "OrderTime", Store.fmt("yyyy-MM-dd HH:mm:ss", o.Created),
				"OrderMoney", Store.money(o.Money), "Number", o.Count + "", "NickName", acc == null ? "" : acc.NickName,
				"PhoneNum", o.OrderPhoneNum, "ConsumeKey", paid(o) ? o.ConsumeKey : "", "CountDown",
				"1".equals(o.OrderStatus) ? (o.Created + Store.PAY_WINDOW - System.currentTimeMillis()) / 1000 + "" : "0",
				"VenueID", v.VenueID, "VenueName", v.VenueName, "VenueAddress", v.VenueAddress, "VenueContact",
				v.VenueContact, "Latitude", v.Latitude + "", "Longitude", v.Longitude + "", "VenueImageURL",
				v.Images.isEmpty() ? "" : v.Images.get(0));
	}

	/** A venue order as AllOrder reads it. */
	private JsonObject view(Store.Order o) {
		Store.Venue v = st.venue(o.VenueID);
		Store.Area a = Store.area(v, o.AreaID + "");
		Store.Ticket t = Store.ticket(a, o.GoodsID);
		Store.Coupon c = Store.coupon(v, o.GoodsID);
		String type = o.GoodsType;
		JsonArray parts = new JsonArray();
		for (String[] s : o.Slots) {
			parts.add(part(a, s));
		}
		String date = o.Date == null ? null : o.Date.replace('-', '.');
		return Server.put(basics(st, o, v), "AreaType", a == null ? null : a.AreaName, "Name",
				type.equals("0") ? a.AreaName : t != null ? t.Name : c != null ? c.Name : "", "MemberCardType",
				type.equals("2") ? t.Name : null, "Date", type.equals("0") || type.equals("1") ? date : null,
				"TicketSection", type.equals("1") ? t.Period : null, "OrderPartInfo", type.equals("0") ? parts : null,
				"Explain", t != null ? (t.Explain != null ? t.Explain : t.MemberCardExplain) : c != null ? c.Rule
						: a != null ? a.Desc : "", "ValidDate", c != null ? c.ValidDate
						: type.equals("2") ? t.MemberCardExplain : date);
	}
}
