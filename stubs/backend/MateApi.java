/*
 * Backend replacement (the app's server can't be had): sports mates ("dazi"). A mate has an
 * organiser and applications (actors: 0 pending, 1 passed, 2 took part, 3 rejected, 4 quit); the
 * status each list shows is computed from that state in the vocabulary of that list:
 * public lists 1 open / 4 dismissed / 5 full / 6 sign-up closed / 7 ended; my issued 2 frozen /
 * 3 open / 4 full / 5 sign-up closed / 6 ended / 7 dismissed; my joined 0 pending / 1 passed /
 * 2 rejected / 3 dismissed / 4 quit / 5 ended / 6 frozen. Also the reports on mates or users.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MateApi implements Server.Api {
	private final Store st;

	MateApi(Server s, Store st) {
		this.st = st;
		s.route(this, "/SearchMate/GetMateList.do", "/Search/Mates.do", "/SearchMate/MateDetail.do",
				"/SearchMate/MateApply.do", "/SearchMate/ActorQuery.do",
				"/MateManager/QueryApplication.do", "/MateManager/InspectApplication.do",
				"/MateManager/IssueOrEditMate.do", "/MateManager/GetIssuedMates.do", "/MateManager/GetJoinedMates.do",
				"/MateManager/DismissMate.do", "/MateManager/DeleteIssuedMate.do", "/MateManager/DeleteJoinedMate.do",
				"/MateManager/QuitActivity.do", "/Report/MateOrUser.do");
	}

	@Override
	public Object call(String path, Req r) throws Exception {
		String phone = r.phone();
		double lat = r.lat(), lon = r.lon();
		if (path.endsWith("/GetMateList.do") || path.endsWith("/Mates.do")) {
			return list(r, phone, lat, lon);
		} else if (path.endsWith("/GetIssuedMates.do") || path.endsWith("/GetJoinedMates.do")) {
			boolean issued = path.endsWith("/GetIssuedMates.do");
			JsonArray out = new JsonArray();
			List<Store.Mate> mine = new ArrayList<Store.Mate>();
			for (Store.Mate m : st.Mates) {
				Store.Actor a = actor(m, phone);
				if (issued ? m.OrganiserRegisterPhoneNum.equals(phone) && !m.Deleted : a != null && !a.Deleted) {
					mine.add(0, m);
				}
			}
			for (Store.Mate m : Server.page(mine, r.i("StartNo", 0), 10)) {
				out.add(view(m, phone, lat, lon, issued ? issued(m) : joined(m, actor(m, phone))));
			}
			return Server.ok("0", "MateInfo", out);
		} else if (path.endsWith("/IssueOrEditMate.do")) {
			return issue(r, phone);
		} else if (path.endsWith("/MateOrUser.do")) {
			if (r.s("Content").length() == 0 || r.s("ID").length() == 0) {
				return Server.fail("尚未填写举报内容");
			}
			st.reports.add(Server.obj("PhoneNum", phone, "Content", r.s("Content"), "Contact", r.s("Contact"), "ID",
					r.s("ID"), "Date", Store.fmt("yyyy-MM-dd HH:mm", System.currentTimeMillis())));
			return Server.res("0", "举报已提交");
		}
		Store.Mate m = st.mate(r.s("ActivityID"));
		if (m == null) {
			return Server.fail("没有这个活动");
		} else if (path.endsWith("/MateDetail.do")) {
			return Server.ok("0", "MateInfo", view(m, phone, lat, lon, open(m)));
		} else if (path.endsWith("/ActorQuery.do") || path.endsWith("/QueryApplication.do")) {
			boolean all = path.endsWith("/QueryApplication.do");
			List<Store.Actor> actors = new ArrayList<Store.Actor>();
			for (Store.Actor a : m.Actors) {
				if (all || "0".equals(a.ActorStatus) || "1".equals(a.ActorStatus) || "2".equals(a.ActorStatus)) {
					actors.add(a);
				}
			}
			JsonArray out = new JsonArray();
			for (Store.Actor a : Server.page(actors, r.i("StartNo", 0), 20)) {
				Store.Account acc = st.account(a.PhoneNum);
				out.add(Server.obj("ActorID", a.ActorID, "NickName", acc == null ? a.ActorName : acc.NickName, "PhotoURL",
						photo(acc), "ActorContact", a.ActorContact, "ActorName", a.ActorName, "ActorStatus", a.ActorStatus,
						"ActorMessage", a.ActorMessage == null ? "" : a.ActorMessage));
			}
			return Server.ok("0", "ActorInfo", out);
		} else if (path.endsWith("/MateApply.do")) {
			if (st.account(phone) == null) {
				return Server.fail("请先登录");
			} else if (m.OrganiserRegisterPhoneNum.equals(phone)) {
				return Server.fail("不能报名自己发布的活动");
			} else if (actor(m, phone) != null) {
				return Server.fail("您已报名该活动");
			} else if (!open(m).equals("1") || m.Frozen) {
				return Server.fail("该活动当前不可报名");
			} else if (r.s("ActorContact").length() == 0) {
				return Server.fail("请输入手机号");
			}
			Store.Actor a = new Store.Actor();
			int id = 0;
			for (Store.Mate x : st.Mates) {
				for (Store.Actor y : x.Actors) {
					id = Math.max(id, Integer.parseInt(y.ActorID));
				}
			}
			a.ActorID = (id + 1) + "";
			a.PhoneNum = phone;
			a.ActorContact = r.s("ActorContact");
			a.ActorName = r.s("ActorName").length() > 0 ? r.s("ActorName") : st.account(phone).NickName;
			a.ActorMessage = r.s("ActorMessage");
			a.ActorStatus = "0";
			m.Actors.add(a);
			st.message(m.OrganiserRegisterPhoneNum, "2", "活动报名", a.ActorName + "报名了你发布的活动“" + m.ActivityTitle + "”。");
			return Server.res("0", "申请成功");
		} else if (path.endsWith("/InspectApplication.do")) {
			Store.Actor a = null;
			for (Store.Actor x : m.Actors) {
				a = x.ActorID.equals(r.s("ActorID")) ? x : a;
			}
			boolean accept = r.s("InspectResult").equals("1");
			if (a == null || !"0".equals(a.ActorStatus)) {
				return Server.fail("该申请已处理");
			} else if (accept && passed(m) >= m.RecruitNumber) {
				return Server.fail("人数已满");
			}
			a.ActorStatus = accept ? "1" : "3";
			a.RejectReason = accept ? null : r.s("RejectReason");
			st.message(a.PhoneNum, "2", "报名审核", "你报名的活动“" + m.ActivityTitle + "”" + (accept ? "已通过审核。" : "未通过：" + a.RejectReason));
			return Server.res("0", "操作成功");
		} else if (path.endsWith("/DismissMate.do")) {
			// only while open for sign-up, where the app offers it (issued status 0/3)
			if (!"3".equals(issued(m))) {
				return Server.fail("该活动当前不能解散");
			}
			m.Dismissed = true;
			m.DismissReason = r.s("DisMissReason");
			for (Store.Actor a : m.Actors) {
				st.message(a.PhoneNum, "2", "活动解散", "活动“" + m.ActivityTitle + "”已解散：" + m.DismissReason);
			}
			return Server.res("0", "活动已解散");
		} else if (path.endsWith("/DeleteIssuedMate.do")) {
			if (!m.OrganiserRegisterPhoneNum.equals(phone) || !"1267".contains(issued(m))) {
				return Server.fail("该活动不能删除");
			}
			m.Deleted = true;
			return Server.res("0", "已删除");
		}
		Store.Actor a = actor(m, phone);
		if (a == null) {
			return Server.fail("您没有报名该活动");
		} else if (path.endsWith("/DeleteJoinedMate.do")) {
			if (!"23456".contains(joined(m, a))) {
				return Server.fail("该活动不能删除");
			}
			a.Deleted = true;
			return Server.res("0", "已删除");
		}
		// QuitActivity.do
		// only while pending review, where the app offers it (joined status 0)
		if (!"0".equals(joined(m, a))) {
			return Server.fail("当前不能退出");
		}
		a.ActorStatus = "4";
		a.QuitReason = r.s("QuitReason");
		return Server.res("0", "退出成功");
	}

	/** GetMateList / Search Mates: city, sport or group, district or radius, cost, keyword; sorted; 10 a page. */
	private JsonObject list(Req r, String phone, final double lat, final double lon) {
		String city = r.s("CityID"), sport = r.s("SportsEventsID");
		String cost = r.s("CostSiftMode"), kw = r.s("KeyWords").replace(" ", "");
		final String sort = r.s("SortMode");
		List<Store.Mate> found = new ArrayList<Store.Mate>();
		for (Store.Mate m : st.Mates) {
			boolean ok = !m.Frozen && !m.Deleted && (city.length() == 0 || city.equals(m.CityID));
			ok &= sport.length() == 0 || sport.equals("0") || st.sportIds(sport).contains(m.SportsEventsID);
			ok &= r.near(m.CityID, m.DistrictID, m.Latitude, m.Longitude);
			if (cost.matches("[123]")) {
				ok &= m.ActivityCostType.equals((Integer.parseInt(cost) - 1) + "");
			}
			ok &= (m.ActivityTitle + m.ActivityAddress + st.sportName(m.SportsEventsID) + m.ActivityExplain).contains(kw);
			if (ok) {
				found.add(m);
			}
		}
		Collections.sort(found, new Comparator<Store.Mate>() {
			@Override
			public int compare(Store.Mate a, Store.Mate b) {
				if (sort.equals("1")) {
					return a.Created > b.Created ? -1 : a.Created < b.Created ? 1 : 0;
				} else if (sort.equals("2") && Double.compare(cost(a), cost(b)) != 0) {
					return Double.compare(cost(a), cost(b));
				}
				return Double.compare(Store.distance(lat, lon, a.Latitude, a.Longitude),
						Store.distance(lat, lon, b.Latitude, b.Longitude));
			}
		});
		JsonArray out = new JsonArray();
		for (Store.Mate m : Server.page(found, r.i("StartNo", 0), 10)) {
			out.add(view(m, phone, lat, lon, open(m)));
		}
		return Server.ok("0", "MateInfo", out);
	}

	/** Price per head for sorting: free 0, negotiable last. */
	private static double cost(Store.Mate m) {
		try {
			return m.ActivityCostType.equals("1") ? 0 : m.ActivityCostType.equals("0") ? Double.parseDouble(m.ActivityCost)
					: Double.MAX_VALUE;
		} catch (Exception e) {
			return Double.MAX_VALUE;
		}
	}

	private JsonObject issue(Req r, String phone) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setLenient(false);
		String id = r.s("ActivityID");
		Store.Mate m = id.length() == 0 ? new Store.Mate() : st.mate(id);
		long start, end;
		try {
			start = f.parse(r.s("ActivityStartTime")).getTime();
			end = f.parse(r.s("ActivityEndTime")).getTime();
		} catch (Exception e) {
			return Server.fail("请选择活动时间");
		}
		if (st.account(phone) == null) {
			return Server.fail("请先登录");
		} else if (m == null || (id.length() > 0 && !m.OrganiserRegisterPhoneNum.equals(phone))) {
			return Server.fail("没有这个活动");
		} else if (r.s("ActivityTitle").length() == 0 || r.s("SportsEventsID").length() == 0
				|| r.s("ActivityAddress").length() == 0 || r.i("RecruitNumber", 0) <= 0) {
			return Server.fail("请填写完整的活动信息");
		} else if (end <= start) {
			return Server.fail("结束时间要在开始时间之后");
		} else if (!r.s("ActivityCostType").matches("[012]")) {
			return Server.fail("请选择费用方式");
		}
		if (id.length() == 0) {
			int max = 0;
			for (Store.Mate x : st.Mates) {
				max = Math.max(max, Integer.parseInt(x.ActivityID));
			}
			m.ActivityID = (max + 1) + "";
			m.OrganiserRegisterPhoneNum = phone;
			m.Created = System.currentTimeMillis();
			st.Mates.add(m);
		}
		Store.District d = st.district(r.s("DistrictID"));
		m.ActivityTitle = r.s("ActivityTitle");
		m.SportsEventsID = r.s("SportsEventsID");
		m.OrganiserContact = r.s("OrganiserContact").length() > 0 ? r.s("OrganiserContact") : phone;
		m.ActivityStartTime = f.format(start);
		m.ActivityEndTime = f.format(end);
		m.RecruitEndDate = r.s("RecruitEndDate").length() > 0 ? r.s("RecruitEndDate") : m.ActivityStartTime;
		m.CityID = r.s("CityID");
		m.DistrictID = r.s("DistrictID");
		m.ActivityAddress = r.s("ActivityAddress");
		m.Latitude = r.d("Latitude", d == null ? 0 : d.Latitude);
		m.Longitude = r.d("Longitude", d == null ? 0 : d.Longitude);
		m.RecruitNumber = r.i("RecruitNumber", 1);
		m.ActivityCostType = r.s("ActivityCostType");
		m.ActivityCost = m.ActivityCostType.equals("0") ? r.s("ActivityCost") : null;
		m.ActivityExplain = r.s("ActivityExplain");
		m.ImgURL = new ArrayList<String>();
		for (JsonElement e : r.arr("ImgURL")) {
			m.ImgURL.add(e.getAsString());
		}
		return Server.res("0", "发布成功");
	}

	private static Store.Actor actor(Store.Mate m, String phone) {
		for (Store.Actor a : m.Actors) {
			if (a.PhoneNum.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	private static int passed(Store.Mate m) {
		int n = 0;
		for (Store.Actor a : m.Actors) {
			n += "1".equals(a.ActorStatus) || "2".equals(a.ActorStatus) ? 1 : 0;
		}
		return n;
	}

	private static long time(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}

	private static boolean ended(Store.Mate m) {
		return System.currentTimeMillis() > time(m.ActivityEndTime);
	}

	private static String open(Store.Mate m) {
		return m.Dismissed ? "4" : ended(m) ? "7" : passed(m) >= m.RecruitNumber ? "5"
				: System.currentTimeMillis() > time(m.RecruitEndDate) ? "6" : "1";
	}

	private static String issued(Store.Mate m) {
		return m.Frozen ? "2" : m.Dismissed ? "7" : ended(m) ? "6" : passed(m) >= m.RecruitNumber ? "4"
				: System.currentTimeMillis() > time(m.RecruitEndDate) ? "5" : "3";
	}

	private static String joined(Store.Mate m, Store.Actor a) {
		String s = a.ActorStatus;
		return m.Frozen ? "6" : "3".equals(s) ? "2" : "4".equals(s) ? "4" : m.Dismissed ? "3" : ended(m) ? "5"
				: "0".equals(s) ? "0" : "1";
	}

	private static String photo(Store.Account a) {
		return a == null || a.PhotoURL == null || a.PhotoURL.length() == 0 ? "/img/avatar.png" : a.PhotoURL;
	}

	/** A mate as FindDazi reads it; ActivityDistance in metres, Applied "0" unless viewer applied. */
	private JsonObject view(Store.Mate m, String viewer, double lat, double lon, String status) {
		Store.Account org = st.account(m.OrganiserRegisterPhoneNum);
		Store.District d = st.district(m.DistrictID);
		int applied = 0;
		for (Store.Actor a : m.Actors) {
			applied += "0".equals(a.ActorStatus) || "1".equals(a.ActorStatus) || "2".equals(a.ActorStatus) ? 1 : 0;
		}
		return Server.obj("ActivityID", m.ActivityID, "ActivityTitle", m.ActivityTitle, "Organiser",
				org == null ? "" : org.NickName, "RecruitNumber", m.RecruitNumber + "", "ApplyNumber", applied + "",
				"PassNumber", passed(m) + "", "RecruitEndDate", m.RecruitEndDate, "ActivityPlace", d == null ? "" : d.Name,
				"ActivityAddress", m.ActivityAddress, "OrganiserContact", m.OrganiserContact, "OrganiserRegisterPhoneNum",
				m.OrganiserRegisterPhoneNum, "SportsEvents", st.sportName(m.SportsEventsID), "SportsEventsID",
				m.SportsEventsID, "ActivityPeriod", m.ActivityStartTime + " 至 "
				+ (m.ActivityEndTime.startsWith(m.ActivityStartTime.substring(0, 10)) ? m.ActivityEndTime.substring(11) : m.ActivityEndTime),
				"ActivityStartTime", m.ActivityStartTime, "ActivityEndTime", m.ActivityEndTime, "ActivityImageURL",
				m.ImgURL, "ActivityExplain", m.ActivityExplain, "PhotoURL", photo(org), "ActivityCost",
				m.ActivityCost == null ? "" : m.ActivityCost, "ActivityCostType", m.ActivityCostType, "ActivityDistance",
				Math.round(Store.distance(lat, lon, m.Latitude, m.Longitude)) + "", "Applied",
				actor(m, viewer) == null ? "0" : "1", "ActivityStatus", status);
	}
}
