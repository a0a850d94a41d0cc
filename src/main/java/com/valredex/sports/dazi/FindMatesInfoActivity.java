/*
 * Shows the detail page of one listing. onCreate restores or reads the listing id, entry route and
 * status, sizes the image pager, loads the saved location, then posts message 0 to MyHandler,
 * which sends a JSON detail request. The success callback parses the reply into daziInfo, and
 * initView fills the text fields, picks the buttons by entry route and builds the image pager with
 * its dot indicators. A background thread fetches the organiser photo and posts message 3 so the
 * handler sets it on the UI thread; the report and join clicks first check login in isLogin.
 */
package com.valredex.sports.dazi;

import com.valredex.sports.config.UrlConfig;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.ApplyJoinDaziActivity;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.activity.ReportActivity;
import com.valredex.sports.adapter.ViewPagerAdapter;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.HttpDown;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.DoubleToDouble;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LogManager;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.view.CircleButton;
import com.valredex.sports.view.CircleImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FindMatesInfoActivity extends WHBaseActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.acinfo_head)
	CircleImage acinfo_head;
	@ViewInject(id = R.id.acinfo_title)
	TextView acinfo_title;
	@ViewInject(id = R.id.acinfo_nickname)
	TextView acinfo_nickname;
	@ViewInject(id = R.id.acinfo_call)
	TextView acinfo_call;
	@ViewInject(id = R.id.acinfo_applied)
	TextView acinfo_applied;
	@ViewInject(id = R.id.acinfo_time)
	TextView acinfo_time;
	@ViewInject(id = R.id.acinfo_place)
	TextView acinfo_place;
	@ViewInject(id = R.id.acinfo_dis)
	TextView acinfo_dis;
	@ViewInject(id = R.id.acinfo_cost)
	TextView acinfo_cost;
	@ViewInject(id = R.id.acinfo_explain_short)
	TextView acinfo_explain_short;
	@ViewInject(id = R.id.acinfo_explain_long)
	TextView acinfo_explain_long;
	@ViewInject(id = R.id.acinfo_quittime)
	TextView acinfo_quittime;

	@ViewInject(id = R.id.acinfo_imgs)
	ViewPager acinfo_imgs;

	@ViewInject(click = "onClick", id = R.id.acinfo_charge)
	TextView acinfo_charge;
	@ViewInject(click = "onClick", id = R.id.acinfo_jion)
	CircleButton acinfo_jion;
	@ViewInject(id = R.id.acinfo_jioned)
	CircleButton acinfo_jioned;
	@ViewInject(click = "onClick", id = R.id.ac_learnmore)
	ImageView ac_learnmore;
	@ViewInject(click = "onClick", id = R.id.acinfo_back)
	ImageView acinfo_back;
	@ViewInject(id = R.id.acinfo_img_dot)
	LinearLayout img_dot;
	/**
	 * One dot per pager page, rebuilt by initIndicator; onPageSelected indexes it up to img_dot's
	 * child count, so the array and the children must stay the same length.
	 */
	private ImageView[] indicator_imgs;
	View item;
	/**
	 * Page views for the image pager; getImages clears and refills this list each time a detail
	 * reply arrives.
	 */
	List<View> list = new ArrayList<View>();

	/**
	 * Written to and restored from the saved state under the key "screen".
	 */
	int screenWidth;
	private MyHandler handler;
	/**
	 * Written by the download thread and read by the handler on message 3; null means the download
	 * threw or returned nothing, and the handler then shows the app icon.
	 */
	Drawable drawable;
	private FindDazi daziInfo;
	private Member member;// （用户自己）
	private CityEntity locateInfo;
	/**
	 * Entry route and status arrive as strings from the intent extras; initView sends "0" to
	 * fromMain, "1" to fromSearch, "2" to fromPublish and any other value to fromJion.
	 */
	private String daziID = "";
	private String daziEntrance = "0";
	/**
	 * Stays "-1" on the "0" route, which passes no status; on the other routes the same code means
	 * different things, so it is read only by the matching from method.
	 */
	private String daziStatus = "-1";

	/**
	 * Run on a new thread started by getImages; a failed download is only logged, so message 3 is
	 * still sent and the handler can fall back to the icon.
	 */
	Runnable runable = new Runnable() {
		@Override
		public void run() {
			String url = daziInfo.PhotoURL;
			try {
				drawable = HttpDown.downLoad(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(3);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findmates_info);

		FinalActivity.initInjectedView(this);
		handler = new MyHandler(this);

		// A saved bundle means the activity is being recreated, so the values written by
		// onSaveInstanceState are used and the intent extras are not read.
		if (savedInstanceState != null) {
			screenWidth = savedInstanceState.getInt("screen");
			member = (Member) savedInstanceState.getSerializable("Member");
			daziID = savedInstanceState.getString("daziID");
			daziEntrance = savedInstanceState.getString("entrance");
			daziStatus = savedInstanceState.getString("status");
		} else {
			screenWidth = DisplayUtil.getScreenWidth();
			String str = SettingUtil.getInstance(getApplicationContext())
					.getUser();
			// An empty stored user string leaves member null; fromSearch and getPublishDaziInfo
			// check member before reading PhoneNum.
			if (!str.equals("")) {
				member = (Member) JsonParser
						.getInstance(getApplicationContext()).jsonToObject(str,
								Member.class);
			} else {
				member = null;
			}
			// The keys "DaziID", "Entance" and "Status" must match what the launching screen puts
			// in the extras.
			daziID = getIntent().getExtras().getString("DaziID");
			daziEntrance = getIntent().getExtras().getString("Entance");
			if (!daziEntrance.equals("0")) {
				daziStatus = getIntent().getExtras().getString("Status");
			} else {
				daziStatus = "-1";
			}
		}
		// getLocation must run before message 0 is handled, because getPublishDaziInfo reads
		// locateInfo to build the request.
		imageHold();
		getLocation();
		// Posting defers the request until after onCreate returns, and the request is repeated on
		// every recreation because daziInfo is never saved.
		handler.sendEmptyMessage(0);
	}

	private void getLocation() {
		String str = SettingUtil.getInstance(getApplicationContext())
				.getLocation();
		locateInfo = (CityEntity) JsonParser.getInstance(
				getApplicationContext()).jsonToObject(str, CityEntity.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Called from the success callback only once daziInfo is non-null; any exception inside is
	 * caught and ignored, so fields after the throwing line keep their layout defaults.
	 */
	private void initView() {
		try {
			acinfo_title.setText("活动主题:" + daziInfo.ActivityTitle);
			acinfo_nickname.setText(daziInfo.Organiser);
			acinfo_call.setText(daziInfo.OrganiserContact);
			acinfo_applied.setText("已报名:" + daziInfo.ApplyNumber + "/"
					+ daziInfo.RecruitNumber + "人");
			acinfo_time.setText("活动时间:" + daziInfo.ActivityPeriod);
			acinfo_place.setText("活动地点:" + daziInfo.ActivityAddress);
			String dis = DoubleToDouble.convertToDouble(daziInfo.ActivityDistance);
			acinfo_dis.setText(dis);
			// Cost type "0" shows the amount after a currency sign, "1" shows a fixed label, and
			// any other value, null included, shows a second fixed label.
			if ("0".equals(daziInfo.ActivityCostType)) {
				acinfo_cost.setText("￥" + daziInfo.ActivityCost);
			} else if ("1".equals(daziInfo.ActivityCostType)) {
				acinfo_cost.setText("免费");
			} else {
				acinfo_cost.setText("面议");
			}
			initExplain(daziInfo.ActivityExplain);

			if (daziEntrance.equals("0")) {
				fromMain();
			} else if (daziEntrance.equals("1")) {
				fromSearch();
			} else if (daziEntrance.equals("2")) {
				fromPublish();
			} else {
				fromJion();
			}
			// A missing end date shows a fixed placeholder instead of the prefixed date.
			acinfo_quittime
					.setText(daziInfo.RecruitEndDate != null ? "报名截止时间:"
							+ daziInfo.RecruitEndDate : "未知");
			getImages();
		} catch (Exception e) {
		}
	}

	/**
	 * Logged-in viewers who are not the organiser see join when Applied is "0" and the applied
	 * button otherwise, null included; the organiser, or a listing with no organiser phone, sees
	 * neither. Logged-out viewers see join, which leads to login through isLogin.
	 */
	private void fromMain() {
		if (WhApplication.isLogin) {
			if (daziInfo.OrganiserRegisterPhoneNum != null
					&& !daziInfo.OrganiserRegisterPhoneNum
							.equals(member.PhoneNum)) {
				if (daziInfo.Applied != null && daziInfo.Applied.equals("0")) {
					acinfo_jion.setVisibility(View.VISIBLE);
					acinfo_jioned.setVisibility(View.GONE);
				} else {
					acinfo_jioned.setVisibility(View.VISIBLE);
					acinfo_jion.setVisibility(View.GONE);
				}
			} else {
				acinfo_jioned.setVisibility(View.GONE);
				acinfo_jion.setVisibility(View.GONE);
			}

		} else {
			acinfo_jion.setVisibility(View.VISIBLE);
			acinfo_jioned.setVisibility(View.GONE);
		}
	}

	private void fromSearch() {
		// Only status "1" offers joining; every other code maps to a fixed label through setState,
		// for example "5" shows the full label and an unlisted code such as "2" hides both
		// buttons.
		if (daziStatus.equals("1")) {// 报名中
			if (WhApplication.isLogin) {
				if (member != null) {
					if (member.PhoneNum
							.equals(daziInfo.OrganiserRegisterPhoneNum)) {// 自己发布的
						acinfo_jioned.setVisibility(View.GONE);
						acinfo_jion.setVisibility(View.GONE);
					} else {
						if (daziInfo.Applied != null
								&& daziInfo.Applied.equals("0")) {
							acinfo_jion.setText("申请加入");
							acinfo_jion.setVisibility(View.VISIBLE);
							acinfo_jioned.setVisibility(View.GONE);
						} else {
							acinfo_jioned.setText("已 报 名");
							acinfo_jioned.setVisibility(View.VISIBLE);
							acinfo_jion.setVisibility(View.GONE);
						}
					}
				} else {// 没有登陆用户
					acinfo_jion.setText("申请加入");
					acinfo_jion.setVisibility(View.VISIBLE);
					acinfo_jioned.setVisibility(View.GONE);
				}
			} else {
				acinfo_jion.setText("申请加入");
				acinfo_jion.setVisibility(View.VISIBLE);
				acinfo_jioned.setVisibility(View.GONE);
			}

		} else {// 其他状态

			if (daziStatus.equals("4")) {
				setState("已解散");
			} else if (daziStatus.equals("5")) {
				setState("人数已满");
			} else if (daziStatus.equals("6")) {
				setState("招募结束");
			} else if (daziStatus.equals("7")) {
				setState("已结束");
			} else {
				setState("");
			}
		}

	}

	/**
	 * An empty label hides both buttons; any other label shows only the applied button, which has
	 * no click handler here, with that label as its text.
	 */
	private void setState(String state) {
		if (state.equals("")) {
			acinfo_jion.setVisibility(View.GONE);
			acinfo_jioned.setVisibility(View.GONE);
		} else {
			acinfo_jion.setVisibility(View.GONE);
			acinfo_jioned.setVisibility(View.VISIBLE);
			acinfo_jioned.setText(state);
		}
	}

	/**
	 * Each code from 0 to 7 sets its own label; an unlisted code keeps whatever text the button
	 * already had. The join button is hidden on this route in every case.
	 */
	private void fromPublish() {
		if (daziStatus.equals("0")) {
			acinfo_jioned.setText("待审核");
		} else if (daziStatus.equals("1")) {
			acinfo_jioned.setText("未通过审核");
		} else if (daziStatus.equals("2")) {
			acinfo_jioned.setText("冻结中");
		} else if (daziStatus.equals("3")) {
			acinfo_jioned.setText("报名中");
		} else if (daziStatus.equals("4")) {
			acinfo_jioned.setText("人数已满");
		} else if (daziStatus.equals("5")) {
			acinfo_jioned.setText("报名截止");
		} else if (daziStatus.equals("6")) {
			acinfo_jioned.setText("已结束");
		} else if (daziStatus.equals("7")) {
			acinfo_jioned.setText("已解散");
		}
		acinfo_jion.setVisibility(View.GONE);
		acinfo_jioned.setVisibility(View.VISIBLE);
	}

	/**
	 * The same codes mean different things than in fromPublish: "4" sets a full label there but a
	 * left label here, so labels must not be shared between routes.
	 */
	private void fromJion() {
		if (daziStatus.equals("0")) {
			acinfo_jioned.setText("待审核");
		} else if (daziStatus.equals("1")) {
			acinfo_jioned.setText("已通过");
		} else if (daziStatus.equals("2")) {
			acinfo_jioned.setText("已被拒绝");
		} else if (daziStatus.equals("3")) {
			acinfo_jioned.setText("招募解散");
		} else if (daziStatus.equals("4")) {
			acinfo_jioned.setText("已退出");
		} else if (daziStatus.equals("5")) {
			acinfo_jioned.setText("已结束");
		} else if (daziStatus.equals("6")) {
			acinfo_jioned.setText("已冻结");
		}
		acinfo_jion.setVisibility(View.GONE);
		acinfo_jioned.setVisibility(View.VISIBLE);
	}

	/**
	 * Gives the pager a 2:1 box from the current screen width: on a 1080-pixel-wide screen it is
	 * 1080 by 540.
	 */
	private void imageHold() {
		acinfo_imgs.getLayoutParams().width = DisplayUtil.getScreenWidth();
		acinfo_imgs.getLayoutParams().height = DisplayUtil.getScreenWidth() / 2;
	}

	/**
	 * An empty or missing image list is replaced by one placeholder URL, so the pager always has
	 * at least one page and one dot.
	 */
	private void getImages() {
		if (daziInfo.PhotoURL != null) {
			new Thread(runable).start();
		}
		if (daziInfo.ActivityImageURL == null
				|| daziInfo.ActivityImageURL.isEmpty()) {
			List<String> list = new ArrayList<String>();
			list.add(UrlConfig.PRE + "/img/none");
			daziInfo.ActivityImageURL = list;
		}
		// Clearing first keeps pages from an earlier reply from piling up; one inflated view is
		// added per URL.
		list.clear();
		for (int i = 0; i < daziInfo.ActivityImageURL.size(); i++) {
			item = LayoutInflater.from(this).inflate(
					R.layout.item_viewpager_activity, null);
			list.add(item);
		}
		ViewPagerAdapter adapter = new ViewPagerAdapter(this, list, null,
				daziInfo.ActivityImageURL, 2);
		acinfo_imgs.setAdapter(adapter);
		// Dots are built from the final page count so the indicator matches the adapter.
		initIndicator(list.size());
		acinfo_imgs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Highlights the dot at the selected page and resets the rest; with three pages,
				// selecting page 1 marks dot 1 pressed and dots 0 and 2 plain.
				for (int i = 0; i < img_dot.getChildCount(); i++) {
					if (i == position) {
						indicator_imgs[i]
								.setBackgroundResource(R.drawable.img_dot_pressed);
					} else {
						indicator_imgs[i]
								.setBackgroundResource(R.drawable.img_dot);
					}
				}

			}
		});
	}

	/**
	 * Removing old children first keeps img_dot's child count equal to the array length. Each dot
	 * is 15 by 15 pixels with a 5-pixel left margin, and the first starts pressed because the
	 * pager opens on page 0.
	 */
	private void initIndicator(int size) {
		indicator_imgs = new ImageView[size];
		img_dot.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView img = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(5, 0, 0, 0);
			img.setLayoutParams(lp);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			indicator_imgs[i] = img;

			if (i == 0) {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.img_dot_pressed);
			} else {
				indicator_imgs[i].setBackgroundResource(R.drawable.img_dot);
			}
			img_dot.addView(indicator_imgs[i]);
		}
	}

	/**
	 * An empty or missing explanation hides both texts and the arrow. The arrow appears only when the short
	 * text reports exactly three lines.
	 */
	private void initExplain(String explain) {
		if (explain == null || explain.equals("")) {
			acinfo_explain_short.setVisibility(View.GONE);
			acinfo_explain_long.setVisibility(View.GONE);
			ac_learnmore.setVisibility(View.GONE);
		} else {
			acinfo_explain_short.setText("队长呐喊:" + explain);
			acinfo_explain_long.setText("队长呐喊:" + explain);
			acinfo_explain_short.setVisibility(View.VISIBLE);
			acinfo_explain_long.setVisibility(View.GONE);
			if (acinfo_explain_short.getLineCount() == 3) {
				ac_learnmore.setVisibility(View.VISIBLE);
			} else {
				ac_learnmore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reached through handler message 1 from the arrow click; it swaps the short and full texts
	 * and turns the arrow to 180 degrees while the full text shows, back to 0 when collapsed.
	 */
	private void initText() {
		if (acinfo_explain_short.getVisibility() == View.VISIBLE) {
			acinfo_explain_short.setVisibility(View.GONE);
			acinfo_explain_long.setVisibility(View.VISIBLE);
			ac_learnmore.setRotation(180);
		} else {
			ac_learnmore.setRotation(0);
			acinfo_explain_short.setVisibility(View.VISIBLE);
			acinfo_explain_long.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the request from the listing id, the stored user's phone (empty when nobody is
	 * stored) and the saved coordinates, using fixed fallback values when no location was loaded.
	 */
	private void getPublishDaziInfo() {
		String phone = "";
		if (member != null) {
			phone = member.PhoneNum;
		}
		String CurLongitude, CurLatitude;
		if (locateInfo != null) {
			CurLongitude = locateInfo.Lontitude + "";
		} else {
			CurLongitude = "120.204561";
		}
		if (locateInfo != null) {
			CurLatitude = locateInfo.Latitude + "";
		} else {
			CurLatitude = "30.214941";
		}

		String postStr = JsonUtil.getDaziInfo(daziID, phone, CurLongitude,
				CurLatitude);
		// An empty JSON string from JsonUtil sends nothing, so the page stays unfilled and no
		// callback runs.
		if (!postStr.equals("")) {
			AjaxParams params = new AjaxParams();
			params.put("json", postStr);
			ProtocolManager.getInstance(this).postJosn(
					UrlConfig.MATEDETAILE, params,
					refreshCallBack);
		}
	}

	/**
	 * On success a null parse result leaves the page as it is; on failure only a toast with the
	 * error number is shown.
	 */
	AjaxCallBack<String> refreshCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			disMissDialog();
			LogManager.e("sdfs", t);
			daziInfo = JsonParser.getInstance(FindMatesInfoActivity.this)
					.getDaziInfo(t);
			if (daziInfo != null) {
				initView();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			showConnectFailToast(errorNo);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acinfo_back:
			finish();
			break;
		case R.id.ac_learnmore:
			handler.sendEmptyMessage(1);
			break;
		case R.id.acinfo_charge:
		// Report and join share isLogin, which checks login before opening the next screen.
		case R.id.acinfo_jion:
			int id = v.getId();
			isLogin(id);
			break;
		default:
			break;
		}
	}

	/**
	 * Logged in, report gets only the listing id while join gets the whole daziInfo object, which
	 * putSerializable requires to be Serializable. Logged out, either button opens the login
	 * screen with an empty bundle. Any exception, such as daziInfo still being null, is swallowed
	 * and the click does nothing.
	 */
	private void isLogin(int id) {
		try {
			if (WhApplication.isLogin) {
				switch (id) {
				case R.id.acinfo_charge:
					Class<ReportActivity> c = ReportActivity.class;
					Bundle bundle1 = new Bundle();
					bundle1.putString("DaziID", daziInfo.ActivityID);
					turnToNextActivity(c, bundle1);
					break;
				case R.id.acinfo_jion:
					Class<ApplyJoinDaziActivity> cls = ApplyJoinDaziActivity.class;
					Bundle bundle = new Bundle();
					bundle.putSerializable("DaziInfo", daziInfo);
					turnToNextActivity(cls, bundle);
					break;
				default:
					break;
				}
			} else {
				Class<LoginActivity> cls = LoginActivity.class;
				Bundle bundle = new Bundle();
				turnToNextActivity(cls, bundle);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a finished
	 * activity alive. Code 0 sends the detail request, 1 toggles the explanation, 3 sets the
	 * organiser photo; other codes do nothing.
	 */
	static class MyHandler extends Handler {
		private WeakReference<FindMatesInfoActivity> mOuter;

		public MyHandler(FindMatesInfoActivity activity) {
			mOuter = new WeakReference<FindMatesInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FindMatesInfoActivity outer = mOuter.get();
			switch (msg.what) {
			case 0:
				outer.getPublishDaziInfo();
				break;
			case 1:
				outer.initText();
				break;
			case 3:
				if (outer.drawable != null) {
					outer.acinfo_head.setImageDrawable(outer.drawable);
				} else {
					outer.acinfo_head.setImageResource(R.drawable.icon);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Keys here must match those read in onCreate's restore branch; daziInfo is not saved, so a
	 * recreated page fetches it again through message 0.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("Member", member);
		outState.putString("daziID", daziID);
		outState.putString("status", daziStatus);
		outState.putString("entrance", daziEntrance);
		outState.putInt("screen", screenWidth);
	}

}
