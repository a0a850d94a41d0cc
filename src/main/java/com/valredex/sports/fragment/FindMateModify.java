/*
 * Shows a pull-to-refresh staggered grid of activities fetched from a server, filtered by sport,
 * distance, cost and sort order picked from dropdown popups under a header row. A filter change or
 * a pull from the top resets paging to 0 through doRefresh, and reaching the grid's end asks for
 * the next page. Both paths go through AddItemToContainer, which records whether results replace
 * (type 1) or append (type 2) and posts message 0 to MHandler. getList then posts the request
 * built by postInfoForDazi from the filter fields; its callback stores the parsed list in the
 * shared result field and sends message 1 so postResult updates STGVAdapter. A request sequence
 * number drops responses from superseded requests.
 */
package com.valredex.sports.fragment;

import com.valredex.sports.config.UrlConfig;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valredex.sports.R;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.ApplyJoinDaziActivity;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.adapter.FilterSortAdapter;
import com.valredex.sports.adapter.LeftFilterListDisAdapter;
import com.valredex.sports.adapter.RightFilterListDisAdapter;
import com.valredex.sports.citypicker.CityPicker;
import com.valredex.sports.citypicker.Cityinfo;
import com.valredex.sports.dazi.FindMatesInfoActivity;
import com.valredex.sports.dazi.PublishDaziActivity;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.entity.Member;
import com.valredex.sports.entity.Region;
import com.valredex.sports.entity.SportsAll;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.stragger.PullToRefreshBase;
import com.valredex.sports.stragger.PullToRefreshBase.Mode;
import com.valredex.sports.stragger.PullToRefreshBase.OnRefreshListener;
import com.valredex.sports.stragger.PullToRefreshStaggeredGridView;
import com.valredex.sports.stragger.StaggeredGridView;
import com.valredex.sports.stragger.StaggeredGridView.OnLoadmoreListener;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.BaseExpandableAdapter;
import com.valredex.sports.view.CircleButton;
import com.valredex.sports.view.Relative;
import com.valredex.sports.view.RoundAngelImage;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Hosted only by MainActivity: onAttach casts the activity to it, and its flag field and
 * lacateSuccess status are read during resume and loading.
 */
public class FindMateModify extends BaseFragment implements OnClickListener, OnDismissListener {
	public static String TAG = "matefragment";
	/**
	 * Inflated once and kept across onCreateView calls, so the view tree, its listeners and the
	 * grid adapter survive when the fragment's view is recreated.
	 */
	private View root;
	private TextView none_activity;
	private PullToRefreshStaggeredGridView ptrstgv;
	private View footerView;
	private STGVAdapter mAdapter;

	/**
	 * Page index sent as StartNo. doRefresh resets it to 0, and each load-more pre-increments it,
	 * so the first load-more asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Logged-in user, parsed in onResume from the saved user JSON, or null when none is stored.
	 * Rows compare its phone number with each item's organiser.
	 */
	private Member member = null;
	MainActivity mainActivity;
	private MHandler mHandler;

	private ImageView publish_dazi;

	private ImageView sportFilterImg;
	private ImageView disFilterImg;
	private ImageView costFilterImg;
	private ImageView sortFilterImg;

	private TextView sportFilter;
	private TextView disFilter;
	private TextView costFilter;
	private TextView sortFilter;

	private Relative sportFilterParent;
	private Relative disFilterParent;
	private Relative costFilterParent;
	private Relative sortFilterParent;

	private PopupWindow popupWindow;
	RotateAnimation rotate;
	RotateAnimation recoverRotate;
	/**
	 * Guards setUserVisibleHint, which can arrive before onCreate. Until then the hint is neither
	 * acted on nor passed to the superclass.
	 */
	private boolean isCreated = false;

	/**
	 * Index 0 to 3 of the header whose arrow onDismiss rotates back; -1 means none, and onDismiss
	 * resets it to -1.
	 */
	private int whichFilterShow = -1;
	/**
	 * Position of the chosen sort option, as a string, sent as FilterSortMode.
	 */
	private String sortAttr = "0";
	/**
	 * Distance filter as "leftIndex,itemId", for example "1,2" for the nearby column's item with
	 * id 2. An empty string means whole city with no sub-filter.
	 */
	private String disAttr = "";
	/**
	 * Position in the cost option list from setCost, sent as the price filter.
	 */
	private String priceAttr = "0";
	/**
	 * Selected sport event id; "0" means all sports.
	 */
	private String sportEventIDAttr = "0";

	/**
	 * Sport groups for the sport popup. Null or empty makes the sport header fetch them again.
	 */
	private List<SportsAll> userSports = new ArrayList<SportsAll>();
	BaseExpandableAdapter adapterEx;
	TextView text;
	private LinearLayout sportView, sortView, filterCostView;
	private RelativeLayout filterListViews;

	DisplayImageOptions options;

	Region cate;

	RightFilterListDisAdapter rightAdapter;
	/**
	 * Left-column entries for the distance popup, each holding its right-column list in subRegion;
	 * filled by getRegions.
	 */
	List<Region> regions = new ArrayList<Region>();
	/**
	 * Right column under the whole-city option: the saved city first, then its districts. Filled
	 * by getHangZhouRegion and cleared in onPause.
	 */
	List<Region> subregions = new ArrayList<Region>();
	List<Cityinfo> area_my = new ArrayList<Cityinfo>();

	/**
	 * Latest parsed page. The network callback writes it and postResult reads it via message 1; it
	 * is null after a failed request.
	 */
	List<FindDazi> result = new ArrayList<FindDazi>();
	/**
	 * 1 makes postResult replace the grid contents with result, 2 makes it append. Set by
	 * AddItemToContainer before the load is queued.
	 */
	int mType = 0;
	/**
	 * Incremented for each request. A callback whose captured value no longer matches is ignored,
	 * so a slow older response cannot overwrite results for newer filters.
	 */
	private int requestSeq = 0;
	/**
	 * Saved location whose coordinates are sent; city supplies the ID sent with every request and
	 * used to look up districts.
	 */
	private CityEntity locateInfo;
	private CityEntity city;
	/**
	 * Left-column position of the distance popup when a right item is picked; 0 is whole city, 1
	 * is nearby.
	 */
	private int disAttrLeft;

	public static FindMateModify newInstance(Bundle bundle) {
		FindMateModify findMateFragment = new FindMateModify();
		findMateFragment.setArguments(bundle);
		return findMateFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is any other activity type.
		mainActivity = (MainActivity) activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreated = true;
		// Avatar options: a default drawable for empty or failed URLs, RGB_565 to use two bytes
		// per pixel, disk caching, and corners rounded with radius 25.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.head_defauls)
				.showImageOnFail(R.drawable.head_defauls).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(25)).build();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Each time the page becomes visible after creation it reloads page 0 in replace mode.
		if (isCreated) {
			if (isVisibleToUser) {
				AddItemToContainer(0, 1);
			}
			super.setUserVisibleHint(isVisibleToUser);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a repeat call the kept root is returned. If it still sits in an old parent, that
		// parent's children are removed first, because a view can have only one parent.
		if (root == null) {
			root = inflater.inflate(R.layout.layout_findmates, container, false);
			initView();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null)
				parent.removeAllViewsInLayout();
		}
		return root;
	}

	/**
	 * Finds the four filter headers (label, arrow image, clickable parent), sends their clicks to
	 * onClick, and sets up the grid with pull refresh and load-more.
	 */
	public void initView() {
		// The handler is created here, so message-driven loading works only after the view has
		// been built.
		mHandler = new MHandler(this);
		none_activity = (TextView) root.findViewById(R.id.none_activity);
		sportFilterParent = (Relative) root.findViewById(R.id.dazi_rd1);
		disFilterParent = (Relative) root.findViewById(R.id.dazi_rd2);
		costFilterParent = (Relative) root.findViewById(R.id.dazi_rd3);
		sortFilterParent = (Relative) root.findViewById(R.id.dazi_rd4);
		sportFilter = (TextView) root.findViewById(R.id.dazi_rd1_tv);
		disFilter = (TextView) root.findViewById(R.id.dazi_rd2_tv);
		costFilter = (TextView) root.findViewById(R.id.dazi_rd3_tv);
		sortFilter = (TextView) root.findViewById(R.id.dazi_rd4_tv);

		sportFilterImg = (ImageView) root.findViewById(R.id.dazi_rd1_img);
		disFilterImg = (ImageView) root.findViewById(R.id.dazi_rd2_img);
		costFilterImg = (ImageView) root.findViewById(R.id.dazi_rd3_img);
		sortFilterImg = (ImageView) root.findViewById(R.id.dazi_rd4_img);

		sportFilterParent.setOnClickListener(this);
		disFilterParent.setOnClickListener(this);
		sortFilterParent.setOnClickListener(this);
		costFilterParent.setOnClickListener(this);
		publish_dazi = (ImageView) root.findViewById(R.id.publish_dazi);
		publish_dazi.setOnClickListener(this);

		ptrstgv = (PullToRefreshStaggeredGridView) root.findViewById(R.id.list);
		// Only pulling down from the top refreshes; paging at the bottom uses the load-more
		// listener below.
		ptrstgv.setMode(Mode.PULL_FROM_START);
		footerView = LayoutInflater.from(mainActivity).inflate(R.layout.layout_loading_footer, null);
		ptrstgv.getRefreshableView().setFooterView(footerView);
		ptrstgv.setOnRefreshListener(new OnRefreshListener<StaggeredGridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				doRefresh();
			}
		});
		ptrstgv.setOnLoadmoreListener(new OnLoadmoreListener() {

			@Override
			public void onLoadmore() {
				// Shows the loading footer, then requests the next page in append mode.
				// currentPage advances before the call, for example from 2 to 3.
				footerView.setVisibility(View.VISIBLE);
				AddItemToContainer(++currentPage, 2);

			}
		});

		initAnimation();
	}

	/**
	 * First call creates and attaches the adapter; later calls redraw the rows so they rebind
	 * against the member just reloaded in onResume. Exceptions are swallowed.
	 */
	private void initAdapter() {
		try {
			if (mAdapter == null) {
				mAdapter = new STGVAdapter(mainActivity);
				ptrstgv.setAdapter(mAdapter);

			} else {
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored user is reloaded on every resume; an empty string means no saved user.
		String userJson = SettingUtil.getInstance(mainActivity).getUser();
		if (!userJson.equals("")) {
			member = JsonParser.getInstance(mainActivity).jsonToObject(userJson, Member.class);
		} else {
			member = null;
		}

		// The activity's flag requests a location reset: reload location and city, show the
		// whole-city label and select the first right-column entry, then clear the flag so this
		// runs once per request.
		if (mainActivity.flag) {
			getLocation();
			disFilter.setText("全城");
			if (rightAdapter != null){
				rightAdapter.setCurrentPosition(0);
			}
			mainActivity.flag = false;
		}
		initAdapter();
	}

	/**
	 * Fetches the sport list for the sport popup. On success it rebuilds and shows the popup
	 * through setSport. On failure it posts message 3 after one second, so fetching repeats while
	 * requests keep failing.
	 */
	private void getSport() {

		String getSports = JsonUtil.getSportsNew("1");
		ProtocolManager.getInstance(mainActivity).getJson(UrlConfig.SportsForSift + getSports, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				userSports = null;
				userSports = JsonParser.getInstance(mainActivity).getSportsList(s);
				setSport();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				userSports = null;
				mHandler.sendEmptyMessageDelayed(3, 1000);
			}
		});
	}

	/**
	 * Arrow rotations around the image centre: 0 to 45 degrees and back, 500 ms each. setFillAfter
	 * keeps the final angle after the animation ends.
	 */
	private void initAnimation() {
		rotate = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setFillAfter(true);
		rotate.setDuration(500);

		recoverRotate = new RotateAnimation(45f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		recoverRotate.setFillAfter(true);
		recoverRotate.setDuration(500);
	}

	/**
	 * Dim overlay sized to the screen width and full height, shown under the header row while a
	 * filter popup is open. onDismiss closes it together with the main popup.
	 */
	private PopupWindow popupWindow1;

	/**
	 * Popup kinds passed to showPopupWindow.
	 */
	private static final int TYPE_SPORT = 1;
	private static final int TYPE_DIS = 2;
	private static final int TYPE_COST = 3;
	private static final int TYPE_SORT = 4;

	private void dismissPopupWindow() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	/**
	 * Both popups are created on first use and then reused, and nothing happens while the main
	 * popup is already showing. The first switch sets content and size for the chosen filter. The
	 * second shows the overlay below the sport header, then the filter popup below its own header.
	 */
	private void showPopupWindow(int Type) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(mainActivity);
			// With a background drawable set, touches outside the popup and the back key can
			// dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(this);

			popupWindow1 = new PopupWindow(mainActivity);
			popupWindow1.setBackgroundDrawable(new BitmapDrawable());
			popupWindow1.setWidth( DisplayUtil.getScreenWidth());
			popupWindow1.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow1.setFocusable(true);
			popupWindow1.setOnDismissListener(this);
		}
		if (popupWindow != null && !popupWindow.isShowing()) {
			ImageView topImg = new ImageView(mainActivity);
			ImageView bottomImg = new ImageView(mainActivity);
			// Alpha 76 of 255, about 30 percent black, dims the content behind the open filter.
			bottomImg.setBackgroundColor(Color.argb(76, 0, 0, 0));
			switch (Type) {
			case TYPE_SPORT:
				popupWindow1.setContentView(bottomImg);
				popupWindow1.setAnimationStyle(R.style.PopupWindowAnimation);

				popupWindow.setWidth(LayoutParams.MATCH_PARENT);
				popupWindow.setHeight(LayoutParams.MATCH_PARENT);

				// sportView stays null until setSport runs after a successful fetch. On the first
				// tap the content is set and shown by setSport once the data arrives.
				popupWindow.setContentView(sportView);
				if (sportView != null) {
					popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
				}
				break;
			case TYPE_DIS:
				setDistance();
				// The distance popup is twice its header's width and seven 30dp rows tall, which
				// is 210dp converted to pixels.
				popupWindow.setWidth(disFilter.getWidth() * 2);
				int height = DisplayUtil.dip2px( 30);
				popupWindow.setHeight(height * 7);

				View viewDis = filterListViews;
				popupWindow1.setContentView(bottomImg);
				popupWindow1.setAnimationStyle(R.style.PopupWindowAnimation);

				popupWindow.setContentView(viewDis);
				popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
				break;
			case TYPE_COST:
				setCost();
				// The cost popup matches its header's width and wraps its list's height.
				popupWindow.setWidth(costFilter.getWidth());
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

				View viewCost = filterCostView;
				popupWindow1.setContentView(bottomImg);
				popupWindow1.setAnimationStyle(R.style.PopupWindowAnimation);

				popupWindow.setContentView(viewCost);
				popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
				break;
			case TYPE_SORT:
				setSort();

				popupWindow.setWidth(sortFilter.getWidth());
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

				View viewsort = sortView;
				popupWindow1.setContentView(bottomImg);
				popupWindow1.setAnimationStyle(R.style.PopupWindowAnimation);
				popupWindow.setContentView(viewsort);
				popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
				break;
			default:
				break;
			}
			switch (Type) {
			case TYPE_SPORT:
				popupWindow1.showAsDropDown(sportFilterParent);
				popupWindow.showAsDropDown(sportFilterParent);
				break;
			case TYPE_DIS:
				popupWindow1.showAsDropDown(sportFilterParent);
				popupWindow.showAsDropDown(disFilterParent);
				break;
			case TYPE_COST:
				popupWindow1.showAsDropDown(sportFilterParent);
				popupWindow.showAsDropDown(costFilterParent);
				break;
			case TYPE_SORT:
				popupWindow1.showAsDropDown(sportFilterParent);
				popupWindow.showAsDropDown(sortFilterParent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Inflates the sport panel once, then rebinds the expandable list to the current userSports on
	 * each call and expands every group. Group clicks are consumed so groups cannot collapse. The
	 * adapter receives mHandler, and message 4 with group and child in arg1 and arg2 reaches
	 * selectSport.
	 */
	private void setSport() {
		if (sportView == null) {
			sportView = (LinearLayout) LayoutInflater.from(mainActivity).inflate(R.layout.layout_sport_filter, null);
			text = (TextView) sportView.findViewById(R.id.all_sports);
			// The all-sports label selects (-1, -1), the no-filter case in selectSport.
			text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectSport(-1, -1);
				}
			});
		}

		ExpandableListView scroll = (ExpandableListView) sportView.findViewById(R.id.sports_expand);

		adapterEx = new BaseExpandableAdapter(mainActivity, userSports, mHandler);
		scroll.setAdapter(adapterEx);

		int count = scroll.getCount();
		for (int i = 0; i < count; i++) {
			scroll.expandGroup(i);
		}
		scroll.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		// Measures the list with unbounded specs to get its full expanded height, then sizes the
		// panel to screen width by that height.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		scroll.measure(w, h);
		int hl = scroll.getMeasuredHeight();
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DisplayUtil.getScreenWidth(), hl);
		sportView.setLayoutParams(param);

		// Needs popupWindow to exist already. onClick calls showPopupWindow in the same turn that
		// posts message 3, so the popup is created before this runs.
		popupWindow.setWidth(DisplayUtil.getScreenWidth());
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(sportView);
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWindow.showAsDropDown(sportFilterParent);
	}

	/**
	 * (-1, -1) means all sports: it marks the all-sports label selected, sends id "0" and clears
	 * the adapter's selection. Otherwise the event name and id come from userSports. Uses text, so
	 * setSport must have run first.
	 */
	private void selectSport(int groupPosition, int childPosition) {
		dismissPopupWindow();
		String title = "全部类目";
		if (groupPosition != -1) {
			text.setSelected(false);
			title = userSports.get(groupPosition).SportsInfo.get(childPosition).SportsEvents;
			sportEventIDAttr = userSports.get(groupPosition).SportsInfo.get(childPosition).SportsEventsID + "";
		} else {
			text.setSelected(true);
			sportEventIDAttr = "0";
			if (adapterEx != null) {
				adapterEx.setCurrentPositon(-1, -1);
			}
		}
		// Reloads only when the header title changes; picking the sport already shown just closes
		// the popup.
		if (!sportFilter.getText().toString().equals(title)) {
			doRefresh();
			sportFilter.setText(title);
		}
	}

	/**
	 * Builds the sort list once. The tapped option's position becomes sortAttr, so the order of
	 * these options defines the values sent, 0 to 2. Tapping the current option only closes the
	 * popup.
	 */
	private void setSort() {
		if (sortView == null) {
			sortView = (LinearLayout) LayoutInflater.from(mainActivity).inflate(R.layout.layout_sortfilter, null);
			ListView lv = (ListView) sortView.findViewById(R.id.lv);
			final List<String> sorts = new ArrayList<String>();
			sorts.add("附近");
			sorts.add("最新");
			sorts.add("价格");
			final FilterSortAdapter adapter = new FilterSortAdapter(mainActivity, sorts);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismissPopupWindow();
					if (position != adapter.getCurrentPosition()) {
						adapter.setCurrentPosition(position);
						sortAttr = position + "";
						doRefresh();
						sortFilter.setText(sorts.get(position));
						sortFilter.setTextColor(mainActivity.getResources().getColor(R.color.text_white));
					}
				}
			});
		}
	}

	/**
	 * Builds the two-column distance popup once. Picking a left entry swaps the right column to
	 * that entry's list from getRegions. Picking a right item sets disAttr, closes the popup and
	 * reloads if the label changed.
	 */
	private void setDistance() {
		if (filterListViews == null) {
			filterListViews = (RelativeLayout) LayoutInflater.from(mainActivity).inflate(R.layout.layout_doublelistfilter, null);
			ListView lv = (ListView) filterListViews.findViewById(R.id.left_list);
			final LeftFilterListDisAdapter adapter = new LeftFilterListDisAdapter(mainActivity, getLeftRegion());
			ListView lv2 = (ListView) filterListViews.findViewById(R.id.right_list);
			// The right column starts with the sub list at the left adapter's current position.
			cate = getRegions().get(adapter.getCurrentPosition());
			rightAdapter = new RightFilterListDisAdapter(mainActivity, cate);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					adapter.setCurrentPosition(position);
					disAttrLeft = position;
					rightAdapter.setRegion(getRegions().get(position));
				}

			});

			lv2.setAdapter(rightAdapter);
			lv2.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					rightAdapter.setCurrentPosition(position);
					// Whole city with its first item, the saved city itself, clears the filter.
					// Any other pick encodes left index and item id: nearby plus the 1km item
					// gives "1,1", and whole city with a district gives "0," plus that district's
					// id.
					if (disAttrLeft == 0) {
						if (position == 0) {
							disAttr = "";
						} else {
							disAttr = disAttrLeft + "," + rightAdapter.getItem(position).id;
						}
					} else {
						disAttr = disAttrLeft + "," + rightAdapter.getItem(position).id;
					}
					dismissPopupWindow();
					// Compares by item name, so choosing the label already shown closes the popup
					// without reloading.
					if (!disFilter.getText().toString().equals(rightAdapter.getItem(position).name)) {
						doRefresh();
						disFilter.setText(rightAdapter.getItem(position).name);
						disFilter.setTextColor(mainActivity.getResources().getColor(R.color.text_white));
					}
				}
			});
		}

	}

	/**
	 * Builds the cost list once; the tapped position becomes priceAttr, so the order of these
	 * options defines the values sent, 0 to 3.
	 */
	private void setCost() {
		if (filterCostView == null) {
			filterCostView = (LinearLayout) LayoutInflater.from(mainActivity).inflate(R.layout.layout_sortfilter, null);
			ListView lv = (ListView) filterCostView.findViewById(R.id.lv);
			final List<String> corts = new ArrayList<String>();
			corts.add("全部");
			corts.add("收费");
			corts.add("免费");
			corts.add("面议");
			final FilterSortAdapter adapter = new FilterSortAdapter(mainActivity, corts);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismissPopupWindow();
					if (adapter.getCurrentPosition() != position) {
						adapter.setCurrentPosition(position);
						priceAttr = position + "";
						doRefresh();
						costFilter.setText(corts.get(position));
						costFilter.setTextColor(mainActivity.getResources().getColor(R.color.text_white));
					}
				}
			});
		}
	}

	/**
	 * Fills subregions with the saved city, then the districts of the picker entry whose id equals
	 * the city's ID. Needs city, which getLocation sets. Any exception is swallowed, leaving
	 * subregions filled only as far as it got.
	 */
	public void getHangZhouRegion() {
		try {
			area_my.clear();
			CityPicker picker = new CityPicker(mainActivity);
			// If several entries share the id, the last one wins. area_my then refers to that
			// entry's own Array list.
			for (int i = 0; i < picker.area_my.size(); i++) {
				if (picker.area_my.get(i).getId().equals(city.ID+"") ) {
					area_my = picker.area_my.get(i).Array;
				}
			}
			Region reg = new Region();
			reg.id = city.ID+"";
			reg.name = city.Name ;
			subregions.add(reg);
			for (int i = 0; i < area_my.size(); i++) {
				Region region = new Region();
				region.id = area_my.get(i).getId();
				region.name = area_my.get(i).getName();
				subregions.add(region);
			}
			if (rightAdapter != null) {
				rightAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Appends the two left-column entries: whole city, backed by the live subregions list, and
	 * nearby, with five fixed radii with ids 0 to 4. Positions 0 and 1 line up with getLeftRegion.
	 */
	private List<Region> getRegions() {

		Region region1 = new Region();
		region1.subRegion = subregions;
		regions.add(region1);

		Region region2 = new Region();
		region2.subRegion = new ArrayList<Region>();
		region2.subRegion.add(new Region("0", "500m"));
		region2.subRegion.add(new Region("1", "1km"));
		region2.subRegion.add(new Region("2", "2km"));
		region2.subRegion.add(new Region("3", "3km"));
		region2.subRegion.add(new Region("4", "5km"));

		regions.add(region2);

		return regions;

	}

	/**
	 * Labels for the left column; their order must match the entries getRegions adds.
	 */
	public List<Region> getLeftRegion() {
		List<Region> regionLeft = new ArrayList<Region>();

		Region region1 = new Region();
		region1.name = "全城";
		regionLeft.add(region1);

		Region region2 = new Region();
		region2.name = "附近";
		regionLeft.add(region2);

		return regionLeft;
	}

	/**
	 * Runs on the handler after each request. Replace mode stops the pull indicator, shows the
	 * empty notice when result is null or empty, replaces all rows and reattaches the adapter.
	 * Append mode hides the footer and adds rows; an empty page leaves the grid unchanged.
	 */
	private void postResult() {
		if (mType == 1) {
			ptrstgv.onRefreshComplete();
			if (result != null && !result.isEmpty()) {
				none_activity.setVisibility(View.GONE);
			} else {
				none_activity.setVisibility(View.VISIBLE);
			}

			mAdapter.addItemTop(result);
			ptrstgv.setAdapter(mAdapter);
		} else if (mType == 2) {
			footerView.setVisibility(View.GONE);
			mAdapter.addItemLast(result);
		}

	}

	/**
	 * Static, with a weak reference, so queued or delayed messages do not keep the fragment alive;
	 * messages that arrive after it is gone are ignored. Codes: 0 loads the page in obj, 1
	 * delivers result, 3 fetches sports, 4 selects a sport from arg1 and arg2.
	 */
	public static class MHandler extends Handler {
		private WeakReference<FindMateModify> mOuter;

		public MHandler(FindMateModify activity) {
			mOuter = new WeakReference<FindMateModify>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FindMateModify outer = mOuter.get();
			if (outer == null) {
				return;
			}
			// The cast runs before the switch, so every message's obj must be null or a String.
			String page = (String) msg.obj;
			switch (msg.what) {
			case 0:
				outer.getList(page);
				break;
			case 1:
				outer.postResult();
				break;
			case 3:
				outer.getSport();
				break;
			case 4:
				outer.selectSport(msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Stops the pull indicator and shows the footer only for pages after 0. It requests only when
	 * connected and the activity's location status is 0 or 1. Status -1 re-posts the same message
	 * 0 at once, repeating the check until the status changes; other cases send nothing.
	 */
	private void getList(String StartNo) {
		ptrstgv.onRefreshComplete();
		if (!StartNo.equals("0")) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
		if (mainActivity != null) {
			int status = mainActivity.lacateSuccess();
			if (Utils.isConnect(mainActivity)) {
				if (status == 1 || status == 0) {
					AjaxParams params = new AjaxParams();
					String json = postInfoForDazi(StartNo);
					params.put("json", json);
					// Captured per request and compared in both callbacks against the latest
					// requestSeq.
					final int seq = ++requestSeq;
					ProtocolManager.getInstance(mainActivity).postJosn(UrlConfig.FINDDAZI, params, new AjaxCallBack<String>() {
								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									if (seq != requestSeq) {
										return;
									}
									// A failure stores null, which postResult treats as an empty
									// page.
									result = null;
									mHandler.sendEmptyMessage(1);
								}

								@Override
								public void onSuccess(String s) {
									super.onSuccess(s);
									if (seq != requestSeq) {
										return;
									}
									result = JsonParser.getInstance(mainActivity).getDaziList(s);
									mHandler.sendEmptyMessage(1);
								}
							});
				} else if (status == -1) {
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.obj = StartNo;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Holds the grid's rows. getItem returns only the position, so row clicks go through
	 * ViewHolder, which indexes mInfos directly.
	 */
	public class STGVAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<FindDazi> mInfos = new ArrayList<FindDazi>();
		private Context mContext;
		int w = 0;

		public STGVAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Appends a page and redraws; a null or empty page changes nothing.
		 */
		public void addItemLast(List<FindDazi> datas) {
			if (datas != null && !datas.isEmpty()) {
				mInfos.addAll(datas);
				notifyDataSetChanged();
			}
		}

		/**
		 * Replaces all rows. A null or empty list leaves the grid empty but still redraws, which
		 * is how an empty refresh clears old items.
		 */
		public void addItemTop(List<FindDazi> datas) {
			if (!mInfos.isEmpty())
				mInfos.clear();
			if (datas != null && !datas.isEmpty())
				mInfos.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mInfos == null ? 0 : mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates the row layout only when no recycled view is given and caches its child views
		 * in a ViewHolder tag. The holder's position is updated on every bind, so clicks act on
		 * the row it currently shows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.infos_list, null);
				holder.ac_pic = (RoundAngelImage) convertView.findViewById(R.id.ac_pic);
				holder.ac_nickname = (TextView) convertView.findViewById(R.id.ac_nickname);
				holder.ac_head = (ImageView) convertView.findViewById(R.id.ac_head);
				holder.ac_title = (TextView) convertView.findViewById(R.id.ac_title);
				holder.ac_add = (TextView) convertView.findViewById(R.id.ac_add);
				holder.ac_time = (TextView) convertView.findViewById(R.id.ac_time);
				holder.ac_cost = (TextView) convertView.findViewById(R.id.ac_cost);
				holder.ac_jion = (CircleButton) convertView.findViewById(R.id.ac_join);
				holder.ac_jioned = (CircleButton) convertView.findViewById(R.id.ac_joined);
				holder.img_have = (LinearLayout) convertView.findViewById(R.id.mate_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;
			holder.reset();
			return convertView;
		}

		/**
		 * Binds one row and serves as the click listener for all of that row's child views.
		 */
		class ViewHolder implements OnClickListener {
			RoundAngelImage ac_pic;

			ImageView ac_head;
			CircleButton ac_jion;
			CircleButton ac_jioned;
			TextView ac_nickname;
			TextView ac_title;
			TextView ac_add;
			TextView ac_time;
			TextView ac_cost;
			LinearLayout img_have;

			public int position;

			/**
			 * Binds mInfos at position: the cover image sized from its URL, the avatar, text
			 * fields, cost label and join-button state, then attaches the click listeners.
			 */
			public void reset() {
				FindDazi tmp = mInfos.get(position);
				if (tmp != null) {
					if (tmp.ActivityImageURL != null && !tmp.ActivityImageURL.isEmpty()) {
						String url = tmp.ActivityImageURL.get(0);
						// 1x1 is used when the URL carries no size.
						String wh = "1";
						String hs = "1";
						// the image size may be appended to the url as "?WIDTHxHEIGHT"
						if (url.contains("?")) {
							// Takes the text from the last "?". For example "...?640X480" becomes
							// "?640x480", giving wh "640" and hs "480". A non-numeric size there
							// makes parseInt below throw.
							String size = url.substring(url.lastIndexOf("?"));
							if (size.contains("x") || size.contains("X")) {
								if (size.contains("X")) {
									size = size.replace("X", "x");
								}
								wh = size.substring(1, size.indexOf("x"));
								hs = size.substring(size.indexOf("x") + 1);
							}
						}
						ac_pic.setImageWidth(Integer.parseInt(wh));
						ac_pic.setImageHeight(Integer.parseInt(hs));

						ProtocolManager.getInstance(mContext).disPlay(ac_pic, url, 7);
						img_have.setBackgroundColor(mContext.getResources().getColor(R.color.mate_top_bg));
					} else {
						// With no image, the plain background is used and any bitmap left from the
						// item this recycled row showed before is cleared.
						img_have.setBackgroundResource(R.drawable.img_list_bg_top);
						ac_pic.setImageBitmap(null);
					}

					ImageLoader.getInstance().displayImage(tmp.PhotoURL, ac_head, options);
					ac_nickname.setText(tmp.Organiser);
					ac_add.setText(tmp.ActivityAddress);
					ac_time.setText(tmp.ActivityPeriod);
					ac_title.setText(tmp.ActivityTitle);
					// Cost type "0" shows the price per person, "1" shows free, and any other
					// value shows negotiable.
					if ("0".equals(tmp.ActivityCostType)) {
						ac_cost.setText("￥" + tmp.ActivityCost + "/人");
					} else {
						if ("1".equals(tmp.ActivityCostType)) {
							ac_cost.setText("免费");
						} else {
							ac_cost.setText("面议");
						}
					}
					// Own items, where the phone numbers match, show no button. Otherwise Applied
					// "0" shows the apply button, and any other value, including null, shows the
					// applied button. A logged-out state or a null member always shows apply.
					if (WhApplication.isLogin) {
						if (member != null) {
							if (member.PhoneNum.equals(tmp.OrganiserRegisterPhoneNum)) {
								ac_jioned.setVisibility(View.GONE);
								ac_jion.setVisibility(View.GONE);
							} else {
								if (tmp.Applied != null && tmp.Applied.equals("0")) {
									ac_jion.setText("申请加入");
									ac_jion.setVisibility(View.VISIBLE);
									ac_jioned.setVisibility(View.GONE);
								} else {
									ac_jioned.setText("已 报 名");
									ac_jioned.setVisibility(View.VISIBLE);
									ac_jion.setVisibility(View.GONE);
								}

							}

						} else {
							ac_jion.setText("申请加入");
							ac_jion.setVisibility(View.VISIBLE);
							ac_jioned.setVisibility(View.GONE);
						}
					} else {
						ac_jion.setText("申请加入");
						ac_jion.setVisibility(View.VISIBLE);
						ac_jioned.setVisibility(View.GONE);
					}

					setclickListner();
				}
			}

			private void setclickListner() {

				ac_pic.setOnClickListener(this);
				ac_head.setOnClickListener(this);
				ac_nickname.setOnClickListener(this);
				ac_title.setOnClickListener(this);
				ac_time.setOnClickListener(this);
				ac_add.setOnClickListener(this);
				ac_cost.setOnClickListener(this);

				ac_jion.setOnClickListener(this);
				ac_jioned.setOnClickListener(this);
			}

			/**
			 * The apply button opens the join screen with the whole item when logged in, or the
			 * login screen otherwise. Every other view, including the applied button, opens the
			 * item's detail screen with its ActivityID and entrance "0".
			 */
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ac_join:
					if (WhApplication.isLogin) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("DaziInfo", (Serializable) mInfos.get(position));
						turnToNextActivity(ApplyJoinDaziActivity.class, bundle);
					} else {
						goLogin();
					}
					break;
				default:
					String daziID = mInfos.get(position).ActivityID;
					Bundle bundle = new Bundle();
					bundle.putString("DaziID", daziID);
					bundle.putString("Entance", "0");
					turnToNextActivity(FindMatesInfoActivity.class, bundle);
					break;
				}
			}

		}

	}

	/**
	 * Reloads saved location and city JSON. postInfoForDazi calls it before every request, so a
	 * city change made elsewhere applies to the next load.
	 */
	private void getLocation() {
		String lastLocaCity = SettingUtil.getInstance(mainActivity).getLocation();
		locateInfo = JsonParser.getInstance(mainActivity).jsonToObject(lastLocaCity, CityEntity.class);
		String cityJson = SettingUtil.getInstance(mainActivity).getCity();
		city = JsonParser.getInstance(mainActivity).jsonToObject(cityJson, CityEntity.class);
	}

	/**
	 * Queues the load on the handler instead of calling getList directly. index becomes the page
	 * string, and type selects replace (1) or append (2) in postResult.
	 */
	private void AddItemToContainer(int index, int type) {
		String StartNo = index + "";
		mType = type;
		Message msg = mHandler.obtainMessage();
		msg.what = 0;
		msg.obj = StartNo;
		mHandler.sendMessage(msg);
	}

	/**
	 * Builds the request: phone number only when logged in, distance parent and child from disAttr
	 * (default "0" and empty), coordinates from the saved location, and the sport, sort, page,
	 * city ID and price filters.
	 */
	public String postInfoForDazi(String StartNo) {
		getLocation();

		String PhoneNum = "";
		if (WhApplication.isLogin) {
			PhoneNum = SettingUtil.getInstance(mainActivity).getUserName();
		}
		String ParentSiftMode = "0";
		String ChildSiftMode = "";

		if (!disAttr.equals("")) {
			// Splits by position, assuming one digit before the comma: "1,3" gives parent "1" and
			// child "3".
			ParentSiftMode = disAttr.substring(0, 1);
			ChildSiftMode = disAttr.substring(2);
		}

		// Fixed coordinates, used only when no saved location exists.
		String CurLongitude = "120.204561";
		String CurLatitude = "30.214941";
		if (locateInfo != null) {
			CurLongitude = locateInfo.Lontitude + "";
			CurLatitude = locateInfo.Latitude + "";
		}
		String SportsEventID = sportEventIDAttr;
		String FilterSortMode = sortAttr;

		String postInfoForVenueList = JsonUtil.postInfoForGetList(PhoneNum, SportsEventID, CurLongitude, CurLatitude, FilterSortMode, StartNo,
				city.ID+"", ParentSiftMode, ChildSiftMode, priceAttr, "", "");
		return postInfoForVenueList;
	}

	/**
	 * Each header ignores fast repeat taps. The sport header posts a sport fetch when none are
	 * loaded, and its popup then appears through setSport. The distance header rebuilds city
	 * districts when subregions is empty, which is the case after every onPause.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dazi_rd1:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				// Message 3 is handled only after this method returns, so showPopupWindow below
				// has already created the popup that setSport uses.
				if (userSports == null || userSports.isEmpty()) {
					mHandler.sendEmptyMessage(3);
				}
				showPopupWindow(TYPE_SPORT);
			}
			break;
		case R.id.dazi_rd2:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				if (subregions == null || subregions.isEmpty()) {
					getHangZhouRegion();
				}
				showPopupWindow(TYPE_DIS);
			}
			break;
		case R.id.dazi_rd3:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				showPopupWindow(TYPE_COST);
			}
			break;
		case R.id.dazi_rd4:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				showPopupWindow(TYPE_SORT);
			}
			break;
		case R.id.publish_dazi:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				// Publishing needs login; otherwise the login screen opens.
				if (WhApplication.isLogin) {
					turnToNextActivity(PublishDaziActivity.class);
				} else {
					goLogin();
				}


			}

			break;
		}
	}

	private void goLogin() {
		turnToNextActivity(LoginActivity.class);
	}

	/**
	 * Scrolls to the top, resets paging to 0 and queues a replacing load. Every filter change and
	 * pull refresh goes through here.
	 */
	private void doRefresh() {
		ptrstgv.scrollTo(0, 0);
		currentPage = 0;
		AddItemToContainer(currentPage, 1);
	}

	/**
	 * Shared by both popups. It closes the dim overlay, sets all header labels to white, clears
	 * header backgrounds, and for whichFilterShow values 0 to 3 resets that arrow image, rotates
	 * it back and sets the value to -1.
	 */
	@Override
	public void onDismiss() {
		if (popupWindow1 != null) {
			popupWindow1.dismiss();
		}
		if (sportFilter != null) {
			sportFilter.setTextColor(mainActivity.getResources().getColor(R.color.text_white));
		}
		if (disFilter != null) {
			disFilter.setTextColor(mainActivity.getResources().getColor(R.color.text_white));
		}
		if (sortFilter != null) {
			sortFilter.setTextColor(mainActivity.getResources().getColor(R.color.text_white));
		}
		if (costFilter != null) {
			costFilter.setTextColor(mainActivity.getResources().getColor(R.color.text_white));
		}
		sportFilterParent.setBackgroundColor(mainActivity.getResources().getColor(R.color.transparent));
		disFilterParent.setBackgroundColor(mainActivity.getResources().getColor(R.color.transparent));
		sortFilterParent.setBackgroundColor(mainActivity.getResources().getColor(R.color.transparent));
		costFilterParent.setBackgroundColor(mainActivity.getResources().getColor(R.color.transparent));

		if (whichFilterShow == 0) {
			sportFilterImg.setImageResource(R.drawable.sanjiao_normal);
			sportFilterImg.startAnimation(recoverRotate);

			whichFilterShow = -1;
		} else if (whichFilterShow == 1) {
			disFilterImg.setImageResource(R.drawable.sanjiao_normal);
			disFilterImg.startAnimation(recoverRotate);

			whichFilterShow = -1;
		} else if (whichFilterShow == 2) {
			costFilterImg.setImageResource(R.drawable.sanjiao_normal);
			costFilterImg.startAnimation(recoverRotate);

			whichFilterShow = -1;
		} else if (whichFilterShow == 3) {
			sortFilterImg.setImageResource(R.drawable.sanjiao_normal);
			sortFilterImg.startAnimation(recoverRotate);

			whichFilterShow = -1;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared so the district list is rebuilt from the current city on the next
		// distance-header tap.
		if (subregions != null) {
			subregions.clear();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
