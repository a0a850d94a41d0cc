/*
 * Backend replacement (the app's server can't be had): training courses. A sign-up is a course
 * order (OrderType "5"), paid like any order (only Server.markPaid makes it paid); my course orders
 * are listed, shown and deleted like venue orders, and cancelled while unpaid.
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
				return Server.ok("0", "CourseInfo", course(c, phone, r.lat(), r.lon()));
			} else if (st.account(phone) == null) {
				return Server.fail("请先登录");
			} else if (st.held("5", c.CourseID, phone) > 0) {
				return Server.fail("您已报名该课程");
			} else if (st.held("5", c.CourseID, null) >= c.RecruitNum) {
				return Server.fail("报名人数已满");
			} else if (Store.day(c.CloseTime) + Store.DAY < System.currentTimeMillis()) {
				return Server.fail("报名已截止");
			}
			Store.Order o = st.newOrder(phone, "5", c.DiscountPrice);
			o.CourseID = o.GoodsID = c.CourseID;
			o.VenueID = c.VenueID;
			o.OrderPhoneNum = r.s("OrderPhoneNum").length() > 0 ? r.s("OrderPhoneNum")
					: r.s("Contact").length() > 0 ? r.s("Contact") : phone;
			return OrderApi.placed(o);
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
		if (path.endsWith("/DeleteMyCourse.do")) {
			return OrderApi.delete(o);
		} else if (!"1".equals(o.OrderStatus)) {
			return Server.fail("只能取消未付款的订单");
		}
		o.OrderStatus = "6";
		return Server.res("0", "订单已取消");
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
				c.CloseTime, "HasSignUp", st.held("5", c.CourseID, phone) > 0 ? "1" : "0", "SignUpNum",
				st.held("5", c.CourseID, null) + "", "RecruitNum", c.RecruitNum + "", "CoachName", c.CoachName,
				"District", d == null ? "" : d.Name, "Latitude", v.Latitude + "", "Longitude", v.Longitude + "",
				"Scheme", c.Scheme, "HostInfo", host(c, v));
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
		return Server.put(OrderApi.basics(st, o, v), "Name", c.CourseTitle, "CourseTitle", c.CourseTitle, "CoachName",
				c.CoachName, "Address", v.VenueAddress, "SportsEvents", st.sportName(c.SportsEventsID), "Period",
				c.Period, "Scheme", c.Scheme, "OriginalPrice", Store.money(c.OriginalPrice), "DiscountPrice",
				Store.money(c.DiscountPrice), "HostInfo", host(c, v));
	}
}
