/*
 * Backend replacement (the app's server can't be had): the state, in memory. Seeded from one plain
 * data file, stubs/backend/data.json (or the file named by the system property backend.data); the
 * fields below named like its top-level keys are filled
 * from it by Gson. Seed passwords are plain there and kept as MD5 (lower-case hex) here; seed mates
 * and courses give their times in days from now so they never go stale.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {
	static final long MINUTE = 60000L, DAY = 24 * 60 * MINUTE;
	/** How long an unpaid order or a pre-order's hold keeps its slots. */
	static final long PAY_WINDOW = 15 * MINUTE;

	public static class City {
		public int ID;
		public String Name, Province;
		public double Latitude, Lontitude;
		public List<District> Districts = new ArrayList<District>();
	}

	public static class District {
		public String ID, Name;
		public double Latitude, Longitude;
	}

	public static class Group {
		public int PID;
		public String PName;
		public List<String> Tag = new ArrayList<String>();
		public List<Sport> Sports = new ArrayList<Sport>();
	}

	public static class Sport {
		public int ID;
		public String Name;
	}

	public static class Venue {
		public String VenueID, VenueName, VenueAddress, VenueContact, DistrictID, Desc;
		public int CityID, Created;
		public double Latitude, Longitude;
		public Double Price;
		public boolean Reversable;
		public List<String> Images = new ArrayList<String>(), Services = new ArrayList<String>(),
				Label = new ArrayList<String>();
		public List<Integer> Sports = new ArrayList<Integer>();
		public List<Area> Areas = new ArrayList<Area>();
		public List<Coupon> Coupons = new ArrayList<Coupon>();
	}

	public static class Area {
		public int AreaID, SportsID, Open, Close;
		public String AreaName, BuyMode, BusinessTime, Desc;
		public List<String> Fields = new ArrayList<String>(), Services = new ArrayList<String>();
		/** [fromHour, price] steps: the price of an hour is that of the last step at or before it. */
		public double[][] Prices = new double[0][];
		public List<Ticket> Tickets = new ArrayList<Ticket>();

		/** Price of the slot starting at hour h, or -1 when the area has no slot then. */
		double price(int h) {
			double p = -1;
			for (double[] step : Prices) {
				if (step[0] <= h) {
					p = step[1];
				}
			}
			return h >= Open && h < Close ? p : -1;
		}
	}

	public static class Ticket {
		public String ID, Type, Name, Period, Explain, MemberCardExplain;
		public double OriginalPrice, DiscountPrice;
	}

	public static class Coupon {
		public String ID, Name, ValidDate, UseTime, Rule, Desc, OrderInfo;
		public double OriginalPrice, DiscountPrice;
		public int SellNum, Orderable;
	}

	public static class Account {
		public String PhoneNum, Password, Passwd, NickName = "", PhotoURL = "", Gender = "1",
				PersonalDescription = "", Email = "", Birthday = "", PushID, UDID;
		public List<String> Sports = new ArrayList<String>();
		public boolean Frozen;
	}

	public static class Mate {
		public String ActivityID, ActivityTitle, SportsEventsID, OrganiserRegisterPhoneNum,
				OrganiserContact, CityID, DistrictID, ActivityAddress, ActivityCostType,
				ActivityCost, ActivityStartTime, ActivityEndTime, RecruitEndDate, ActivityExplain,
				DismissReason;
		public double Latitude, Longitude;
		public int RecruitNumber, InDays, AtHour, Hours;
		public long Created;
		public boolean Dismissed, Deleted, Frozen;
		public List<String> ImgURL = new ArrayList<String>();
		public List<Actor> Actors = new ArrayList<Actor>();
	}

	public static class Actor {
		public String ActorID, PhoneNum, ActorContact, ActorName, ActorMessage, ActorStatus,
				QuitReason, RejectReason;
		public boolean Deleted;
	}

	public static class Message {
		public String PhoneNum, Tag, Date, Title, Content;
	}

	public static class Order {
		public String OrderNo, PhoneNum, OrderPhoneNum, GoodsType, VenueID, GoodsID, Date,
				ConsumeKey, OrderStatus, RefundReason, CourseID;
		public int AreaID, Count = 1;
		public double Money;
		public long Created;
		public boolean Deleted;
		/** Hourly orders: the booked slots as {fieldID, hour, price}. */
		public List<String[]> Slots = new ArrayList<String[]>();
	}

	public static class Course {
		public String CourseID, CourseTitle, SportsEventsID, VenueID, Period, Time, Scheme, Orient,
				Summary, CoachName, CoachID, CloseTime;
		public double OriginalPrice, DiscountPrice;
		public int RecruitNum, InDays;
	}

	public static class Home {
		public List<JsonObject> Banners = new ArrayList<JsonObject>(), Activities = new ArrayList<JsonObject>();
		public List<Integer> Hot = new ArrayList<Integer>();
		public List<JsonObject> Tiles = new ArrayList<JsonObject>();
	}

	public static class Eight {
		public List<JsonObject> Cities = new ArrayList<JsonObject>();
		public List<EightVenue> Venues = new ArrayList<EightVenue>();
	}

	public static class EightVenue {
		public String VenueID;
		public int AreaID, AreaType, CouponID;
	}

	public static class Apps {
		public List<String> Channels = new ArrayList<String>();
		public List<JsonObject> Banners = new ArrayList<JsonObject>(), List = new ArrayList<JsonObject>();
	}

	public static class Version {
		public String LastestVersion, MinVersion, Description;
	}

	// ---- seeded from data.json ----
	public List<City> Cities = new ArrayList<City>();
	public List<Group> Sports = new ArrayList<Group>();
	public List<Venue> Venues = new ArrayList<Venue>();
	public List<Account> Accounts = new ArrayList<Account>();
	public List<Mate> Mates = new ArrayList<Mate>();
	public List<Message> Messages = new ArrayList<Message>();
	public Home Home = new Home();
	public Map<String, String> Pages = new HashMap<String, String>();
	public Eight Eight = new Eight();
	public Apps Apps = new Apps();
	public Version Version = new Version();
	public List<Course> Courses = new ArrayList<Course>();

	// ---- made at run time (transient: not read from the data) ----
	/** "phone#purpose" -> the last SMS code issued. */
	public final transient Map<String, String> codes = new HashMap<String, String>();
	public final transient List<Order> orders = new ArrayList<Order>();
	/** slot key -> {phone, expiry millis} held by a pre-order. */
	final transient Map<String, Object[]> holds = new HashMap<String, Object[]>();
	public final transient Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	public final transient List<JsonObject> feedback = new ArrayList<JsonObject>(), reports = new ArrayList<JsonObject>(),
			stats = new ArrayList<JsonObject>();
	/** device UDID -> WHID issued by Push.do */
	public final transient Map<String, String> devices = new HashMap<String, String>();
	final transient Random random = new Random();
	transient int seq;
	transient String base = "http://127.0.0.1:8080";

	public static Store load() {
		try {
			InputStream in = new FileInputStream(System.getProperty("backend.data", "stubs/backend/data.json"));
			Store s = Server.GSON.fromJson(new InputStreamReader(in, Server.UTF8), Store.class);
			in.close();
			s.init();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("cannot load the backend data", e);
		}
	}

	private void init() {
		for (Account a : Accounts) {
			a.Passwd = md5(a.Password);
			a.Password = null;
		}
		long now = System.currentTimeMillis();
		for (Mate m : Mates) {
			long start = today() + m.InDays * DAY + m.AtHour * 60 * MINUTE;
			m.ActivityStartTime = fmt("yyyy-MM-dd HH:mm", start);
			m.ActivityEndTime = fmt("yyyy-MM-dd HH:mm", start + m.Hours * 60 * MINUTE);
			m.RecruitEndDate = fmt("yyyy-MM-dd HH:mm", start - 2 * 60 * MINUTE);
			m.Created = now - (Mates.size() - Mates.indexOf(m)) * 60 * MINUTE;
		}
		for (Course c : Courses) {
			c.CloseTime = fmt("yyyy-MM-dd", today() + c.InDays * DAY);
		}
	}

	// ---- look-ups ----

	public Account account(String phone) {
		for (Account a : Accounts) {
			if (a.PhoneNum.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	District district(String id) {
		for (City c : Cities) {
			for (District d : c.Districts) {
				if (d.ID.equals(id)) {
					return d;
				}
			}
		}
		return null;
	}

	Venue venue(String id) {
		for (Venue v : Venues) {
			if (v.VenueID.equals(id)) {
				return v;
			}
		}
		return null;
	}

	static Area area(Venue v, String id) {
		if (v != null) {
			for (Area a : v.Areas) {
				if ((a.AreaID + "").equals(id)) {
					return a;
				}
			}
		}
		return null;
	}

	static Ticket ticket(Area a, String id) {
		if (a != null) {
			for (Ticket t : a.Tickets) {
				if (t.ID.equals(id)) {
					return t;
				}
			}
		}
		return null;
	}

	/** The venue that sells coupon id, or null. */
	Venue couponVenue(String id) {
		for (Venue v : Venues) {
			if (coupon(v, id) != null) {
				return v;
			}
		}
		return null;
	}

	static Coupon coupon(Venue v, String id) {
		if (v != null) {
			for (Coupon c : v.Coupons) {
				if (c.ID.equals(id)) {
					return c;
				}
			}
		}
		return null;
	}

	String sportName(String id) {
		for (Group g : Sports) {
			for (Sport s : g.Sports) {
				if ((s.ID + "").equals(id)) {
					return s.Name;
				}
			}
		}
		return "";
	}

	/** Sport ids meant by id: the sport itself, or every sport of the group whose PID it is. */
	List<String> sportIds(String id) {
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		for (Group g : Sports) {
			if ((g.PID + "").equals(id)) {
				for (Sport s : g.Sports) {
					ids.add(s.ID + "");
				}
			}
		}
		return ids;
	}

	Mate mate(String id) {
		for (Mate m : Mates) {
			if (m.ActivityID.equals(id)) {
				return m;
			}
		}
		return null;
	}

	Course course(String id) {
		for (Course c : Courses) {
			if (c.CourseID.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** The order no of phone (any owner when phone is null), after its expiry is brought up to date. */
	Order order(String no, String phone) {
		for (Order o : orders) {
			if (o.OrderNo.equals(no) && !o.Deleted && (phone == null || o.PhoneNum.equals(phone))) {
				expire(o);
				return o;
			}
		}
		return null;
	}

	// ---- slots, orders, payment ----

	static String slotKey(String venue, int area, String date, String field, int hour) {
		return venue + "|" + area + "|" + date + "|" + field + "|" + hour;
	}

	/** Whether the slot can be taken by phone: not past, not in a live order, not held by another. */
	boolean slotFree(String key, String date, int hour, String phone) {
		// Past days and today's hours already begun are gone (as the app greys them).
		long d = day(date);
		if (d < today() || (d == today() && hour <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY))) {
			return false;
		}
		for (Order o : orders) {
			expire(o);
			if (isLive(o)) {
				for (String[] s : o.Slots) {
					if (key.equals(slotKey(o.VenueID, o.AreaID, o.Date, s[0], Integer.parseInt(s[1])))) {
						return false;
					}
				}
			}
		}
		Object[] h = holds.get(key);
		return h == null || (Long) h[1] < System.currentTimeMillis() || h[0].equals(phone);
	}

	/**
	 * How many of the goods id of goodsType (course orders: "5" and the course) phone, or anyone
	 * when phone is null, holds in orders neither expired nor cancelled.
	 */
	int held(String goodsType, String id, String phone) {
		int n = 0;
		for (Order o : orders) {
			expire(o);
			if (goodsType.equals(o.GoodsType) && id.equals(o.GoodsID) && (phone == null || o.PhoneNum.equals(phone))
					&& (isLive(o) || OrderApi.paid(o))) {
				n += o.Count;
			}
		}
		return n;
	}

	/** An order that still holds its goods: unpaid in time, paid, or being refunded. */
	static boolean isLive(Order o) {
		return "1".equals(o.OrderStatus) || "2".equals(o.OrderStatus) || "9".equals(o.OrderStatus);
	}

	/** Unpaid past the pay window: expired (status 5); its slots are free again. */
	void expire(Order o) {
		if ("1".equals(o.OrderStatus) && System.currentTimeMillis() > o.Created + PAY_WINDOW) {
			o.OrderStatus = "5";
		}
	}

	Order newOrder(String phone, String goodsType, double money) {
		Order o = new Order();
		o.OrderNo = fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + String.format("%04d", ++seq);
		o.PhoneNum = phone;
		o.GoodsType = goodsType;
		o.Money = Math.round(money * 100) / 100.0;
		o.Created = System.currentTimeMillis();
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			key.append(random.nextInt(10));
		}
		o.ConsumeKey = key.toString();
		// Nothing to pay: the order is complete at once. Anything else waits for the billing service.
		o.OrderStatus = o.Money == 0 ? "2" : "1";
		orders.add(0, o);
		return o;
	}

	boolean markPaid(String no) {
		Order o = order(no, null);
		if (o == null || !"1".equals(o.OrderStatus)) {
			return false;
		}
		o.OrderStatus = "2";
		message(o.PhoneNum, "1", "支付成功", "订单" + no + "已支付，消费密码请在订单详情中查看。");
		return true;
	}

	void message(String phone, String tag, String title, String content) {
		Message m = new Message();
		m.PhoneNum = phone;
		m.Tag = tag;
		m.Title = title;
		m.Content = content;
		m.Date = fmt("yyyy-MM-dd HH:mm", System.currentTimeMillis());
		Messages.add(m);
	}

	void dropHolds(String phone) {
		for (Iterator<Object[]> it = holds.values().iterator(); it.hasNext();) {
			if (it.next()[0].equals(phone)) {
				it.remove();
			}
		}
	}

	// ---- small helpers ----

	static long today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Midnight of "yyyy-MM-dd" (dots also accepted), or -1. */
	static long day(String date) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			return f.parse(date.replace('.', '-')).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	static String fmt(String pattern, long t) {
		return new SimpleDateFormat(pattern).format(new Date(t));
	}

	/** 40.0 -> "40", 9.9 -> "9.9" */
	static String money(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(Server.UTF8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
