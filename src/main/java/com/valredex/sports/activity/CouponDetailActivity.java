/*
 * Shows one coupon's details. It takes an ID and name from saved state or from the launching
 * intent, then posts a JSON request with the coupon ID and the stored location (or fixed default
 * coordinates) to the coupon-detail URL. On success the reply is parsed into couponInfo, and
 * MyHandler fills the views on message 0. The address, call and book clicks all read couponInfo,
 * so each does nothing, or shows a toast, until the request has succeeded.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.baidumap.LocateActivity;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.CouponInfo;
import com.valredex.sports.entity.LocateEntity;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.Utils;

import java.lang.ref.WeakReference;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

// 优惠券详情
public class CouponDetailActivity extends WHBaseActivity implements
		View.OnClickListener {

	private ImageButton back;

	private TextView title;

	private TextView c_price; // 现价

	private TextView c_add; // 地址
	private ImageView c_call; // 联系方式

	private TextView c_date; // 有效日期
	
	private TextView c_num; // 发放数量
	private TextView c_res; // 限购数量
	
	private TextView c_ytime; // 预约时间
	private TextView c_utime; // 使用时间
	
	private TextView c_rule_text; // 使用规则

	private Button c_book; // 下单

	CouponInfo couponInfo;

	// 城市
	private CityEntity locationInfo;

	private MyHandler mHandler;

	private String ID = "";
	private String Name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_coupon);
		// Restored state takes priority over intent extras so ID and Name survive recreation;
		// onSaveInstanceState writes the same two keys.
		if (savedInstanceState != null) {
			ID = savedInstanceState.getString("ID");
			Name = savedInstanceState.getString("Name");
		} else {
			ID = this.getIntent().getExtras().getString("ID");
			Name = this.getIntent().getExtras().getString("Name");
		}

		// The handler and city must be set up before getCouponInfo runs at the end, since it reads
		// locationInfo and its callback uses mHandler.
		mHandler = new MyHandler(this);
		initCity();
		
		back = (ImageButton) this.findViewById(R.id.returnback);
		back.setOnClickListener(this);

		title = (TextView) this.findViewById(R.id.text);
		title.setText(Name);

		c_price = (TextView) this.findViewById(R.id.c_price);
		c_add = (TextView) this.findViewById(R.id.c_add);
		c_add.setOnClickListener(this);
		
		c_call = (ImageView) this.findViewById(R.id.c_call);
		c_call.setOnClickListener(this);
		
		c_date = (TextView) this.findViewById(R.id.c_date);
		
		c_num = (TextView) this.findViewById(R.id.c_num);
		c_res = (TextView) this.findViewById(R.id.c_res);
		
		c_ytime = (TextView) this.findViewById(R.id.c_ytime);
		c_utime = (TextView) this.findViewById(R.id.c_utime);
		
		c_rule_text = (TextView) this.findViewById(R.id.c_rule_text);
		
		c_book = (Button) this.findViewById(R.id.c_book);
		c_book.setOnClickListener(this);
		
		getCouponInfo();
	}
	
	/**
	 * Parses the saved location string into a CityEntity; locationInfo may end up null, and
	 * getCouponInfo then falls back to default coordinates.
	 */
	private void initCity() {
		String data = SettingUtil
				.getInstance(getApplicationContext()).getLocation();
		locationInfo = (CityEntity) JsonParser.getInstance(
				getApplicationContext()).jsonToObject(data, CityEntity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c_add:
			actionLocate();
			break;
		case R.id.c_call:
			call();
			break;
		case R.id.c_book:
			// couponInfo stays null until the request succeeds with a parsable reply, so booking
			// before that only shows a toast.
			if (couponInfo != null) {
				MakeOrder();
			}else{
				this.showToast("商品信息有误，请稍后重试~");
			}
			break;
		case R.id.returnback:
			this.finish();
			break;
		default:
			break;
		}

	}
	
	private void getCouponInfo() {
		try {
			// When offline, no request is sent and the fields stay empty; only the connect dialog
			// appears.
			if (!Utils.isConnect(this)) {
				this.dialogConnect();
			} else {
				// 无定位信息时使用默认坐标
				String LON = "120.204561";
				// Both coordinates come from the same locationInfo and become strings by
				// concatenation, so a Latitude of 30.2 is sent as "30.2".
				if (locationInfo != null) {
					LON = locationInfo.Lontitude + "";
				}
				String LAT = "30.214941";
				if (locationInfo != null) {
					LAT = locationInfo.Latitude + "";
				}
				String jsonStr = JsonUtil.getCoupon(ID, LON, LAT, "");

				AjaxParams params = new AjaxParams();
				params.put("json", jsonStr);
				ProtocolManager
						.getInstance(this)
						.postJosn(
								UrlConfig.CouponDetail,
								params, new AjaxCallBack<String>() {

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										showToast(strMsg);
										disMissDialog();
									}

									@Override
									public void onSuccess(String s) {
										super.onSuccess(s);
										disMissDialog();
										couponInfo = JsonParser
												.getInstance(
														getApplicationContext())
												.getCouponInfo(s);
										// A successful response that does not parse into a coupon
										// shows an error dialog instead of sending message 0.
										if (couponInfo != null) {
											mHandler.sendEmptyMessage(0);
										}else{
											dialogDongJie("商品信息出错了~", 2);
										}
									}
								});
			}
		} catch (Exception e) {

		}
	}

	private void showInfo() {
		try {
			// Each field joins its label to the raw getter value; an exception part way through
			// leaves the remaining fields unset without notice.
			c_price.setText("￥"+couponInfo.getDiscountPrice());
			c_add.setText(couponInfo.getAddress());
			c_date.setText("有效日期:\t"+couponInfo.getValidDate());
			c_num.setText("发放数量:\t"+ couponInfo.getSellNum());
			c_res.setText("限购数量:\t"+couponInfo.getOrderable());
			c_ytime.setText("预约时间:\t"+couponInfo.getOrderInfo());
			c_utime.setText("使用时间:\t"+couponInfo.getUseTime());
			c_rule_text.setText(couponInfo.getRule());
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	/**
	 * Confirming a dialog closes this screen.
	 */
	@Override
	protected void onSure() {
		super.onSure();
		this.finish();
	}

	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity alive; a
	 * message arriving after it is collected is ignored.
	 */
	static class MyHandler extends Handler {

		private WeakReference<CouponDetailActivity> mOuter;

		public MyHandler(CouponDetailActivity activity) {
			mOuter = new WeakReference<CouponDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CouponDetailActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case 0:
					outer.showInfo();
					break;
				}
			}
		}
	}

	private void MakeOrder() {
		if (WhApplication.isLogin) {
			// The ID and Name this screen was opened with overwrite the parsed values before the
			// coupon is serialized for the order screen with type 3.
			couponInfo.setID(ID);
			couponInfo.setName(Name);
			Bundle b = new Bundle();
			b.putSerializable("CouponInfo", couponInfo);
			b.putInt("type", 3);
			turnToNextActivity(OrderEnsureAndPay.class, b);
		} else {
			turnToNextActivity(LoginActivity.class);
		}
	}
	
	private void call() {
		try {
			// Proceeds only for a non-empty contact that is still non-empty after trimming; the
			// DIAL action opens the dialer with the number filled in rather than placing the call.
			if (couponInfo != null && couponInfo.getContact() != null && !couponInfo.getContact().equals("")) {
				String inputStr = couponInfo.getContact().trim();
				if (inputStr.trim().length() != 0) {
					Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + inputStr));
					startActivity(phoneIntent);
				}
			}
		} catch (Exception e) {

		}
	}
	
	private void actionLocate(){
		try {
			if (couponInfo != null) {
				// Copies the venue name and coordinates into a LocateEntity for LocateActivity;
				// nothing happens before the details have loaded.
				LocateEntity locate = new LocateEntity();
				locate.VenueName = couponInfo.getVenueName();
				locate.Latitude = couponInfo.getLatitude();
				locate.Longitude = couponInfo.getLongitude();
				Bundle b = new Bundle();
				b.putSerializable("Locate", locate);
				turnToNextActivity(LocateActivity.class, b);
			}
		} catch (Exception e) {

		}
	}
	
	@Override
	  protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ID", ID);
		outState.putString("Name", Name);
	  }
	
}
