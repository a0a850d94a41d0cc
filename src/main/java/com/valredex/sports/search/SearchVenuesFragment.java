/*
 * Shows venue search results in a paged list, loading each page by keyword and location and adding
 * it to one growing list. The view is inflated once and reused; setup reads the stored location,
 * binds the adapter to that list and requests the first page. The page callback appends results,
 * moves the page counter on and calls modify, which shows the empty text or refreshes the adapter.
 * Tapping a row asks the server whether the venue is reservable, retrying up to twice through the
 * handler, then opens one of two activities.
 */
package com.valredex.sports.search;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.VenueActivity;
import com.valredex.sports.activity.VenueInfoActivity;
import com.valredex.sports.adapter.VenueListPicAdapter;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.fragment.BaseFragment;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.FilterLayout;
import com.valredex.sports.view.VPullListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchVenuesFragment extends BaseFragment implements View.OnClickListener,
		VPullListView.OnRefreshLoadingMoreListener, FilterLayout.OnSelectListener,
		VPullListView.ListViewScrollListener ,AdapterView.OnItemClickListener {

	public final static String TAG = "searchvenues";


	@ViewInject(id = R.id.shouye_list)
	private VPullListView lv;

	@ViewInject(id = R.id.list_null)
	TextView list_null;
	private VenueListPicAdapter venueListPicAdapter;
	private List<SimpleVenues> venueListsNew;
	/**
	 * Holds every page received so far; the adapter is built on this same list, so appends show
	 * after notifyDataSetChanged.
	 */
	private List<SimpleVenues> venueLists = new ArrayList<SimpleVenues>();
	private CityEntity locateInfo;
	private View root;
	/**
	 * Page number sent as StartNo; it only grows when a page brings at least one venue, so an
	 * empty or failed page is asked for again on the next load.
	 */
	private int p = 0;
	boolean flag = true;
	private SimpleVenues venue;
	/**
	 * Counts failed reservability requests in a row; set back to 0 on success or after giving up.
	 */
	private int reTry = 0;
	public static SearchVenuesFragment newInstance(Bundle bundle) {
		SearchVenuesFragment searchVenuesFragment = new SearchVenuesFragment();
		searchVenuesFragment.setArguments(bundle);
		return searchVenuesFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cached root keeps the list and its data when the view is created again; a reused
		// root is first removed from its old parent, since a view can have only one.
		if (root == null) {
			root = inflater.inflate(R.layout.layout_searchvenues, container,
					false);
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
		// Must run first: it fills lv and list_null from their @ViewInject ids.
		FinalActivity.initInjectedView(this, root);
		
		lv.setOnRefreshListener(this);
		// Location is read before loadMore because postInfoForVenue builds the request from
		// locateInfo.
		getLocation();
		initAdapter();

		loadMore();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// the list has a header row in front of the data
				venue = venueLists.get(position-1);
				venue.SportsEventsID = "0";
				getVenueType(venue);
			}
		});

	}

	private void getLocation() {
		String str = SettingUtil.getInstance(getActivity().getApplicationContext()).getLocation();
		locateInfo = (CityEntity) JsonParser.getInstance(
				getActivity().getApplicationContext()).jsonToObject(str,
				CityEntity.class);
	}

	private void initAdapter() {
		// The adapter is created once over venueLists; later calls only notify it of changes.
		if (venueListPicAdapter == null) {
			venueListPicAdapter = new VenueListPicAdapter(getActivity(),
					venueLists, 0);
			
			lv.setAdapter(venueListPicAdapter);
		} else {

			venueListPicAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {

	}

	public AjaxParams postInfoForVenue(int page) {
		String CurLongitude, Latitude;
		// Without a stored location, fixed coordinate strings are sent instead.
		if (locateInfo != null) {
			CurLongitude = (locateInfo.Lontitude) + "";
		} else {
			CurLongitude = "120.204561";
		}
		if (locateInfo != null) {
			Latitude = (locateInfo.Latitude) + "";
		} else {
			Latitude = "30.214941";
			}
		String StartNo = (page) + "";
		// The keyword is read at request time, so each page uses whatever SearchActivity.keyWord
		// holds then.
		String keyWord = SearchActivity.keyWord;
		return JsonUtil.postSearchVenueInfoFor(CurLongitude, Latitude, StartNo, keyWord);
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh sends no request; it only ends the refresh state.
		lv.onRefreshComplete();
	}

	@Override
	public void onLoadMore() {
		list_null.setVisibility(View.GONE);
		venueListsNew = null;
		loadMore();
	}

	AjaxCallBack<String> loadMoreCallBack = new AjaxCallBack<String>() {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// Errors while closing the dialog are ignored, for example when getActivity returns
			// null or another activity type.
			try {
				((WHBaseActivity) getActivity()).disMissDialog();
			} catch (Exception e) {
			}
			lv.onLoadMoreComplete(false);
		
		}

		@Override
		public void onSuccess(String t) {
			try {
				((WHBaseActivity) getActivity()).disMissDialog();
			} catch (Exception e) {
			}
			
			venueListsNew = JsonParser.getInstance(getActivity())
					.getVenuesList(t);
			if (venueListsNew != null && !venueListsNew.isEmpty()) {
				p++;
				// A page of fewer than 20 (e.g. 12) passes true; a full page of 20 passes false,
				// and so does an empty reply, like a failure.
				if (venueListsNew.size()< 20 ) {
					lv.onLoadMoreComplete(true);
				} else {
					lv.onLoadMoreComplete(false);
				}
				venueLists.addAll(venueListsNew);
			} else {
				lv.onLoadMoreComplete(false);
			}
			// Runs even when nothing came back, so an empty search shows its message.
			modify();
		}

	};

	private void loadMore() {
		if (venueListsNew != null) {
			venueListsNew.clear();
		}
		AjaxParams params = new AjaxParams();
		// p is the first page not yet received.
		params = postInfoForVenue(p);
		((WHBaseActivity) getActivity()).showMyDialog();
		ProtocolManager.getInstance(getActivity()).postJosn(
				UrlConfig.SearchVenue2, params, loadMoreCallBack);
		((WHBaseActivity) getActivity()).showMyDialog();
	}

	@Override
	public void onSelect() {

	}

	private void modify() {
		
		if (venueLists.isEmpty()) {
			list_null.setVisibility(View.VISIBLE);
			// The message text is only set when connected; otherwise list_null keeps the text from
			// its layout.
			if(Utils.isConnect(lv.getContext()))
			list_null.setText("抱歉，没有相关信息，试试其他搜索词吧！");
		} else {
			list_null.setVisibility(View.GONE);
		}
		initAdapter();
	}

	@Override
	public void onGoTop(boolean isGoTop) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	private MyHandler handler = new MyHandler(this);
	static class MyHandler extends Handler {

		/**
		 * A weak reference keeps queued messages from holding the fragment.
		 */
		private WeakReference
				<SearchVenuesFragment> mOuter;

		public MyHandler(SearchVenuesFragment activity) {
			mOuter = new WeakReference
					<SearchVenuesFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			SearchVenuesFragment outer = mOuter.get();

			switch (msg.what) {
			// Sent by getVenueType on failure; repeats the request for the venue last tapped.
			case 1:
				// retry the venue type request
				outer.getVenueType(outer.venue);
				break;
			}
			super.handleMessage(msg);

		}

	}
	/**
	 * Sends a GET with app version, WHID and venue id; a reply of "1" opens VenueInfoActivity,
	 * anything else VenueActivity.
	 */
	private void getVenueType(SimpleVenues venue) {
		String venueID = venue.VenueID;

		ProtocolManager
				.getInstance(getActivity().getApplicationContext())
				.getJson(
						UrlConfig.GetReversable + "?AppVer=A"
								+ WhApplication.getAppVer() + "&WHID="
								+ WhApplication.getWHID() + "&VenueID="
								+ venueID, new AjaxCallBack<String>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// Failures at reTry 0 and 1 schedule a retry; the third resets
								// reTry to 0 and stops, so there are at most three attempts.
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
								if (JsonParser
										.getInstance(getActivity().getApplicationContext())
										.getReversable(t).equals("1")) {
									goVenueInfo(1);
									
								} else {

									goVenueInfo(0);
								}
							}
						});

	}
	 /**
	  * Reads the venue field (the last tapped row), not a parameter; a type other than 0 or 1
	  * opens nothing.
	  */
	 private  void goVenueInfo(int type) {
			Bundle bundle = new Bundle();
			bundle.putString("VenueID", venue.VenueID);
			bundle.putString("VenueName", venue.VenueName);
			bundle.putString("Entrance", "2");
			if (type == 0) {
				turnToNextActivity(VenueActivity.class, bundle);
			} else if (type == 1) {
				turnToNextActivity(VenueInfoActivity.class, bundle);
			}
		}
}
