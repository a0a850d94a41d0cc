/*
 * Shows the current city's sports venues, either as a pull-to-refresh list (modes 0 and 1) or as
 * markers on a Baidu map (mode 2), and opens a venue's detail screen when one is picked. onStart
 * calls init, which injects the views, creates the handler and calls initView. initView chooses
 * the mode, wires the listeners and sends the first reFresh. reFresh and loadMore post the filter
 * values built by postInfoForVenue, and their callbacks fill venueLists or venueMap before modify
 * or initMap redraws. A tapped row or marker popup goes through getVenueType, whose reply picks
 * one of two detail activities; failed calls are retried through MyHandler.
 */
package com.valredex.sports.fragment;

import com.valredex.sports.config.UrlConfig;
import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.VenueActivity;
import com.valredex.sports.activity.VenueInfoActivity;
import com.valredex.sports.adapter.RecommendAdapter;
import com.valredex.sports.db.CacheFileUtils;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.FilterLayout;
import com.valredex.sports.view.SportsCateLayout;
import com.valredex.sports.view.VPullListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The marker clicks that matter are handled by the listener installed in setMarkerClick, not by
 * this class's onMarkerClick.
 */
public class FindVenuesFragment extends BaseFragment implements View.OnClickListener,
		VPullListView.OnRefreshLoadingMoreListener, FilterLayout.OnSelectListener, SportsCateLayout.OnSelectListener,
		VPullListView.ListViewScrollListener, AdapterView.OnItemClickListener, BaiduMap.OnMarkerClickListener {
	public static final String TAG = "findvenues";
	/**
	 * Backing list of the RecommendAdapter built once in initAdapter, so it is cleared and
	 * refilled in place rather than replaced, keeping the adapter pointed at current data.
	 */
	private List<SimpleVenues> venueLists = new ArrayList<SimpleVenues>();
	@ViewInject(id = R.id.filter)
	private FilterLayout filter;
	@ViewInject(id = R.id.shouye_list)
	private VPullListView lv;
	private RecommendAdapter recommendAdapter;
	/**
	 * Last page parsed from a list reply; set to null by onRefresh and onLoadMore until the next
	 * reply arrives.
	 */
	private List<SimpleVenues> venueListsNew;
	/**
	 * Venues for map mode; the marker for index i gets zIndex i + 1 so a click can find its venue
	 * again.
	 */
	private List<SimpleVenues> venueMap;// 地图模式用到
	/**
	 * Next page number, sent as StartNo; reFresh resets it to 0 and it only grows when a reply
	 * holds at least one venue.
	 */
	private int p;
	@ViewInject(id = R.id.list_null)
	TextView list_null;
	@ViewInject(click = "onClick", id = R.id.mode_change)
	ImageView mode_change;
	@ViewInject(click = "onClick", id = R.id.mode_map)
	ImageView mode_map;
	@ViewInject(id = R.id.venuelist)
	LinearLayout venuelist;
	/**
	 * Kept across view recreations so onCreateView can hand back the same inflated tree.
	 */
	View root;
	private MyHandler handler;
	/**
	 * Counts consecutive getVenueType failures; it allows up to two retries and is reset on
	 * success or after the last failure.
	 */
	private int reTry = 0;
	SimpleVenues venue;
	/**
	 * Set once the map has been shown, so returning to mode 0 sends a new list request, because
	 * map replies fill venueMap and not venueLists.
	 */
	boolean flag = false;
	/**
	 * 0 and 1 are the two list styles passed to the adapter and 2 is the map; changeMode cycles 0,
	 * 1, 2, 0.
	 */
	int mode = 0;// 显示模式改变
	BaiduMap mBaiduMap;// 地图显示
	private InfoWindow mInfoWindow;// 弹出消息提示框
	ImageView msg_point;
	MapView mMapView = null;
	@ViewInject(id = R.id.mapview)
	FrameLayout mapview;
	Date curDate = new Date(System.currentTimeMillis());

	public static FindVenuesFragment newInstance(Bundle bundle) {
		FindVenuesFragment f = new FindVenuesFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SDK initialization needs a context, so it is skipped if the fragment is not attached
		// yet.
		if (getActivity() != null) {
			SDKInitializer.initialize(getActivity().getApplicationContext());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On reuse, root is detached from its previous parent first, because a View may only have
		// one parent.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_findvenues, container, false);
			mMapView = (MapView) root.findViewById(R.id.bmapView);
		} else {
			ViewGroup p = (ViewGroup) root.getParent();
			if (p != null) {
				// This removes every child of the old parent, not only root.
				p.removeAllViewsInLayout();
			}
		}
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		init();
	}

	/**
	 * Runs on every onStart, so injection, the new handler, the listeners and a fresh request are
	 * repeated each time the fragment starts.
	 */
	private void init() {
		String sportID = "0";
		try {
			// The sport filter falls back to "0" if the settings lookup throws.
			sportID = SettingUtil.getInstance(getActivity().getApplicationContext()).getSportID();
		} catch (Exception e) {
		}
		// Must run before any injected field is used; filter, lv and the mode views are null until
		// then.
		FinalActivity.initInjectedView(this, root);
		handler = new MyHandler(this);
		filter.setSportAttr(sportID);
		mode_change.setOnClickListener(this);
		mode_map.setOnClickListener(this);
		initView();
	}

	/**
	 * These casts require the host activity to be a MainActivity.
	 */
	private void initView() {
		((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).imgTitle.setVisibility(View.INVISIBLE);
		((MainActivity) getActivity()).txtTitle.setText("订场馆");
		// initMode must come before initAdapter and reFresh, because both read mode, which picks
		// the URL and the last request argument.
		initMode();
		lv.setOnRefreshListener(this);
		lv.setOnSorllListener(this);
		filter.setOnSelectListener(this);
		initAdapter();// 初始化列表模式
		reFresh();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// List positions run one above the venueLists index: the first venue arrives as
				// position 1 and maps to index 0.
				venue = venueLists.get(position - 1);
				// Records the sport currently selected in the filter on the venue before it is
				// passed on.
				venue.SportsEventsID = filter.getSportAttr();
				getVenueType(venue);// 先判断是否支持逆向,再跳转
			}
		});
	}

	// 初始化列表模式
	private void initAdapter() {
		// The adapter is created once; later calls only push the current mode and notify it.
		if (getActivity() != null) {
			if (recommendAdapter == null) {
				recommendAdapter = new RecommendAdapter(getActivity(), venueLists);
				lv.setAdapter(recommendAdapter);
			} else {
				recommendAdapter.setMode(mode);// 列表、普通模式切换
				recommendAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mode_change:
			changeMode();
			break;
		case R.id.mode_map:
			changeMode();
			break;
		}
	}

	/**
	 * Only one hard-coded city restores its cached mode; a missing or empty cache value there
	 * gives 0, and every other city always starts in map mode.
	 */
	private void initMode() {
		if (getActivity() != null) {
			// 杭州读取缓存的模式（默认普通），其他城市默认为地图
			if (WhApplication.cityEn.Name.equals("杭州")) {
				String modeString = CacheFileUtils.readLocalCacheStr(getActivity(), "findvenuesMode");
				if (modeString != null && !modeString.equals("")) {
					// Throws NumberFormatException if the cached text is not a number.
					mode = Integer.parseInt(modeString);
				} else {
					mode = 0;// 默认普通模式
				}
			} else {
				mode = 2;// 默认地图模式
			}
			if (mode == 0) {
				mapview.setVisibility(View.GONE);
				venuelist.setVisibility(View.VISIBLE);
				mode_change.setImageResource(R.drawable.venue_normal);
			} else if (mode == 1) {
				mapview.setVisibility(View.GONE);
				venuelist.setVisibility(View.VISIBLE);
				mode_change.setImageResource(R.drawable.venue_list);
			} else if (mode == 2) {
				flag = true;
				mapview.setVisibility(View.VISIBLE);
				venuelist.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the list request from the filter and the city's coordinates and ID, with page used as
	 * StartNo.
	 */
	public AjaxParams postInfoForVenue(int page) {
		String disFilter = filter.getDisAttr();
		String ParentSiftMode = "0";
		String ChildSiftMode = "";
		// A non-empty distance filter is split into its first character and everything from index
		// 2 on, skipping index 1: "1_3000" gives "1" and "3000". A non-empty value needs at least
		// two characters, or substring(2) throws. An empty value gives "0" and "".
		if (!disFilter.equals("")) {
			ParentSiftMode = disFilter.substring(0, 1);
			ChildSiftMode = disFilter.substring(2);
		}
		String SportsEventsID = filter.getSportAttr();
		String CurLongitude = "" + WhApplication.cityEn.Lontitude;
		String CurLatitude = "" + WhApplication.cityEn.Latitude;
		String SortMode = filter.getSortAttr();
		String StartNo = "" + page;
		// The ninth argument is 0 for both list modes and 1 for map mode.
		return JsonUtil.postInfoGetList(SportsEventsID, CurLongitude, CurLatitude, "" + WhApplication.cityEn.ID, SortMode,
				StartNo, ParentSiftMode, ChildSiftMode, (mode < 2 ? 0 : 1), 0); // 模式
	}

	// 切换列表显示模式
	private void changeMode() {
		if (getActivity() != null) {
			// Advances cyclically, for example 2 + 1 = 3, 3 % 3 = 0; the new mode is cached for
			// initMode.
			mode++;
			mode = mode % 3; // 取余
			CacheFileUtils.saveCacheString(getActivity(), "findvenuesMode", "" + mode);
			switch (mode) {
			case 0:
				mode_change.setImageResource(R.drawable.venue_normal);
				mapview.setVisibility(View.GONE);
				venuelist.setVisibility(View.VISIBLE);
				// Modes 0 and 1 show the same list data in different styles, so a reload is only
				// needed after the map has been shown.
				if (flag) {
					reFresh();
				}
				recommendAdapter.setMode(mode);
				break;
			case 1:
				mode_change.setImageResource(R.drawable.venue_list);
				recommendAdapter.setMode(mode);// 更新adapter里面确定的模式
				break;
			case 2:
				// Map mode always requests fresh data, since venueMap is only filled by a refresh
				// made while mode is 2.
				flag = true;
				venuelist.setVisibility(View.GONE);
				mapview.setVisibility(View.VISIBLE);
				reFresh();
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		list_null.setVisibility(View.GONE);
		venueListsNew = null;
		reFresh();
	}

	public void reFresh() {
		if (getActivity() != null) {
			// Refreshing always restarts at page 0; map mode uses VENUELIST_2 and both list modes
			// use VENUELIST_1.
			p = 0;
			if (mode == 2) {
				ProtocolManager.getInstance(getActivity())
						.postJosn(UrlConfig.VENUELIST_2, postInfoForVenue(p),
								refreshCallBack);
			} else {
				ProtocolManager.getInstance(getActivity())
						.postJosn(UrlConfig.VENUELIST_1, postInfoForVenue(p),
								refreshCallBack);
			}
			((WHBaseActivity) getActivity()).showMyDialog();
		}
	}

	@Override
	public void onLoadMore() {
		venueListsNew = null;
		loadMore();
	}

	private void loadMore() {
		if (getActivity() != null) {
			// Load-more always pages through VENUELIST_1 from the current p.
			if (venueListsNew != null) {
				venueListsNew.clear();
			}
			ProtocolManager.getInstance(getActivity())
					.postJosn(UrlConfig.VENUELIST_1, postInfoForVenue(p),
							loadMoreCallBack);
			((WHBaseActivity) getActivity()).showMyDialog();
		}
	}

	AjaxCallBack<String> refreshCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			if (getActivity() != null) {
				((WHBaseActivity) getActivity()).disMissDialog();
				// The branch is chosen by mode when the reply arrives, not by the mode used to
				// send the request.
				if (mode == 0 || mode == 1) {
					venueListsNew = JsonParser.getInstance(getActivity()).getVenuesList(t);
					if (venueListsNew != null && !venueListsNew.isEmpty()) {
						p++;
						// A full page of 20 venues passes false, leaving loading more enabled.
						if (venueListsNew.size() == 20) {
							lv.onLoadMoreComplete(false);
						}
					}
					if (venueLists != null) {
						venueLists.clear();
					}
					if (venueListsNew != null) {
						venueLists.addAll(venueListsNew);
					}
					modify();
				} else if (mode == 2) {
					if (venueMap != null) {
						venueMap.clear();
					}
					// An empty or null venueMap still leads to initMap, which then shows no venue
					// markers.
					venueMap = JsonParser.getInstance(getActivity()).getVenuesList(t);
					initMap();
				}
				// Called in map mode too, so the pull list leaves its refreshing state whatever
				// the mode.
				lv.onRefreshComplete();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			if (getActivity() != null) {
				((WHBaseActivity) getActivity()).disMissDialog();
				Toast.makeText(getActivity().getApplicationContext(), R.string.connect_fail, Toast.LENGTH_SHORT).show();
				lv.onRefreshComplete();
			}
		}
	};

	AjaxCallBack<String> loadMoreCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			if (getActivity() != null) {
				((WHBaseActivity) getActivity()).disMissDialog();
				venueListsNew = JsonParser.getInstance(getActivity()).getVenuesList(t);
				if (venueListsNew != null && !venueListsNew.isEmpty()) {
					p++;
					venueLists.addAll(venueListsNew);
				}
				// Paging ends (true) when the reply is null or holds fewer than 20 venues: 12
				// results give true, exactly 20 give false.
				lv.onLoadMoreComplete(venueListsNew == null || venueListsNew.size() < 20);
				modify();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			if (getActivity() != null) {
				((WHBaseActivity) getActivity()).disMissDialog();
				// A failed page keeps loading more enabled, and p is unchanged so the same page is
				// asked for next time.
				lv.onLoadMoreComplete(false);
			}
		}
	};

	/**
	 * Centers the map on the city at zoom 10, marks the city center, installs the marker click
	 * handler and then adds one marker per venue.
	 */
	private void initMap() {
		// 初始化地图
		mBaiduMap = mMapView.getMap();
		mBaiduMap.clear();
		// 设置地图中心点以及缩放级别
		LatLng cenpt = new LatLng(WhApplication.cityEn.Latitude, WhApplication.cityEn.Lontitude);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(10).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		// 构建Marker图标
		BitmapDescriptor bitmapMY = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions optionMY = new MarkerOptions().position(cenpt).icon(bitmapMY);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(optionMY);
		setMarkerClick();
		// 添加标志物
		if (venueMap != null) {
			for (int i = 0; i < venueMap.size(); i++) {
				SimpleVenues sim = venueMap.get(i);
				LatLng point = new LatLng(sim.Location.lat, sim.Location.lon);
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
				// The zIndex carries the list index plus one: the venue at i = 2 gets zIndex 3,
				// which the click handler turns back into position 2.
				OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(i + 1);// 存一个标记值
				mBaiduMap.addOverlay(option);
			}
		} else {
			// With no venue data this also removes the city-center marker added above.
			mBaiduMap.clear();
		}
	}

	private void setMarkerClick() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				if (getActivity() != null) {
					TextView text = new TextView(getActivity());
					text.setBackgroundResource(R.drawable.popup);
					ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
							ActionBar.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					text.setLayoutParams(params);
					// Undoes the + 1 from initMap; a marker whose derived position falls outside
					// venueMap opens no popup.
					final int position = marker.getZIndex() - 1;
					if (venueMap == null || position < 0 || position >= venueMap.size()) {
						return true;
					}
					text.setText(venueMap.get(position).VenueName);
					text.setTextColor(getResources().getColor(R.color.common_button));
					text.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							venue = venueMap.get(position);
							// The popup text, when tapped, sets the shared venue field before the
							// lookup, because goVenueInfo reads that field.
							getVenueType(venue);
						}
					});
					LatLng ll = marker.getPosition();
					// The popup is drawn 47 pixels vertically offset from the marker position.
					mInfoWindow = new InfoWindow(text, ll, -47);
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	private void modify() {
		// Only list modes touch the empty message and the adapter; map mode is redrawn by initMap.
		if (getActivity() != null && (mode == 0 || mode == 1)){ //普通或者列表模式
			if (venueLists.isEmpty()) {
				list_null.setVisibility(View.VISIBLE);
				// The no-results text is only set when a connection is present; otherwise the
				// label keeps its existing text.
				if (Utils.isConnect(getActivity())) {
					list_null.setText("当前条件下暂时没有合适场馆，试试其他条件吧~");
				}
			} else {
				list_null.setVisibility(View.GONE);
			}
			initAdapter();// 刷新adapter
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The map's lifecycle is forwarded only after initMap has run, since mBaiduMap is set
		// there.
		if (mBaiduMap != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBaiduMap != null) {
			mMapView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	private void backFinish() {
		recycle();
		filter.recycle();
	}

	private void recycle() {
		try {
			System.gc();
		} catch (Exception e) {
		}
	}

	@Override
	public void onGoTop(boolean isGoTop) {
	}

	@Override
	public void onSelect() {
		// A filter selection goes through the pull list's own refresh rather than calling reFresh
		// directly.
		lv.refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive; message 1 repeats
	 * getVenueType for the current venue field.
	 */
	static class MyHandler extends Handler {
		private WeakReference<FindVenuesFragment> mOuter;

		public MyHandler(FindVenuesFragment activity) {
			mOuter = new WeakReference<FindVenuesFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FindVenuesFragment outer = mOuter.get();
			switch (msg.what) {
			case 1:
				outer.getVenueType(outer.venue);
				break;

			}
			super.handleMessage(msg);

		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	// 判断逆向的方法
	private void getVenueType(SimpleVenues venue) {
		if (getActivity() != null) {
			final String venueID = venue.VenueID;
			ProtocolManager.getInstance(getActivity())
					.getJson(
							UrlConfig.GetReversable + "?AppVer=A" + WhApplication.AppVer
									+ "&WHID=" + WhApplication.WHID + "&VenueID=" + venueID,
							new AjaxCallBack<String>() {
								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									// The counter is shared by all lookups: fail, fail, fail makes
									// three attempts in total and then resets to 0 with no further
									// retry.
									if (reTry < 2) {
										reTry++;
										handler.sendEmptyMessage(1);
									} else {
										reTry = 0;
									}
								}

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									reTry = 0;
									String isReversable = JsonParser.getInstance(getActivity()).getReversable(t);
									if (isReversable.equals("1")) {
										goVenueInfo(1);
									} else {
										goVenueInfo(0);
									}
								}
							});
		}
	}

	// 跳转至场馆信息界面
	private void goVenueInfo(int type) {
		// Sends the venue field, not the argument given to getVenueType, so callers must set venue
		// first, as both do.
		Bundle bundle = new Bundle();
		bundle.putSerializable("venueId", venue);
		bundle.putString("Entrance", "1");
		if (type == 0) {
			turnToNextActivity(VenueActivity.class, bundle);
		} else if (type == 1) {
			turnToNextActivity(VenueInfoActivity.class, bundle);
		}
	}

}
