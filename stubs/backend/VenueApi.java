/*
 * Backend replacement (the app's server can't be had): venues, their areas, hourly slots, tickets
 * and coupons; the venue lists, venue search and the eight-city campaign lists.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class VenueApi implements Server.Api {
	private final Store st;

	VenueApi(Server s, Store st) {
		this.st = st;
		s.route(this, "/ReverseVenue2/VenueListBase", "/ReverseVenue2/VenueListMap", "/Search2", "/Theme/VenueList",
				"/Theme/CityList", "/ReverseVenue/GetReversable", "/ReverseVenue/GetVenueDetail.do",
				"/ReverseVenue/VenueDetail2.do", "/ReverseVenue/AreaInfo.do", "/ReverseVenue/GetHourRegulationAreaDetail.do",
				"/ReverseVenue/GetEntranceTicketRegulationAreaDetail.do", "/ReverseVenue/CouponDetail.do");
	}

	@Override
	public Object call(String path, Req r) {
		double lat = r.lat(), lon = r.lon();
		if (path.startsWith("/ReverseVenue2/")) {
			return list(r, lat, lon, path.endsWith("/VenueListMap"));
		} else if (path.equals("/Search2")) {
			List<Store.Venue> found = new ArrayList<Store.Venue>();
			String kw = r.s("KeyWords").replace(" ", "");
			for (Store.Venue v : st.Venues) {
				if ((v.VenueName + v.VenueAddress + sports(v)).contains(kw)) {
					found.add(v);
				}
			}
			return briefs(sort(found, "0", lat, lon), r.i("StartNo", 0), 20, lat, lon);
		} else if (path.equals("/Theme/CityList")) {
			return Server.ok("100", "CityInfo", st.Eight.Cities);
		} else if (path.equals("/Theme/VenueList")) {
			return eight(r, lat, lon);
		}
		if (path.endsWith("/CouponDetail.do")) {
			Store.Venue v = st.couponVenue(r.s("ID"));
			if (v == null) {
				JsonObject o = Server.fail("没有这张券");
				o.getAsJsonObject("Response").addProperty("msg", "没有这张券");
				return o;
			}
			return Server.ok("0", "CouponInfo", coupon(v, Store.coupon(v, r.s("ID")), lat, lon));
		}
		Store.Venue v = st.venue(r.s("VenueID"));
		if (v == null) {
			return Server.fail("没有这个场馆");
		} else if (path.endsWith("/GetReversable")) {
			return Server.ok("100", "Reversable", v.Reversable ? "1" : "0");
		} else if (path.endsWith("/GetVenueDetail.do") || path.endsWith("/VenueDetail2.do")) {
			JsonObject info = brief(v, lat, lon);
			Server.put(info, "VenueImgURL", v.Images, "VenueContact", v.VenueContact, "Desc", v.Desc);
			JsonObject o = Server.ok("0", "VenueInfo", info);
			JsonArray coupons = new JsonArray();
			for (Store.Coupon c : v.Coupons) {
				coupons.add(coupon(v, c, lat, lon));
			}
			if (coupons.size() > 0) {
				o.add("CouponInfo", coupons);
			}
			JsonArray areas = new JsonArray();
			for (Store.Area a : v.Areas) {
				areas.add(Server.obj("AreaID", a.AreaID + "", "AreaName", a.AreaName));
			}
			return Server.put(o, "Areas", areas);
		}
		Store.Area a = Store.area(v, r.s("AreaID"));
		if (a == null) {
			return Server.fail("没有这个场地");
		} else if (path.endsWith("/AreaInfo.do")) {
			return Server.ok("0", "AreaInfo", areaInfo(v, a));
		} else if (path.endsWith("/GetHourRegulationAreaDetail.do")) {
			String date = r.s("Date").replace('.', '-');
			if (Store.day(date) < 0 || !"0".equals(a.BuyMode)) {
				return Server.fail("请选择正确的日期和场地");
			}
			JsonArray status = new JsonArray();
			for (String f : a.Fields) {
				JsonArray row = new JsonArray();
				for (int h = a.Open; h < a.Close; h++) {
					boolean free = a.price(h) >= 0
							&& st.slotFree(Store.slotKey(v.VenueID, a.AreaID, date, f, h), date, h, "");
					row.add(free ? "0" : "1");
				}
				status.add(row);
			}
			JsonArray prices = new JsonArray();
			for (int h = a.Open; h < a.Close; h++) {
				prices.add(a.price(h) < 0 ? "" : Store.money(a.price(h)));
			}
			JsonObject day = Server.obj("Date", date, "FieldID", a.Fields, "OpenTime",
					String.format("%02d:00", a.Open), "CloseTime", String.format("%02d:00", a.Close), "FieldStatus",
					status, "PeriodPrice", prices);
			JsonArray days = new JsonArray();
			days.add(day);
			// Date: the server's today, where the campaign screen's week of dates starts
			return Server.ok("0", "AreaInfo", days, "Date", Store.fmt("yyyy-MM-dd", Store.today()));
		}
		// GetEntranceTicketRegulationAreaDetail.do
		Store.Ticket t = Store.ticket(a, r.s("TicketID"));
		if (t == null) {
			return Server.fail("没有这种门票");
		}
		return Server.ok("0", "EntranceTicketInfo", Server.obj("Date", Store.fmt("yyyy-MM-dd", Store.today()),
				"TicketInfo", Server.obj("TicketID", t.ID, "Period", t.Period, "OriginalPrice",
						Store.money(t.OriginalPrice), "DiscountPrice", Store.money(t.DiscountPrice), "Explain", t.Explain)));
	}

	/** VenueListBase / VenueListMap: city, sport or sport group, district or radius; sorted; the list 20 a page, the map all. */
	private JsonObject list(Req r, double lat, double lon, boolean map) {
		String city = r.s("CityID"), sport = r.s("SportsID"), group = r.s("EventsID");
		List<Store.Venue> found = new ArrayList<Store.Venue>();
		for (Store.Venue v : st.Venues) {
			boolean ok = city.length() == 0 || city.equals(v.CityID + "");
			if (sport.length() > 0 && !sport.equals("0")) {
				ok &= v.Sports.contains(Integer.valueOf(sport));
			} else if (group.length() > 0 && !group.equals("0")) {
				ok &= plays(v, st.sportIds(group));
			}
			if (ok && r.near(v.CityID + "", v.DistrictID, v.Latitude, v.Longitude)) {
				found.add(v);
			}
		}
		return briefs(sort(found, r.s("SortMode"), lat, lon), map ? 0 : r.i("StartNo", 0), map ? found.size() : 20,
				lat, lon);
	}

	private JsonObject eight(Req r, double lat, double lon) {
		String city = r.s("CityID"), sport = r.s("SportsID"), group = r.s("EventsID");
		List<String> ids = group.length() > 0 ? st.sportIds(group) : sport.length() > 0 ? st.sportIds(sport) : null;
		final List<JsonObject> out = new ArrayList<JsonObject>();
		final List<Double> dist = new ArrayList<Double>();
		for (Store.EightVenue e : st.Eight.Venues) {
			Store.Venue v = st.venue(e.VenueID);
			Store.Area a = Store.area(v, e.AreaID + "");
			Store.Coupon c = Store.coupon(v, e.CouponID + "");
			boolean ok = v != null && (city.length() == 0 || city.equals(v.CityID + ""));
			if (ok && ids != null && !ids.contains("0")) {
				ok = a != null ? ids.contains(a.SportsID + "") : plays(v, ids);
			}
			if (ok) {
				JsonObject o = brief(v, lat, lon);
				Server.put(o, "AreaID", e.AreaID, "AreaType", e.AreaType, "CouponID", e.CouponID, "SportsEvents",
						a != null ? st.sportName(a.SportsID + "") : c != null ? c.Name : sports(v));
				int at = 0;
				while (at < dist.size() && dist.get(at) <= Store.distance(lat, lon, v.Latitude, v.Longitude)) {
					at++;
				}
				dist.add(at, Store.distance(lat, lon, v.Latitude, v.Longitude));
				out.add(at, o);
			}
		}
		return Server.ok("0", "VenueInfo", Server.page(out, r.i("Page", 0), 20));
	}

	private static boolean plays(Store.Venue v, List<String> ids) {
		for (Integer s : v.Sports) {
			if (ids.contains(s + "")) {
				return true;
			}
		}
		return false;
	}

	/** "0"/"" nearest first, "1" newest, "2" cheapest first, "3" dearest first. */
	private List<Store.Venue> sort(List<Store.Venue> list, final String mode, final double lat, final double lon) {
		Collections.sort(list, new Comparator<Store.Venue>() {
			@Override
			public int compare(Store.Venue a, Store.Venue b) {
				if (mode.equals("1")) {
					return b.Created - a.Created;
				} else if (mode.equals("2") || mode.equals("3")) {
					Double pa = minPrice(a), pb = minPrice(b);
					int c = pa == null ? (pb == null ? 0 : 1) : pb == null ? -1 : pa.compareTo(pb) * (mode.equals("2") ? 1 : -1);
					if (c != 0) {
						return c;
					}
				}
				return Double.compare(Store.distance(lat, lon, a.Latitude, a.Longitude),
						Store.distance(lat, lon, b.Latitude, b.Longitude));
			}
		});
		return list;
	}

	private JsonObject briefs(List<Store.Venue> list, int page, int n, double lat, double lon) {
		JsonArray out = new JsonArray();
		for (Store.Venue v : Server.page(list, page, n)) {
			out.add(brief(v, lat, lon));
		}
		return Server.ok("0", "VenueInfo", out);
	}

	/** A venue as the lists show it (SimpleVenues); VenueDistance in km. */
	JsonObject brief(Store.Venue v, double lat, double lon) {
		List<String> names = new ArrayList<String>();
		for (Integer s : v.Sports) {
			names.add(st.sportName(s + ""));
		}
		return Server.obj("VenueID", v.VenueID, "VenueName", v.VenueName, "VenueAddress", v.VenueAddress,
				"VenueDistance", String.format("%.2f", Store.distance(lat, lon, v.Latitude, v.Longitude) / 1000),
				"VenueURL", v.Images.isEmpty() ? null : v.Images.get(0), "Services", v.Services, "Price", minPrice(v),
				"Label", v.Label, "HasCoupon", !v.Coupons.isEmpty(), "SportsEventsInfo", names, "SportsEvents",
				sports(v), "SportsEventsID", v.Sports.isEmpty() ? null : v.Sports.get(0) + "", "Location",
				Server.obj("lat", v.Latitude, "lon", v.Longitude), "Latitude", v.Latitude + "", "Longitude",
				v.Longitude + "", "VenueContact", v.VenueContact);
	}

	private String sports(Store.Venue v) {
		StringBuilder sb = new StringBuilder();
		for (Integer s : v.Sports) {
			sb.append(sb.length() > 0 ? " " : "").append(st.sportName(s + ""));
		}
		return sb.toString();
	}

	/** The lowest price the venue sells at (free public slots aside), or null when it sells nothing. */
	static Double minPrice(Store.Venue v) {
		Double min = v.Price;
		for (Store.Area a : v.Areas) {
			for (double[] p : a.Prices) {
				min = p[1] > 0 && (min == null || p[1] < min) ? p[1] : min;
			}
			for (Store.Ticket t : a.Tickets) {
				min = min == null || t.DiscountPrice < min ? t.DiscountPrice : min;
			}
		}
		return min;
	}

	private JsonObject areaInfo(Store.Venue v, Store.Area a) {
		JsonObject o = Server.obj("Desc", a.Desc, "Services", a.Services, "BusinessTime", a.BusinessTime,
				"AreaBuyMode", a.BuyMode, "Date", Store.fmt("yyyy-MM-dd", Store.today()));
		JsonArray hours = new JsonArray(), tickets = new JsonArray();
		if ("0".equals(a.BuyMode)) {
			for (int d = 0; d < 7; d++) {
				String date = Store.fmt("yyyy-MM-dd", Store.today() + d * Store.DAY + 3600000);
				boolean free = false;
				double min = -1;
				for (int h = a.Open; h < a.Close; h++) {
					min = min < 0 || (a.price(h) >= 0 && a.price(h) < min) ? a.price(h) : min;
					for (String f : a.Fields) {
						free |= a.price(h) >= 0 && st.slotFree(Store.slotKey(v.VenueID, a.AreaID, date, f, h), date, h, "");
					}
				}
				hours.add(Server.obj("Date", date, "Reservable", free, "Price", Store.money(Math.max(0, min))));
			}
		}
		for (Store.Ticket t : a.Tickets) {
			tickets.add(Server.obj("ID", t.ID, "Type", t.Type, "OriginalPrice", Store.money(t.OriginalPrice),
					"DiscountPrice", Store.money(t.DiscountPrice), "Name", t.Name, "MemberCardExplain",
					t.MemberCardExplain));
		}
		return Server.put(o, "HourRegInfo", hours, "TicketRegInfo", tickets);
	}

	/** CouponInfo; Orderable is the purchase limit, no more than what is left to sell. */
	private JsonObject coupon(Store.Venue v, Store.Coupon c, double lat, double lon) {
		int sold = st.held("3", c.ID, null);
		return Server.obj("ID", c.ID, "OriginalPrice", Store.money(c.OriginalPrice), "DiscountPrice",
				Store.money(c.DiscountPrice), "Name", c.Name, "VenueName", v.VenueName, "Address", v.VenueAddress,
				"Distance", String.format("%.2f", Store.distance(lat, lon, v.Latitude, v.Longitude) / 1000),
				"Longitude", v.Longitude + "", "Latitude", v.Latitude + "", "Contact", v.VenueContact, "ValidDate",
				c.ValidDate, "SellNum", c.SellNum + "", "SoldNum", sold + "", "Orderable",
				Math.max(0, Math.min(c.Orderable, c.SellNum - sold)) + "", "OrderInfo", c.OrderInfo, "UseTime",
				c.UseTime, "Rule", c.Rule, "Desc", c.Desc);
	}
}
