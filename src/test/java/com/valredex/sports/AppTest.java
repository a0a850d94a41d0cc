package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.util.MD5;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.view.MixedScroll;
import com.valredex.sports.view.MyGridView;

import backend.Server;
import backend.Store;

/**
 * Base of the app's tests: one backend replacement per test JVM on a free loopback port, and the
 * settings that point the app at it (set before UrlConfig is first read); then the helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Cities as SelectCity saves them, and a location fix at 人民广场 (System property sports.location). */
	protected static final String HANGZHOU = "{\"Name\":\"杭州\",\"ID\":12177,\"Latitude\":30.274084,\"Lontitude\":120.15507}";
	protected static final String SHANGHAI = "{\"Name\":\"上海\",\"ID\":12179,\"Latitude\":31.230416,\"Lontitude\":121.473701}";
	protected static final String AT_SHANGHAI = "31.2304,121.4737,上海市,黄浦区,上海市";

	private static Server server;

	static {
		server();
	}

	public static synchronized Server server() {
		if (server == null) {
			try {
				server = new Server();
				String base = "http://127.0.0.1:" + server.start(0);
				System.setProperty("sports.server", base);
				System.setProperty("sports.geocoder", base);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	/** The double-click guard's time is static; each test's clock starts anew. */
	@Before
	public void forgetTheLastTestsClick() throws Exception {
		java.lang.reflect.Field last = TimeCommonUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, -1);
	}

	/** A test that sets a location fix leaves none behind. */
	@After
	public void noLocation() {
		System.clearProperty("sports.location");
	}

	// ---- waiting

	/** Runs the main looper until cond holds (background HTTP answers are posted to it). */
	protected static void waitFor(String what, Cond cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.ok()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected interface Cond {
		boolean ok();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Like waitFor, but the clock moves on too (100 ms a turn): for screens that poll with delayed
	 * messages (location, the filter's sport list).
	 */
	protected static void settle(String what, Cond cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idleFor(100);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitForToast(final String toast) {
		waitFor(toast, new Cond() {
			public boolean ok() {
				return toast.equals(lastToast());
			}
		});
	}

	protected static void finished(final Activity a) {
		waitFor("the screen to close", new Cond() {
			public boolean ok() {
				return a.isFinishing();
			}
		});
	}

	// ---- screens

	/** Starts an activity as the one before it would: the intent it sent. */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		c.setup();
		return c.get();
	}

	/** Starts an activity by an intent naming only its class. */
	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent());
	}

	/** The intent the activity sent last (startActivity / startActivityForResult). */
	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens the screen the activity asked for, with that intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent i = nextStarted(from);
		if (i == null || !expected.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + i);
		}
		return launch(expected, i);
	}

	/**
	 * Waits until the activity asks for its next screen (often once the backend has answered); gives that
	 * intent, still there to follow.
	 */
	protected static Intent opened(final Activity a) {
		waitFor("the next screen", new Cond() {
			public boolean ok() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(a).peekNextStartedActivity();
	}

	/** Hands the result a closed screen set to the screen that asked for it (its onActivityResult). */
	protected static void receiveResult(Activity to, Intent asked, Activity from) {
		shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** MainActivity as SplashActivity opens it on a later run. */
	protected static ActivityController<MainActivity> openMain() {
		Intent i = new Intent(app(), MainActivity.class);
		i.putExtra("isFirst", false);
		return Robolectric.buildActivity(MainActivity.class, i).setup();
	}

	/** MainActivity (a later run) on its Me tab: the screen its entry opens. */
	protected static <T extends Activity> T fromTheMeTab(int entry, Class<T> type) {
		MainActivity main = openMain().get();
		tap(main.findViewById(R.id.rl_find_center));
		tap(main.findViewById(entry));
		return follow(main, type);
	}

	/** The screen below comes to the top again once the one above it has closed. */
	protected static void comesBack(ActivityController<?> screen) {
		screen.pause().stop().restart().resume();
		idleFor(0);
	}

	/** The app's statics as a new process has them: nobody logged in, no screens. */
	protected static void newProcess() {
		WhApplication.isLogin = false;
		WhApplication.PhoneNum = "";
		ActivityStack.release();
	}

	/** Selects tab i of a TabActivity (tapping its indicator) and gives that tab's activity, started under tag. */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected static <T extends Activity> T tab(TabActivity host, int i, String tag) {
		click(host.getTabHost().getTabWidget().getChildAt(i));
		assertEquals(i, host.getTabHost().getCurrentTab());
		return (T) host.getLocalActivityManager().getActivity(tag);
	}

	/** Waits for the home tab's hot sports grid to fill. */
	protected static MyGridView homeLoaded(MainActivity main) {
		final MyGridView hot = (MyGridView) main.findViewById(R.id.sports_main_hot);
		settle("the home page", new Cond() {
			public boolean ok() {
				return hot.getAdapter() != null && hot.getAdapter().getCount() > 0;
			}
		});
		return hot;
	}

	/** The free cells of the slot grid, row by row, once it is drawn. */
	protected static List<TextView> freeSlots(final WHBaseActivity screen) {
		final List<TextView> free = new ArrayList<TextView>();
		waitFor("the slot grid", new Cond() {
			public boolean ok() {
				ViewGroup box = (ViewGroup) screen.findViewById(R.id.container);
				free.clear();
				if (box.getChildCount() > 0 && box.getChildAt(0) instanceof MixedScroll) {
					collect(box.getChildAt(0), free);
				}
				return !free.isEmpty();
			}
		});
		return free;
	}

	private static void collect(View v, List<TextView> free) {
		if (v.getTag(R.id.tag_col) != null) {
			free.add((TextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), free);
			}
		}
	}

	protected static void pressBack(Activity a, long downTime) {
		a.dispatchKeyEvent(new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		a.dispatchKeyEvent(new KeyEvent(downTime, downTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}

	// ---- views

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap after a pause, so the screens' 500 ms double-tap guard (TimeCommonUtils) lets it through. */
	protected static void tap(View v) {
		idleFor(600);
		click(v);
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	protected static String text(View v, int id) {
		return text(v.findViewById(id));
	}

	protected static String text(Dialog d, int id) {
		return text(d.findViewById(id));
	}

	/** The message of the latest hour-booking notice dialog (layout_dialog_venuehour). */
	protected static String dialogText() {
		return text(ShadowDialog.getLatestDialog(), R.id.venue_content);
	}

	protected static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/** The list's rows (without its header and footer views). */
	protected static int count(ListView l) {
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The list, once it shows n rows. */
	protected static ListView rows(final ListView l, final int n) {
		waitFor(n + " rows", new Cond() {
			public boolean ok() {
				return l.getAdapter() != null && count(l) == n;
			}
		});
		return l;
	}

	/** Row i as the adapter draws it (after the list's pull-down header). */
	protected static View row(ListView l, int i) {
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	/** The first text of each row as the adapter draws it. */
	protected static List<String> texts(ListAdapter adapter, ViewGroup parent) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(firstText(adapter.getView(i, null, parent)));
		}
		return out;
	}

	protected static String firstText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String s = firstText(g.getChildAt(i));
				if (s != null && s.length() > 0) {
					return s;
				}
			}
		}
		return null;
	}

	protected static List<String> names(String... n) {
		return Arrays.asList(n);
	}

	// ---- the app, its settings and the backend's state

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SettingUtil setting() {
		return SettingUtil.getInstance(app());
	}

	/** An account of the backend as registering makes it (the password as the app sends it), unless phone has one. */
	protected static Store.Account account(String phone, String pwd, String nick) {
		Store st = server().store();
		synchronized (st) {
			Store.Account a = st.account(phone);
			if (a == null) {
				a = new Store.Account();
				a.PhoneNum = phone;
				a.NickName = nick;
				a.Passwd = md5(pwd);
				a.Sports = null;
				st.Accounts.add(a);
			}
			return a;
		}
	}

	/** A test's own account (password 123456), nicknamed nickPrefix + the phone's last four digits; gives the phone. */
	protected static String account(String phone, String nickPrefix) {
		return account(phone, "123456", nickPrefix + phone.substring(7)).PhoneNum;
	}

	protected static String md5(String s) {
		try {
			return MD5.getMD5(s);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs in as the app does, with password 123456 (the seed accounts' and the tests' own). */
	protected static void logIn(String phone) {
		logIn(phone, "123456");
	}

	/** Logs in as the app does: the login screen, phone and password, the login button. */
	protected static void logIn(String phone, String pwd) {
		WhApplication.isLogin = false;
		logIn(launch(LoginActivity.class), phone, pwd);
	}

	/** Types phone and password on the login screen, taps login and waits until logged in. */
	protected static void logIn(LoginActivity login, String phone, String pwd) {
		type(login, R.id.log_phone, phone);
		type(login, R.id.pwd, pwd);
		tap(login.findViewById(R.id.login));
		waitForLogin();
	}

	protected static void waitForLogin() {
		waitFor("logged in", new Cond() {
			public boolean ok() {
				return WhApplication.isLogin;
			}
		});
	}

	protected static Store.Order stored(String no) {
		synchronized (server().store()) {
			for (Store.Order o : server().store().orders) {
				if (o.OrderNo.equals(no)) {
					return o;
				}
			}
		}
		throw new AssertionError("no order " + no);
	}

	/**
	 * A mate of these tests' own organiser (13936000000, 搭子0000) in 杭州 (西湖区), 19:00 to 21:00 the day
	 * after tomorrow, made just now (so first when sorted newest).
	 */
	protected static Store.Mate mate(String title) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 2);
		c.set(Calendar.HOUR_OF_DAY, 19);
		c.set(Calendar.MINUTE, 0);
		return mateAt(account("13936000000", "搭子"), title, c.getTimeInMillis());
	}

	/**
	 * A mate of organiser's made just now in the backend's state, with the next ActivityID: sport 96 in 杭州
	 * (西湖区) at 西湖边断桥, from start for two hours, sign-up open until the start, 8 wanted at ￥20 each.
	 */
	protected static Store.Mate mateAt(String organiser, String title, long start) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Store st = server().store();
		synchronized (st) {
			int max = 0;
			for (Store.Mate x : st.Mates) {
				max = Math.max(max, Integer.parseInt(x.ActivityID));
			}
			Store.Mate m = new Store.Mate();
			m.ActivityID = (max + 1) + "";
			m.ActivityTitle = title;
			m.SportsEventsID = "96";
			m.OrganiserRegisterPhoneNum = organiser;
			m.OrganiserContact = organiser;
			m.CityID = "12177";
			m.DistrictID = "330106";
			m.ActivityAddress = "西湖边断桥";
			m.Latitude = 30.2606;
			m.Longitude = 120.1517;
			m.RecruitNumber = 8;
			m.ActivityCostType = "0";
			m.ActivityCost = "20";
			m.ActivityStartTime = f.format(new Date(start));
			m.ActivityEndTime = f.format(new Date(start + 2 * 3600000L));
			m.RecruitEndDate = m.ActivityStartTime;
			m.ActivityExplain = "配速六分，跑完吃夜宵。";
			m.Created = System.currentTimeMillis();
			st.Mates.add(m);
			return m;
		}
	}

	/** The day n days from today, yyyy-MM-dd. */
	protected static String inDays(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	// ---- HTTP and files

	protected static byte[] get(String url) throws Exception {
		return readAll(new URL(url).openStream());
	}

	/** Posts json as the app's requests send it (form field json, UTF-8); gives the answer. */
	protected static String post(String url, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
		out.close();
		return new String(readAll(c.getInputStream()), "UTF-8");
	}

	protected static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** A photo as the gallery keeps it: a JPEG file. */
	protected static File picture(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(0x3366cc));
		g.fillRect(0, 0, w, h);
		g.dispose();
		File f = File.createTempFile("photo", ".jpg");
		f.deleteOnExit();
		ImageIO.write(img, "jpg", f);
		return f;
	}
}
