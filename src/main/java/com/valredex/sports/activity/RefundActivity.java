/*
 * Lets the user pick one or more refund reasons for a booked order and submit a refund request for
 * it. onCreate takes the order number, venue and amount from the launching intent on first
 * creation, or from the saved state that onSaveInstanceState writes under the same keys. Every tap
 * goes through onClick, which ignores repeated fast taps; the refund button calls Refund, which
 * validates and posts the request. The shared callback closes the progress dialog and, on success,
 * stores a flag and opens the orders screen.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;
import com.valredex.sports.venueorders.OrdersManager;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

//申请退款
public class RefundActivity extends WHBaseActivity implements View.OnClickListener {

	TextView refund_help,title,refund_venue,refund_money;
	ImageButton back;
	CheckBox reason1,reason2,reason3,reason4;
	Button refund;
	/**
	 * Filled once in onCreate and written back in onSaveInstanceState; the Bundle keys must stay
	 * identical in both places.
	 */
	String orderNO,orderVenue,orderMoney; //订单号、订单场地、订单金额
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh start, so the intent extras are the source; after
		// re-creation the values come from onSaveInstanceState.
		if ( savedInstanceState == null){
			orderNO = getIntent().getExtras().getString("orderno");
			orderVenue = getIntent().getExtras().getString("ordervenue");
			orderMoney = getIntent().getExtras().getString("ordermoney");
		}else {
			orderNO = savedInstanceState.getString("orderno");
			orderVenue = savedInstanceState.getString("ordervenue");
			orderMoney = savedInstanceState.getString("ordermoney");
		}
		setContentView(R.layout.activity_refund);
		title=(TextView)findViewById(R.id.text);
		back=(ImageButton)findViewById(R.id.returnback);
		back.setOnClickListener(this);
		refund_help = (TextView)findViewById(R.id.clear_msg);
		// The title bar's clear_msg view is reused here as the link to the refund help page.
		refund_help.setVisibility(View.VISIBLE);
		refund_help.setOnClickListener(this);
		refund_help.setText("退款帮助");
		title.setText("申请退款");
		reason1 = (CheckBox)findViewById(R.id.refund_reason1);
		reason2 = (CheckBox)findViewById(R.id.refund_reason2);
		reason3 = (CheckBox)findViewById(R.id.refund_reason3);
		reason4 = (CheckBox)findViewById(R.id.refund_reason4);
		refund_venue = (TextView)findViewById(R.id.refund_venue);
		refund_money = (TextView)findViewById(R.id.refund_money);
		refund_venue.setText("预订场地:  "+orderVenue);
		refund_money.setText("退款金额:  ￥"+orderMoney);
		refund = (Button)findViewById(R.id.refund);
		refund.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		// Every branch checks isFastDoubleClick first, so a second tap inside that window does
		// nothing.
		switch (v.getId()) {
		case R.id.refund_reason1:
			if(!TimeCommonUtils.isFastDoubleClick()){
				if (reason1.isChecked()){
					reason1.setChecked(false);
				}else {
					reason1.setChecked(true);
				}
			}
			break;
		case R.id.refund_reason2:
			if(!TimeCommonUtils.isFastDoubleClick()){
				if (reason2.isChecked()){
					reason2.setChecked(false);
				}else {
					reason2.setChecked(true);
				}
			}
			break;
		case R.id.refund_reason3:
			if(!TimeCommonUtils.isFastDoubleClick()){
				if (reason3.isChecked()){
					reason3.setChecked(false);
				}else {
					reason3.setChecked(true);
				}
			}
			break;
		case R.id.refund_reason4:
			if(!TimeCommonUtils.isFastDoubleClick()){
				if (reason4.isChecked()){
					reason4.setChecked(false);
				}else {
					reason4.setChecked(true);
				}
			}
			break;
		case R.id.refund:
			if(!TimeCommonUtils.isFastDoubleClick()){
				Refund();
			}
			
			break;
		case R.id.returnback:
			if(!TimeCommonUtils.isFastDoubleClick()){
				finish();
			}
			
			break;
		case R.id.clear_msg:
			if(!TimeCommonUtils.isFastDoubleClick()){
				turnToNextActivity(RefundHelp.class);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交退款申请
	 */
	private void Refund() {
		// No request is sent unless at least one reason is checked; otherwise only a toast is
		// shown.
		if (!reason1.isChecked() && !reason2.isChecked() && !reason3.isChecked() && !reason4.isChecked()) {
			showToast("请选择退款理由~");
		}else {
			// Connectivity is checked before showMyDialog, so no progress dialog is opened when
			// the request cannot be sent.
			if (!Utils.isConnect(RefundActivity.this)) {
				dialogConnect();
				return;
			}
			//退款理由,默认4个
			StringBuilder reason = new StringBuilder();
			if (reason1.isChecked()) {
				reason.append("买错了。");
			}if(reason2.isChecked()){
				reason.append("计划有变，不能去运动。");
			}if (reason3.isChecked()) {
				reason.append("场地不满意。");
			}if (reason4.isChecked()) {
				reason.append("其他。");
			}
			showMyDialog();
			// The stored user name is sent as the phone number that identifies the requester.
			String phonenum = SettingUtil.getInstance(RefundActivity.this).getUserName();
			String refundString = JsonUtil.postRefund(phonenum, orderNO, reason.toString());
			AjaxParams params = new AjaxParams();
			// The whole request goes to the server as a single form parameter named "json".
			params.put("json", refundString);
			ProtocolManager.getInstance(RefundActivity.this).postJosn(UrlConfig.Refund, params, callBack);
		}
	}
	
	/**
	 * 提交退款申请回调
	 */
	AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			disMissDialog();
			showToast(strMsg);
		}
		
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			disMissDialog();
			// parseRegister with type 1 decides the outcome; when it returns false, the only
			// effect is the dismissed dialog.
			boolean refund = JsonParser.getInstance(RefundActivity.this).parseRegister(t, 1);
			if (refund) {
				showToast("退款已受理");
				// Flag value 1 is stored through savePaySuccess before leaving for the orders
				// list.
				SettingUtil.getInstance(RefundActivity.this).savePaySuccess(1);
				turnToActivity(OrdersManager.class);
			}
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		orderNO = null;
		orderVenue = null;
		orderMoney = null;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("orderno", orderNO);
		outState.putString("ordervenue", orderVenue);
		outState.putString("ordermoney", orderMoney);
	}

}
