/*
 * Backend replacement (the app's server can't be had): training courses. A sign-up is a course
 * order (OrderType "5"), paid like any order (only Server.markPaid makes it paid); my course orders
 * are listed, shown, cancelled and deleted like venue orders.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class CourseApi implements Server.Api {
	private final Store st;

	CourseApi(Server s, Store st) {
		this.st = st;
		s.route(this, "/Course/CourseDetail.do", "/Course/ReverseCourse.do", "/MyCourse/MyCourseList.do",
				"/MyCourse/MyCourseDetail.do", "/MyCourse/CancelMyCourse.do", "/MyCourse/DeleteMyCourse.do");
	}

	@Override
	public Object call(String path, Req r) {
		String phone = r.phone();
		if (path.startsWith("/Course/")) {
			Store.Course c = st.course(r.s("CourseID"));
			if (c == null) {
				return Server.fail("没有这个课程");
			} else if (path.endsWith("/CourseDetail.do")) {
				return Server.ok("0", "CourseInfo", course(c, phone, r.d("Latitude", 30.214941), r.d("Longitude", 120.204561)));
			} else if (st.account(phone) == null) {
				return Server.fail("请先登录");
			} else if (signedUp(c, phone)) {
				return Server.fail("您已报名该课程");
			} else if (signUps(c) >= c.RecruitNum) {
				return Server.fail("报名人数已满");
			} else if (Store.day(c.CloseTime) + Store.DAY < System.currentTimeMillis()) {
				return Server.fail("报名已截止");
			}
			Store.Order o = st.newOrder(phone, "5", c.DiscountPrice);
			o.CourseID = c.CourseID;
			o.VenueID = c.VenueID;
			o.OrderPhoneNum = r.s("OrderPhoneNum").length() > 0 ? r.s("OrderPhoneNum")
					: r.s("Contact").length() > 0 ? r.s("Contact") : phone;
			JsonObject out = Server.res("0", "下单成功");
			out.getAsJsonObject("Response").addProperty("OrderNo", o.OrderNo);
			return Server.put(out, "OrderNo", o.OrderNo, "OrderMoney", Store.money(o.Money));
		} else if (path.endsWith("/MyCourseList.do")) {
			JsonArray out = new JsonArray();
			for (Store.Order o : Server.page(OrderApi.mine(st, phone, r.s("OrderStatus"), true), r.i("OrderStartNo", 0), 10)) {
				out.add(view(o));
			}
			return Server.ok("0", "OrderInfo", out);
		}
		Store.Order o = st.order(r.s("OrderNo"), phone);
		if (o == null || o.CourseID == null) {
			return Server.fail("没有这个订单");
		} else if (path.endsWith("/MyCourseDetail.do")) {
			return Server.ok("0", "OrderInfo", view(o));
		}
		return path.endsWith("/CancelMyCourse.do") ? OrderApi.cancel(o) : OrderApi.delete(o);
	}

	private int signUps(Store.Course c) {
		int n = 0;
		for (Store.Order o : st.orders) {
			st.expire(o);
			n += c.CourseID.equals(o.CourseID) && (Store.isLive(o) || OrderApi.paid(o)) ? 1 : 0;
		}
		return n;
	}

	private boolean signedUp(Store.Course c, String phone) {
		for (Store.Order o : st.orders) {
			st.expire(o);
			if (c.CourseID.equals(o.CourseID) && o.PhoneNum.equals(phone) && (Store.isLive(o) || OrderApi.paid(o))) {
				return true;
			}
		}
		return false;
	}

	/** FindClass; VenueDistance in metres. */
	private JsonObject course(Store.Course c, String phone, double lat, double lon) {
		Store.Venue v = st.venue(c.VenueID);
		Store.District d = st.district(v.DistrictID);
		return Server.obj("CourseID", c.CourseID, "CourseTitle", c.CourseTitle, "SportsEvents",
				st.sportName(c.SportsEventsID), "SportsEventsID", c.SportsEventsID, "Orient", c.Orient, "Summary",
				c.Summary, "Address", v.VenueAddress, "Place", v.VenueName, "VenueDistance",
				Math.round(Store.distance(lat, lon, v.Latitude, v.Longitude)) + "", "Period", c.Period, "OriginalPrice",
				Store.money(c.OriginalPrice), "DiscountPrice", Store.money(c.DiscountPrice), "Time", c.Time, "CloseTime",
				c.CloseTime, "HasSignUp", signedUp(c, phone) ? "1" : "0", "SignUpNum", signUps(c) + "", "RecruitNum",
				c.RecruitNum + "", "HasVerified", "1", "CoachName", c.CoachName, "District", d == null ? "" : d.Name,
				"Latitude", v.Latitude + "", "Longitude", v.Longitude + "", "Scheme", c.Scheme, "HostInfo", host(c, v));
	}

	private static JsonObject host(Store.Course c, Store.Venue v) {
		return Server.obj("VenueID", v.VenueID, "VenueContact", v.VenueContact, "PhoneNum", v.VenueContact,
				"VenueName", v.VenueName, "CoachPotoURL", "/img/coach" + c.CoachID + ".jpg", "VenueImageURL",
				v.Images.isEmpty() ? "" : v.Images.get(0), "CoachID", c.CoachID);
	}

	/** A course order: AllOrder's keys plus the course's own. */
	private JsonObject view(Store.Order o) {
		Store.Course c = st.course(o.CourseID);
		Store.Venue v = st.venue(c.VenueID);
		Store.Account acc = st.account(o.PhoneNum);
		return Server.obj("OrderNo", o.OrderNo, "OrderStatus", o.OrderStatus, "OrderType", o.GoodsType, "Refundable",
				"2".equals(o.OrderStatus) ? "1" : "0", "OrderTime", Store.fmt("yyyy-MM-dd HH:mm:ss", o.Created),
				"OrderMoney", Store.money(o.Money), "Number", "1", "NickName", acc == null ? "" : acc.NickName,
				"PhoneNum", o.OrderPhoneNum, "ConsumeKey", OrderApi.paid(o) ? o.ConsumeKey : "", "CountDown",
				OrderApi.countDown(o), "Name", c.CourseTitle, "CourseTitle", c.CourseTitle, "CoachName", c.CoachName,
				"Address", v.VenueAddress, "SportsEvents", st.sportName(c.SportsEventsID), "Period", c.Period, "Scheme",
				c.Scheme, "OriginalPrice", Store.money(c.OriginalPrice), "DiscountPrice", Store.money(c.DiscountPrice),
				"VenueID", v.VenueID, "VenueName", v.VenueName, "VenueAddress", v.VenueAddress, "VenueContact",
				v.VenueContact, "Latitude", v.Latitude + "", "Longitude", v.Longitude + "", "HostInfo", host(c, v));
	}
}
