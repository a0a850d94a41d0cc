/*
 * Shows the details of one venue. onCreate reads the venue id, name and Entrance value from saved
 * state or intent extras, then posts a JSON request whose response is parsed into a venue and a
 * coupon list. A successful parse sends message 0 to a weak-referenced Handler, and the handler
 * fills the info rows and the image pager. The pager auto-advances through switchTask on that same
 * handler until onDestroy sets destroyed and removes the task. Taps on the address, phone and back
 * views open the map screen, open the dialer, or finish the activity.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.adapter.CouponAdapter;
import com.valredex.sports.adapter.ServiceAdapter;
import com.valredex.sports.adapter.ViewPagerAdapter;
import com.valredex.sports.baidumap.LocateActivity;
import com.valredex.sports.entity.CouponInfo;
import com.valredex.sports.entity.LocateEntity;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LocationUtil;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.MyListView;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

//场馆详情类
public class VenueActivity extends WHBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * These fields are bound by FinalActivity.initInjectedView in onCreate; entries declaring
	 * click = "onClick" send their taps to onClick below.
	 */
	@ViewInject(id = R.id.book_viewpager)
	ViewPager viewPager;
	@ViewInject(id = R.id.venueno_imgnum)
	TextView venueno_imgnum;
	@ViewInject(id = R.id.venueno_coupon)
	MyListView venueno_coupon;
	@ViewInject(click = "onClick", id = R.id.venueno_back)
	ImageView back;
	@ViewInject(click = "onClick", id = R.id.venueno_call)
	ImageView venueno_call;
	@ViewInject(click = "onClick", id = R.id.venueno_address)
	TextView venueno_address;
	@ViewInject(id = R.id.venue_explain)
	TextView venue_explain;

	@ViewInject(id = R.id.area_service)
	HListView area_services;
	@ViewInject(id = R.id.venueno_title)
	TextView venueno_title;

	@ViewInject(id=R.id.service_row)
	LinearLayout service_row;
	@ViewInject(id=R.id.decs_row)
	LinearLayout decs_row;
	@ViewInject(id=R.id.sport_row)
	LinearLayout sport_row;

	/**
	 * Parsed from the same response as venue and stays null until a request succeeds.
	 */
	List<CouponInfo> couponInfo;
	CouponAdapter adapter;
	private String venueID = "";
	private String venueName = "";
	/**
	 * Sent to JsonUtil.getVenueInfo. onCreate replaces the "0" default with the extras or
	 * saved-state value, and Bundle.getString gives null when that key is absent.
	 */
	private String Entrance="0";
	/**
	 * Fixes the pager size in imageHold and is saved across recreation, so it is not measured
	 * again after a restore.
	 */
	int screenWidth;
	@ViewInject(id=R.id.venue_sports)
	HListView venue_sports;
	ServiceAdapter sportsEvents;
	SimpleVenues venue;
	ServiceAdapter serviceAdapter;
	List<Bitmap> bitmaps;
	int venuePlaces_tab_position_selected;
	LocationUtil locate;
	/**
	 * Page count shared by the page-change listener and switchTask; once getImages has run it is
	 * at least 1.
	 */
	private int imageCount=0;
	/**
	 * Index that switchTask will show on its next run.
	 */
	private int page_id = 0;
	private MyHandler mHandler;
	/**
	 * Set in onDestroy and checked by MyHandler, so a message that arrives late does not touch the
	 * views.
	 */
	private boolean destroyed = false;
	public final static String VENUE_ID = "venueId";

	public interface OnSelectListener {
		void onSelect();
	}

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a
	 * finished activity reachable. Message 0 builds the page from the parsed venue.
	 */
	static class MyHandler extends Handler {
		private WeakReference<VenueActivity> mOuter;

		public MyHandler(VenueActivity activity) {
			mOuter = new WeakReference<VenueActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VenueActivity outer = mOuter.get();
			// Drops the message if the activity has been collected or already destroyed.
			if (outer == null || outer.destroyed) {
				return;
			}
			switch (msg.what) {
			case 0:
				outer.getImages();
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue);
		FinalActivity.initInjectedView(this);
		mHandler = new MyHandler(this);
		// Any exception during setup is swallowed, including a null from getExtras(). The title
		// and the request are then skipped.
		try{
		// These keys match the ones written in onSaveInstanceState.
		if (savedInstanceState != null) {
			screenWidth = savedInstanceState.getInt("screen");
			venueID = savedInstanceState.getString("VenueID");
			venueName = savedInstanceState.getString("VenueName");
			Entrance=savedInstanceState.getString("Entrance");
		} else {
			screenWidth = DisplayUtil.getScreenWidth();
			venueID = getIntent().getExtras().getString("VenueID");
			venueName = getIntent().getExtras().getString("VenueName");
			Entrance=getIntent().getExtras().getString("Entrance");
		}
		venueno_title.setText(venueName);
		imageHold();
		getVenuePlace();
		}catch(Exception e){}
	}

	

	private void imageHold() {
		// Keeps a 2:1 aspect ratio; for example, a width of 1080 gives a height of 540.
		viewPager.getLayoutParams().width = screenWidth;
		viewPager.getLayoutParams().height = (int) screenWidth / 2;
	}

	View item;
	List<View> list=new ArrayList<View>();
	/**
	 * Fills the info rows first, then inflates one page view per image URL. With no URLs it falls
	 * back to a single placeholder URL, so the pager always has at least one page.
	 */
	private void getImages() {
		initVenueInfo();
		if (venue != null) {
			list.clear();
			List<String> imgs=new ArrayList<String>();
			if(venue.VenueImgURL!=null && !venue.VenueImgURL.isEmpty()){
				imgs=venue.VenueImgURL;
			}else{
				imgs=new ArrayList<String>();
				imgs.add(UrlConfig.PRE + "/img/none");
			}
			imageCount=imgs.size();
			for(int i=0;i<imageCount;i++){
			item = LayoutInflater.from(this).inflate(R.layout.item_viewpager,null);
			list.add(item);
			}
			// The counter starts at "1/N", and the listener then shows the selected position plus
			// one.
			venueno_imgnum.setText("1/"+imageCount);
			ViewPagerAdapter adapter=new ViewPagerAdapter(this, list, null, imgs, 1);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					venueno_imgnum.setText(String.valueOf(arg0+1)+"/"+imageCount);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
			
			// The carousel runs only with two or more images. The first run shows page 0 at once
			// and reschedules itself.
			if(imageCount>1){
			switchTask.run();
			}
		}
	}
	
	/**
	 * Posted on mHandler, so onDestroy can stop it with removeCallbacks.
	 */
	private Runnable switchTask=new Runnable() {
		
		@Override
		public void run() {
			viewPager.setCurrentItem(page_id);
			// The index runs 0 up to imageCount-1 and then wraps to 0, advancing one step per run;
			// with 3 images the values passed to setCurrentItem are 0, 1, 2, 0, and so on.
			if(page_id==0 && page_id<imageCount){
				page_id++;
			}else if(page_id==imageCount-1){
                page_id=0;
			}else if(imageCount>page_id){
				page_id++;
			}
			mHandler.postDelayed(this, 3000);//3秒后切换下一张
		}
	};

	/**
	 * Expects venue to be non-null: it sets the address, adds a header view above the coupon list,
	 * and shows or hides the service, sport and description rows. A row is hidden when its data is
	 * null or empty. Exceptions are ignored.
	 */
	public void initVenueInfo() {
		try{
		venueno_address.setText(venue.VenueAddress);
		if(couponInfo!=null && !couponInfo.isEmpty()){
		View v= LayoutInflater.from(this).inflate(R.layout.item_coupon, null);
		venueno_coupon.setVisibility(View.VISIBLE);
		venueno_coupon.addHeaderView(v);;
		adapter=new CouponAdapter(getApplicationContext(), couponInfo);
		venueno_coupon.setAdapter(adapter);
		venueno_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header takes position 0, so coupon indexes are shifted by one. For example,
				// position 3 opens couponInfo[2], and a tap on the header does nothing.
				if(position-1>=0){
				Bundle bundle = new Bundle();
				bundle.putString("ID", couponInfo.get(position-1).getID());
				bundle.putString("Name", couponInfo.get(position-1).getName());
				bundle.putInt("type", 2);
				turnToNextActivity(CouponDetailActivity.class, bundle);
				}
			}
			});
		}
		if (venue.Services != null && !venue.Services.isEmpty()) {
			service_row.setVisibility(View.VISIBLE);
			serviceAdapter = new ServiceAdapter(this, venue.Services);
			area_services.setAdapter(serviceAdapter);
		} else {
			service_row.setVisibility(View.GONE);
		}
		if(venue.SportsEventsInfo!=null && !venue.SportsEventsInfo.equals("")){
			sport_row.setVisibility(View.VISIBLE);
			sportsEvents=new ServiceAdapter(getApplicationContext(), venue.SportsEventsInfo);
			venue_sports.setAdapter(sportsEvents);
		}else{
			sport_row.setVisibility(View.GONE);
		}
		if (venue.Desc != null && !venue.Desc.equals("")) {
			decs_row.setVisibility(View.VISIBLE);
			venue_explain.setText(venue.Desc);
		}else{
			decs_row.setVisibility(View.GONE);
		}
		}catch(Exception e){}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.venueno_back:
			backFinish();
			break;
		case R.id.venueno_address:
			actionLocate();
			break;
		case R.id.venueno_call:
			call();
			break;
		default:
			break;
		}
	}

	/**
	 * When offline it only shows the connection dialog. Otherwise it shows a progress dialog and
	 * posts the request JSON under the "json" parameter.
	 */
	private void getVenuePlace() {
		if (!Utils.isConnect(this)) {
			dialogConnect();
		} else {
			showMyDialog();
			String getvenueinfo=JsonUtil.getVenueInfo(venueID,0,Entrance);
			AjaxParams params=new AjaxParams();
			params.put("json", getvenueinfo);
			ProtocolManager
			.getInstance(this)
			.postJosn(UrlConfig.VENUEDINFO,params,
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							disMissDialog();
							// The venue and the coupons are both parsed from the same response
							// text.
							venue = JsonParser.getInstance(VenueActivity.this).returnVenueInfo(t);
							couponInfo=JsonParser.getInstance(getApplicationContext()).returnCouponInfo(t);
							// When the venue cannot be parsed, nothing more happens after the
							// dialog closes, and the page stays unfilled.
							if(venue!=null){
							mHandler.sendEmptyMessage(0);
							}
						}
						
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							disMissDialog();
							showConnectFailToast(errorNo);
						}
					});
		}
	}
	
	/**
	 * Opens the dialer with the number filled in rather than placing the call; a null or
	 * whitespace-only contact does nothing.
	 */
	private void call() {
		if (venue == null || venue.VenueContact == null) {
			return;
		}
		String inputStr = venue.VenueContact;
		if (inputStr.trim().length() != 0) {
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + inputStr));
			startActivity(phoneIntent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	/**
	 * Returns before the response has arrived. A missing latitude or longitude is sent as "0", and
	 * the entity goes to LocateActivity under the key "Locate".
	 */
	private void actionLocate() {
		if (venue == null) {
			return;
		}
		LocateEntity locate = new LocateEntity();
		locate.VenueID = venue.VenueID;
		locate.VenueName = venue.VenueName;
		locate.Latitude = venue.Latitude != null ? venue.Latitude : "0";
		locate.Longitude = venue.Longitude != null ? venue.Longitude : "0";
		Bundle bundle = new Bundle();
		bundle.putSerializable("Locate", locate);
		turnToNextActivity(LocateActivity.class, bundle);
	}

	/**
	 * Removing switchTask here stops the 3-second reposting loop that would otherwise keep
	 * running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// 停止图片轮播，避免页面关闭后继续运行
		mHandler.removeCallbacks(switchTask);
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity, and backFinish then repeats the same cleanup used by the
		// back button.
		super.onBackPressed();
		backFinish();
	}

	/**
	 * Stores the four values that onCreate reads back when savedInstanceState is present.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("VenueID", venueID);
		outState.putString("VenueName", venueName);
		outState.putInt("screen", screenWidth);
		outState.putString("Entrance", Entrance);
	}

	/**
	 * Recycles the bitmaps, drops the service adapter and requests a GC. Any exception there is
	 * ignored, so finish() is still reached.
	 */
	private void backFinish() {
		try{
		for (int i = 0; i < bitmaps.size(); i++) {
			bitmaps.get(i).recycle();
		}
		if(serviceAdapter!=null){
		serviceAdapter=null;
		}
		System.gc();
		}catch(Exception e){
		}
		finish();
	}
}
