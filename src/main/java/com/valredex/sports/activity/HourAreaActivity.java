/*
 * Lets the user pick a date and hourly slots for one area of a venue, then sends a pre-order and
 * opens the order confirmation screen. onCreate reads the venue and area extras, or the bundle
 * saved on recreate, builds the date grid and requests that date's hour list; the reply fills
 * areaHourInfoList and rebuilds the MixedScroll. Slot choices arrive as a what-0 message on the
 * static mHandler, which updates orderHours, totalPrice and the book button. Booking needs login:
 * if the user is logged out it opens LoginActivity and retries in onResume, and a ResultCode of
 * "100" leads to OrderEnsureAndPay.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.adapter.DateAdapter;
import com.valredex.sports.adapter.HourOrderAreaList;
import com.valredex.sports.entity.AreaHourInfo;
import com.valredex.sports.entity.AreaInfo;
import com.valredex.sports.entity.MyOrder;
import com.valredex.sports.entity.OrderHour;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.CircleButton;
import com.valredex.sports.view.MixedScroll;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：获取时间段场次
 */
public class HourAreaActivity extends WHBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {
	@ViewInject(id = R.id.hour_timelist)
	GridView time_list;

	@ViewInject(id = R.id.bookButton, click = "onClick")
	CircleButton book;

	@ViewInject(id = R.id.returnback, click = "onClick")
	ImageButton back;

	@ViewInject(id = R.id.text)
	TextView title;

	@ViewInject(id = R.id.display_seclect)
	HListView display_select;
	@ViewInject(id = R.id.btn_show)
	LinearLayout btn_show;
	Bundle bundle;
	/**
	 * Slots currently chosen, replaced whenever MyHandler parses a new orders string; cleared on
	 * date change.
	 */
	private List<OrderHour> orderHours;
	/**
	 * Hour data for the selected date, set only by hourAjaxCallBack and handed to each new
	 * MixedScroll.
	 */
	public List<AreaHourInfo> areaHourInfoList;
	private HourOrderAreaList areaAdapter;

	private String venueID = "", venueName = "", venueAdd = "",
			areaID = "", areaName = "", totalPrice = "";

	/**
	 * Index into the date grid; also passed to MixedScroll so it knows which date it shows.
	 */
	private int dateSelect = 0;

	// 时间模板
	private DateAdapter dateAdapter;
	private AreaInfo areaInfo;
	private MyOrder myOrder = new MyOrder();

	/**
	 * Static so other components can post to it; onDestroy sets it to null.
	 */
	public static MyHandler mHandler;

	/**
	 * Holds the activity through a WeakReference, so a message that arrives after the activity is
	 * collected is dropped instead of touching dead views.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<HourAreaActivity> mOuter;

		public MyHandler(HourAreaActivity activity) {
			mOuter = new WeakReference<HourAreaActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HourAreaActivity outer = mOuter.get();
			if (outer != null) {
				// The message bundle carries the orders as a string for JsonParser and the price
				// text; missing keys default to "", which freshLable reads as no price.
				if (msg.what == 0) {// 选择预定场次
					String orders = msg.getData().getString("orders", "");
					outer.orderHours = JsonParser.getInstance(outer)
							.getOrders(orders);
					outer.totalPrice = msg.getData().getString("price", "");
					outer.freshLable();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreate, the bundle stored by onSaveInstanceState replaces the intent extras, so
		// getInfo finds the same keys either way.
		if (savedInstanceState != null) {
			bundle = savedInstanceState.getBundle("Bundle");
		} else {
			bundle = getIntent().getExtras();
		}
		// Replaced on each create, so senders always reach the newest instance.
		mHandler = new MyHandler(HourAreaActivity.this);
		if (orderHours != null) {
			orderHours.clear();
		}
		// getInfo must run first: it sets the views and venueID, areaID and the date string that
		// getAreaDetailInfo puts in its request.
		getInfo();
		getAreaDetailInfo();
	}

	// 从上一个页面获得数据
	public void getInfo() {
		venueID = bundle.getString("VenueID");
		venueName = bundle.getString("VenueName");
		venueAdd = bundle.getString("VenueAdd");
		areaID = bundle.getString("AreaID");
		areaName = bundle.getString("AreaName");
		myOrder.setVenueID(venueID);
		myOrder.setVenueName(venueName);
		myOrder.setVenueAdd(venueAdd);
		myOrder.setAreaName(areaName);
		myOrder.setAreaID(areaID);

		// 传递当前显示的时间
		dateSelect = bundle.getInt("dateSelect");
		// Its Date list feeds the date grid, so this must be non-null before the DateAdapter is
		// built.
		areaInfo = (AreaInfo) bundle.getSerializable("areaInfo");
		myOrder.setAreaInfo(areaInfo);
		// 初始化视图
		setContentView(R.layout.activity_hour_area);
		// Injection has to follow setContentView, or the annotated views would not be found and
		// title below would be null.
		FinalActivity.initInjectedView(this);
		// 设置当前标题
		title.setText(areaName);
		// 初始化日期选择
		dateAdapter = new DateAdapter(HourAreaActivity.this, areaInfo.Date, 0);
		// Preselects the date carried over from the previous screen, and myOrder takes that date's
		// string for the request and the order.
		dateAdapter.setDateSelected(dateSelect);
		myOrder.setDateString(dateAdapter.getDate());
		// Draws an initial grid before any reply arrives; areaHourInfoList may still be null here.
		updateHour();

		time_list.setAdapter(dateAdapter);
		time_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the date already selected does nothing. Any other date reloads hours and
				// drops the chosen slots and price, since they belong to the old date.
				if (position != dateAdapter.getSelected()) {
					dateAdapter.setDateSelected(position);
					myOrder.setDateString(dateAdapter.getDate());
					dateSelect = position;
					getAreaDetailInfo();
					if (orderHours != null) {
						orderHours.clear();
					}
					totalPrice = "";
					freshLable();
				}
			}
		});
	}

	/**
	 * Rebuilds the book label and the strip of chosen slots from orderHours and totalPrice.
	 */
	private void freshLable() {
		// 价格和预定按钮
		if (totalPrice.equals("")) {
			// With no price the label shows only the text; a price of 120 gives "预定 ￥120".
			book.setText("预定 ");
		} else {
			book.setText("预定 ￥" + totalPrice);
		}

		// The strip is shown only while at least one slot is chosen, and a fresh adapter is built
		// each time because orderHours is replaced.
		if (orderHours != null && !orderHours.isEmpty()) {
			if (btn_show.getVisibility() == View.GONE) {
				btn_show.setVisibility(View.VISIBLE);
			}
			areaAdapter = new HourOrderAreaList(HourAreaActivity.this,
					orderHours, 0);
			display_select.setAdapter(areaAdapter);
			display_select
					.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								it.sephiroth.android.library.widget.AdapterView<?> parent,
								View v, int position, long id) {
							// Tapping a chosen slot asks the current MixedScroll to deselect it by
							// that slot's row and column.
							view.disselect(
									orderHours.get(position).getRowPosition(),
									orderHours.get(position).getColPosition());
						}
					});
		} else {
			if (btn_show.getVisibility() == View.VISIBLE) {
				btn_show.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Set to 1 when booking is cut short by the login screen; onResume sees it, resets it and
	 * retries only if login succeeded.
	 */
	int click = 0;

	@Override
	protected void onResume() {
		super.onResume();
		if (click == 1) {
			click = 0;
			if (WhApplication.isLogin) {
				clickButton();
			}
		}
	}

	MixedScroll view;

	/**
	 * 设置场地情况
	 */
	public void updateHour() {
		// The MixedScroll is inflated anew each time, so the field view always points at the grid
		// on screen.
		LinearLayout ll = (LinearLayout) findViewById(R.id.container);
		ll.removeAllViews();
		view = (MixedScroll) getLayoutInflater().inflate(
				R.layout.layout_mixedscroll, null);

		ll.addView(view);
		view.setDate(dateSelect);
		view.setType(0);
		view.setAreaHourInfoList(areaHourInfoList);
	}

	/**
	 * One shared callback for every hour request; on failure the old list and grid stay.
	 */
	AjaxCallBack<String> hourAjaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			disMissDialog();
			areaHourInfoList = JsonParser.getInstance(HourAreaActivity.this)
					.getAreaHourList(t);
			updateHour();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			showConnectFailToast(errorNo);
		}
	};

	/**
	 * Offline shows the connect dialog and sends nothing.
	 */
	public void getAreaDetailInfo() {
		if (!Utils.isConnect(HourAreaActivity.this)) {
			dialogConnect();
		} else {
			showMyDialog();
			// Dots in the displayed date become dashes for the request; the two empty arguments
			// are passed unchanged.
			String date = myOrder.getDateString().replace(".", "-");
			String param = JsonUtil.getAreaDetailInfo(venueID, areaID, "", "",
					date);
			ProtocolManager.getInstance(HourAreaActivity.this)
					.getJson(UrlConfig.HOURAREAINFO + param,
							hourAjaxCallBack);
		}
	}

	/**
	 * Re-setting the adapter makes the grid redraw with the new selection; dateSelect itself is
	 * not changed.
	 */
	public void setDate(int dateInt) {
		dateAdapter.setDateSelected(dateInt);
		time_list.setAdapter(dateAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bookButton:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				clickButton();
			}
			break;
		case R.id.returnback:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the book button and the post-login retry in onResume.
	 */
	private void clickButton() {
		if (WhApplication.isLogin) {
			makeOrderInfo();
		} else {
			click = 1;
			turnToNextActivity(LoginActivity.class);
		}
	}

	/**
	 * The phone number saved by login goes out with venue, area, date and the chosen slots.
	 */
	private void makeOrderInfo() {
		if (!Utils.isConnect(HourAreaActivity.this)) {
			dialogConnect();
		} else {
			String phonenum = SettingUtil.getInstance(HourAreaActivity.this)
					.getUserName();
			// Setting the slots first means myOrder.getOrderHour() below returns them.
			myOrder.setOrderHour(orderHours);
			String date = myOrder.getDateString().replace(".", "-");
			AjaxParams makeorder = JsonUtil.orderInfoPre1(phonenum, venueID,
					areaID, "0", date, myOrder.getOrderHour());
			showToast("正在为您预订场次，请稍候...");
			showMyDialog();
			ProtocolManager.getInstance(HourAreaActivity.this).postJosn(
					UrlConfig.PlacePreOrder, makeorder,
					new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							disMissDialog();
							showToast(strMsg);
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							disMissDialog();
							try {
								JSONObject object = new JSONObject(t)
										.getJSONObject("Response");
								// Only "100" counts as success; other codes show ResultMessage. A
								// reply that fails to parse is only logged, with the dialog
								// already closed.
								if (object.getString("ResultCode").equals("100")) {
									toSurePage();
								} else {
									String result = object
											.getString("ResultMessage");
									dialogDongJie(result, 2);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	private void toSurePage() {
		// Sorts slots by row position, then by period within a row, so the confirmation page lists
		// them in order.
		Collections.sort(orderHours, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				OrderHour p1 = (OrderHour) obj1;
				OrderHour p2 = (OrderHour) obj2;
				int i1 = p1.getRowPosition().compareTo(p2.getRowPosition());
				if (i1 == 0) {
					i1 = p1.getPeriod().compareTo(p2.getPeriod());
				}
				return i1;
			}
		});

		myOrder.setOrderHour(orderHours);
		myOrder.setPayAmount(totalPrice);
		// myOrder carries the slots, the price shown on the button and this fixed 0, and the
		// bundle's type is also 0.
		myOrder.setA(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", myOrder);
		bundle.putInt("type", 0);
		turnToNextActivity(OrderEnsureAndPay.class, bundle);
	}

	/**
	 * The listener methods below are empty; date taps use the anonymous listener set in getInfo.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the extras for the next onCreate; other fields are rebuilt from them.
		outState.putBundle("Bundle", bundle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		areaInfo = null;
		myOrder = null;
		orderHours = null;
		areaHourInfoList = null;
		// Clearing the static handler stops later senders from posting to this instance.
		mHandler = null;
		bundle = null;
	}
}
