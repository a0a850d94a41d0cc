/*
 * Confirms a sign-up for one course. It shows the FindClass handed over by ClassInfoActivity and
 * slides the order panel into view after a short delay. After the user confirms, it posts the
 * login phone, course ID and contact phone to the reverse-course endpoint. A non-empty order
 * number in the reply is copied with the course's title, price and sport into an AllOrder, which
 * is passed to PayDialogActivity with Type "0".
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.entity.AreaInfo;
import com.valredex.sports.entity.FindClass;
import com.valredex.sports.entity.Order;
import com.valredex.sports.entity.TicketInfo;
import com.valredex.sports.entity.Venue;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LogManager;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 报名
 *
 */
public class PayClassActivity extends WHBaseActivity implements View.OnClickListener {
	/**
	 * Order number parsed from the server reply; set only by the order request's success callback.
	 */
	String orderNo;
	boolean flag = false;
	@ViewInject(click = "onClick", id = R.id.order_now)
	Button order_now;
	Bundle bundle;
	@ViewInject(id = R.id.totalprice)
	TextView totalprice;
	@ViewInject(id = R.id.text)
	TextView title;
	@ViewInject(click = "onClick", id = R.id.back)
	ImageButton back;
	@ViewInject(id = R.id.orderPhoneNum)
	EditText orderPhoneNum;
	@ViewInject(id = R.id.classname)
	TextView classname;
	@ViewInject(id = R.id.classtime)
	TextView time;
	@ViewInject(id = R.id.venueaddress)
	TextView venueaddress;
	@ViewInject(id = R.id.classduration)
	TextView classduration;
	@ViewInject(id = R.id.sportname)
	TextView sportname;
	@ViewInject(id = R.id.order_page)
	LinearLayout order_page;
	TicketInfo ticketInfo;
	AreaInfo area;
	FindClass course;
	Venue venue;
	Order order;
	String count,ordermoney;
	private Animation anim;
	private static final int TIME_REDUCE = 1;
	private MyHandler mHandler;
	private int minute = 15;
	private int second = 0;
	/**
	 * Holds the activity through a WeakReference so a queued message does not keep a finished
	 * activity alive; if the activity is gone, the message is dropped. Only what 0 does anything:
	 * it starts the slide animation on the main thread.
	 */
	static class MyHandler extends Handler {
		private WeakReference<PayClassActivity> mOuter;

		public MyHandler(PayClassActivity activity) {
			mOuter = new WeakReference<PayClassActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			PayClassActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case 0:
					outer.startAnimation();
					break;
				default:
					break;
				}
			}

		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classorder);
		// Created before newThread runs, since the background thread posts its message to this
		// handler.
		mHandler = new MyHandler(this);
		initView();
		newThread();
	}
	
	private void initView() {
		FinalActivity.initInjectedView(this);
		try {
			LogManager.e("Class","ClassPay");
			// A missing or wrong-typed extra is swallowed by the empty catch, leaving course null
			// and the summary views unfilled.
			course = (FindClass) getIntent().getExtras().getSerializable(ClassInfoActivity.TAG);
			title.setText("确认订单");
			classname.setText(course.CourseTitle);
			sportname.setText(course.SportsEvents);
			time.setText(course.Time);
			venueaddress.setText(course.Address);
			classduration.setText(course.Scheme);
			totalprice.setText("￥" + course.DiscountPrice);
			order_now.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
		// The contact number starts as the logged-in phone, and the user may edit it before
		// ordering.
		orderPhoneNum.setText(WhApplication.PhoneNum);
	}
	
	private void newThread() {
		new Thread(new Runnable() {// 等待500ms，开始动画
					public void run() {
						try {
							// The 500 ms wait runs off the main thread, so once layout has run,
							// order_page reports a real height when the animation starts.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.obtainMessage(0).sendToTarget();
					}
				}).start();
	}
	
	private void startAnimation() {
		int height = order_page.getHeight();
		// Starts one panel height above its place and slides down; a 600 px panel starts at y =
		// -600 and reaches 0 over 2000 ms, and fillAfter keeps it at the end position.
		anim = new TranslateAnimation(0.0f, 0.0f, -height, 0.0f);
		anim.setDuration(2000);// 设置动画持续时间
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		order_page.startAnimation(anim);
		
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.order_now:
			AlertDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * 下订单对话框
	 */
	public void AlertDialog() {
		// The phone check comes first; an invalid number only shows a toast and no dialog opens.
		if (!checkPhone(orderPhoneNum.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_class,null);
			final Dialog dialog = new AlertDialog.Builder(this).create();
			// Not cancellable, so only the confirm and cancel buttons close it.
			dialog.setCancelable(false);
			dialog.show();
			dialog.getWindow().setContentView(layout);
			TextView tv = (TextView) layout.findViewById(R.id.content);
			tv.setText("确认下单？");
			Button bt = (Button) layout.findViewById(R.id.sure);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeOrderInfo();
	                dialog.dismiss();
				}
			});
			Button btCancel = (Button) layout.findViewById(R.id.cancel);
			btCancel.setVisibility(View.VISIBLE);
			btCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		}
	}
	private void makeOrderInfo() {
		showMyDialog();
		// The account's login phone and the contact phone typed in the field are sent as separate
		// values.
		String phonenum = WhApplication.PhoneNum;
		String s="";
		// A null CourseID is sent as an empty string.
		if (course.CourseID != null ) {
			s = course.CourseID;
		}
		String orderPhone = orderPhoneNum.getText().toString();
		String makeorder = JsonUtil.classOrderInfo(phonenum,s,orderPhone);
		LogManager.e("当", makeorder);
		AjaxParams params = new AjaxParams();
		params.put("json", makeorder);
		ProtocolManager.getInstance(PayClassActivity.this).postJosn(UrlConfig.ReverseCourse, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				disMissDialog();
				LogManager.e("当", t);
				orderNo = JsonParser.getInstance(PayClassActivity.this).makeOrder(t);
				// An empty order number counts as failure; this check requires makeOrder to return
				// a non-null string.
				if (!orderNo.equals("")) {
					couldback = false;
					// payOrder must fill orderPay before toPay puts it into the bundle.
					payOrder();//生成订单信息
					Toast.makeText(PayClassActivity.this, "成功下单！", Toast.LENGTH_SHORT).show();
					changeBtnState(true);//改变下单按钮状态
					toPay();//转到支付
				} else {
					Toast.makeText(PayClassActivity.this, "下单失败，请重新下单。",Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				disMissDialog();
				Toast.makeText(PayClassActivity.this, "连接服务器失败...", Toast.LENGTH_SHORT).show();
			}

		});
	}
	/**
	 * Starts true and is cleared once an order is placed.
	 */
	boolean couldback = true;
	/**
	 * 跳转到支付对话框
	 */
	private void toPay() {
		Bundle bundle = new Bundle();
		bundle.putString("Type","0");
		bundle.putSerializable("Order", orderPay);
		turnToNextActivity(PayDialogActivity.class, bundle);
	}
	AllOrder orderPay = new AllOrder();
	/**
	 * 生成订单信息
	 */
	private void payOrder() {
		orderPay.OrderNo = orderNo;
		orderPay.CourseTitle = course.CourseTitle;
		orderPay.DiscountPrice = course.DiscountPrice;
		orderPay.SportsEvents= course.SportsEvents;
	}

	public void changeBtnState(boolean b) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KEYCODE_BACK; the activity finishes, and the event still goes to the
		// superclass.
		if (keyCode == 4) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 验证手机号码
	 */
	private boolean checkPhone(String phone) {
		// Accepts exactly 11 digits starting with 13 or 18 plus any digit, or 15 plus any digit
		// except 4. For example, 15812345678 passes, while 15412345678 and 17012345678 fail.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}
}
