/*
 * Shows an order confirmation screen for one of four kinds of goods (hourly booking, ticket,
 * member card or experience coupon) and places the order with the server. The integer "type" from
 * the launching bundle picks which serialized object is read, which views are hidden and how the
 * total is set. For non-hourly goods a quantity field with plus and minus buttons drives the
 * displayed total through a text watcher. Pressing the order button checks the phone number, posts
 * a JSON order, reports it to TalkingData and, when the amount is not zero, opens PaymentActivity.
 * makeOrderInfo fills count and ordermoney, which sendToTrace and payOrder read afterwards, so
 * they must run in that order.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.valredex.sports.ActivityStack;
import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.adapter.HourOrderAreaList;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.entity.CouponInfo;
import com.valredex.sports.entity.MyOrder;
import com.valredex.sports.entity.OrderHour;
import com.valredex.sports.entity.TicketInfo;
import com.valredex.sports.entity.TicketRegInfo;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.EditTextCheck;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.MyListView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEnsureAndPay extends WHBaseActivity implements  View.OnClickListener{
	private Bundle bundle;
    /**
     * Stays -1 until onCreate reads it from the bundle; 0 to 3 select the branch in displayView
     * and later steps.
     */
    private int type = -1;
    private MyOrder myOrder;
    private TicketInfo ticketInfo;
    private TicketRegInfo memberCardInfo;
    private CouponInfo couponInfo;
    private ImageButton backImgBtn;
    private TextView alert;
    private TextView titleTv;      
    private TextView venueNameTv;  
    private TextView areaNameTv;
    private TextView areaDateTv;
    private MyListView order_hour;   
    private LinearLayout order_nothour;
    private TextView cardAndTicketTv;
    private TextView areaPrice;
    private TextView district;
    private TextView decrease;
    private EditText number;
    private TextView increase;
    private LinearLayout valid;
    private TextView validdate;
    private TextView totalPriceTv;
    private EditText  orderPhoneNum;
    private LinearLayout statementLine;
    private TextView statementTv;
    private TextView totalPrice1Tv;   //总费用栏
    private Button makeItBtn;
    private String venueID = "";
    private String venueName = "";
    private String areaID = "";
    private String areaName ="";
    private String goodsType ="0";  //0--小时制；1--门票；2--会员卡；3--体验卷
    private String date = "";
    private String goodsID = "";
    private String orderNo;
    /**
     * Filled in makeOrderInfo and read again by sendToTrace and payOrder after the server replies.
     */
    private String count;           //每次下单的数量
    /**
     * Holds the total without the currency sign, e.g. "30" taken from "￥30".
     */
    private String ordermoney;      //每次下单总费用
    private String sysRemark = "";
    private String phonenum="";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// On re-creation the bundle comes from the state saved under "bundle" in
		// onSaveInstanceState, so the same order data is restored.
		if(savedInstanceState != null){
			bundle = savedInstanceState.getBundle("bundle");
		}else{
			bundle = getIntent().getExtras();
		}
    	phonenum =  SettingUtil.getInstance(this).getUserName();
    	type = bundle.getInt("type");
        // The layout must be set before initView, since findViewById needs it, and initView must
        // run before displayView fills the views.
        setContentView(R.layout.activity_ordersure);
        initView();
        displayView();
    }

	private void initView() {
		titleTv = (TextView) findViewById(R.id.text);
        backImgBtn = (ImageButton) findViewById(R.id.returnback);
        backImgBtn.setOnClickListener(this);
        alert = (TextView) findViewById(R.id.order_alert);
		venueNameTv = (TextView) findViewById(R.id.venuename);
		areaNameTv = (TextView) findViewById(R.id.areaname);
		areaDateTv =(TextView) findViewById(R.id.areadate);
		order_hour = (MyListView) findViewById(R.id.order_hour);
		order_nothour = (LinearLayout) findViewById(R.id.order_nothour);
		cardAndTicketTv = (TextView) findViewById(R.id.cardAndTicket);
		areaPrice= (TextView) findViewById(R.id.areaprice);
		district = (TextView) findViewById(R.id.tv_district);
		decrease = (TextView) findViewById(R.id.decrease);
		number = (EditText) findViewById(R.id.type_num);
		increase = (TextView) findViewById(R.id.increase);
		decrease.setOnClickListener(this);
		increase.setOnClickListener(this);
		valid = (LinearLayout) findViewById(R.id.validdateline);
		validdate = (TextView) findViewById(R.id.validdate);
		totalPriceTv = (TextView) findViewById(R.id.orderprice);
		orderPhoneNum = (EditText) findViewById(R.id.orderPhoneNum);
		statementLine =  (LinearLayout) findViewById(R.id.statementline);
		statementTv = (TextView) findViewById(R.id.cardstatement);
		totalPrice1Tv = (TextView) findViewById(R.id.orderprice1);
		makeItBtn = (Button) findViewById(R.id.orderimmediately);
		makeItBtn.setOnClickListener(this);
	}
	
	private void displayView() {
		titleTv.setText("确认订单");
		try {
			// Member card: price and total start at the card's discount price for a quantity of
			// one, and the watcher keeps the total in step with the quantity.
			if(type == 2){
				venueID = bundle.getString("VenueID");
				venueName =  bundle.getString("VenueName");
				areaID =  bundle.getString("AreaID");
				memberCardInfo = (TicketRegInfo) bundle.getSerializable("membercard");
				areaName = memberCardInfo.Name;
				venueNameTv.setText(venueName);
				areaNameTv.setVisibility(View.GONE);
				areaDateTv.setVisibility(View.GONE);
				order_hour.setVisibility(View.GONE);
				cardAndTicketTv.setText(areaName);
				areaPrice.setText("￥"+memberCardInfo.DiscountPrice);
				valid.setVisibility(View.GONE);
				statementLine.setVisibility(View.VISIBLE);
				number.addTextChangedListener(watcher);
				// The statement text is set only when the card has a non-empty explanation.
				if(memberCardInfo.MemberCardExplain != null && !memberCardInfo.MemberCardExplain.equals("")){
					statementLine.setVisibility(View.VISIBLE);
					statementTv.setText(memberCardInfo.MemberCardExplain);
				}
				goodsType = "2";
				goodsID = memberCardInfo.ID;
				totalPriceTv.setText("￥"+memberCardInfo.DiscountPrice);
				totalPrice1Tv.setText("￥"+memberCardInfo.DiscountPrice);
			}else if(type == 3){
				couponInfo = (CouponInfo)bundle.getSerializable("CouponInfo");
				venueName = couponInfo.getVenueName();
				areaName = couponInfo.getName();
				venueNameTv.setText(venueName);
				areaNameTv.setVisibility(View.GONE);
				areaDateTv.setVisibility(View.GONE);
				order_hour.setVisibility(View.GONE);
				cardAndTicketTv.setText(areaName);
				areaPrice.setText("￥"+couponInfo.getDiscountPrice());
				district.setText("限购"+couponInfo.getOrderable()+"张");
				number.addTextChangedListener(watcher);  
				validdate.setText(couponInfo.getValidDate());
				goodsType = "3";
				goodsID = couponInfo.getID();
				totalPriceTv.setText("￥"+couponInfo.getDiscountPrice());
				totalPrice1Tv.setText("￥"+couponInfo.getDiscountPrice());
				
			}else if(type == 1){
				myOrder = (MyOrder) bundle.getSerializable("order");
				venueID = myOrder.getVenueID();
				venueName = myOrder.getVenueName();
				areaName = myOrder.getAreaName();
				areaID = myOrder.getAreaID();
				venueNameTv.setText("场馆:\t"+venueName);
				areaNameTv.setText("场地:\t"+areaName);
				date = myOrder.getDateString();
				areaDateTv.setText("日期:\t"+dateFormat(date));
				order_hour.setVisibility(View.GONE);
				valid.setVisibility(View.GONE);
				ticketInfo = myOrder.getTicketInfo();
				cardAndTicketTv.setText(ticketInfo.getPeriod());
				areaPrice.setText("￥"+ticketInfo.getDiscountPrice());
				number.addTextChangedListener(watcher);
				goodsType = "1";
				goodsID = ticketInfo.getTicketID();   //ticketId
				totalPriceTv.setText("￥"+ticketInfo.getDiscountPrice());
				totalPrice1Tv.setText("￥"+ticketInfo.getDiscountPrice());
				
			}else if(type == 0){  //小时制
				alert.setText("*成功下单的场地位置，以场馆方安排为准");
				myOrder = (MyOrder) bundle.getSerializable("order");
				venueID = myOrder.getVenueID();
				venueName = myOrder.getVenueName();
				areaID = myOrder.getAreaID();
				order_nothour.setVisibility(View.GONE);//整个变成小时制
				date = myOrder.getDateString();
				goodsType = "0";
				venueNameTv.setText("场馆:\t"+venueName);
				areaNameTv.setText("场地:\t"+myOrder.getAreaName());
				areaDateTv.setText("日期:\t"+dateFormat(date));
				HourOrderAreaList adapter = new HourOrderAreaList(this, myOrder.getOrderHour(),1);
				order_hour.setAdapter(adapter);
				totalPriceTv.setText("￥"+myOrder.getPayAmount());
				totalPrice1Tv.setText("￥"+myOrder.getPayAmount());
			}
			// The contact phone is prefilled with the stored user name only when logged in.
			if(WhApplication.isLogin){
				orderPhoneNum.setText(phonenum);
			}else{
				orderPhoneNum.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnback:
			// Both back and order actions are ignored on a fast double click, so a quick second
			// tap does not place a second order.
			if(!TimeCommonUtils.isFastDoubleClick())finish(); 
			break;
		case R.id.decrease:
			Decrease();
			break;
		case R.id.increase:
			Increase();
			break;
		case R.id.orderimmediately:
			if(!TimeCommonUtils.isFastDoubleClick())AlertDialog();
			break;
		default:
			break;
		}
	}
	
    /**
     * Empty or "0" becomes "1"; otherwise it decrements but never goes below 1, e.g. "3" gives "2"
     * and "1" stays "1".
     */
    public void Decrease() {
		String numStr = number.getText().toString();
		if(numStr.equals("0") || numStr.equals("")){
			number.setText("1");
			return;
		}
		int numberic = Integer.parseInt(numStr);
		if(--numberic < 1){
			number.setText("1");
		}else{
			number.setText(numberic+"");
		}
	}
	/**
	 * Empty becomes "1"; otherwise it adds one with no upper bound here, as the coupon limit is
	 * applied by the watcher.
	 */
	public void Increase() {
		String numStr = number.getText().toString();
		if(numStr.equals("")){
			number.setText("1");
			return;
		}
		int numberic = Integer.parseInt(numStr);
		numberic ++;
		number.setText(numberic+"");
	}
	
	/**
	 * Parses and reformats with the same yyyy.MM.dd pattern, appending a weekday; if parsing fails
	 * the result is an empty string.
	 */
	private String dateFormat(String date) {
		String a = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE);
		try {
			Date d = format.parse(date);
			a += format.format(d) + " " + getWeekOfDate(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return a;
	}
	
	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the array
	 * starting at "周日"; a null date uses the current time.
	 */
	public static String getWeekOfDate(Date date) {
		String[] weekOfDays = { "周日","周一", "周二", "周三", "周四","周五", "周六" };
		Calendar calendar = Calendar.getInstance();
		if (date != null)
			calendar.setTime(date);
		int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekOfDays[w];
	}
	
	/**
	 * Attached only for types 1 to 3; it recomputes the total while the quantity is edited and
	 * keeps the quantity within range.
	 */
	TextWatcher watcher =  new TextWatcher() {
		int beforeLength = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			String num = number.getText().toString().trim();
			// beforeLength is never changed in this code, so the check means the trimmed text is
			// not empty; an empty field shows a total of 0.0.
			if(num.length() != beforeLength){
				String price = "0";
				if(bundle.getInt("type") == 2){
					price = memberCardInfo.DiscountPrice;
				}else if(bundle.getInt("type") == 1){
					price = ticketInfo.DiscountPrice;
				}else if(bundle.getInt("type") == 3){
					price = couponInfo.getDiscountPrice();
				}
				// The entered quantity and the unit price for the current type go to
				// Utils.bigdecimal, and its result is shown on both price lines.
				BigDecimal ss = Utils.bigdecimal(num, price);
				totalPriceTv.setText("￥"+ss);
				totalPrice1Tv.setText("￥"+ss);
			}else{
				totalPriceTv.setText("￥0.0");
				totalPrice1Tv.setText("￥0.0");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Setting the text below fires the watcher again with the corrected value, which then
			// passes these checks.
			if(s.length() != beforeLength){
				int count = Integer.parseInt(s.toString().trim());
				// A quantity of zero is replaced with 1.
				if(count == 0){
					number.setText("1");
				}
				// For coupons the count is clamped to the orderable limit, e.g. a limit of 2 turns
				// a typed 5 into "2".
				if(type == 3){
					int restrict = Integer.parseInt(couponInfo.getOrderable());
					if(count>restrict){
						number.setText(restrict+"");
					}
				}
			}
		}
	};
	
	
	/**
	 * Only a phone number accepted by EditTextCheck.checkPhone lets the order go ahead.
	 */
	public void AlertDialog() {
		if(!EditTextCheck.checkPhone(orderPhoneNum.getText().toString())){
			showToast("请输入正确的手机号码");
		}else{
			makeOrderInfo();
		}
	}

	private void makeOrderInfo(){
		// Without a connection nothing is sent and the connection dialog is shown instead.
		if(!Utils.isConnect(this)){
			dialogConnect();
		}else{
			showMyDialog();
			try {
				sysRemark = "";
				// Non-hourly goods use the entered quantity; hourly orders count the selected hour
				// slots, e.g. three slots give "3".
				if(type != 0 && number != null){
					count = number.getText().toString().equals("")?"":number.getText().toString();
				}else{
					count = myOrder.getOrderHour().size()+"";
				}
				ordermoney = totalPrice1Tv.getText().toString();
				// Drops the leading "￥" from the displayed total so the number can be sent and
				// parsed.
				ordermoney = ordermoney.substring(1);
	          String orderPhone = orderPhoneNum.getText().toString();
			  // An empty contact phone falls back to the stored user name.
			  if(orderPhone.equals("")) {
				  orderPhone = phonenum;
			  }			
			  String datePost ="";
			  // Only hourly and ticket orders carry a date, with dots turned into dashes, so
			  // yyyy.MM.dd becomes yyyy-MM-dd.
			  if(type == 0 || type ==1){
				  datePost = myOrder.getDateString().replace(".", "-");
			  }
			  String makeorder = "";
			  // Hourly orders send the hour slot list with an empty goods ID; other types send
			  // goodsID and no slot list.
			  if(type == 0){
				  makeorder = JsonUtil.orderInfo(phonenum,venueID, areaID, goodsType, 
						  datePost, "", count, ordermoney, orderPhone, myOrder.getOrderHour(),sysRemark);
			  }else{
				  makeorder = JsonUtil.orderInfo(phonenum,venueID, areaID, goodsType, 
						  datePost, goodsID, count, ordermoney, orderPhone, null,sysRemark);
			  }
			  AjaxParams params = new AjaxParams();
			  params.put("json", makeorder);
				ProtocolManager.getInstance(this).postJosn(UrlConfig.PlaceOrder, params,new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								disMissDialog();
								try {
									JSONObject jsObj = new JSONObject(t);
									JSONObject reponse = jsObj
											.getJSONObject("Response");

									// A ResultCode of "0" means success; anything else shows
									// ResultMessage through dialogDongJie.
									if (reponse.getString("ResultCode").equals("0")) {
										orderNo = reponse.getString("OrderNo");
										if(orderNo != null && !orderNo.equals("")){
											sendToTrace(orderNo, ordermoney);
											// A total of zero skips payment: coupons just close
											// this screen and the other types return to
											// VenueInfoActivity.
											if(Double.parseDouble(ordermoney) !=0 ){
												payOrder();
											}else{
												if(goodsType.equals("3")){
													finish();
												}else{
													ActivityStack.moveFirst(VenueInfoActivity.class);
												}
											}
										}
									} else {
										String resultMessage = reponse.getString("ResultMessage");
										dialogDongJie(resultMessage,2);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showToast("下单失败，请稍后重试");
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								disMissDialog();
								Toast.makeText(OrderEnsureAndPay.this, strMsg, Toast.LENGTH_SHORT).show();
							}
						});
		
			}catch (Exception e) {
				disMissDialog();
				showToast("下单失败，请稍后重试");
			}
		}
	}
	
	private void sendToTrace(String orderNo,String totalMoney ) {
		try{
			// Converts yuan to fen with rounding, e.g. "25.50" gives 2550.
			int traceMoney = (int) Math.round(Double.parseDouble(totalMoney) * 100); //元转为分
			
			Order orderTrace = Order.createOrder(orderNo, traceMoney, "CNY");
			// Any parse failure, such as an empty count, lands in the catch below, so tracking is
			// skipped without stopping the order flow.
			int countNum = Integer.parseInt(count);
			if(goodsType.equals("0")){
				if(myOrder.getOrderHour() != null && !myOrder.getOrderHour().isEmpty()){
	            	for (OrderHour my : myOrder.getOrderHour()) {
	     				// Each hour slot is tracked as one item priced in fen, e.g. "0.2" gives
	     				// 20.
	     				Double price = Double.valueOf(my.getPrice());//0.2
	     				price = price*100;    //20.0
	     				int itemPrice = (int) Math.round(price);  //20
	                    orderTrace.addItem("小时制", areaNameTv.getText().toString(), itemPrice, 1);
	     			}
	            }
			}else if(goodsType.equals("1")){
				if(countNum!=0){
					// The unit price is integer division of the total, e.g. 2550 fen over 3 gives
					// 850, so remainders are dropped.
					int itemPrice = traceMoney / countNum;
                    orderTrace.addItem("门票", areaNameTv.getText().toString(), itemPrice, countNum);
				}
			}else if(goodsType.equals("2")){
				if(countNum != 0){
					int itemPrice = traceMoney / countNum;
                    orderTrace.addItem("会员卡", areaNameTv.getText().toString(), itemPrice, countNum);
				}
			}else if(goodsType.equals("3")){
				if(countNum != 0){
					int itemPrice = traceMoney / countNum;
                    orderTrace.addItem("体验券", areaNameTv.getText().toString(), itemPrice, countNum);
				}
			}
            // The order is reported under the stored user name.
            TalkingDataAppCpa.onPlaceOrder(phonenum, orderTrace);
		}catch(Exception e){
			
		}
	}

	private void payOrder() { // 单位:元
		// Builds the payment record for the current type; hourly orders use the number of hours as
		// the quantity, the others use the entered count.
		AllOrder orderPay = new AllOrder();
		// 订单编号
		orderPay.setOrderNo(orderNo);
		if(type == 0){
			 // 场馆名
			orderPay.setVenueName(venueName);
			 // 场地名称
			orderPay.setAreaType(myOrder.getAreaName());
			orderPay.setDate(myOrder.getDateString());
			orderPay.setNumber(myOrder.getOrderHour().size()+"");  //单位小时
			orderPay.setOrderType("0");
		}else if(type == 3){
			// 场馆名
			orderPay.setVenueName(couponInfo.getVenueName());
			// 票名
			orderPay.setName(couponInfo.getName());
			orderPay.setNumber(count);
			orderPay.setOrderType("3");
		}else if(type == 1){
			// 场馆名
			orderPay.setVenueName(venueName);
			orderPay.setAreaType(myOrder.getAreaName());
			// 票名
			orderPay.setName(ticketInfo.getPeriod());
			orderPay.setDate(myOrder.getDateString());
			// 张数
			orderPay.setNumber(count);
			orderPay.setOrderType("1");
		}else if(type == 2){ //type == 2
			// 场馆名
			orderPay.setVenueName(venueName);
			// 会员卡
			orderPay.setName(areaName);
			// 张数
			orderPay.setNumber(count);
			orderPay.setOrderType("2");
		}
		// 价格
		orderPay.setOrderMoney(ordermoney);
		Bundle bundle = new Bundle();
		// The "In" flag and the order object are what PaymentActivity receives from this screen.
		bundle.putInt("In", 0);
		bundle.putSerializable("Order", orderPay);
		turnToActivity(PaymentActivity.class, bundle);
	}
	
///////////////////////////////////////以下为程序的基本重要操作//////////////////////////////////////////////////	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean b;
    	// KeyEvent.KEYCODE_BACK has the value 4, so the back key closes this screen directly.
    	if(keyCode == 4)
    	{
    		finish();
    		b = true;
    	}
    	else
    	{
    		b = super.onKeyDown(keyCode, event);
    	}
    	return b;
    }
    
	@Override
	protected void onCancel() {
		super.onCancel();
	}
	
	@Override
	protected void onSure() {
		super.onSure();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//存储状态信息，当进栈的时候，会涉及到页面状态的保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the launch bundle so onCreate can rebuild the same order after re-creation.
		outState.putBundle("bundle", bundle);
	}
}
