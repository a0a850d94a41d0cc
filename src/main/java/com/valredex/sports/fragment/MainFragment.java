/*
 * Fetches home page data for the saved city and shows it as a banner carousel, an activity
 * carousel, a grid of hot sports and a list of sports. All work runs through MyHandler. Message 0
 * polls MainActivity's location state and, once it reports 0 or 1, sends the HOMEPAGE request. The
 * success callback parses the JSON into four lists and posts messages 1, 2 and 3 to rebuild each
 * section. One shared switchTask advances both carousels every three seconds, and scroll turns or
 * change notices from MainActivity lead back to a fresh fetch.
 */
package com.valredex.sports.fragment;

import com.valredex.sports.config.UrlConfig;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.WebViewActivity;
import com.valredex.sports.adapter.MainClassifyAdapter;
import com.valredex.sports.adapter.ViewPagerAdapter;
import com.valredex.sports.eight.EightActivity;
import com.valredex.sports.entity.BannerInfo;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.ClassifyInfo;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.module.FindVenues;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.MyGridView;
import com.valredex.sports.view.MyListView;
import com.valredex.sports.view.MyScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements both listener interfaces so that a MyScrollView turn or a MainActivity change notice
 * can queue a new fetch through the handler.
 */
public class MainFragment extends BaseFragment implements
		MyScrollView.OnTurnListener, MainActivity.OnChangeListener {
	public static String TAG = "mainfragment";
	MainActivity mainActivity;
	MainActivity.OnChangeListener onChangeListener;
	@ViewInject(id = R.id.ad_view)
	ViewPager viewPager;
	private ViewPagerAdapter adapter;
	@ViewInject(id = R.id.contain_banner)
	FrameLayout contain_banner;
	/**
	 * Replaced as a whole by each successful fetch while typeOption is 1; the click listener reads
	 * it at tap time, so a tap indexes into the latest list.
	 */
	private List<BannerInfo> bannerInfo = new ArrayList<BannerInfo>();
	private List<BannerInfo> activityInfo = new ArrayList<BannerInfo>();
	/**
	 * Kind 0 of the parsed classifies feeds the hot-sports grid and sportsClassify2 (kind 1) feeds
	 * the list; item clicks index these lists by position.
	 */
	private List<ClassifyInfo> sportsClassify1 = new ArrayList<ClassifyInfo>();
	private List<ClassifyInfo> sportsClassify2 = new ArrayList<ClassifyInfo>();
	// 图片
	@ViewInject(id = R.id.image_dot_wy)
	LinearLayout image_dot;
	/**
	 * One dot per banner page; onPageSelected walks image_dot's children and indexes this array,
	 * so both must have the same length.
	 */
	private ImageView[] indicator_imgs;
	@ViewInject(id = R.id.sports_main_hot)
	MyGridView sports_main_hot;
	private View item;
	private View root;
	private List<View> list = new ArrayList<View>();
	@ViewInject(id = R.id.main_scroll_my)
	MyScrollView main_scroll_my;
	private MainClassifyAdapter adapterClassify1;
	private MainClassifyAdapter adapterClassify2;
	@ViewInject(id = R.id.main_sports_list)
	MyListView main_sports_list;
	private MyHandler mHandler = new MyHandler(this);;
	/**
	 * Polls left before locating is restarted. Starting at 14, the fifteenth message 0 brings it
	 * to -1, which triggers initLocate and a reset, so with 500 ms polls a restart comes about
	 * every 7.5 seconds.
	 */
	private int downTime = 14;
	@ViewInject(id = R.id.main_activity)
	ViewPager main_activity;

	@ViewInject(id = R.id.img_dot_activity)
	LinearLayout img_dot_activity;
	private ImageView[] indicator_imgs1;
	@ViewInject(id = R.id.activity_parent)
	FrameLayout activity_parent;
	private View item1;
	private List<View> list1 = new ArrayList<View>();
	private ViewPagerAdapter acAdapter;
	/**
	 * Banner page count that switchTask uses to wrap page_po; activity_num plays the same role for
	 * page_po1.
	 */
	private int imageCount = 0;
	private int activity_num = 0;
	/**
	 * Re-read from settings at the start of every getInfo; its ID goes into the home page request.
	 */
	private CityEntity city;

	public static MainFragment newInstance(Bundle bundle) {
		MainFragment mainFragment = new MainFragment();
		mainFragment.setArguments(bundle);
		return mainFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Marks the fragment visible before the base class handles activity creation.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The host is cast to MainActivity; getInfo, getLocation and the callback all call through
		// this reference.
		mainActivity = (MainActivity) activity;

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler is made here, on the main thread, and message 0 starts the location poll
		// that leads to the first fetch.
		mHandler = new MyHandler(this);
		mHandler.sendEmptyMessage(0);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated root is kept and reused, so initView and its listeners run only once per
		// fragment instance.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_main, container, false);
			initView();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				// A view that already has a parent cannot be added to another one, so the old
				// parent is emptied before root is returned again.
				parent.removeAllViewsInLayout();
			}
		}
		return root;
	}

	private void initView() {
		// Fills the @ViewInject fields from root; the following calls use those views.
		FinalActivity.initInjectedView(this, root);
		main_scroll_my.setOnTurnListener(this);
		imageHold();
		initClick();
	}

	private void initClick() {
		sports_main_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The position indexes sportsClassify1 directly; a Tag containing ViewMode
					// selects view mode 1, and anything else selects 0. Any exception, such as a
					// position past the list, is swallowed.
					ClassifyInfo ci = sportsClassify1.get(position);
					if (ci.Tag != null && !ci.Tag.isEmpty()
							&& ci.Tag.contains("ViewMode")) {
						goVenueList(ci.Name, ci.ID, ci.Type, 1);
					} else {
						goVenueList(ci.Name, ci.ID, ci.Type, 0);
					}
				} catch (Exception e) {
				}
			}
		});
		main_sports_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Same routing as the grid, but the position indexes sportsClassify2.
					ClassifyInfo ci = sportsClassify2.get(position);
					if (ci.Tag != null && !ci.Tag.isEmpty()
							&& ci.Tag.contains("ViewMode")) {
						goVenueList(ci.Name, ci.ID, ci.Type, 1);
					} else {
						goVenueList(ci.Name, ci.ID, ci.Type, 0);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void getLocation() {
		// The city is stored as JSON in settings and parsed into a CityEntity on each call.
		String cityJson = SettingUtil.getInstance(
				mainActivity.getApplicationContext()).getCity();
		city = (CityEntity) JsonParser
				.getInstance(mainActivity.getApplicationContext()).jsonToObject(
						cityJson, CityEntity.class);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops the carousel loop, which otherwise reposts itself every three seconds.
		mHandler.removeCallbacks(switchTask);
		super.onDestroy();
	}

	private void imageHold() {
		// The banner fills the screen width at a 3:1 ratio; a 1080 px wide screen gives a 360 px
		// tall banner.
		viewPager.getLayoutParams().width = DisplayUtil.getScreenWidth();
		viewPager.getLayoutParams().height = DisplayUtil.getScreenWidth() / 3;
	}

	/**
	 * At 1, the next successful fetch also rebuilds both carousels; other values, set through
	 * onTurn, refresh only the sport sections.
	 */
	private int typeOption = 1;

	private void getInfo() {
		getLocation();
		// Without a host or a network the poll ends here, and no further message 0 is queued.
		if (mainActivity == null || !Utils.isConnect(mainActivity)) {
			return;
		}
		// Results 0 and 1 go on to the request, -1 keeps polling, and any other value shows the
		// dialog but queues nothing more.
		int isSuccessful = mainActivity.lacateSuccess();
		mainActivity.showMyDialog();
		if (isSuccessful != 1 && isSuccessful != 0) {
			if (isSuccessful == -1) {
				// retry locating once the countdown has run out
				if (downTime < 0) {
					mainActivity.initLocate();
					downTime = 14;
				}
				// Polls again in 500 ms; each poll passes through message 0, which lowers
				// downTime.
				mHandler.sendEmptyMessageDelayed(0, 500);
			}
		} else {

			// The request URL is HOMEPAGE followed by parameters built from the city ID.
			String urlParams = JsonUtil
					.getHomeInfo(String.valueOf(city.ID));
			ProtocolManager.getInstance(mainActivity.getApplicationContext())
					.getJson(
							UrlConfig.HOMEPAGE
									+ urlParams,
							callBack);
		}
	}

	AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			try {
				// Shows the reported message and hides the dialog; no retry is scheduled.
				Toast.makeText(mainActivity, strMsg, Toast.LENGTH_SHORT).show();
				mainActivity.disMissDialog();
			} catch (Exception e) {
			}
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				mainActivity.disMissDialog();
				// Carousel data is parsed only in mode 1, and each section is rebuilt by its own
				// handler message after its list is replaced.
				if (typeOption == 1) {
					bannerInfo = null;
					bannerInfo = JsonParser.getInstance(mainActivity)
							.getHomeBanOrAct(t, 0);
					mHandler.sendEmptyMessage(1);

					activityInfo = null;
					activityInfo = JsonParser.getInstance(mainActivity)
							.getHomeBanOrAct(t, 1);
					mHandler.sendEmptyMessage(2);
				}

				// The sport lists are parsed on every success, whatever the mode.
				sportsClassify1 = JsonParser.getInstance(mainActivity)
						.getClassfy(t, 0);
				adapterClassify1 = null; // an adapter keeps the list it was made with
				sportsClassify2 = JsonParser.getInstance(mainActivity)
						.getClassfy(t, 1);
				mHandler.sendEmptyMessage(3);
			} catch (Exception e) {
			}
		}
	};

	private void initBanner() {
		// With no banners, the whole banner container is hidden and no carousel is started.
		if (bannerInfo == null || bannerInfo.isEmpty()) {
			contain_banner.setVisibility(View.GONE);
			return;
		}
		contain_banner.setVisibility(View.VISIBLE);
		list.clear();
		if (adapter != null) {
			// The old adapter is told that its backing list is now empty before a new adapter
			// replaces it.
			adapter.notifyDataSetChanged();
		}
		for (int i = 0; i < bannerInfo.size(); i++) {
			item = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_viewpager, null);

			list.add(item);
		}
		// A new adapter each time: an adapter keeps the list it was made with.
		adapter = new ViewPagerAdapter(getActivity(), list, bannerInfo,
				null, 0);
		viewPager.setAdapter(adapter);

		// One indicator dot per page, with the first dot highlighted.
		initIndicator(list.size());
		adapter.setOnListener(new ViewPagerAdapter.OnListener() {

			@Override
			public void onViewClick(int po) {
				try {
					// An empty or null JumpURL does nothing. An http prefix opens an external
					// viewer, a fixed prefix opens EightActivity, and any other value opens
					// WebViewActivity with it under the Url key.
					if (bannerInfo.get(po).JumpURL != null
							&& !bannerInfo.get(po).JumpURL.equals("")) {
						if (bannerInfo.get(po).JumpURL.startsWith("http")) {
							useWebView(bannerInfo.get(po).JumpURL);
						} else if (bannerInfo.get(po).JumpURL
								.startsWith("20150808")) {
							turnToNextActivity(EightActivity.class);
						} else {
							String url = new String(bannerInfo.get(po).JumpURL);
							Bundle bundle = new Bundle();
							bundle.putString("Url", url);
							turnToNextActivity(WebViewActivity.class, bundle);
						}
					}
				} catch (Exception ex) {
				}
			}
		});
		imageCount = list.size();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 页
			public void onPageSelected(int position) {
				// Highlights only the dot whose index equals the selected page.
				for (int i = 0; i < image_dot.getChildCount(); i++) {
					if (i == position) {
						indicator_imgs[i]
								.setBackgroundResource(R.drawable.img_dot_pressed);
					} else {
						indicator_imgs[i]
								.setBackgroundResource(R.drawable.img_dot);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// A single page does not rotate. Removing pending posts first keeps one chain of
		// switchTask running, since the activity carousel restarts the same task.
		if (imageCount > 1) {
			mHandler.removeCallbacks(switchTask);
			switchTask.run();
		}
	}

	private int page_po = 0;

	/**
	 * Shows both pagers at their current indexes, then advances each index with wrap-around and
	 * reposts itself.
	 */
	private Runnable switchTask = new Runnable() {
		public void run() {
			try {
				viewPager.setCurrentItem(page_po);
				main_activity.setCurrentItem(page_po1);
				// With imageCount 3, page_po steps 0→1 (first branch), 1→2 (third branch), then
				// 2→0 (second branch). With a count of 0, none of the branches applies and it
				// stays at 0.
				if (page_po == 0 && page_po < imageCount) {
					page_po++;
				} else if (page_po == imageCount - 1) {
					page_po = 0;
				} else if (imageCount > page_po) {
					page_po++;
				}

				if (page_po1 == 0 && page_po1 < activity_num) {
					page_po1++;
				} else if (page_po1 == activity_num - 1) {
					page_po1 = 0;
				} else if (activity_num > page_po1) {
					page_po1++;
				}

				// Reposts every three seconds until onDestroy or the next rebuild removes it.
				mHandler.postDelayed(switchTask, 3000);
			} catch (Exception e) {
			}
		}
	};

	private void initIndicator(int count) {
		// Dots are 15×15 px with a 5 px left margin and are rebuilt from scratch on each call.
		indicator_imgs = new ImageView[count];
		image_dot.removeAllViews();
		for (int i = 0; i < count; i++) {

			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					15, 15);
			params.setMargins(5, 0, 0, 0);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			indicator_imgs[i] = imageView;
			if (i == 0) {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.img_dot_pressed);
			} else {
				indicator_imgs[i].setBackgroundResource(R.drawable.img_dot);
			}
			image_dot.addView(indicator_imgs[i]);
		}
	}

	private void initClassify() {
		try {
			// The success callback nulls adapterClassify1, so each fetch builds a new adapter over
			// the freshly parsed list; the notify branch runs only while the field still holds an
			// adapter.
			if (adapterClassify1 == null) {
				adapterClassify1 = new MainClassifyAdapter(mainActivity,
						sportsClassify1, 0, DisplayUtil.getScreenWidth());
				sports_main_hot.setAdapter(adapterClassify1);
				sports_main_hot.setHorizontalSpacing(10);
				sports_main_hot.setVerticalSpacing(1);
			} else {
				adapterClassify1.notifyDataSetChanged();
				sports_main_hot.setHorizontalSpacing(10);
				sports_main_hot.setVerticalSpacing(1);
			}

			// While adapterClassify2 is null, a new adapter over the current sportsClassify2 is
			// set on the list.
			if (adapterClassify2 == null) {
				MainClassifyAdapter adapter = new MainClassifyAdapter(
						mainActivity, sportsClassify2, 1,
						DisplayUtil.getScreenWidth());
				main_sports_list.setAdapter(adapter);
			} else {
				adapterClassify2.notifyDataSetInvalidated();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Holds the fragment weakly, so a message that arrives after the fragment has been collected
	 * is dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<MainFragment> mOuter;

		public MyHandler(MainFragment mainFragment) {
			this.mOuter = new WeakReference<MainFragment>(mainFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				MainFragment mainFragment = this.mOuter.get();
				if (mainFragment != null) {
					// 0 polls and fetches, 1 builds the banners, 2 builds the activity carousel, 3
					// builds the sport sections, and 6 sets the mode and then polls.
					switch (msg.what) {
					case 0:
						// Each poll counts down toward a location restart before getInfo checks
						// the count.
						mainFragment.downTime--;
						mainFragment.getInfo();
						break;
					case 1:
						mainFragment.initBanner();
						break;
					case 2:
						mainFragment.initActivity();
						break;
					case 3:
						mainFragment.initClassify();
						break;
					case 6:
						// arg1 carries the scroll turn type from onTurn.
						mainFragment.typeOption = msg.arg1;
						mainFragment.mHandler.sendEmptyMessage(0);
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
			}
			super.handleMessage(msg);

		}

	}

	private void useWebView(String url) {
		// An implicit VIEW intent for the URI. If no app can handle it, startActivity throws, and
		// the click listeners' try blocks swallow that error.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	private void initActivity() {
		// Wraps the rebuild in runOnUiThread, which runs it at once when the caller is already on
		// the UI thread, as handler messages here are.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				if (activityInfo == null || activityInfo.isEmpty()) {
					activity_parent.setVisibility(View.GONE);
					return;
				}
				activity_parent.setVisibility(View.VISIBLE);

				list1.clear();

				if (acAdapter != null) {
					acAdapter.notifyDataSetChanged();
				}
				for (int i = 0; i < activityInfo.size(); i++) {

					item1 = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_viewpager, null);
					list1.add(item1);
				}
				// Same rebuild pattern as initBanner, but over list1 and activityInfo, with mode 3
				// passed to the adapter.
				acAdapter = new ViewPagerAdapter(getActivity(), list1,
						activityInfo, null, 3);
				main_activity.setAdapter(acAdapter);

				initIndicator1(list1.size());
				acAdapter.setOnListener(new ViewPagerAdapter.OnListener() {

					@Override
					public void onViewClick(int po) {
						try {
							if (activityInfo.get(po).JumpURL != null
									&& !activityInfo.get(po).JumpURL
											.equals("")) {
								if (activityInfo.get(po).JumpURL
										.startsWith("http")) {
									useWebView(activityInfo.get(po).JumpURL);
								} else if (activityInfo.get(po).JumpURL
										.startsWith("20150808")) {
									turnToNextActivity(EightActivity.class);
								} else {
									String url = new String(
											activityInfo.get(po).JumpURL);
									Bundle bundle = new Bundle();
									bundle.putString("Url", url);
									turnToNextActivity(WebViewActivity.class,
											bundle);
								}
							}
						} catch (Exception ex) {
						}
					}
				});
				// Sets the page count that switchTask uses to wrap page_po1.
				activity_num = list1.size();
				main_activity.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// 页
					public void onPageSelected(int position) {
						for (int i = 0; i < img_dot_activity.getChildCount(); i++) {
							if (i == position) {
								indicator_imgs1[i]
										.setBackgroundResource(R.drawable.img_dot_pressed);
							} else {
								indicator_imgs1[i]
										.setBackgroundResource(R.drawable.img_dot);
							}
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

				// Restarts the shared switchTask, which also moves the banner pager.
				if (activity_num > 1) {
					mHandler.removeCallbacks(switchTask);
					switchTask.run();
				}

			}
		});
	}

	private int page_po1;

	/**
	 * Same dot layout as initIndicator, but for the activity carousel.
	 */
	private void initIndicator1(int count) {
		indicator_imgs1 = new ImageView[count];
		img_dot_activity.removeAllViews();
		for (int i = 0; i < count; i++) {

			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					15, 15);
			params.setMargins(5, 0, 0, 0);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			indicator_imgs1[i] = imageView;
			if (i == 0) {
				indicator_imgs1[i]
						.setBackgroundResource(R.drawable.img_dot_pressed);
			} else {
				indicator_imgs1[i].setBackgroundResource(R.drawable.img_dot);
			}
			img_dot_activity.addView(indicator_imgs1[i]);
		}
	}

	private void goVenueList(String sportname, int sportid, int type,
			int viewmode) {
		try {
			// The sport choice is saved as id#type#viewmode; for example, id 5, type 2 and view
			// mode 1 give 5#2#1. FindVenues opens after both values are saved.
			SettingUtil
					.getInstance(getActivity().getApplicationContext())
					.saveSportID(
							new StringBuilder().append(sportid).append("#")
									.append(type).append("#").append(viewmode)
									.toString());
			SettingUtil.getInstance(getActivity().getApplicationContext())
					.saveSportName(sportname);
			turnToNextActivity(FindVenues.class);
		} catch (Exception e) {
		}
	}

	@Override
	public void onTurn(int type) {
		// Passes the turn type to the handler as message 6, which stores it in typeOption and
		// starts a fetch.
		Message msg = new Message();
		msg.what = 6;
		msg.arg1 = type;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onChange(boolean flag) {
		// Only a true flag triggers a full fetch, including both carousels.
		if (flag) {
			typeOption = 1;
			mHandler.sendEmptyMessage(0);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
