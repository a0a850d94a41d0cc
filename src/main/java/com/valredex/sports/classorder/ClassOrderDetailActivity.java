/*
 * Shows one course order fetched from the server and lets the user pay, cancel, request a refund,
 * dial the host, open a map marker or go to the venue page. onCreate calls initView, which posts
 * the order number and the member's phone through common(); getCallBack parses the reply into
 * Order, and showInfo fills the views and, by OrderStatus, starts the payment countdown or sets up
 * the refund button. The countdown spreads across minute, second, timer and timerTask: the Timer
 * thread sends a message each second and handler counts down on the main thread, reloading the
 * page at zero. cancelCallBack and onDestroy stop the timer and put the countdown back to its
 * unset state.
 */
package com.valredex.sports.classorder;

import com.valredex.sports.config.UrlConfig;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.PayDialogActivity;
import com.valredex.sports.activity.RefundActivity;
import com.valredex.sports.activity.VenueInfoTextActivity;
import com.valredex.sports.adapter.PayListAdapter;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.Append;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LogManager;
import com.valredex.sports.view.CircleImage;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ClassOrderDetailActivity extends WHBaseActivity implements OnClickListener,OnTouchListener {
	@ViewInject(id = R.id.classname)
	TextView classname;
	@ViewInject(id = R.id.classsport)
	TextView classsport;
	@ViewInject(id = R.id.nickname)
	TextView nickname;
	@ViewInject(id = R.id.phonenum)
	TextView phonenum;
	@ViewInject(id = R.id.order_num)
	TextView order_num;
	@ViewInject(id = R.id.order_time)
	TextView order_time;
	@ViewInject(id = R.id.venue_address)
	TextView venue_address;
	@ViewInject(id = R.id.classtime)
	TextView classtime;
	@ViewInject(id = R.id.classduration)
	TextView classduration;
	@ViewInject(id = R.id.sum_number)
	TextView sum_number;
	@ViewInject(click = "onClick", id = R.id.orders_button)
	Button orders_button;
	@ViewInject(id = R.id.order_key)
	TextView order_key;
	@ViewInject(id=R.id.order_detail_remaintime)
	TextView order_detail_remaintime;
	@ViewInject(id =R.id.key)
    LinearLayout key;
	@ViewInject(click = "onClick", id =R.id.could_pay)
	LinearLayout could_pay;
	@ViewInject(id=R.id.host_name)
	TextView host_name;
	@ViewInject(id=R.id.venue_call)
	TextView venue_call;
	@ViewInject(id=R.id.originalprice)
	TextView originalprice;
	@ViewInject(id=R.id.discountprice)
	TextView discountprice;
	@ViewInject(click="onClick",id = R.id.action_location)
	ImageView map_location;
	@ViewInject(click="onClick",id = R.id.action_call)
	ImageView action_call;
	@ViewInject(click="onClick",id = R.id.enter_venue)
	ImageView enter_venue;
	@ViewInject(id=R.id.host_image)
	ImageView host_image;
	
	boolean flag=false;
	String totalPrice;
	String OrderNo;
	/**
	 * minute and second hold the payment countdown; -1 in both means it has not been read from
	 * Order.CountDown yet, which is what pay() checks before it loads the time.
	 */
	private int minute = -1;
	private int second = -1;
	String Number;
	Member member;
	// 定时器
	Timer timer;
	/**
	 * timer runs timerTask once a second on a background thread; both are nulled whenever the
	 * countdown stops so nothing keeps posting ticks.
	 */
	TimerTask timerTask;
	/**
	 * Stays null until the detail request succeeds; onClick ignores every view except back while
	 * it is null.
	 */
	AllOrder Order;
	PayListAdapter payListAdapter;

	@ViewInject(id = R.id.text)
	TextView title;
	@ViewInject(click = "onClick", id = R.id.back)
	ImageButton back;
	@ViewInject(click = "onClick", id = R.id.paytext)
	TextView paytext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_orderinfo);
		initView();

	}

	/**
	 * Also called again by handler when the countdown reaches zero, so it re-binds the views and
	 * re-fetches the order; member must be set before getOrderInfo because common() reads its
	 * phone number.
	 */
	private void initView() {
		FinalActivity.initInjectedView(this);
		title.setText("订单详情");
		member = WhApplication.getUserInfo();
		getOrderInfo();
	}

	private void getOrderInfo() {
		AjaxParams params = common();
		ProtocolManager.getInstance(this).postJosn(
				UrlConfig.MyCourseDetail, params, getCallBack);
	}

	/**
	 * Both branches dismiss the loading dialog that common() opened.
	 */
	AjaxCallBack<String> getCallBack = new AjaxCallBack<String>() {

		public void onSuccess(String t) {
			disMissDialog();
			LogManager.e("getCallBack", t);
			// Replaces any earlier Order, so a reload after the countdown shows fresh server
			// state.
			Order = JsonParser.getInstance(ClassOrderDetailActivity.this)
					.getObject2(t, AllOrder.class);
			showInfo();
		};

		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			Toast.makeText(ClassOrderDetailActivity.this, R.string.connect_fail,
					Toast.LENGTH_SHORT).show();
		};
	};

	private void showInfo() {
		// Any exception here, such as a null HostInfo or OrderStatus, or a non-numeric CountDown
		// thrown from pay(), is swallowed and leaves the views that were already set.
		try {
			nickname.setText(Order.NickName);
			phonenum.setText(Order.PhoneNum);
			order_num.setText(Order.OrderNo);
			order_time.setText(Order.OrderTime);
			venue_address.setText(Order.Address);
			classname.setText(Order.CourseTitle);
			classsport.setText(Order.SportsEvents);
			// A non-null HostInfo.VenueID picks the venue layout (rectangular image, venue name
			// and contact, venue button); otherwise the coach photo and coach phone are shown and
			// the venue button is hidden.
			CircleImage coachImg = (CircleImage) findViewById(R.id.class_coach_image);
			// 区分教练和场馆
			if(Order.HostInfo.VenueID!=null)
			{
				coachImg.setVisibility(View.GONE);
				host_image.setVisibility(View.VISIBLE);
				 // The image is a third of the screen wide and a quarter high, e.g. 360 by 270
				 // pixels on a 1080-pixel-wide screen.
				 LayoutParams ps=host_image.getLayoutParams();
				 ps.height=DisplayUtil.getSreenWidth()/4;
				 ps.width=DisplayUtil.getSreenWidth()/3;
				 host_image.setLayoutParams(ps);
				String url=Append.getImgUrl(Order.HostInfo.VenueImageURL);
				ProtocolManager.getInstance(this).disPlay(host_image,url , 0);
				host_name.setText(Order.HostInfo.VenueName);
				venue_call.setText(Order.HostInfo.VenueContact);
				enter_venue.setVisibility(View.VISIBLE);
			}
			else
			{
				coachImg.setVisibility(View.VISIBLE);
				host_image.setVisibility(View.GONE);
				 LayoutParams ps=coachImg.getLayoutParams();
				 ps.height=DisplayUtil.getSreenWidth()/4;
				 ps.width=DisplayUtil.getSreenWidth()/3;
				 coachImg.setLayoutParams(ps);
				 String url=Append.getImgUrl(Order.HostInfo.CoachPotoURL);
				ProtocolManager.getInstance(this).disPlay(coachImg,url, 0);
				host_name.setText(Order.CoachName);
				venue_call.setText(Order.HostInfo.PhoneNum);
				enter_venue.setVisibility(View.GONE);
			}
			originalprice.setText("￥"+Order.OriginalPrice);
			// ORs in the strike-through flag so the paint's other flags are kept.
			originalprice.getPaint().setFlags(originalprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			discountprice.setText("￥"+Order.DiscountPrice);
			classtime.setText(Order.Period);
			classduration.setText(Order.Scheme);
			// 未付款
			if(Order.OrderStatus.equals("1"))
			{
				// Status "1" is the only case that calls pay() and so the only one with a
				// countdown and payment entry.
				order_key.setText("未付款");
				  pay();	
			}
			// 已经付款
			else if (Order.OrderStatus.equals("2")) {
				 // Status "2" shows the consume key, and couldRefundOrNot adds a refund button
				 // when Refundable is "1".
				 order_key.setText(Order.ConsumeKey);
				 String time=Order.Refundable;
				 couldRefundOrNot(time);
			}
			else if(Order.OrderStatus.equals("8")||Order.OrderStatus.equals("6"))
			{
				// Statuses "8" and "6" show the unpaid label but start no countdown and show no
				// buttons.
				order_key.setText("未付款");
			}
			else
			{
				 order_key.setText(Order.ConsumeKey);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 监听手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back finishes the activity and returns true so the system does not handle the key a
		// second time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// Guards every action that reads Order, since clicks can arrive before the request returns
		// or after it fails.
		if (Order == null && v.getId() != R.id.back)
			return;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.action_location:
			actionLocate(Order);
			break;
		case R.id.action_call:
			call();
			break;
		case R.id.enter_venue:
			gotoVenueInfoText();
			break;
		case R.id.paytext:
			// Forwards to could_pay's listener; after pay() has run that is the pay-dialog
			// listener, which replaced the injected onClick, otherwise onClick has no case for
			// could_pay and nothing happens.
			could_pay.performClick();
			break;

		}

	}
	
	// goto VenueInfoText
		public void gotoVenueInfoText() {
			Bundle bundle = new Bundle();
			// Reads the top-level Order.VenueID, not HostInfo.VenueID that showInfo tests.
			bundle.putString("VenueID",
					Order.VenueID);
			turnToNextActivity(VenueInfoTextActivity.class, bundle);
		}

	protected void onPause() {
		super.onPause();
	}

	private void call()
	{
		// Dials whatever showInfo put into venue_call, which is the venue contact or the coach
		// phone.
		String inputStr = venue_call
				.getText().toString();
		if (inputStr.trim().length() != 0) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + inputStr));
			startActivity(phoneIntent);
		}
	}
	private void actionLocate(AllOrder order)
	{
		try {
			// Address and title are URI-encoded so spaces or '&' cannot break the query; the
			// coordinates are inserted as they are.
			String params = "location=" + order.Latitude + ","
					+ order.Longitude + "&title=" + Uri.encode(order.Address)
					+ "&content=" + Uri.encode(order.CourseTitle);
			// Intent.getIntent parses the intent: URI form, taking scheme and target package from
			// the #Intent;...;end fragment.
			Intent intent = Intent
					.getIntent("intent://map/marker?"
							+ params
							+ "&src=运动世界#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	private AjaxParams common() {
		// The order number comes from the launching intent's extras and is kept in OrderNo for
		// every request.
		OrderNo = getIntent().getExtras().getString("OrderNo");
		String phonenum = member.PhoneNum;
		// Each request opens a loading dialog here; the callbacks are expected to close it.
		showMyDialog();
		String postoderstr = JsonUtil.postOrderNo(phonenum, OrderNo);
		LogManager.e("ClassOrderInfo", postoderstr);
		AjaxParams params = new AjaxParams();
		params.put("json", postoderstr);
		return params;

	}

	private void cancel() {
		AjaxParams params = common();
		ProtocolManager.getInstance(this).postJosn(
				UrlConfig.CancelMyCourse, params, cancelCallBack);
	}

	AjaxCallBack<String> cancelCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			disMissDialog();
			LogManager.e("cancelCallBack", t);
			// A true result means the server accepted the cancellation; a false result leaves the
			// page unchanged.
			boolean cancel = JsonParser.getInstance(ClassOrderDetailActivity.this).parseRegister(t, 0);
					
			if (cancel) {
				Toast.makeText(ClassOrderDetailActivity.this, "订单已取消", Toast.LENGTH_SHORT).show();
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timerTask = null;
				// Drops a tick already queued by the timer thread so handler cannot change minute
				// or second after they are reset.
				handler.removeMessages(0);
				minute = -1;
				second = -1;
				could_pay.setVisibility(View.GONE);
				could_pay.setEnabled(false);
				orders_button.setVisibility(View.GONE);
				orders_button.setEnabled(false);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			Toast.makeText(ClassOrderDetailActivity.this, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
			// A network failure closes the page instead of leaving it in an unknown state.
			finish();
		}
	};
	/**
	 * Loads the countdown only on the first call; later calls, such as after the reload at zero,
	 * keep the current minute and second.
	 */
	private void pay()
	{
		//初始时间
		if (minute == -1 && second == -1) {
			// CountDown is in seconds: "125" gives minute 2 and second 5; "0" returns before any
			// button or timer is touched.
			int time = Integer.parseInt(Order.CountDown);
			if (time == 0) {
				return;
			}
			minute = time / 60;
			second = time % 60;
		}
		if(minute== 0&&second==0)
		{
			// This branch runs when the reload after expiry re-enters pay() with minute and second
			// both at 0, so the pay and cancel buttons are hidden.
			could_pay.setVisibility(View.GONE);
			orders_button.setVisibility(View.GONE);
			orders_button.setEnabled(false);
		}
		else
		{
			// 取消订单
			could_pay.setVisibility(View.VISIBLE);
			could_pay.setEnabled(true);
			// Replaces the click listener injected on could_pay, so a tap opens the pay dialog
			// with the whole Order instead of reaching onClick.
			could_pay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("Order", Order);
					turnToNextActivity(PayDialogActivity.class, bundle);
				}
			});
			orders_button.setVisibility(View.VISIBLE);
			orders_button.setEnabled(true);
			orders_button.setText("取消订单");
			// Only changes the text colour while pressed and after release; returning false lets
			// the click still be delivered.
			orders_button.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						orders_button.setTextColor(Color.rgb(29,113,128));
						break;
				
					case MotionEvent.ACTION_UP:
						orders_button.setTextColor(Color.rgb(41,148,235));
						break;
					}
					return false;
				}
			});
			// Replaces the injected onClick listener; in this state the button means cancel the
			// order.
			orders_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.orders_button:
						cancel();
						break;
					}
					
				}
			});
			// Runs on the Timer thread, so it only posts a message and leaves all view and counter
			// changes to handler on the main thread.
			timerTask = new TimerTask() {

				@Override
				public void run() { 
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			};
			// 添加定时器
			timer = new Timer();
			// A delay of 0 makes the first tick fire at once, so the display drops one second as
			// soon as it starts, e.g. 2:05 shows as 02分04秒.
			timer.schedule(timerTask, 0, 1000);
		}
	}
   private void couldRefundOrNot(String remaintime)
   {
	       LogManager.e("是否可退",remaintime+"dddd");
		  // Only the value "1" shows the refund button; any other value leaves the button as the
		  // layout defines it.
		  if(remaintime.equals("1"))
		  {
			  orders_button.setVisibility(View.VISIBLE);
			  orders_button.setEnabled(true);
			  orders_button.setText("申请退款");
			  orders_button.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {

						case MotionEvent.ACTION_DOWN:
							orders_button.setTextColor(Color.rgb(29,113,128));
							break;
					
						case MotionEvent.ACTION_UP:
							orders_button.setTextColor(Color.rgb(41,148,235));
							break;
						}
						return false;
					}
				});
				orders_button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.orders_button:
							Bundle bundle = new Bundle();
							// RefundActivity gets the order number, amount and venue name as
							// separate strings.
							bundle.putString("orderno", Order.getOrderNo());
							bundle.putString("ordermoney", Order.getOrderMoney());
							bundle.putString("ordervenue", Order.getVenueName());
							turnToNextActivity(RefundActivity.class, bundle);
							break;
						}
						
					}
				});
			 
		  }
   }
   /**
    * 付款倒计时
    */
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick takes one second off: with second at 0 and minute above 0 it borrows a
			// minute (1:00 becomes 00:59); with both at 0 it stops the timer and reloads;
			// otherwise only second drops. Values under 10 get a leading "0" so the text always
			// reads as two-digit minutes and seconds.
			if (minute == 0) {
				if (second == 0) {
					// 计时结束
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask != null) {
						timerTask = null;
					}
					LogManager.e("Tag", "android");
					// Reloads with minute and second left at 0, so if the order is still status
					// "1" pay() hides the buttons instead of restarting the countdown.
					initView();
					
				} else {
					LogManager.e("TagAndroid", "android");
					second--;
					if(second>=10)
					{
						order_detail_remaintime.setText("0"+minute + "分" + second + "秒");
					}
					else
					{
						order_detail_remaintime.setText("0" + minute + "分" + "0"+second + "秒");
					}
				}
			} else {

				if (second == 0) {
					second = 59;
					minute--;
					if(minute >=10)
					{
					order_detail_remaintime.setText(minute + "分" + second + "秒");
					}
					else
					{
						order_detail_remaintime.setText("0" + minute + "分" + second + "秒");
						}
				} else {
					second--;
					if(second>=10)
					{
						if(minute >=10)
						{
						order_detail_remaintime.setText(minute + "分" + second + "秒");
						}
						else
						{
							order_detail_remaintime.setText("0" + minute + "分" + second + "秒");
							}
					}
					else
					{
						if(minute >=10)
						{
						order_detail_remaintime.setText(minute + "分" +"0"+ second + "秒");
						}
						else
						{
							order_detail_remaintime.setText("0" + minute + "分" +"0"+  second + "秒");
							}
						}
				}
			}
		}

	};
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false lets touches continue to normal click handling.
		return false;
	}
	@Override
	protected void onDestroy() {
		// Stops the Timer thread so it no longer posts to handler once the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		minute = -1;
		second = -1;
		super.onDestroy();
	}
}
