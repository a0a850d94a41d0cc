/*
 * Shows a themed sports screen with two local banner images, a horizontal sport filter bar and a
 * paged venue list fetched from the server. A city picker popup sets the city. Every filter or
 * city change sets eventid, sportid or cityId, resets page to 0, bumps the query counter and calls
 * onLoadMore. onLoadMore builds the request from those fields through postInfoForVenue, and
 * refreshCallBack parses the reply, appends it to venueLists and advances page. Replies whose
 * saved counter no longer matches query are dropped. The sport bar is moved between a scrolling
 * container and a pinned one as the scroll view moves.
 */
package com.valredex.sports.eight;

import com.valredex.sports.config.UrlConfig;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.CouponDetailActivity;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.activity.ReadProtocol;
import com.valredex.sports.adapter.FilterSortAdapter;
import com.valredex.sports.adapter.MainBannerAdapter;
import com.valredex.sports.adapter.SportsAdapter;
import com.valredex.sports.adapter.VenueListPicAdapter;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.EightCity;
import com.valredex.sports.entity.Region;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.view.BorderScrollView;
import com.valredex.sports.view.BorderScrollView.OnBorderListener;
import com.valredex.sports.view.ScrollViewListView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as the dismiss listener for both popups, so closing the city list also closes the dim
 * overlay.
 */
public class EightActivity extends WHBaseActivity implements OnClickListener, OnDismissListener {

	@ViewInject(id = R.id.topic_viewpager)
	ViewPager topic_viewpager;
	@ViewInject(id = R.id.eight_scroll)
	BorderScrollView scroll;
	HListView topic_sports;
	@ViewInject(id = R.id.topic_venues)
	ScrollViewListView topic_venues;
	@ViewInject(id = R.id.image_dot_topic)
	LinearLayout image_dot_topic;
	@ViewInject(click = "onClick", id = R.id.topic_city)
	TextView topic_city;
	@ViewInject(id = R.id.isSticky)
	View isSticky;
	@ViewInject(click = "onClick", id = R.id.topic_back)
	ImageView back;
	@ViewInject(id = R.id.topic_text)
	TextView tv_title;
	@ViewInject(id = R.id.sticky_container)
	FrameLayout sticky;
	@ViewInject(id = R.id.notsticky_container)
	FrameLayout notsticky;
	@ViewInject(id = R.id.eight_none)
	TextView eight_none;
	/**
	 * popupWindow holds the city list and popupWindow1 the full-screen dim layer behind it; both
	 * are built together on first show.
	 */
	private PopupWindow popupWindow, popupWindow1;

	private CityEntity city, locateInfo;

	private Bundle bundle = new Bundle();
	private LinearLayout sortView;

	private View view;
	/**
	 * Reused buffer that receives the on-screen x and y of the isSticky placeholder.
	 */
	int[] location = new int[2];
	/**
	 * Stays 0 until onCreate assigns it, which happens after the scroll listener is registered.
	 */
	int stickyTop;
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_eight);
		// Fields marked @ViewInject are null until this call, so it must precede any use of them.
		FinalActivity.initInjectedView(this);
		tv_title.setText("全民健身日");
		// The inflated sports bar is the single view moved between notsticky and sticky; it starts
		// in the scrolling container.
		view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_sticky, null);
		notsticky.addView(view);
		// Looked up inside the inflated bar because it is not in the activity layout and carries
		// no injection annotation.
		topic_sports = (HListView) view.findViewById(R.id.topic_sports);
		scroll.setOnBorderListener(new OnBorderListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// Reaching the bottom requests the page number currently held in page.
				onLoadMore();
			}

			@Override
			public void onShow(float shownPercent) {
				// move the sports bar between the scrolling and the pinned container
				isSticky.getLocationOnScreen(location);
				// Example: if dip2px(41) is 123 and getTopHeight is 75, stickyTop is 198; a
				// placeholder at y=250 keeps the bar scrolling, while y=198 or less pins it. The
				// parent checks avoid adding a view that already has a parent, which Android
				// rejects.
				if (location[1] > stickyTop) {
					if (view.getParent() != notsticky) {
						sticky.removeView(view);
						notsticky.addView(view);
					}
				} else {
					if (view.getParent() != sticky) {
						notsticky.removeView(view);
						sticky.addView(view);
					}
				}
			}
		});
		// Must run before onLoadMore because it sets cityId, which goes into the venue request.
		initLocation();
		imageHold();
		initSports();
		// The first load uses page 0 and empty sport and event filters.
		onLoadMore();
		stickyTop = DisplayUtil.dip2px(41) + DisplayUtil.getTopHeight();
		topic_venues.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// AreaType 0 needs a logged-in user and opens the hour-area screen, AreaType 1
				// opens the coupon detail by CouponID, and any other value only shows a toast.
				venue = venueLists.get(position);
				if (venue.AreaType == 0) {
					if (WhApplication.isLogin) {
						// bundle is one activity field reused for every click, so keys put by
						// earlier clicks, such as ID or type, stay in it.
						bundle.putSerializable("Venue", venue);
						bundle.putString("SportsID", sID);
						turnToNextActivity(EightHourAreaActivity.class, bundle);
					} else {
						turnToNextActivity(LoginActivity.class);
					}
				} else if (venue.AreaType == 1) {
					bundle.putString("ID", venue.CouponID + "");
					bundle.putString("Name", "");
					bundle.putInt("type", 1);
					bundle.putString("SportsID", sID);
					turnToNextActivity(CouponDetailActivity.class, bundle);
				} else {
					Toast.makeText(getApplicationContext(), "该场馆未参加活动", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initLocation() {
		String str = SettingUtil.getInstance(getApplicationContext()).getLocation();
		locateInfo = (CityEntity) JsonParser.getInstance(getApplicationContext()).jsonToObject(str, CityEntity.class);
		String str1 = SettingUtil.getInstance(getApplicationContext()).getCity();
		city = (CityEntity) JsonParser.getInstance(getApplicationContext()).jsonToObject(str1, CityEntity.class);
		// city.ID is read without a null check, so a stored city must parse to an object here.
		cityId = city.ID + "";
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void imageHold() {
		topic_viewpager.getLayoutParams().width = DisplayUtil.getScreenWidth();
		// The banner height is one third of the screen width, for example 360 px on a 1080 px wide
		// screen.
		topic_viewpager.getLayoutParams().height = DisplayUtil.getScreenWidth() / 3;
		showImage();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void showImage() {
		bitmaps = new ArrayList<Bitmap>();
		Resources res = getResources();
		final Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.img_88_banner_2);
		final Bitmap bmp1 = BitmapFactory.decodeResource(res, R.drawable.img_88_banner_1);
		bitmaps.add(bmp);
		bitmaps.add(bmp1);
		List<ImageView> ivs = new ArrayList<ImageView>();
		try {
			image_dot_topic.removeAllViews();
			// Each of the two iterations adds one banner page and one 15x15 px indicator dot with
			// a 5 px left margin.
			for (int i = 0; i < 2; i++) {
				final ImageView iv = new ImageView(this);
				iv.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.getScreenWidth(), DisplayUtil
						.getScreenWidth()));
				iv.setAdjustViewBounds(true);
				iv.setScaleType(ScaleType.FIT_XY);
				iv.setBackgroundDrawable(new BitmapDrawable(bitmaps.get(i)));
				// Copied into a final local so the click handler knows its page: page 0 opens
				// ReadProtocol with RegisterORVenueInfo 2, and page 1 opens EightImgeActivity.
				final int position = i;
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						if (position == 0) {
							bundle.putInt("RegisterORVenueInfo", 2);
							turnToNextActivity(ReadProtocol.class, bundle);
						} else if (position == 1) {
							turnToNextActivity(EightImgeActivity.class, bundle);
						}
					}
				});
				ivs.add(iv);
				ImageView view = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
				lp.setMargins(5, 0, 0, 0);
				view.setLayoutParams(lp);
				view.setScaleType(ScaleType.FIT_CENTER);
				view.setImageResource(R.drawable.img_dot);
				image_dot_topic.addView(view);

			}
			topic_viewpager.setAdapter(new MainBannerAdapter(ivs));
			topic_viewpager.setCurrentItem(0);
			((ImageView) image_dot_topic.getChildAt(0)).setImageResource(R.drawable.img_dot_pressed);
			topic_viewpager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Only the dot whose index equals the selected page gets the pressed image;
					// all the others are reset.
					for (int i = 0; i < image_dot_topic.getChildCount(); i++) {
						if (i == position) {
							((ImageView) image_dot_topic.getChildAt(i)).setImageResource(R.drawable.img_dot_pressed);
						} else {
							((ImageView) image_dot_topic.getChildAt(i)).setImageResource(R.drawable.img_dot);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	SportsAdapter adapter;
	List<Region> sportList = new ArrayList<Region>();
	Region selectedRegion = new Region();
	String cityId = "";
	String eventid = "";
	String sportid = "";
	String sID = "";
	/**
	 * Next page index to request; 0 also tells refreshCallBack to clear the old venues first.
	 */
	int page = 0;
	/**
	 * Generation counter bumped on each filter or city change; onLoadMore snapshots it so stale
	 * replies can be recognised.
	 */
	private int query = 0;

	private void initSports() {
		Region re = new Region();
		re.id = "0";
		re.name = "全 部";
		// Type -1 clears both filters, type 0 sends the id as sportid and type 1 sends it as
		// eventid, as the click handler below maps them.
		re.type = -1;
		Region re1 = new Region();
		re1.id = "95";
		re1.name = "台 球";
		re1.type = 0;
		Region re2 = new Region();
		re2.id = "96";
		re2.name = "羽毛球";
		re2.type = 0;
		Region re3 = new Region();
		re3.id = "52";
		re3.name = "健 身";
		re3.type = 1;
		Region re4 = new Region();
		re4.id = "133";
		re4.name = "瑜 伽";
		re4.type = 0;
		Region re5 = new Region();
		re5.id = "115";
		re5.name = "游 泳";
		re5.type = 0;
		Region re6 = new Region();
		re6.id = "51";
		re6.name = "搏 击";
		re6.type = 1;
		Region re7 = new Region();
		re7.id = "119";
		re7.name = "跆拳道";
		re7.type = 0;
		Region re8 = new Region();
		re8.id = "49";
		re8.name = "舞 蹈";
		re8.type = 1;
		Region re9 = new Region();
		re9.id = "98";
		re9.name = "网 球";
		re9.type = 0;
		Region re10 = new Region();
		re10.id = "97";
		re10.name = "乒乓球";
		re10.type = 0;
		Region re11 = new Region();
		re11.id = "62";
		re11.name = "射 击";
		re11.type = 1;
		sportList.add(re);
		sportList.add(re1);
		sportList.add(re2);
		sportList.add(re3);
		sportList.add(re4);
		sportList.add(re5);
		sportList.add(re6);
		sportList.add(re7);
		sportList.add(re8);
		sportList.add(re9);
		sportList.add(re10);
		sportList.add(re11);
		adapter = new SportsAdapter(this, sportList);
		topic_sports.setAdapter(adapter);
		topic_sports.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View itemView,
					int position, long id) {
				// Tapping the already selected sport does nothing, so no reload is sent.
				if (position != adapter.getCurrentPosition()) {
					adapter.setCurrentPosition(position);
					selectedRegion = sportList.get(position);
					// type -1: all, 0: filter by sport, otherwise: filter by event
					if (selectedRegion.type == -1) {
						eventid = "";
						sportid = "";
					} else if (selectedRegion.type == 0) {
						eventid = "";
						sportid = selectedRegion.id;
					} else {
						eventid = selectedRegion.id;
						sportid = "";
					}
					sID = selectedRegion.id;
					// Resetting page before the load makes the success handler drop the previous
					// filter's venues.
					page = 0;
					query++;
					onLoadMore();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_back:
			finish();
			break;
		case R.id.topic_city:
			initCity();
			break;
		default:
			break;
		}
	}

	public String postInfoForVenue(int pageIndex) {
		String CurLongitude = "", latitude = "";
		// Falls back to fixed default coordinates when no located position was stored.
		if (locateInfo != null) {
			CurLongitude = locateInfo.Lontitude + "";
		} else {
			CurLongitude = "120.204561";
		}
		if (locateInfo != null) {
			latitude = locateInfo.Latitude + "";
		} else {
			latitude = "30.214941";
		}
		return JsonUtil.getEightVenues(cityId, eventid, sportid, CurLongitude, latitude, pageIndex);
	}

	private List<SimpleVenues> venueLists = new ArrayList<SimpleVenues>();
	private List<SimpleVenues> venueListsNew;

	private void onLoadMore() {
		// Example: a request sent with query 2 arrives after the user picked another sport, which
		// made query 3, so sent != query and the reply is ignored.
		final int sent = query;
		ProtocolManager.getInstance(EightActivity.this).getJson(UrlConfig.EightTheme +
				postInfoForVenue(page),
				new AjaxCallBack<String>() {
					public void onSuccess(String t) {
						if (sent == query) {
							refreshCallBack.onSuccess(t);
						}
					}

					public void onFailure(Throwable t, int errorNo, String strMsg) {
						if (sent == query) {
							refreshCallBack.onFailure(t, errorNo, strMsg);
						}
					}
				});
	}

	AjaxCallBack<String> refreshCallBack = new AjaxCallBack<String>() {
		public void onSuccess(String t) {
			disMissDialog();
			if (venueListsNew != null) {
				// Clearing the previous parsed page is harmless because its items were already
				// copied into venueLists by addAll.
				venueListsNew.clear();
			}
			// On page 0 the reply starts a fresh list instead of appending.
			if (page == 0 && !venueLists.isEmpty()) {
				venueLists.clear();
			}
			venueListsNew = JsonParser.getInstance(EightActivity.this).getVenuesList(t);
			if (venueListsNew != null && !venueListsNew.isEmpty()) {
				// page advances only when a non-empty page arrives, so an empty reply leaves the
				// same page to be requested on the next bottom reach.
				page++;
				// Bottom refresh is marked complete only for a full page of exactly 20 venues; a
				// shorter page skips this call.
				if (venueListsNew.size() == 20) {
					scroll.onBottomRefreshComplete();
				}
			}
			if (venueListsNew != null && !venueListsNew.isEmpty()) {
				venueLists.addAll(venueListsNew);
			}
			// Runs even when nothing was parsed, so the empty-state text can appear.
			initAdapter();
		}

		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			// page is left unchanged, so the next bottom reach retries the same page.
			scroll.onBottomRefreshComplete();
		}
	};

	VenueListPicAdapter venueListPicAdapter;
	private SimpleVenues venue;

	private void initAdapter() {
		// The adapter is built once on the venueLists reference, so the list must be changed in
		// place rather than reassigned for notifyDataSetChanged to show updates.
		if (venueListPicAdapter == null) {
			venueListPicAdapter = new VenueListPicAdapter(this, venueLists, 1);
			topic_venues.setAdapter(venueListPicAdapter);
		} else {
			venueListPicAdapter.notifyDataSetChanged();
		}
		if (venueLists != null && !venueLists.isEmpty()) {
			eight_none.setVisibility(View.INVISIBLE);
		} else {
			eight_none.setVisibility(View.VISIBLE);
		}
	}

	List<EightCity> cities = new ArrayList<EightCity>();

	private void initCity() {
		// Cities are fetched only while the cached list is empty; later taps reuse it and open the
		// picker straight away.
		if (cities.isEmpty()) {
			ProtocolManager.getInstance(EightActivity.this).getJson(UrlConfig.EightCity +
					JsonUtil
							.getRootMessage(), new AjaxCallBack<String>() {
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					cities = JsonParser.getInstance(getApplicationContext()).getCities(t);
					if (cities != null && !cities.isEmpty()) {
						setCity();
					}
				}
			});
		} else {
			setCity();
		}
	}

	private void dismissPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private void showPopupWindow() {
		View viewTop = findViewById(R.id.line_1);
		// Both popups are configured only on the first call and reused afterwards.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(getApplicationContext());
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(this);
			// full-screen dimmed overlay shown behind the city list
			popupWindow1 = new PopupWindow(getApplicationContext());
			popupWindow1.setBackgroundDrawable(new BitmapDrawable());
			popupWindow1.setWidth(DisplayUtil.getScreenWidth());
			popupWindow1.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			popupWindow1.setFocusable(true);
			popupWindow1.setOnDismissListener(this);
			ImageView image = new ImageView(this);
			image = new ImageView(this);
			// An alpha of 76 of 255 gives black at about 30% opacity as the dim layer.
			image.setBackgroundColor(Color.argb(76, 0, 0, 0));
			popupWindow.setWidth(DisplayUtil.dip2px(70));
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow1.setContentView(image);
			popupWindow1.setAnimationStyle(R.style.PopupWindowAnimation);
			// sortView must already exist; setCity builds it before calling this method.
			popupWindow.setContentView(sortView);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		}
		if (popupWindow != null) {
			// The overlay is shown first, anchored under line_1, so the city list appears on top
			// of it.
			popupWindow1.showAsDropDown(viewTop);
			popupWindow.showAsDropDown(topic_city);
		}
	}

	@Override
	public void onDismiss() {
		if (popupWindow1 != null)
			popupWindow1.dismiss();
	}

	@SuppressLint("ResourceAsColor")
	private void setCity() {
		// The list view and its adapter are built once, on whatever list cities points to at that
		// moment.
		if (sortView == null) {
			sortView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sortfilter, null);
			View view = new View(this);
			view.setBackgroundColor(getResources().getColor(R.color.hour_area_4));
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil
					.dip2px(1)));
			// Inserts a 1 dp divider as the first child, above the list.
			sortView.addView(view, 0);
			ListView lv = (ListView) sortView.findViewById(R.id.lv);
			final FilterSortAdapter adapter = new FilterSortAdapter(EightActivity.this, cities, 0);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// Picking the current city only closes the popup; any other city resets paging
					// and reloads.
					if (position != adapter.getCurrentPosition()) {
						adapter.setCurrentPosition(position);
						topic_city.setText(cities.get(position).Name);
						cityId = cities.get(position).ID + "";
						page = 0;
						query++;
						onLoadMore();
					}
					// Runs for every tap, whether or not the city changed.
					dismissPopupWindow();
				}
			});
		}
		showPopupWindow();
	}
}
