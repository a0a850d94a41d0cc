/*
 * Shows one venue order, fetched by its order number, and lets the user pay, request a refund,
 * locate or call the venue, or open the venue page. onCreate restores the order number and member,
 * then getOrderInfo posts a request; its callback parses an AllOrder into the shared Order field
 * and showInfo fills the views from it. Every click handler except back reads Order, so clicks are
 * ignored until the fetch succeeds. onResume refetches once after a payment, and MyHandler drives
 * the limited retries of the venue-type lookup.
 */
package com.valredex.sports.venueorders;

import com.valredex.sports.config.UrlConfig;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valredex.sports.ActivityStack;
import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.PaymentActivity;
import com.valredex.sports.activity.RefundActivity;
import com.valredex.sports.activity.VenueActivity;
import com.valredex.sports.activity.VenueInfoActivity;
import com.valredex.sports.adapter.HourOrderAreaList;
import com.valredex.sports.baidumap.LocateActivity;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.entity.LocateEntity;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.MyListView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**场地订单详情页*/
public class OrderDetailActivity extends WHBaseActivity implements View.OnClickListener{

	TextView title;
	ImageButton back;
	/**
	 * Holds the consumption QR code that createQRImage draws for a paid order.
	 */
	ImageView codeImg;
	/**
	 * Payment bar with the amount due; showInfo makes it visible only for order status "1".
	 */
	LinearLayout bottom;
	
	/**支付成功消费密码栏的父布局*/
	LinearLayout codeLine;
	/**支付成功显示的消费密码*/
	TextView orderDetailCode;
	/**支付成功后 消费密码的有效期*/
	TextView valide;
	/**支付成功后 申请退款按钮*/
	TextView orderDetailRefund;
	
	/**场馆名称*/
	TextView venueName;
	/**场地类型*/
	TextView areaName;
	/**预约场地日期*/
	TextView areaDate;
	
	/**卡类型和数量*/
	TextView cardName,num;
	/**订单价格*/
	TextView price;
	
	/**场馆名称，地址，电话*/
	TextView venueName1,venueAdd,venueCall;
	/**场馆图片*/
	ImageView venueImage;
	/**进入场馆按钮*/
	ImageView enterVenue;
	/**多片场地 动态添加片区*/
	MyListView orderhour;
	/**
	 * Layout for orders without hourly slots; showInfo hides it when the order carries hourly area
	 * parts.
	 */
	LinearLayout orderdetail_nothour;
	/**显示用户昵称、手机、订单号、下单时间*/
	TextView nickName,phoneNum,orderNum,orderTime;
	/**待付款金额*/
	TextView price1;
	
	/**当前登录用户*/
	Member member;
	/**从前页面传递的订单号*/
	String OrderNo;
	/**请求到的订单实体类*/
	AllOrder Order;
	
	/**用于重试请求场馆信息*/
	private MyHandler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		// After a process restart, the saved state supplies the order number and member; otherwise
		// the order number comes from the launching intent and the member is rebuilt from the
		// stored user JSON, staying null if none is stored.
		if(savedInstanceState!=null){
			OrderNo = savedInstanceState.getString("OrderNo");
			member = (Member) savedInstanceState.getSerializable("member");
		}else{
			OrderNo = getIntent().getExtras().getString("OrderNo");
			String str = SettingUtil.getInstance(getApplicationContext()).getUser() ;
			if (!str.equals("")) {
				member = (Member) JsonParser.getInstance(getApplicationContext()).jsonToObject(str,
						Member.class);
			}else
				member = null;
		}
		// The handler must exist before any venue-type request can fail and ask it for a retry.
		mHandler = new MyHandler(this);
		initView();
		getOrderInfo();
	}
	private void initView(){
		title = (TextView) findViewById(R.id.text);
		title.setText(R.string.orderdetailtitle);
		back = (ImageButton) findViewById(R.id.returnback);
		back.setOnClickListener(this);
		
		codeLine = (LinearLayout) findViewById(R.id.codeline);
		orderDetailCode = (TextView) findViewById(R.id.cosumecode);
		orderDetailRefund = (TextView) findViewById(R.id.couldrefund);
		orderDetailRefund.setOnClickListener(this);
		valide = (TextView) findViewById(R.id.detailvalid);
		codeImg= (ImageView) findViewById(R.id.codeImg);
		
		venueName = (TextView) findViewById(R.id.detailvenuename);
		areaName = (TextView) findViewById(R.id.detailareaname);
		areaDate = (TextView) findViewById(R.id.detailareadate);
		
		orderhour = (MyListView) findViewById(R.id.orderdetail_hour);
		orderdetail_nothour = (LinearLayout) findViewById(R.id.orderdetail_nothour);
		
		cardName = (TextView) findViewById(R.id.orderdetailcardname);
		num = (TextView) findViewById(R.id.orderdetailnum);
		price = (TextView) findViewById(R.id.orderdetailprice);
		
		nickName = (TextView) findViewById(R.id.orderdetailnickname);
		phoneNum = (TextView) findViewById(R.id.orderdetailphone);
		orderNum = (TextView) findViewById(R.id.orderdetailorderno);
		orderTime = (TextView) findViewById(R.id.orderdetailordertime);
		
		venueImage = (ImageView) findViewById(R.id.orderdetail_venueimg);
		venueName1 = (TextView) findViewById(R.id.orderdetailvenuename);
		venueAdd = (TextView) findViewById(R.id.orderdetailvrnuradd);
		venueAdd.setOnClickListener(this);
		venueCall = (TextView) findViewById(R.id.orderdetailvenuecall);
		venueCall.setOnClickListener(this);
		enterVenue = (ImageView) findViewById(R.id.orderdetailenter);
		enterVenue.setOnClickListener(this);
		
		bottom = (LinearLayout) findViewById(R.id.orderdetail_bottom);
		price1 = (TextView) findViewById(R.id.orderdetailprice1);
		findViewById(R.id.orderdetailpay).setOnClickListener(this);
	}
	/**网络请求详情*/
	private void getOrderInfo(){
		if(!Utils.isConnect(this))
			dialogConnect();
		else{
			// The progress dialog is closed in both callbacks, on success or failure.
			showMyDialog();
			String postoderstr = JsonUtil.postOrderNo(member.getPhoneNum(),OrderNo);
			AjaxParams params = new AjaxParams();
			params.put("json", postoderstr);
			ProtocolManager.getInstance(this).postJosn(
					UrlConfig.AREABOOKALREADYINFO, params,
					getCallBack);
		}
	}
	/**订单详情请求回调*/
	AjaxCallBack<String> getCallBack =new AjaxCallBack<String>() {
		
		@Override
		public void onSuccess(String t) {
			disMissDialog();
			Order = JsonParser.getInstance(OrderDetailActivity.this).getObject2(t, AllOrder.class);
			// The parsed order is stamped with the number this screen was opened with, so the
			// order number shown and later passed to refund is that one.
			Order.setOrderNo(OrderNo);
			showInfo();
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			showConnectFailToast(errorNo);
		}
	};
	/**根据网络访问结果来更新UI*/
	private void showInfo(){
		try{
			String status = Order.getOrderStatus();
			// Status "2" means paid. The consumption key is split into groups of four followed by
			// a space, e.g. "12345678" becomes "1234 5678 " and "123456789" becomes "1234 5678 9".
			if(status.equals("2")){
				String input = Order.getConsumeKey();
				String regex = "(.{4})";
				input = input.replaceAll(regex, "$1 ");
				codeLine.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				orderDetailCode.setText("消费密码:\t"+input);
				orderDetailRefund.setText("申请退款");
				if(Order.getValidDate()!=null&&!"".equals(Order.getValidDate()))
					valide.setText("有效期限:\t"+Order.getValidDate());
				else
					valide.setVisibility(View.GONE);
				// The grouped key is passed on, but createQRImage strips the spaces, so the QR
				// encodes the raw key.
				createQRImage(input);
			}else{
				codeLine.setVisibility(View.GONE);
				if(status.equals("1")){ //待付款
					bottom.setVisibility(View.VISIBLE);
					price1.setText("￥"+Order.getOrderMoney());
				}else
					bottom.setVisibility(View.GONE);
			}
			// The order kind is picked by the first populated field, in order: hourly area parts,
			// member card type, booking date, item name. Each branch hides the rows that kind does
			// not use.
			if (Order.getOrderPartInfo()!=null&&!Order.getOrderPartInfo().isEmpty()) {
					venueName.setText("场馆:\t"+Order.getVenueName());
					areaName.setText("场地:\t"+Order.getAreaType());
					areaDate.setText("日期:\t"+dateFormat(Order.getDate()));
					// The trailing 1 is a mode flag for HourOrderAreaList.
					HourOrderAreaList adapter = new HourOrderAreaList(this, Order.getOrderPartInfo(), 1);
					orderhour.setAdapter(adapter);
					orderdetail_nothour.setVisibility(View.GONE);
			}else if (Order.getMemberCardType()!=null&&!Order.getMemberCardType().equals("")) {
					venueName.setText(Order.getVenueName());
					areaName.setVisibility(View.GONE);
					areaDate.setVisibility(View.GONE);
					orderhour.setVisibility(View.GONE);
					cardName.setText(Order.getMemberCardType());
					num.setText("x "+Order.getNumber());
			}else if(Order.getDate()!=null&&!Order.getDate().equals("")){
					venueName.setText("场馆:\t"+Order.getVenueName());
					areaName.setText("场地:\t"+Order.getAreaType());
					areaDate.setText("日期:\t"+dateFormat(Order.getDate()));
					orderhour.setVisibility(View.GONE);
					cardName.setText(Order.getTicketSection());
					num.setText("x "+Order.getNumber());
			}else if(Order.getName()!=null&&!Order.getName().equals("")){
				venueName.setText(Order.getVenueName());
				areaName.setVisibility(View.GONE);
				areaDate.setVisibility(View.GONE);
				orderhour.setVisibility(View.GONE);
				cardName.setText(Order.getName());
				num.setText("x "+Order.getNumber());
			}
			// Price, buyer details and venue card are filled for every order kind.
			price.setText("￥"+Order.getOrderMoney());
			
			nickName.setText("付款姓名:\t"+Order.getNickName());
			phoneNum.setText("手机号码:\t"+Order.getPhoneNum());
			orderNum.setText("订单号码:\t"+Order.getOrderNo());
			orderTime.setText("下单时间:\t"+Order.getOrderTime());
			
			ProtocolManager.getInstance(this).disPlay(venueImage, Order.getVenueImageURL(), 7);
			venueName1.setText(Order.getVenueName());
			venueAdd.setText(Order.getVenueAddress());
			venueCall.setText(Order.getVenueContact());
		}catch(Exception ex){
			// 订单数据异常时不更新界面
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag value 1 marks a fresh payment success. Resetting it to 2 makes the refetch run
		// once, not on every resume.
		if (SettingUtil.getInstance(this).getPaySuccess() == 1) {
			getOrderInfo();
			SettingUtil.getInstance(this).savePaySuccess(2);
		}
	}
	/**支付界面*/
	private void toPay(){
		Bundle bundle = new Bundle();
		bundle.putInt("In", 1);
		// The order object itself is changed before being handed to the payment screen: type "2"
		// and name set from the member card type. "In" = 1 is passed alongside.
		Order.setOrderType("2");
		Order.setName(Order.getMemberCardType());
		bundle.putSerializable("Order", Order);
		turnToNextActivity(PaymentActivity.class, bundle);
	}
	/**申请退款页面*/
	private void couldRefundOrNot(){
			Bundle bundle = new Bundle();
			bundle.putString("orderno", Order.getOrderNo());
			bundle.putString("ordermoney", Order.getOrderMoney());
			bundle.putString("ordervenue", Order.getVenueName());
			turnToNextActivity(RefundActivity.class, bundle);
	}
	@Override
	public void onClick(View v) {
		// Fast repeated taps are dropped. With no order loaded yet, only the back button acts.
		if (!TimeCommonUtils.isFastDoubleClick()) {
			if (Order == null && v.getId() != R.id.returnback)
				return;
			switch (v.getId()) {
			case R.id.couldrefund:
				couldRefundOrNot();
				break;	
			case R.id.orderdetailvrnuradd:
				actionLocate(Order);
				break;
			case R.id.orderdetailvenuecall:
				call();
				break;
			case R.id.orderdetailenter: // 进场按钮
				getVenueType();
				break;
			case R.id.orderdetailpay:
				toPay();
				break;
			case R.id.returnback:
				backToVenueDetail();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 返回场馆详情页或场馆列表
	 * */
	private void backToVenueDetail(){
		// The venue detail page is preferred over the venue list when both are in the stack. The
		// screen finishes even when neither is present.
		if(ActivityStack.contain(VenueInfoActivity.class)){
			turnToActivity(VenueInfoActivity.class);
		}else if(ActivityStack.contain(VenueActivity.class)){
			turnToActivity(VenueActivity.class);	
		}
		finish();
	}
	/**网络请求场馆信息*/
	private int reTry = 0;
	private void getVenueType() {
		if(!Utils.isConnect(this))
			dialogConnect();
		else{
			// The app version is sent with an "A" prefix, together with the WHID and the order's
			// venue ID.
			ProtocolManager.getInstance(this).getJson(
					UrlConfig.PRE + "/"
					+ "ReverseVenue/GetReversable?AppVer="+"A"+WhApplication.getAppVer()+"&WHID="+WhApplication.getWHID()+ "&VenueID=" + Order.getVenueID(),
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// 重试2次
							if (reTry < 2) {
								reTry++;
								if (mHandler != null)
									mHandler.sendEmptyMessage(1);
							} else
								reTry = 0;
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							reTry = 0;
							// A reversable value of "1" opens the venue detail page; any other
							// value opens the venue list.
							if (JsonParser.getInstance(getApplicationContext()).getReversable(t)
									.equals("1"))//1跳转场馆详情页
								goVenueInfo(1);
							else
								goVenueInfo(0);
						}
					});
		}
	}
	/**根据场馆类型跳转场馆列表或场馆详情页*/
	private void goVenueInfo(int type){
		Bundle bundle = new Bundle();
		bundle.putString("VenueID", Order.getVenueID());
		bundle.putString("VenueName",Order.getVenueName());
		bundle.putString("Entrance", "3");//3来源订单
		// Only types 0 and 1 navigate; any other value does nothing.
		if (type == 0)
			turnToNextActivity(VenueActivity.class, bundle);
		else if (type == 1)
			turnToNextActivity(VenueInfoActivity.class, bundle);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**打电话*/
	private void call(){
        
        // The contact is trimmed first, so a whitespace-only contact opens nothing. DIAL opens the
        // dialer with the number filled in, without placing the call.
        String inputStr = Order.getVenueContact().trim();

        if (inputStr.trim().length() != 0) {
            Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri
                    .parse("tel:" + inputStr));
            
            startActivity(phoneIntent);
        }
    }
	/**定位*/
	private void actionLocate(AllOrder order) {
		// Venue ID, name and coordinates are copied from the order into the entity the map screen
		// reads.
		LocateEntity locate = new LocateEntity();
		locate.VenueID = order.getVenueID();
		locate.VenueName = order.getVenueName();
		locate.Latitude = order.getLatitude();
		locate.Longitude = order.getLongitude();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Locate", locate);
		turnToNextActivity(LocateActivity.class, bundle);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing mHandler here stops a late request failure from scheduling a retry.
		Order = null;
		mHandler = null;
		OrderNo = null;
		member = null;
	}
	/**
	 * 生成消费二维码
	 * */
	public void createQRImage(String url)  
	{  
	    try  
	    {  
	        //判断URL合法性  
	            String urlStr = url.replace(" ", "");
	            // Returns without drawing when the key is empty after spaces are removed, leaving
	            // the image view unchanged.
	            if (urlStr == null || "".equals(urlStr) || urlStr.length() < 1)  
	            {  
	                return;  
	            }  
	            //图像数据转换，使用了矩阵转换  
	            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();  
	            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  
	            int QR_WIDTH=250;
	            int QR_HEIGHT=250;
	            // Encodes the key as UTF-8 into a 250×250 module matrix.
	            BitMatrix bitMatrix = new QRCodeWriter().encode(urlStr,BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);  
	            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
	            //下面这里按照二维码的算法，逐个生成二维码的图片， 
	            //两个for循环是图片横列扫描的结果   
	            for (int y = 0; y < QR_HEIGHT; y++)  
	            {  
	                for (int x = 0; x < QR_WIDTH; x++)  
	                {  
	                    // The pixel array is row-major: the module at x=3, y=2 lands at index
	                    // 2*250+3 = 503. Set modules are opaque black and the rest opaque white.
	                    if (bitMatrix.get(x, y))  
	                    {  
	                        pixels[y * QR_WIDTH + x] = 0xff000000;  
	                    }  
	                    else  
	                    {  
	                        pixels[y * QR_WIDTH + x] = 0xffffffff;  
	                    }  
	                      
	                }  
	            }  
	            //生成二维码图片的格式   
	            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);  
	            // The stride equals the width because each row of pixels is exactly QR_WIDTH long.
	            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);  
	            codeImg.setImageBitmap(bitmap);

	    }  
	    catch (WriterException e)  
	    {  
	        e.printStackTrace();  
	    }  
	}
	/**
	 * 格式化日期并附上星期
	 */
	private String dateFormat(String date) {
		// Stays empty when parsing fails, so the date row then shows only its label.
		String result = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd",
				Locale.US);
		Date d;
		try {
			// The input must be in year.month.day form with dots. The result is reformatted in the
			// same pattern and followed by the weekday name.
			d = format.parse(date);
			result = format.format(d) + " "
					+ getWeekOfDate(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;

	}
	/**
	 * 根据日期得到星期几
	 * 
	 * @param date
	 */
	public static String getWeekOfDate(Date date) {
		String[] weekOfDays = { "周日", "周一", "周二", "周三", "周四", "周五",
				"周六" };
		int w = 0;
		Calendar calendar = Calendar.getInstance();// 获得一个日历
		// A null date falls back to the current time.
		if (date != null) {
			calendar.setTime(date);// 设置日期
		}
		// Calendar numbers days 1 (Sunday) to 7 (Saturday). Subtracting 1 gives an index 0–6 into
		// weekOfDays.
		w = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 周日是1，周一是2，以此类推
		if (w < 0) {
			w = 0;
		}
		return weekOfDays[w];
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the order number and member are saved. The order itself is fetched again by
		// onCreate.
		outState.putString("OrderNo", OrderNo);
		outState.putSerializable("member", member);
	}
	/**
	 * Holds the activity weakly so queued retry messages do not keep a finished activity alive.
	 * Message 1 re-runs the venue-type request, and a collected activity makes messages no-ops.
	 */
	static class MyHandler extends Handler {
		private WeakReference<OrderDetailActivity> mOuter;

		public MyHandler(OrderDetailActivity activity) {
			mOuter = new WeakReference<OrderDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OrderDetailActivity outer = mOuter.get();
			if (outer == null)
				return;

			switch (msg.what) {
			case 1:
				outer.getVenueType();
				break;
			default:
				break;
			}
		}

	}
}
