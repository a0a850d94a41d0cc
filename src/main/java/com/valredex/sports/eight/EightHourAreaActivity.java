/*
 * Shows one venue area's booking screen: a strip of dates on top and a grid of hourly court slots
 * below, from which the user picks slots and moves on to order confirmation. onCreate reads the
 * venue and sport id from the intent, builds the date strip from nowDate and calls
 * getAreaDetailInfo. getAreaDetailInfo shows a progress dialog and requests the hour data;
 * hourAjaxCallBack then either rebuilds the strip around the reply's date and asks again, or
 * parses the slots and draws them through updateHour. Slots chosen on the grid reach the activity
 * as message 0 on the static MyHandler, which fills myOrder and the static myOrders list that the
 * book button checks.
 */
package com.valredex.sports.eight;

import com.valredex.sports.config.UrlConfig;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.activity.OrderEnsureAndPay;
import com.valredex.sports.adapter.DateAdapter;
import com.valredex.sports.entity.AreaHourInfo;
import com.valredex.sports.entity.MyOrder;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.view.CircleButton;
import com.valredex.sports.view.MixedScroll;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class EightHourAreaActivity extends WHBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Public and static, so any class can post to it; onCreate replaces it, so it always targets
	 * the most recently created instance.
	 */
	public static MyHandler mHandler;
	/**
	 * Static list of pending orders; the handler keeps at most one entry (myOrder itself), and it
	 * is cleared on each onCreate and on each change of day.
	 */
	public static List<MyOrder> myOrders = new ArrayList<MyOrder>();
	// 1 获取控件的引用
	@ViewInject(id = R.id.returnback, click = "onClick")
	ImageButton back;
	@ViewInject(id = R.id.common_top)
	RelativeLayout comm_top;
	@ViewInject(id = R.id.text)
	TextView title;
	@ViewInject(id = R.id.line_2)
	View line_2;
	@ViewInject(id = R.id.time_list)
	GridView time_list;
	@ViewInject(id = R.id.bookButton, click = "onClick")
	CircleButton book;
	// 2.声明全局变量
	String nowDate = "2014-10-06";
	String dateString = "";
	/**
	 * Index of the chosen day in the strip; updateHour hands it to the slot view.
	 */
	int dateSelect = 0;
	/**
	 * Sport id sent with every query; an empty extra is turned into "0".
	 */
	String sportid = "";
	DateAdapter dateAdapter;
	/**
	 * One order object reused for the whole screen: its date string drives each query, the handler
	 * fills its hours and amount, and onClick adds the venue fields before handing it on.
	 */
	MyOrder myOrder = new MyOrder();
	SimpleVenues venue;
	/**
	 * Slot data from the last successful reply, passed to the MixedScroll view.
	 */
	List<AreaHourInfo> areaHourInfoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hour_area);
		// 3. 初始化
		FinalActivity.initInjectedView(EightHourAreaActivity.this);
		// MyHandler holds only a weak reference, so a pending message does not keep a finished
		// activity alive.
		mHandler = new MyHandler(this);
		comm_top.setBackgroundColor(getResources().getColor(R.color.text_white));

		// 5. 获取传递的值并进行解析

		Bundle bundle = this.getIntent().getExtras();
		// Both "Venue" and "SportsID" are read without checks, so the caller must supply them.
		venue = (SimpleVenues) bundle.getSerializable("Venue");
		sportid = bundle.getString("SportsID");
		if (sportid.equals("")) {
			sportid = "0";
		}
		// 6. 初始化控件属性
		back.setImageResource(R.drawable.img_topic_back);
		title.setTextColor(getResources().getColor(R.color.hour_area_4));
		title.setText(venue.SportsEvents);
		line_2.setVisibility(View.VISIBLE);
		// The adapter picks its initial index through getEight; the chosen day's date goes into
		// myOrder, so the first request asks for that day.
		dateAdapter = new DateAdapter(EightHourAreaActivity.this, nowDate, 0);
		dateSelect = dateAdapter.getEight();
		dateAdapter.setDateSelected(dateSelect);
		myOrder.setDateString(dateAdapter.getDate());
		time_list.setAdapter(dateAdapter);
		time_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the day already selected does nothing, which avoids a repeated request.
				if (position != dateAdapter.getSelected()) {

					dateAdapter.setDateSelected(position);
					myOrder.setDateString(dateAdapter.getDate());
					dateSelect = position;
					myOrders.clear();// 当选择另一天的场馆的时候，要清除已经预订的数据，而且不用判断其他天上面有没有选过
					getAreaDetailInfo();
				}
			}
		});

		// 7. 初始化全局数据

		if (myOrders != null) {
			// myOrders is static, so a selection left by an earlier instance would otherwise still
			// enable booking.
			myOrders.clear();
		}
		// 8. 显示数据
		getAreaDetailInfo();

	}

	/**
	 * 清空容器并载入时间的布局
	 */
	public void updateHour(int position){
		 // Removing all views first means each call leaves exactly one slot grid in the container.
		 LinearLayout ll = (LinearLayout) findViewById(R.id.container);
		 ll.removeAllViews();
		 
		 MixedScroll view = (MixedScroll) getLayoutInflater().inflate(R.layout.layout_mixedscroll, null);
		  ll.addView(view);
		// The view receives the strip index, the type 1 and the parsed list, in that order.
		view.setDate(position);
		view.setType(1);
		view.setAreaHourInfoList(areaHourInfoList);
	}

	/**
	 * 与后台进行连接，查询对应判断的信息
	 */
	public void getAreaDetailInfo() {
		// Each callback of hourAjaxCallBack dismisses this dialog, so every request shows it once
		// and hides it once.
		showMyDialog();
		// Any '.' in the stored date is changed to '-' before it goes into the query.
		String dateString2 = myOrder.getDateString().replace(".", "-");
		// AreaID is joined with "" to turn it into a String; the third argument is sent empty.
		String params = JsonUtil.getAreaDetailInfo(venue.VenueID, venue.AreaID
				+ "", "", sportid, dateString2);
		// The request is asynchronous; its result arrives in hourAjaxCallBack, with the query
		// string appended to HOURAREAINFO.
		ProtocolManager.getInstance(EightHourAreaActivity.this).getJson(
				UrlConfig.HOURAREAINFO + params,
				hourAjaxCallBack);

	}

	/**
	 * Created with the activity and reused for every request.
	 */
	AjaxCallBack<String> hourAjaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			disMissDialog();
			// The reply's date is the first day of the week: a strip built from another date is
			// built again from it and its day asked for; otherwise the day's slots are drawn.
			String date = JsonParser.getInstance(EightHourAreaActivity.this).getDate(t);
			// After the rebuild nowDate equals the reply's date, so the next reply with that same
			// date takes the else branch and draws its slots.
			if (date.length() > 0 && !date.equals(nowDate)) {
				nowDate = date;
				dateAdapter = new DateAdapter(EightHourAreaActivity.this, nowDate, 0);
				dateSelect = dateAdapter.getEight();
				dateAdapter.setDateSelected(dateSelect);
				myOrder.setDateString(dateAdapter.getDate());
				time_list.setAdapter(dateAdapter);
				// The first reply was for a day chosen from the old strip, so the day picked from
				// the new strip is requested again.
				getAreaDetailInfo();
			} else {
				areaHourInfoList = JsonParser.getInstance(EightHourAreaActivity.this).getAreaHourList(t);
				// The slots are drawn for dateSelect, the index set either at start-up or by a
				// tap.
				updateHour(dateSelect);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			// The error number goes to the base class, which chooses the failure message.
			showConnectFailToast(errorNo);
			// 10.发送请求失败
		}

	};

	public void setDate(int dateInt) {
		// Setting the adapter again makes the GridView redraw with the new mark; myOrder's date is
		// left as it was and nothing is requested.
		dateAdapter.setDateSelected(dateInt);

		time_list.setAdapter(dateAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnback:
			finish();
			break;
		case R.id.bookButton:
			// With nothing chosen, a dialog is shown instead of moving to payment.
			if (myOrders == null ||myOrders.isEmpty()) {
				AlertDialog();
			} else {
				Bundle bundle = new Bundle();
				// The venue details are copied into myOrder only now, just before it leaves this
				// screen.
				myOrder.setVenueID(venue.VenueID);
				myOrder.setVenueName(venue.getVenueName());
				myOrder.setVenueAdd(venue.getVenueAddress());
				myOrder.setAreaID(venue.getAreaID() + "");
				myOrder.setAreaName(venue.getSportsEvents());
				myOrder.setA(1);
				// OrderEnsureAndPay receives the order under "order", with "type" set to 0.
				bundle.putSerializable("order", myOrder);
				bundle.putInt("type", 0);
				this.turnToNextActivity(OrderEnsureAndPay.class, bundle);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Static, so it holds no implicit reference to the activity; messages that arrive after the
	 * activity has been collected are dropped.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<EightHourAreaActivity> mOuter;

		public MyHandler(EightHourAreaActivity activity) {
			mOuter = new WeakReference<EightHourAreaActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			EightHourAreaActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case 0:// 选择预定场次: the slots chosen on the grid and their total
					// Missing "orders" or "price" keys fall back to "", which is what the parser
					// and the setter then receive.
					outer.myOrder.setOrderHour(JsonParser.getInstance(outer).getOrders(msg.getData().getString("orders", "")));
					outer.myOrder.setPayAmount(msg.getData().getString("price", ""));
					// The list is cleared and myOrder re-added only when it has hours, so an empty
					// selection leaves it empty and the book button shows the dialog.
					myOrders.clear();
					if (!outer.myOrder.getOrderHour().isEmpty()) {
						myOrders.add(outer.myOrder);
					}
					break;
				}
			}
		}
	}

	/**
	 * Empty: taps on the date strip go to the anonymous listener set in onCreate.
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

	/**
	 * Shows a dialog that cannot be cancelled, so only its venue_sure button closes it.
	 */
	public void AlertDialog() {
		// 自定义一个布局，并设置给dialog
		LayoutInflater inflater = LayoutInflater.from(EightHourAreaActivity.this);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.layout_dialog_venuehour, null);
		final Dialog dialog = new AlertDialog.Builder(EightHourAreaActivity.this)
				.create();
		dialog.setCancelable(false);
		dialog.show();
		// The layout is set after show because the AlertDialog builds its own content when it is
		// first shown, and that content would replace a layout set earlier.
		dialog.getWindow().setContentView(layout);
		Button bt = (Button) layout.findViewById(R.id.venue_sure);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tx = (TextView) layout.findViewById(R.id.venue_content);
		// Tells the user that no court has been chosen yet.
		tx.setText("您还没有选择场地");

	}

}
