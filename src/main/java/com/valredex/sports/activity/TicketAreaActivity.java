/*
 * Ticket area detail screen: it takes venue, area and ticket IDs from the launching extras, or
 * from saved state after recreation. It posts them to the area-info endpoint and builds the date
 * grid and ticket list from the reply. The date and ticket picks, with the venue and area, build
 * up in myOrder, which the book button serializes to OrderEnsureAndPay. dateAdapter, the ticket
 * ListView and the item listener exist only after the first successful reply. Any failure or parse
 * error closes the screen.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.adapter.DateAdapter;
import com.valredex.sports.adapter.TicketListAdapter;
import com.valredex.sports.entity.EntranceTicketInfo;
import com.valredex.sports.entity.MyOrder;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.CircleButton;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 入场券划片详情页
 *
 */
public class TicketAreaActivity extends WHBaseActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.text)
	TextView title;
	@ViewInject(click = "onClick", id = R.id.returnback)
	ImageButton back;
	@ViewInject(click = "onClick", id = R.id.bookButton_1)
	CircleButton book;
	@ViewInject(id = R.id.time_list)
	GridView time_list;
	/**
	 * Not injected. It is looked up in initView once the server reply arrives.
	 */
	ListView ticket;
	private EntranceTicketInfo entranceTicketInfo;
	private Bundle bundle;
	private String VenueID = "", VenueName = "";// 场地ID 场地名称
	private String AreaID = "", AreaName = "";// 划片ID 划片名称
	private String ticketId = "";// 入场券ID
	private DateAdapter dateAdapter;
	private String nowDate = "";
	/**
	 * Filled step by step: venue and area in getInfo, date from the grid, ticket from the list. It
	 * is passed whole to the confirmation page.
	 */
	public MyOrder myOrder = new MyOrder();
	long lastClick = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_area);
		// The extras saved in onSaveInstanceState are restored so the IDs survive recreation.
		if (savedInstanceState != null) {
			bundle = savedInstanceState.getBundle("bundle");
		} else
			bundle = getIntent().getExtras();
		FinalActivity.initInjectedView(this);
		// getInfo must come first because the request built next uses the IDs it reads.
		getInfo();
		getAreaDetailInfo();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void getInfo() {
		// Keys must match those set by the caller. A missing key leaves the field null.
		VenueID = bundle.getString("VenueID");
		VenueName = bundle.getString("VenueName");
		AreaID = bundle.getString("AreaID");
		AreaName = bundle.getString("AreaName");
		ticketId = bundle.getString("TicketID");
		myOrder.setVenueID(VenueID);
		myOrder.setVenueName(VenueName);
		myOrder.setAreaID(AreaID);
		myOrder.setAreaName(AreaName);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		ticket = (ListView) findViewById(R.id.ticket);
		title.setText(AreaName);
		time_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A tap updates both the grid highlight and the order date. Any exception is
					// ignored and the order keeps its previous date.
					dateAdapter.setDateSelected(position);
					myOrder.setDateString(dateAdapter.getDate());
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * 更新入场券列表项
	 */
	public void updateTicket() {
		// A new adapter is built per reply. Selecting index 0 and copying its ticket info means
		// the order carries the first ticket before any tap.
		TicketListAdapter ticketAdapter = new TicketListAdapter(
				TicketAreaActivity.this, entranceTicketInfo.TicketInfo);
		ticket.setAdapter(ticketAdapter);
		ticketAdapter.setSelect(0);
		myOrder.setTicketInfo(ticketAdapter.getTicketInfo());
	}

	/**
	 * 获取入场券场地划片具体信息网络交互
	 * 
	 */
	public void getAreaDetailInfo() {
		if (!Utils.isConnect(this)) {
			dialogConnect();
		} else {
			showMyDialog();
			String getAreaDetailInfo = JsonUtil.getAreaDetailInfo(VenueID,
					AreaID, ticketId, "", "");
			AjaxParams params = new AjaxParams();
			params.put("json", getAreaDetailInfo);
			ProtocolManager.getInstance(TicketAreaActivity.this)
					.postJosn(UrlConfig.TICKETAREAINFO,
							params, ticketAjaxCallBack);
		}
	}

	/**
	 * Shared callback for the area-detail request. All view setup happens here because it needs
	 * the parsed reply.
	 */
	AjaxCallBack<String> ticketAjaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			disMissDialog();
			try {
				entranceTicketInfo = JsonParser.getInstance(
						TicketAreaActivity.this).getEntranceTicketInfo(t);
				nowDate = entranceTicketInfo.Date;
				// The first date is preselected and copied into the order, so booking works
				// without touching the grid.
				dateAdapter = new DateAdapter(TicketAreaActivity.this, nowDate);
				dateAdapter.setDateSelected(0);
				myOrder.setDateString(dateAdapter.getDate());
				// initView must run before updateTicket, which uses the ListView that initView
				// looks up.
				initView();
				updateTicket();
				time_list.setAdapter(dateAdapter);
			} catch (Exception e) {
				// Any parse or setup error closes the screen rather than leaving it half built.
				e.printStackTrace();
				finish();
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			finish();
			disMissDialog();
		}

	};

	/**
	 * 设置日期（选中）
	 */
	public void setDate(int dateInt) {
		// Setting the adapter again makes the grid rebuild its cells with the new selection.
		dateAdapter.setDateSelected(dateInt);
		time_list.setAdapter(dateAdapter);
	}

	@Override
	public void onClick(View v) {
		if (!TimeCommonUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.bookButton_1:
				// Logged-out users go to the login screen and the order is not passed on.
				if (WhApplication.isLogin) {
					toSurePage();
				} else
					turnToNextActivity(LoginActivity.class);
				break;
			case R.id.returnback:
				finish();
				break;
			}
		}
	}

	/**
	 * 跳转确认页
	 */
	private void toSurePage() {

		// This local bundle shadows the field, so the saved intent extras stay untouched.
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", myOrder);
		bundle.putInt("type", 1);

		turnToNextActivity(OrderEnsureAndPay.class, bundle);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the original extras so onCreate can restore them after recreation.
		outState.putBundle("bundle", bundle);
	}

}
