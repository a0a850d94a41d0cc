/*
 * Shows one area of a venue. The area's details are loaded from the server the first time the
 * fragment is reported visible through setUserVisibleHint, and then fill an opening-time label, a
 * list of hour slots or tickets, a service strip and a description. The venue and area come from
 * the saved state or the fragment arguments and are written back on save. MyHandler drives the
 * flow: SET_LOAD calls getAreaInfo, whose callback stores areaInfo and posts SET_DATA, which hides
 * the spinner and runs initAreaInfo. A tap on a list row opens the hour booking, ticket, order or
 * login screen, depending on the buy mode and the item type.
 */
package com.valredex.sports.fragment;

import com.valredex.sports.config.UrlConfig;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.HourAreaActivity;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.activity.OrderEnsureAndPay;
import com.valredex.sports.activity.ReadProtocol;
import com.valredex.sports.activity.TicketAreaActivity;
import com.valredex.sports.adapter.HourAdapter;
import com.valredex.sports.adapter.ServiceAdapter;
import com.valredex.sports.entity.AreaInfo;
import com.valredex.sports.entity.Areas;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.view.MyListView;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AreaFragment  extends Fragment{

	/**
	 * Message codes for MyHandler: SET_DATA renders the stored areaInfo, and SET_LOAD starts the
	 * network request.
	 */
	public static final int SET_DATA = 0;
	public static final int SET_LOAD = 1;
	private ImageView img_loddingdialog;
	private TextView opentime, area_desc;
	private LinearLayout area_desc_parent;
	private MyListView mListView;
	private HListView area_service;
	/**
	 * Start as empty strings and stay empty when onCreate finds no venue or area.
	 */
	private String venueID = "", areaID = "";
	Activity activity;
	private MyHandler handler;

	private Areas area;
	private SimpleVenues venue;
	private AreaInfo areaInfo;
	private HourAdapter adapter;
	private TextView area_more;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A saved state takes priority over the arguments, so a re-created fragment restores what
		// onSaveInstanceState stored; both paths read the keys "Venue" and "Area".
		if(savedInstanceState != null) {
			venue = (SimpleVenues) savedInstanceState.getSerializable("Venue");
			area  = (Areas) savedInstanceState.getSerializable("Area");
		}else {
			Bundle args = getArguments();
			venue = args != null ? (SimpleVenues) args.getSerializable("Venue") : null;
			area  = args != null ? (Areas) args.getSerializable("Area") : null;
		}
		venueID = venue != null ? venue.VenueID : "";
		areaID  = area  != null ? area.AreaID : "";

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept because the network callbacks and click handlers use it as the Context and cast it
		// to WHBaseActivity, so the host has to be a WHBaseActivity.
		this.activity = activity;
		super.onAttach(activity);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// handler is only assigned here, so until the first visibility call it stays null and
		// getAreaInfo's callbacks post nothing.
		handler = new MyHandler(this);

		// If the fragment becomes visible with no data yet, the load starts; once areaInfo exists,
		// becoming visible again only redraws from it, with no new request.
		if (isVisibleToUser) {
			if (areaInfo != null) {
				if(handler!=null){
					handler.sendEmptyMessage(SET_DATA);
				}
				
				area_more.setVisibility(View.VISIBLE);
			} else {
				if(handler!=null){
					handler.sendEmptyMessage(SET_LOAD);
				}
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_fragment_area, null);
		}
		// Views are looked up on every onCreateView, so the fields always point at the most
		// recently inflated layout.
		img_loddingdialog = (ImageView) view.findViewById(R.id.img_loddingdialog);
		
		area_more = (TextView) view.findViewById(R.id.area_more);
		opentime = (TextView) view.findViewById(R.id.opentime);
		mListView = (MyListView) view.findViewById(R.id.venue_area_list);
		area_service = (HListView) view.findViewById(R.id.area_service);
		area_desc = (TextView) view.findViewById(R.id.area_desc);
		area_desc_parent = (LinearLayout) view
				.findViewById(R.id.area_desc_parent);
		
		return view;
	}

	/**
	 * Static and holding only a WeakReference, so a queued message keeps no strong reference to
	 * the fragment.
	 */
	static class MyHandler extends Handler {
		private WeakReference<AreaFragment> mOuter;

		public MyHandler(AreaFragment activity) {
			mOuter = new WeakReference<AreaFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AreaFragment outer = mOuter.get();
			switch (msg.what) {
			case SET_DATA:
				// The spinner is hidden after both success and failure, because both callbacks
				// post SET_DATA; drawing only happens when areaInfo was set.
				outer.img_loddingdialog.setVisibility(View.GONE);
				if (outer.areaInfo != null) {
					outer.initAreaInfo();
				}
				
				break;
			case SET_LOAD:
				outer.getAreaInfo();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * 获取场地信息
	 */
	private void getAreaInfo() {
		// 创建请求
		String getareainfo = JsonUtil.getAreaInfo(venueID, areaID);
		// The request body is the JSON text, sent as a single form field named json.
		AjaxParams params = new AjaxParams();
		params.put("json", getareainfo);

		// Posted asynchronously: this method returns at once, and areaInfo is set later from the
		// callbacks below.
		ProtocolManager.getInstance(activity).postJosn(
				UrlConfig.AreaInfo, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// The parsed result replaces areaInfo; if it is null, SET_DATA still hides
						// the spinner but draws nothing.
						areaInfo = JsonParser.getInstance(activity)
								.venueAreaInfo(t);
						if (handler != null ){
							handler.obtainMessage(SET_DATA).sendToTarget();
						}
						
					}

					@Override
					public void onFailure(final Throwable t, final int errorNo,
							final String strMsg) {
						
						// Posts SET_DATA on failure too, so the loading image goes away; areaInfo
						// keeps its old value, which is null on a first load.
						if (handler != null ){
							handler.obtainMessage(SET_DATA).sendToTarget();
						}
						// The host activity must be a WHBaseActivity, which receives errorNo for
						// its connection-failure toast.
						final WHBaseActivity bActivity = ((WHBaseActivity) activity);
						bActivity.showConnectFailToast(errorNo);

					}

				});
	}

	/**
	 * 解析数据
	 */
	protected void initAreaInfo() {
		// Any exception while filling the views, such as a missing field in areaInfo, is printed,
		// and the rest of the rendering is skipped.
		try {
			// Buy mode "0", compared as a string, lists hour slots; any other value lists ticket
			// and card options.
			if (areaInfo.AreaBuyMode.equals("0")) {
				if(areaInfo.HourRegInfo!= null && !areaInfo.HourRegInfo.isEmpty() ){
					// With fewer than 4 slots the "more" link is hidden; with 4 or more it stays
					// visible, and a tap calls adapter.showAll and then hides the link.
					if(areaInfo.HourRegInfo.size()<4){
						area_more.setVisibility(View.GONE);
					}else{
						area_more.setVisibility(View.VISIBLE);
						// The listener reads the adapter field when tapped, so it uses the
						// HourAdapter created just below.
						area_more.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								adapter.showAll();
								area_more.setVisibility(View.GONE);
							}
						});
					}
					adapter = new HourAdapter(activity, areaInfo.HourRegInfo,
							0);
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Bundle bundle = new Bundle();
							// Day offset of the tapped slot from areaInfo.Date; for a slot two
							// days later it is 2, passed on as dateSelect.
							int dateselect = daysOfTwo(areaInfo.Date,areaInfo.HourRegInfo.get(position).Date);
							bundle.putString("VenueID", venue.VenueID);
							bundle.putString("VenueName", venue.VenueName);
							bundle.putString("VenueAdd",
									venue.VenueAddress);
							bundle.putString("AreaID", area.AreaID);
							bundle.putString("AreaName", area.AreaName);
							bundle.putInt("dateSelect", dateselect);
							bundle.putSerializable("areaInfo", areaInfo);
							// Only reservable slots open HourAreaActivity; tapping any other slot
							// does nothing, although the bundle is still built.
							if (areaInfo.HourRegInfo.get(position).Reservable) {
								((WHBaseActivity) activity).turnToNextActivity(
										HourAreaActivity.class, bundle);
							}
						}
					});
				}else{
					area_more.setVisibility(View.VISIBLE);
					// With no slots, the "more" link is reused as a fixed empty-list message and
					// its icon is removed.
					area_more.setText("\u6682\u65e0\u53ef\u9884\u8ba2\u573a\u5730\u4fe1\u606f~");
					area_more.setCompoundDrawables(null, null, null, null);
				}
			} else {
				// The "more" link only serves hour lists, so it is hidden in ticket mode.
				area_more.setVisibility(View.GONE);
				if(areaInfo.TicketRegInfo!= null && !areaInfo.TicketRegInfo.isEmpty()){
					adapter = new HourAdapter(activity, areaInfo.TicketRegInfo);
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Type "0" opens the ticket screen with the ticket ID. Any other type
							// opens order confirmation with the whole option and type 2, or opens
							// login first when no user is logged in.
							if (areaInfo.TicketRegInfo.get(position).Type
									.equals("0")) {
								Bundle bundle = new Bundle();
								bundle.putString("VenueID", venue.VenueID);
								bundle.putString("VenueName", venue.VenueName);
								bundle.putString("AreaID", area.AreaID);
								bundle.putString("AreaName", area.AreaName);
								bundle.putString("TicketID",
										areaInfo.TicketRegInfo.get(position).ID);
								((WHBaseActivity) activity).turnToNextActivity(
										TicketAreaActivity.class, bundle);
							} else {
								if (WhApplication.isLogin) {
									Bundle bundle = new Bundle();
									bundle.putString("VenueID", venue.VenueID);
									bundle.putString("VenueName", venue.VenueName);
									bundle.putString("AreaID", area.AreaID);
									bundle.putSerializable("membercard", areaInfo.TicketRegInfo.get(position));
									bundle.putInt("type", 2);
									((WHBaseActivity) activity).turnToNextActivity(OrderEnsureAndPay.class, bundle);
								} else {
									((WHBaseActivity) activity).turnToNextActivity(LoginActivity.class);
								}
							}
						}
					});
				}else{
					area_more.setVisibility(View.VISIBLE);
					area_more.setText("\u6682\u65e0\u53ef\u9884\u8ba2\u573a\u5730\u4fe1\u606f~");
					area_more.setCompoundDrawables(null, null, null, null);
				}
			}

			opentime.setText(areaInfo.BusinessTime);
			// The service strip is only filled when a list exists; a null list leaves it empty.
			if (areaInfo.Services != null) {
				ServiceAdapter serviceAdapter = new ServiceAdapter(activity,
						areaInfo.Services);
				area_service.setAdapter(serviceAdapter);
			}
			// A non-empty description is shown, and tapping it opens ReadProtocol in mode 1 with
			// the text; otherwise the whole description block is hidden.
			if (areaInfo.Desc != null && !areaInfo.Desc.equals("")) {
				area_desc.setText(areaInfo.Desc);
				area_desc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("RegisterORVenueInfo", 1);
						bundle.putString("areaproduce", areaInfo.Desc);
						((WHBaseActivity)activity).turnToNextActivity(ReadProtocol.class, bundle);
					}
				});
			} else {
				area_desc_parent.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Whole days from fDate to oDate, both in yyyy-MM-dd form. The result is negative when oDate
	 * is earlier and 0 if either date fails to parse. For example, a 47-hour gap of 169200000 ms
	 * gives 1.958, which rounds to 2.
	 */
	public static int daysOfTwo(String fDate, String oDate) {

		int day = 0;
		try {
			// Both dates are parsed in the device's default time zone, so the difference counts
			// local days.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			Date date1 = sdf.parse(fDate);
			Date date2 = sdf.parse(oDate);
			// whole days between the two dates, rounded to absorb DST shifts
			day = (int) Math.round((date2.getTime() - date1.getTime()) / 86400000.0);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// With handler cleared, a network callback that arrives late posts nothing, and the data
		// fields are released along with the fragment.
		handler = null;
		areaInfo = null;
		adapter = null;
		venue = null;
		area = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Saved under the keys onCreate reads first; areaInfo is not saved, so a re-created
		// fragment loads it again.
		outState.putSerializable("Venue", venue);
		outState.putSerializable("Area" , area);
	}
}
