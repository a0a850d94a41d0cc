/*
 * Shows the logged-in member's nickname, signature and avatar, or placeholder texts and image for
 * a guest, and sends taps on its rows to other activities, routing guests to login for most of
 * them. A refresh runs through ifLogin, which is triggered by setUserVisibleHint and by onResume.
 * ifLogin parses the stored user JSON into member, fills the text views and starts a thread that
 * loads the avatar. That thread posts message 0 to MyHandler, whose handleMessage calls initPhoto
 * on the handler's thread to show the result. The inflated view is kept in root and reused by
 * later onCreateView calls, and member passes through the saved-state bundle.
 */
package com.valredex.sports.fragment;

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
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.venueorders.OrdersManager;
import com.valredex.sports.view.CircleImage;

import java.lang.ref.WeakReference;

/**
 * 描述：用户中心Fragment
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener{
	
	public static final String TAG = "usercenter";
	
	public boolean flag = false;
	
	private View root;
	
	/**
	 * Set in onCreate; until then setUserVisibleHint drops every hint, its super call included.
	 */
	private boolean isCreated = false;
	
	/**
	 * Assigned by cast in onAttach, so a host that is not a MainActivity throws ClassCastException
	 * there; ifLogin uses it only for the application context.
	 */
	private MainActivity mainActivity;
	
	//异步加载图片
	Bitmap bitmap = null;
	/**
	 * Written by the background loader thread and read by initPhoto after message 0 arrives; each
	 * load overwrites the previous value.
	 */
	Drawable drawable;
	
	//UI参数
	private CircleImage userImg;
	private TextView user_name_menu;
	private TextView user_phone_menu;
	private TextView user_feedback;
	private TextView my_order;
	private TextView my_activity;
	private TextView my_msg;
	private TextView my_assist;
	private TextView settings;
	private TextView user_notlogin;
	
	//用户数据类
	private Member member;
	
	//设置生成器
	public static UserCenterFragment newInstance(Bundle bundle){
		UserCenterFragment findVenuesFragment = new UserCenterFragment();
		findVenuesFragment.setArguments(bundle);
		return findVenuesFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//如果Bundle中拥有数据，恢复
		if(savedInstanceState!=null){
			// Restores the member stored under "member" by onSaveInstanceState; when logged in,
			// ifLogin replaces it with a fresh parse of the stored user string.
			member = (Member)savedInstanceState.getSerializable("member");
		}
		isCreated = true;
		// initView creates another MyHandler, and each assignment replaces the handler that later
		// loads post to.
		handler = new MyHandler(this);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Calls before onCreate are ignored entirely, so neither ifLogin nor the base class sees
		// them.
		if(isCreated){
			if (isVisibleToUser) {
				ifLogin();
			}
			super.setUserVisibleHint(isVisibleToUser);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and initView run only the first time; later calls return the same cached view
		// tree with its listeners already set.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_usercenter, container, false);
			initView();
		} else {
			// A reused view must be detached from its old parent before it is returned, because a
			// view can have only one parent. Only root is removed from that parent; its other
			// children stay.
			ViewGroup p = (ViewGroup) root.getParent();
			if (p != null) {
				p.removeView(root);
			}
		}
		return root;
	}
	private void initView(){
		handler = new MyHandler(this);
		user_feedback = (TextView)root.findViewById(R.id.user_feedback);
		user_name_menu = (TextView)root.findViewById(R.id.user_name_menu);
		user_phone_menu = (TextView)root.findViewById(R.id.user_phone_menu);
		my_order = (TextView)root.findViewById(R.id.my_order);
		my_activity = (TextView)root.findViewById(R.id.my_activity);
		my_msg = (TextView)root.findViewById(R.id.my_msg);
		my_assist = (TextView)root.findViewById(R.id.my_assist);
		settings = (TextView)root.findViewById(R.id.settings);
		userImg = (CircleImage)root.findViewById(R.id.img_head_menu);
		user_notlogin = (TextView)root.findViewById(R.id.user_notlogin);
		//设置监听
		user_feedback.setOnClickListener(this);
		user_name_menu.setOnClickListener(this);
		user_phone_menu.setOnClickListener(this);
		my_order.setOnClickListener(this);
		my_activity.setOnClickListener(this);
		my_msg.setOnClickListener(this);
		my_assist.setOnClickListener(this);
		settings.setOnClickListener(this);
		userImg.setOnClickListener(this);
	}
	
	/**
	 * 判断是否有登录，并进行UI刷新。
	 */
	public void ifLogin(){
		if (WhApplication.isLogin) {
			String str = SettingUtil.getInstance(mainActivity.getApplicationContext()).getUser();
			// An empty stored string skips the whole refresh, so the views keep whatever they
			// showed before.
			if(!str.equals("")){
				member = (Member) JsonParser.getInstance(mainActivity.getApplicationContext()).jsonToObject(str, Member.class);
				//读取信息
				user_name_menu.setText(member.NickName);
				// The default signature text is shown when PersonalDescription is null or empty.
				String memberintro = "个性签名";
				if(member.PersonalDescription!=null&&!member.PersonalDescription.equals("")){
					memberintro = member.PersonalDescription;
				}
				user_phone_menu.setText(memberintro);
				user_notlogin.setVisibility(View.INVISIBLE);
				// Each logged-in refresh starts a new thread, so every resume or visible hint
				// triggers another avatar load.
				new Thread(runable).start();
			}
		}else{
			//未登录，进行相关设置
			user_name_menu.setText("昵称");
			user_phone_menu.setText("个性签名");
			userImg.setImageResource(R.drawable.img_title_wy);
			user_notlogin.setVisibility(View.VISIBLE);
		}
	}
	
	//进行界面的刷新
	private void initPhoto(){
		//把baitmap转换为pic显示。
		userImg.getLayoutParams().width = DisplayUtil.dip2px(90);
		userImg.getLayoutParams().height = DisplayUtil.dip2px(90);
		// Falls back to the default avatar while drawable is null, for example when every load so
		// far threw before assigning it.
		if (drawable != null) {
			userImg.setImageDrawable(drawable);
			userImg.setVisibility(View.VISIBLE);
		} else {
			userImg.setImageResource(R.drawable.img_title_wy);
		}
	}
	
	//异步访问网络
	Runnable runable = new Runnable(){
		@Override
		public void run() {
			// A URL containing "sdcard", e.g. a path under /sdcard/, is decoded from the local
			// file; any other URL is fetched through HttpDown.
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
			// Sent even after a caught exception, so initPhoto still runs and shows the last
			// drawable or the default image.
			handler.sendEmptyMessage(0);
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is written when member is null; onCreate then leaves member unset.
		if(member!=null){
			outState.putSerializable("member", member);
		}
	}
	//控制Fragment是隐藏还是显示（又点击切换到本页或其他页）
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the current hint so ifLogin runs again on each resume while the page is
		// visible, for example after returning from login or profile editing.
		if(getUserVisibleHint()){
			setUserVisibleHint(true);
		}else{
			setUserVisibleHint(false);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 添加UI点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar, name and signature share one rule: logged-in users go to profile editing and
		// guests go to login.
		case R.id.img_head_menu://头像用户直接进入编辑界面
			if(WhApplication.isLogin){
				turnToNextActivity(EditInfoActivity.class);
			}else{
				turnToNextActivity(LoginActivity.class);
			}
			break;
		case R.id.user_feedback://跳转至意见反馈
			turnToNextActivity(SuggestActivity.class);
			break;
		case R.id.user_name_menu:
		case R.id.user_phone_menu:
			if(WhApplication.isLogin){
				turnToNextActivity(EditInfoActivity.class);
			}else{
				turnToNextActivity(LoginActivity.class);
			}
			break;
		case R.id.my_order://我的订单
			if(WhApplication.isLogin){
				turnToNextActivity(OrdersManager.class);
			}else{
				turnToNextActivity(LoginActivity.class);
			}
			break;
		case R.id.my_activity://我的搭子
			if(WhApplication.isLogin){
				turnToNextActivity(DaziManager.class);
			}else{
				turnToNextActivity(LoginActivity.class);
			}
			break;
		case R.id.my_msg://消息
			if(WhApplication.isLogin){
				turnToNextActivity(MessageActivity.class);
			}else{
				turnToNextActivity(LoginActivity.class);
			}
			break;
		case R.id.my_assist://我的助教
			if(WhApplication.isLogin){
				  turnToNextActivity(AppCenterActivity.class);
			}else{
				turnToNextActivity(LoginActivity.class);
			}
			break;
		// Settings and feedback open without a login check, unlike the other entries.
		case R.id.settings://设置
			turnToNextActivity(SettingActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 使用弱引用持有Fragment的Handler
	 * 
	 */
	static class MyHandler extends Handler {
		/**
		 * The weak reference lets the fragment be collected while a load message is still queued.
		 */
		private WeakReference<UserCenterFragment> mOuter;

		public MyHandler(UserCenterFragment activity) {
			mOuter = new WeakReference<UserCenterFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UserCenterFragment outer = mOuter.get();
			switch (msg.what) {
			case 0:
				// Message 0 comes only from the avatar loader thread.
				outer.initPhoto();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}
	/**
	 * Every refresh posts through this field, which onCreate and initView assign.
	 */
	private MyHandler handler;
}
