package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.TextView;

import com.valredex.sports.activity.ClassInfoActivity;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.PayClassActivity;
import com.valredex.sports.activity.PayDialogActivity;
import com.valredex.sports.activity.VenueInfoTextActivity;
import com.valredex.sports.classorder.AllClassOrders;
import com.valredex.sports.classorder.ClassOrderDetailActivity;
import com.valredex.sports.classorder.ClassOrdersManager;
import com.valredex.sports.config.UrlConfig;
import com.valredex.sports.entity.FindClass;
import com.valredex.sports.fragment.FindTrainFragment;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/**
 * Jobs 49 and 50, training classes: nothing in the app's navigation opens these screens, so each
 * test starts them as the host does (the manifest's activities, by intent; the training tab's
 * fragment in the main screen). Each test has its own account.
 */
public class TrainingTest extends AppTest {

	@Test
	public void signUpForACourseAndFindTheOrderInMyCourseOrders() throws Exception {
		String phone = account("13900004901");
		login(phone);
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
		final PayClassActivity pay = follow(info, PayClassActivity.class);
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
		assertEquals("确认下单？", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
		click(confirm.findViewById(R.id.sure));
		waitFor("the order", new Cond() {
			public boolean ok() {
				return shadowOf(pay).peekNextStartedActivity() != null;
			}
		});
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
		waitFor("the pay answer", new Cond() {
			public boolean ok() {
				return "订单未支付".equals(lastToast());
			}
		});
		assertEquals("1", order.OrderStatus);

		// the course now counts the sign-up and can't be booked again
		ClassInfoActivity again = course("7001", "青少年羽毛球培训班");
		assertEquals(recruit.replace("已报" + signedUp, "已报" + (signedUp + 1)), text(again, R.id.recruit));
		assertFalse(again.findViewById(R.id.class_book).isEnabled());

		// my course orders, unpaid tab
		ClassOrdersManager mine = launch(ClassOrdersManager.class, new Intent(app(), ClassOrdersManager.class));
		assertEquals("我预订的课程", text(mine, R.id.text));
		AllClassOrders unpaid = tab(mine, 1);
		View row = row(rows(unpaid, 1), 0);
		assertEquals("青少年羽毛球培训班", ((TextView) row.findViewById(R.id.class_title)).getText().toString());
		assertEquals("总价：980元", ((TextView) row.findViewById(R.id.orders_sum)).getText().toString());
		assertEquals("付款", ((Button) row.findViewById(R.id.all_orders_button)).getText().toString());
		click(row.findViewById(R.id.all_orders_button));
		assertEquals("￥980", text(follow(unpaid, PayDialogActivity.class), R.id.pay_price));
	}

	@Test
	public void cancelACourseOrderInItsDetailThenDeleteItFromTheList() throws Exception {
		String phone = account("13900004902");
		login(phone);
		String no = signUp(phone, "7001");
		ClassOrdersManager mine = launch(ClassOrdersManager.class, new Intent(app(), ClassOrdersManager.class));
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
		Button cancel = (Button) detail.findViewById(R.id.orders_button);
		assertEquals("取消订单", cancel.getText().toString());
		click(cancel);
		waitFor("the cancel", new Cond() {
			public boolean ok() {
				return "订单已取消".equals(lastToast());
			}
		});
		assertEquals("6", orders(phone).get(0).OrderStatus);
		assertEquals(View.GONE, detail.findViewById(R.id.could_pay).getVisibility());
		c.pause().stop().destroy();

		// back in the list, pulling it down shows the order cancelled, and it can be deleted
		all.onRefresh();
		waitFor("the cancelled order", new Cond() {
			public boolean ok() {
				return "取消订单".equals(((Button) row(list, 0).findViewById(R.id.all_orders_button)).getText().toString());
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
	public void theTrainingTabOpensTheServersSignUpPage() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("isFirst", false));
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

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A course's page, opened as a course list would: its summary (id and title) under TAG. */
	private static ClassInfoActivity course(String id, String title) {
		FindClass f = new FindClass();
		f.CourseID = id;
		f.CourseTitle = title;
		Bundle b = new Bundle();
		b.putSerializable(ClassInfoActivity.TAG, f);
		final ClassInfoActivity a = launch(ClassInfoActivity.class, new Intent(app(), ClassInfoActivity.class).putExtras(b));
		waitFor("the course", new Cond() {
			public boolean ok() {
				return text(a, R.id.classname).length() > 0;
			}
		});
		return a;
	}

	/** An account of this test's own in the backend (password 123456). */
	private static String account(String phone) throws Exception {
		Store st = server().store();
		synchronized (st) {
			if (st.account(phone) == null) {
				Store.Account a = new Store.Account();
				a.PhoneNum = phone;
				a.NickName = "学员" + phone.substring(7);
				a.Passwd = MD5.getMD5("123456");
				st.Accounts.add(a);
			}
		}
		return phone;
	}

	/** Logs in as the app does: the login screen, phone and password, the login button. */
	private static void login(String phone) {
		WhApplication.isLogin = false;
		LoginActivity l = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
		((EditText) l.findViewById(R.id.log_phone)).setText(phone);
		((EditText) l.findViewById(R.id.pwd)).setText("123456");
		click(l.findViewById(R.id.login));
		waitFor("login", new Cond() {
			public boolean ok() {
				return WhApplication.isLogin;
			}
		});
	}

	/** Signs phone up for a course as PayClassActivity sends it; gives the order number. */
	private static String signUp(String phone, String course) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.ReverseCourse).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(("json=" + URLEncoder.encode(JsonUtil.classOrderInfo(phone, course, phone), "UTF-8")).getBytes("UTF-8"));
		out.close();
		read(c.getInputStream());
		return orders(phone).get(0).OrderNo;
	}

	private static byte[] get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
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

	/** Selects tab i of my course orders (tapping its indicator) and gives its AllClassOrders. */
	private static AllClassOrders tab(ClassOrdersManager m, int i) {
		click(m.getTabHost().getTabWidget().getChildAt(i));
		assertEquals(i, m.getTabHost().getCurrentTab());
		return (AllClassOrders) m.getLocalActivityManager().getActivity(TABS[i]);
	}

	/** The tab's list, once it shows n orders. */
	private static ListView rows(AllClassOrders tab, final int n) {
		final ListView l = (ListView) tab.findViewById(R.id.all_orders_list);
		waitFor(n + " orders", new Cond() {
			public boolean ok() {
				return l.getAdapter() != null && count(l) == n;
			}
		});
		return l;
	}

	private static int count(ListView l) {
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The row of order i (after the list's pull-down header). */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}
}
