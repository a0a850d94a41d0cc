package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.adapter.PayBankAdapter;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Pays an order (extra "Order", an AllOrder): shows the venue, the item, the number and the
 * amount, and lets the user pick WeChat Pay or UnionPay. Paying asks the pay service for the
 * order (PayWeixin / PayYinlian), then asks for the order's result (PayCallBack). Only an order
 * the backend reports paid goes on to PaySuccessActivity, which reads it back from the saved pay
 * order; any other answer shows the backend's message and the order stays unpaid.
 */
public class PaymentActivity extends WHBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected AllOrder order;
	protected TextView pay_venue, pay_typename, pay_num, pay_price;
	private PayBankAdapter bankAdapter;
	/**
	 * The PayBankAdapter row chosen: 0 Alipay, 1 WeChat Pay, 2 UnionPay; -1 none yet.
	 */
	private int payType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bank);
		ImageButton back = (ImageButton) findViewById(R.id.returnback);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.text);
		title.setText("订单支付");
		pay_venue = (TextView) findViewById(R.id.pay_venue);
		pay_typename = (TextView) findViewById(R.id.pay_typename);
		pay_num = (TextView) findViewById(R.id.pay_num);
		pay_price = (TextView) findViewById(R.id.pay_price);
		Button do_pay = (Button) findViewById(R.id.do_pay);
		do_pay.setOnClickListener(this);
		ListView pay_list = (ListView) findViewById(R.id.pay_list);
		bankAdapter = new PayBankAdapter(this);
		pay_list.setAdapter(bankAdapter);
		pay_list.setOnItemClickListener(this);

		order = (AllOrder) getIntent().getSerializableExtra("Order");
		showOrder();
	}

	/**
	 * Type "0" (hourly) names the area type; the others name the item, as PaySuccessActivity does.
	 * An order from a web page carries no number.
	 */
	protected void showOrder() {
		pay_venue.setText(order.getVenueName());
		if ("0".equals(order.getOrderType())) {
			pay_typename.setText(order.getAreaType());
		} else {
			pay_typename.setText(order.getName());
		}
		if (order.getNumber() != null) {
			pay_num.setText("x " + order.getNumber());
		} else {
			pay_num.setVisibility(View.GONE);
		}
		pay_price.setText("￥" + order.getOrderMoney());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		payType = position;
		bankAdapter.setSelect(position);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.returnback) {
			finish();
		} else if (v.getId() == R.id.do_pay) {
			pay();
		}
	}

	private void pay() {
		String url;
		if (payType == 1) {
			url = UrlConfig.PayWeixin;
		} else if (payType == 2) {
			url = UrlConfig.PayYinlian;
		} else if (payType == 0) {
			showToast("暂不支持支付宝支付，请选择其他支付方式");
			return;
		} else {
			showToast("请选择支付方式");
			return;
		}
		showMyDialog();
		// Both pay services take the same query: AppVer, WHID and OrderNo.
		ProtocolManager.getInstance(this).getJson(url + JsonUtil.getYinlian(order.getOrderNo()),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						if (JsonParser.getInstance(PaymentActivity.this).parseRegister(t, 1)) {
							checkResult();
						} else {
							disMissDialog();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						disMissDialog();
						showConnectFailToast(errorNo);
					}
				});
	}

	/**
	 * Asks the backend whether the order is paid now.
	 */
	private void checkResult() {
		Member member = WhApplication.getUserInfo();
		AjaxParams params = new AjaxParams();
		params.put("json", JsonUtil.postOrderNo(member == null ? "" : member.PhoneNum, order.getOrderNo()));
		ProtocolManager.getInstance(this).postJosn(UrlConfig.PayCallBack, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				disMissDialog();
				if (JsonParser.getInstance(PaymentActivity.this).parseRegister(t, 1)) {
					onPaid();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				disMissDialog();
				showConnectFailToast(errorNo);
			}
		});
	}

	protected void onPaid() {
		SettingUtil.getInstance(getApplicationContext()).savePayOrder(
				JsonParser.getInstance(getApplicationContext()).ObjectToJson(order));
		turnToActivity(PaySuccessActivity.class);
	}
}
