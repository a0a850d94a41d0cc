/*
 * Hosts the three-tab home screen: a ViewPager with a main page, a mate-finding page and a
 * user-centre page, plus bottom tab icons and a title bar that change with the page. On a fresh
 * launch it either opens city selection or loads the stored city. When online with saved
 * credentials it logs in, and it always posts handler message 3 to start a version check. A forced
 * update then turns every click into the update dialog. City results come back through
 * onActivityResult, and a timer task counts seconds into a shared application counter while the
 * activity is resumed.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.adapter.MainFragmentPagerAdapter;
import com.valredex.sports.appcenter.UpdateManager;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.Member;
import com.valredex.sports.entity.UpdateEntity;
import com.valredex.sports.fragment.FindMateModify;
import com.valredex.sports.fragment.MainFragment;
import com.valredex.sports.fragment.UserCenterFragment;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.search.SearchActivity;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.FixViewPagerSpeed;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MainActivity extends WHBaseActivity implements View.OnClickListener {

	public static final String TAG = "MainActivity";

	
	@ViewInject(click = "onClick", id = R.id.main_search)
	ImageView main_search;

	@ViewInject(id = R.id.main_container)
	ViewPager main_container;

	@ViewInject(click = "onClick", id = R.id.rl_find_main)
	ImageView tab_main;

	@ViewInject(click = "onClick", id = R.id.rl_find_dazi)
	ImageView tab_dazi;
	
	@ViewInject(click = "onClick", id = R.id.rl_find_center)
	ImageView tab_center;


	@ViewInject(click = "onClick", id = R.id.main_title_bar)
	RelativeLayout title_bar;

	@ViewInject(click = "onClick", id = R.id.your_location)
	TextView your_location;

	
	@ViewInject(click = "onClick", id = R.id.shouye_search)
	ImageView shouye_search;
	
	public ImageView imgTitle;
	
	public TextView txtTitle;
	
	private MyHandler handler;
	
	private Timer timer = new Timer();
	
	private MyTask myTask;
	
	/**
	 * Loop flag for MyTask. It is set true in onResume and false in onPause, and is volatile so
	 * the timer thread sees the change and leaves its loop.
	 */
	private volatile boolean count = true;
	
	private Member member;
	
	private CityEntity cityInfo;

	private boolean isFirst = false;

	/**
	 * Holds the last Result value returned by city selection; it is updated only when a listener
	 * is present to receive it.
	 */
	public boolean flag = false;
	
	/**
	 * Set in onAttachFragment to the most recently attached fragment that implements
	 * OnChangeListener. A fragment that does not implement it leaves the earlier value, because
	 * the failed cast is swallowed.
	 */
	OnChangeListener onChangeListener;
	
	// 上次按返回按钮的时间
	private long ondownTime;
	/**
	 * True after the first back press, so later presses are measured against ondownTime.
	 */
	private boolean isOnBack = false;

	/**
	 * Version info parsed from the server, null until versionUpdate succeeds. While ForceUpdate is
	 * "1", onClick shows the update dialog instead of handling the tapped view.
	 */
	private UpdateEntity update = null;

	/**
	 * Index into fragments: 0 main, 1 mate-finding, 2 user centre. Both tab clicks and swipes keep
	 * it in step with the pager.
	 */
	private int currentTab = 0; // 当前Tab页面索引
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>(); // 用于保存Fragment

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FinalActivity.initInjectedView(this);
		handler = new MyHandler (this);
		initLocate();
		// On recreation only the saved member is restored; city selection and initCity run only on
		// a fresh launch.
		if (savedInstanceState != null) {
			DisplayUtil.init(this);
			member = (Member) savedInstanceState.getSerializable("Member");
		} else {
			// A fresh launch needs intent extras carrying isFirst. True opens SelectCity flagged
			// as first so a city gets chosen; false reads the stored city.
			isFirst = getIntent().getExtras().getBoolean("isFirst");
			if (isFirst) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFirst", true);
				turnToActivityForResult(SelectCity.class, bundle);
			} else {
				initCity();
			}
			
			
		}
		// 如果网络可用
		if (Utils.isConnect(this)) {
			// 获得用户信息
			String name = SettingUtil.getInstance(this).getUserName();
			String pwd = SettingUtil.getInstance(this).getLoginPwd();
			// Logs in automatically only when both the stored name and password are non-empty.
			if (!Utils.isEmpty(name) && !Utils.isEmpty(pwd)) {
				login(name, pwd, "0");
			}
			
		} else {
			dialogConnect();
		}
		
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Cancelling stops a task that has not yet run; a loop already running ends because
		// onPause set count to false. The new task is scheduled with delay 0 and starts counting
		// once the timer thread is free.
		if (myTask != null) {
			myTask.cancel();
		}
		count = true;
		myTask  = new MyTask();
		timer.schedule(myTask, 0);
		changeImgMenu();
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		try {
			// Any attached fragment that cannot be cast is ignored here.
			onChangeListener = (OnChangeListener)fragment;
		} catch (Exception e) {
		}
		super.onAttachFragment(fragment);
	}
	
	private void initView() {
		imgTitle = (ImageView)findViewById(R.id.main_search);
		txtTitle = (TextView)findViewById(R.id.main_txttitle);
		initFragment();
		// 每次打开，检测当前程序的版本号，服务器上最新的版本号
		handler.sendEmptyMessage(3);
		
	}

	
	private void initCity() {
		String cityJson = SettingUtil.getInstance(getApplicationContext()).getCity();

		// An empty stored string means no city has been chosen yet, so the label is left
		// unchanged.
		if (!cityJson.equals("")) {
			cityInfo = (CityEntity)JsonParser.getInstance(getApplicationContext()).jsonToObject(cityJson, CityEntity.class);
			// Posts message 6 only when the stored name differs from the label; the handler copies
			// cityInfo.Name into it.
			if (!cityInfo.Name.equals(your_location.getText().toString())) {
				// 更新显示的城市名
				handler.sendEmptyMessage(6);
			}
		}
	}

	// 设置ViewPager切换速度
	private void setViewPagerScrollSpeed() {
		try {
			Field mField;
			// Replaces the ViewPager's private mScroller field through reflection with a
			// FixViewPagerSpeed scroller, so page changes animate at its speed. If the field is
			// missing or inaccessible, the exception is ignored and the default scroller stays.
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixViewPagerSpeed scroller = new FixViewPagerSpeed(
					main_container.getContext());
			mField.set(main_container, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException
				| IllegalAccessException e) {
		}
	}

	/**
	 * Adds the pages in tab order 0, 1, 2, matching the indexes used by changeTab, changeImgMenu
	 * and initMenuBtn.
	 */
	private void initFragment() {
		txtTitle.setVisibility(View.INVISIBLE);
		imgTitle.setVisibility(View.VISIBLE);
		resetTab();
		tab_main.setImageResource(R.drawable.img_menu_main_pressed);
		MainFragment mainFragment = new MainFragment();
		fragments.add(mainFragment);
		FindMateModify mateFragment = new FindMateModify();
		fragments.add(mateFragment);
		UserCenterFragment trainFragment = new UserCenterFragment();
		fragments.add(trainFragment);

		setViewPagerScrollSpeed();

		MainFragmentPagerAdapter mAdapetr = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		// With three pages, a limit of 3 keeps every page alive instead of recreating it on swipe.
		main_container.setOffscreenPageLimit(3);
		main_container.setAdapter(mAdapetr);
		main_container.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Runs for both swipes and setCurrentItem, so title and tab icons are refreshed in
				// one place.
				currentTab = arg0;
				changeImgMenu();
				initMenuBtn();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}


	public void onClick(View view) {
		if (update == null) {
			clickBtn(view);
		} else {
			if (update.ForceUpdate.equals("1")) {
				askUpdate();
			} else {
				clickBtn(view);
			}
		}

	}

	private void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.rl_find_main:
			changeTab(0);
			break;
		case R.id.rl_find_dazi:
			changeTab(1);
			break;
		case R.id.rl_find_center:
			changeTab(2);
			break;
		case R.id.your_location:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFirst", false);
				turnToActivityForResult(SelectCity.class, bundle);
			}
			break;
		case R.id.main_search:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				turnToNextActivity(SearchActivity.class);
			}
			break;
		
		case R.id.shouye_search:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				turnToNextActivity(SearchActivity.class);
			}
			break;
		default:
			break;
		}
	}

	private void changeTab(int index) {
		// Only a different index moves the pager. Its onPageSelected callback then refreshes the
		// title and icons.
		if (currentTab != index) {
			currentTab = index;
			main_container.setCurrentItem(currentTab);
		}
	}

	private void resetTab() {
		tab_main.setImageResource(R.drawable.img_menu_main);
		tab_dazi.setImageResource(R.drawable.img_menu_dazi);
		tab_center.setImageResource(R.drawable.img_menu_center);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 is handled, whatever the request code; the data must carry extras
		// holding Result.
		switch (resultCode) {
		case 0:
			if (data != null) {
				boolean result = data.getExtras().getBoolean("Result");
				if (onChangeListener != null) {
					flag = result;
					onChangeListener.onChange(flag);
				}
				// Reloads the stored city so a new selection updates the location label.
				initCity();
			}
			
			break;

		default:
			break;
		}
	}

	public interface OnChangeListener {
		public void onChange(boolean result);
	}


	class MyTask extends TimerTask {
		
		public void run() {
			// Adds one to HomePageT about once per second while count is true. After count turns
			// false, one more increment can follow the sleep.
			while (count) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				WhApplication.HomePageT ++;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press shows a toast and records its down time. A second press within 2000 ms
		// posts count 0 and lets default handling close the activity; a slower press restarts the
		// window. Presses at 10000 and 11500 ms exit; at 10000 and 12500 ms the second only
		// re-arms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isOnBack) {
				showToast("再按一次退出程序");
				// 获得第一次按下时的时间
				ondownTime = event.getDownTime();
				isOnBack = true;
			} else {
				// 获得当前时间
				long currentTime = event.getDownTime();
				if ((currentTime - ondownTime) > 2000) {
					showToast("再按一次退出程序");
					ondownTime = event.getDownTime();
				} else {
					PostCount(0);
					return super.onKeyDown(keyCode, event);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	
	@Override
	public void onPause() {
		super.onPause();
		count = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the member only when logged in and non-null, which is what onCreate reads back.
		if (WhApplication.isLogin) {
			if (member != null) {
				outState.putSerializable("Member", member);
			}
		}
	}
		
	@Override
    protected void onStop() {
    	super.onStop();
    	// Pairs with initLocate in onCreate.
    	stopLocate();
    }
	

	/**
	 * 版本更新
	 */
	private void versionUpdate() {
		String json = JsonUtil.getVersion();
		AjaxParams params = new AjaxParams();
		params.put("json", json);
		ProtocolManager.getInstance(MainActivity.this).postJosn(
				UrlConfig.VersionInfo, params,
				new AjaxCallBack<String>() {
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					// t是响应回来的结果
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							update = JsonParser.getInstance(MainActivity.this)
									.getUpdate(t);
						} catch (Exception e) {

						} finally {
							// If parsing throws, update keeps its earlier value, and this block
							// saves and acts on that value. A forced update opens the dialog at
							// once.
							if (update != null) {
								String upstr = JsonParser.getInstance(
										getApplicationContext())
										.ObjectToJson(update);
								SettingUtil
										.getInstance(getApplicationContext())
										.saveUpdate(upstr);
								if (update.ForceUpdate.equals("1")) {
									askUpdate();
								}
							}
						}

					}
				});
	}

	/**
	 * 版本有更新时询问更新
	 */
	private void askUpdate() {
		UpdateManager updatemanager = new UpdateManager(MainActivity.this,
				update);
		updatemanager.showNoticeDialog();
	}

	/**
	 * 首页title的改变
	 */
	public void changeImgMenu() {
		// Tab 2 hides the whole title bar; its child views keep whatever visibility they were last
		// given.
		if (currentTab == 0) {
			title_bar.setVisibility(View.VISIBLE);
			shouye_search.setVisibility(View.GONE);
			your_location.setVisibility(View.VISIBLE);
			txtTitle.setVisibility(View.INVISIBLE);
			imgTitle.setVisibility(View.VISIBLE);
			
		} else if (currentTab == 1) {
			title_bar.setVisibility(View.VISIBLE);
			shouye_search.setVisibility(View.VISIBLE);
			your_location.setVisibility(View.GONE);
			txtTitle.setVisibility(View.VISIBLE);
			imgTitle.setVisibility(View.INVISIBLE);
			txtTitle.setText("活动");
		} else if (currentTab == 2) {
			title_bar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 恢复底部菜单图标
	 */
	public void initMenuBtn() {
		// Clears all three icons to their normal image, then marks the current tab pressed.
		resetTab();
		switch (currentTab) {
		case 0:
			tab_main.setImageResource(R.drawable.img_menu_main_pressed);
			break;
		case 1:
			tab_dazi.setImageResource(R.drawable.img_menu_dazi_pressed);
			break;
		case 2:
			tab_center.setImageResource(R.drawable.img_menu_center_pressed);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onLoginSuccess() {
		super.onLoginSuccess();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer discards scheduled tasks and stops its thread from taking new ones.
		timer.cancel();
		member = null;
		handler = null;
		onChangeListener = null;
	}
	
	/**
	 * Keeps only a weak reference, so queued messages do not hold the activity. Message 3 runs
	 * versionUpdate; message 6 shows cityInfo.Name, which initCity sets before posting.
	 */
	static class MyHandler extends Handler {
		private WeakReference<MainActivity> mOuter;

		public MyHandler(MainActivity activity) {
			mOuter = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			
			MainActivity outer = mOuter.get();
			switch (msg.what) {
			case 3: // 版本更新
				outer.versionUpdate();
				break;

			case 6: // 城市改变
				outer.your_location.setText(outer.cityInfo.Name);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
}
