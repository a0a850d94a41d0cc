/*
 * Shows the user-center screen: it inflates its view once and reuses it, fills in name and phone
 * from the stored member JSON when logged in, and loads the avatar on a background thread.
 * MyHandler carries work back to the thread that created it: message 1, queued by initView, sends
 * the app-center switch request, and message 0, queued when the avatar thread ends, applies the
 * photo. Each menu click opens its screen when logged in and the login screen otherwise.
 * Visibility changes and onResume re-run ifLogin once both the view and the activity exist.
 */
package com.valredex.sports.fragment;

import com.valredex.sports.config.UrlConfig;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.EditInfoActivity;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.MessageActivity;
import com.valredex.sports.activity.SettingActivity;
import com.valredex.sports.activity.SuggestActivity;
import com.valredex.sports.appcenter.AppCenterActivity;
import com.valredex.sports.dazi.DaziManager;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.HttpDown;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.venueorders.OrdersManager;
import com.valredex.sports.view.CircleImage;

import java.lang.ref.WeakReference;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * <p>用户中心 </p>
 *
 */
public class CopyOfUserCenterFragment extends BaseFragment implements View.OnClickListener {

	public final static String TAG = "usercenter";
	private Member member;

	private MainActivity mainActivity;

	private View root;

	private TextView user_feedback;
	private TextView user_name_menu;
	private TextView user_phone_menu;
	private TextView my_order;
	private TextView my_activity;
	private TextView my_msg;
	private TextView my_assist;
	private TextView settings;

	private CircleImage userImg;

	/**
	 * Created in onCreate and again in initView; the avatar thread posts to it so that initPhoto
	 * changes views on the handler's thread rather than the worker thread.
	 */
	private MyHandler handler;

	public boolean flag = false;
	/**
	 * Written by the avatar thread and read by initPhoto after message 0 arrives; a null drawable
	 * makes initPhoto show the default image.
	 */
	Bitmap bitmap = null;
	Drawable drawable;

	public static CopyOfUserCenterFragment newInstance(Bundle bundle) {
		CopyOfUserCenterFragment findVenuesFragment = new CopyOfUserCenterFragment();
		findVenuesFragment.setArguments(bundle);
		return findVenuesFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the member saved by onSaveInstanceState; ifLogin replaces it whenever stored
		// login data is present.
		if (savedInstanceState != null) {
			member = (Member) savedInstanceState.getSerializable("member");
		}
		handler = new MyHandler(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can arrive before onAttach or onCreateView, and ifLogin touches both
		// the views and mainActivity, so the call is skipped until both exist.
		if (isVisibleToUser && root != null && mainActivity != null) {
			ifLogin();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view and its listeners are kept across view recreation; on reuse, the old
		// parent's children are removed so that root has no parent when it is returned, because
		// Android rejects adding a view that still has one.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_usercenter_1, container, false);
			initView();
		} else {
			ViewGroup p = (ViewGroup) root.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();

			}
		}

		return root;
	}

	private void initView() {
		handler = new MyHandler(this);
		user_feedback = (TextView) root.findViewById(R.id.user_feedback);
		user_name_menu = (TextView) root.findViewById(R.id.user_name_menu);
		user_phone_menu = (TextView) root.findViewById(R.id.user_phone_menu);
		my_order = (TextView) root.findViewById(R.id.my_order);
		my_activity = (TextView) root.findViewById(R.id.my_activity);
		my_msg = (TextView) root.findViewById(R.id.my_msg);
		my_assist = (TextView) root.findViewById(R.id.my_assist);
		settings = (TextView) root.findViewById(R.id.settings);
		userImg = (CircleImage) root.findViewById(R.id.img_head_menu);

		user_feedback.setOnClickListener(this);
		user_name_menu.setOnClickListener(this);
		user_phone_menu.setOnClickListener(this);
		my_order.setOnClickListener(this);
		my_activity.setOnClickListener(this);
		my_msg.setOnClickListener(this);
		my_assist.setOnClickListener(this);
		settings.setOnClickListener(this);
		userImg.setOnClickListener(this);

		// Queues the switch request instead of calling it directly, so it runs on a later pass of
		// the message loop.
		handler.sendEmptyMessage(1);
	}

	public void ifLogin() {

		if (WhApplication.isLogin) {

			String str = SettingUtil.getInstance(mainActivity.getApplicationContext()).getUser();
			// An empty stored user string leaves the labels and avatar unchanged.
			if (!str.equals("")) {
				member = (Member) JsonParser.getInstance(mainActivity.getApplicationContext()).jsonToObject(str, Member.class);

				user_name_menu.setText(member.NickName);
				user_phone_menu.setText(member.PhoneNum);

				// The runnable reads member.PhotoURL, so member has to be assigned before the
				// thread starts.
				new Thread(runable).start();

			}

		} else {
			user_name_menu.setText("");
			user_phone_menu.setText("");
			userImg.setImageResource(R.drawable.img_title_wy);
		}
	}

	private void initPhoto() {

		// The 90 dp size is converted to pixels for the current screen on every call.
		userImg.getLayoutParams().width = DisplayUtil.dip2px(90);
		userImg.getLayoutParams().height = DisplayUtil.dip2px(90);

		if (drawable != null) {
			userImg.setImageDrawable(drawable);
			userImg.setVisibility(View.VISIBLE);
		} else {
			userImg.setImageResource(R.drawable.img_title_wy);
		}
	}

	private void initAppCenter() {

		String json = JsonUtil.getVersion();

		AjaxParams params = new AjaxParams();
		params.put("json", json);

		ProtocolManager.getInstance(mainActivity.getApplicationContext()).postJosn(UrlConfig.AppCenterSwitch,
				params, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// A missing or unparseable Switch keeps the default "0", so the assistant
						// entry is shown; any value other than "0" hides it, and a failed request
						// leaves visibility as it was.
						String EXCHANGE_SWITCH = "0";
						try {
							EXCHANGE_SWITCH = (new JSONObject(t)).getString("Switch");

						} catch (Exception e) {
							// unreadable response: keep the default switch value
						} finally {
							if (EXCHANGE_SWITCH.equals("0"))
								my_assist.setVisibility(View.VISIBLE);
							else
								my_assist.setVisibility(View.GONE);
						}
					}

				});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (member != null)
			outState.putSerializable("member", member);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both branches pass the current hint back in, so a fragment that is visible refreshes its
		// login data on every resume.
		if (getUserVisibleHint())
			setUserVisibleHint(true);
		else
			setUserVisibleHint(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 意见反馈
		case R.id.user_feedback:
			if (WhApplication.isLogin) {
				turnToNextActivity(SuggestActivity.class);
			} else {
				turnToNextActivity(LoginActivity.class);
			}
			break;

		// 头像
		case R.id.img_head_menu:
			// 昵称 电话
		case R.id.user_name_menu:
		case R.id.user_phone_menu:
			if (WhApplication.isLogin) {
				turnToNextActivity(EditInfoActivity.class);
			} else {
				turnToNextActivity(LoginActivity.class);
			}
			break;

		// 我的订单
		case R.id.my_order:
			if (WhApplication.isLogin) {
				turnToNextActivity(OrdersManager.class);
			} else {
				turnToNextActivity(LoginActivity.class);
			}
			break;

		// 我的活动
		case R.id.my_activity:
			if (WhApplication.isLogin) {
				turnToNextActivity(DaziManager.class);
			} else {
				turnToNextActivity(LoginActivity.class);
			}
			break;

		// 我的消息
		case R.id.my_msg:
			if (WhApplication.isLogin) {
				turnToNextActivity(MessageActivity.class);
			} else {
				turnToNextActivity(LoginActivity.class);
			}
			break;

		// 小助手
		case R.id.my_assist:
			if (WhApplication.isLogin) {
				turnToNextActivity(AppCenterActivity.class);
			} else {
				turnToNextActivity(LoginActivity.class);
			}
			break;

		// 设置
		case R.id.settings:
			if (WhApplication.isLogin) {
				turnToNextActivity(SettingActivity.class);
			} else {
				turnToNextActivity(LoginActivity.class);
			}
			break;
		}
	}

	Runnable runable = new Runnable() {

		@Override
		public void run() {
			// A URL containing "sdcard" is decoded as a local file path; any other URL is fetched
			// through HttpDown. Exceptions are caught so message 0 is still sent, and drawable
			// then keeps whatever value it had before.
			String url = member.PhotoURL;
			try {
				if (url.contains("sdcard")) {
					bitmap = BitmapFactory.decodeFile(url);
					drawable = new BitmapDrawable(bitmap);
				} else {
					drawable = HttpDown.downLoad(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Static, so it holds no implicit reference to the fragment; the fragment is reached only
	 * through the weak reference.
	 */
	static class MyHandler extends Handler {
		private WeakReference<CopyOfUserCenterFragment> mOuter;

		public MyHandler(CopyOfUserCenterFragment activity) {
			mOuter = new WeakReference<CopyOfUserCenterFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			// The weak reference keeps queued messages from holding the fragment in memory after
			// it is gone.
			CopyOfUserCenterFragment outer = mOuter.get();
			switch (msg.what) {
			case 0:
				outer.initPhoto();
				break;
			case 1:
				outer.initAppCenter();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

}
