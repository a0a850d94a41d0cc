/*
 * Runs an activity search and shows the results in a pull-to-refresh staggered grid, fetching
 * further pages from a server as the user scrolls. Each load passes through MyHandler twice.
 * AddItemToContainer stores the mode in mType and posts message 0 with the page number, and
 * getList then sends the request. The request callback stores the parsed list in result and posts
 * message 1, which postResult applies. Mode 1 replaces the grid contents (first load and
 * pull-to-refresh, page 0), and mode 2 appends them (load more). The request body is built from
 * the saved user, the saved location and city, and SearchActivity.keyWord.
 */
package com.valredex.sports.search;

import com.valredex.sports.config.UrlConfig;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valredex.sports.R;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.ApplyJoinDaziActivity;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.dazi.FindMatesInfoActivity;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.entity.Member;
import com.valredex.sports.fragment.BaseFragment;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.stragger.PullToRefreshBase;
import com.valredex.sports.stragger.PullToRefreshStaggeredGridView;
import com.valredex.sports.stragger.StaggeredGridView;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.view.CircleButton;
import com.valredex.sports.view.RoundAngelImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchDaziFragment extends BaseFragment implements View.OnClickListener{
	private View root;
	private View footerView;
	private SearchDaziFragment.MyHandler mHandler;
	public static String condition;
	private CityEntity locateInfo;
	private CityEntity city;
	private Member member;
	/**
	 * Options for the organiser's head picture. It is drawn with rounded corners, and the default
	 * head drawable is shown when the URL is empty or loading fails.
	 */
	DisplayImageOptions options;
	@ViewInject(id=R.id.search_list)
	private PullToRefreshStaggeredGridView lv; 
	private STGVAdapter mAdapter;
	/**
	 * Page number of the latest load-more request. doRefresh resets it to 0, and each load-more
	 * increments it before sending the request.
	 */
	private int currentPage = 0 ;

	@ViewInject(id = R.id.list_null)
	TextView list_null;
	public static final String TAG = "searchdazi";
	  // create a instance
    public static SearchDaziFragment newInstance(Bundle bundle) {
        SearchDaziFragment shopGoodsFragment = new SearchDaziFragment();
        shopGoodsFragment.setArguments(bundle);
        return shopGoodsFragment;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept when the view is re-created. On reuse it is first detached
		// from its old parent, because a view that still has a parent cannot be added to another.
		if (root == null) {
			root = inflater.inflate(R.layout.layout_searchdazi, container, false);
			initView();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	private void initView(){
		// Injection must run before lv and list_null are used below, because both are filled in
		// from their @ViewInject ids.
		FinalActivity.initInjectedView(this, root);
		mHandler = new SearchDaziFragment.MyHandler(this);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.head_defauls)
		.showImageOnFail(R.drawable.head_defauls).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(25))
		.build();
		String memberJson = SettingUtil.getInstance(getActivity().getApplicationContext()).getUser();
		// An empty saved user string means nobody is signed in. member then stays null, and
		// postInfoForDazi sends an empty phone number.
		if(!memberJson.equals("")){
			member = (Member) JsonParser.getInstance(getActivity().getApplicationContext()).jsonToObject(memberJson, Member.class);
		}else{
			member = null;
		}
		// Must run before initAdapter, because the first request built in postInfoForDazi reads
		// city.ID.
		getLocation();
		// Only pulling down from the top triggers a refresh. Later pages come from the grid's
		// load-more callback instead.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		LayoutInflater origLayoutInflater = (LayoutInflater) root.getContext().getSystemService("layout_inflater");
		footerView = origLayoutInflater.inflate(R.layout.layout_loading_footer, null);
		lv.getRefreshableView().setFooterView(footerView);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						doRefresh();
					}
				});
		lv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			   public void onLoadmore() {
				   footerView.setVisibility(View.VISIBLE);
				   // Pre-increment, so the first load-more after the initial page 0 asks for page
				   // 1.
				   AddItemToContainer(++currentPage, 2);
			   }
		});		
		initAdapter();
	}
	private	void initAdapter(){
		if (mAdapter == null) {
			mAdapter = new STGVAdapter(getActivity()
					.getApplicationContext());
			lv.setAdapter(mAdapter);
		}
		// Initial load, which requests page 0 in replace mode.
		AddItemToContainer(0, 1);
	}
	
	/**
	 * Mode of the pending load, read by postResult when a response arrives. 1 replaces the list
	 * and 2 appends to it. Every AddItemToContainer call overwrites it.
	 */
	int mType = 0;
	/**
	 * Last parsed response, written by the request callback and set to null on failure. postResult
	 * treats null the same as an empty list.
	 */
	List<FindDazi> result = new ArrayList<FindDazi>();
	private void postResult(){
		if(mType == 1){
			lv.onRefreshComplete();
			// A replace load that found nothing hides the loading footer and shows the empty-list
			// text instead of the grid.
			if(result == null||result.isEmpty()){
				footerView.setVisibility(View.GONE);
				list_null.setText("未搜到符合的活动~");
				list_null.setVisibility(View.VISIBLE);
			}else{
				list_null.setVisibility(View.GONE);
			}
			// addItemTop clears the list first, so an empty result also empties the grid.
			mAdapter.addItemTop(result);
			lv.setAdapter(mAdapter);
		}else if(mType == 2){
			footerView.setVisibility(View.INVISIBLE);
			// addItemLast ignores a null or empty result, so existing rows stay when a later page
			// is empty or the request fails.
			mAdapter.addItemLast(result);
		}
	}
	
	private void getList(String pageNo){
		// The loading footer is shown for any page other than "0". The first page relies on the
		// pull-to-refresh indicator instead.
		if(!pageNo.equals("0")){
			footerView.setVisibility(View.VISIBLE);
		}else{
			footerView.setVisibility(View.INVISIBLE);
		}
		AjaxParams params = new AjaxParams();
		// The whole request is one JSON string, sent in the form field named json.
		params.put("json", postInfoForDazi(pageNo));
		ProtocolManager
		.getInstance(getActivity().getApplicationContext())
		.postJosn(
				UrlConfig.SearchDazi,
				params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failure goes through the same message 1 path as a success, but with a
						// null result, so postResult runs either way.
						result = null;
						mHandler.sendEmptyMessage(1);
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						result = JsonParser.getInstance(lv.getContext().getApplicationContext()).getDaziList(t);
						mHandler.sendEmptyMessage(1);
					}
				});
	}
	private void AddItemToContainer(int pageindex,int type){
		// Converts the page index to its decimal string, for example 3 becomes "3". getList
		// compares this string with "0" to decide whether to show the footer.
		String page = new StringBuilder(String.valueOf(pageindex)).toString();
		mType = type;
		// The message is queued rather than getList being called directly, so the request starts
		// later on the handler's looper thread, not inside this call.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = page;
		mHandler.sendMessage(msg);
	}
	
	private void goLogin(){
		turnToNextActivity(LoginActivity.class);
	}
	/**
	 * Dispatches the two load steps. Message 0 carries the page string and starts getList; message
	 * 1 applies the stored result through postResult. It holds the fragment only through a
	 * WeakReference, so queued messages do not keep the fragment reachable.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<SearchDaziFragment> mOuter;
		public MyHandler(SearchDaziFragment activity) {
			mOuter = new WeakReference<SearchDaziFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchDaziFragment outer = mOuter.get();
			// msg.obj is the page string for message 0. It is null for message 1, whose handler
			// does not read it.
			String page = (String)msg.obj;
			switch (msg.what) {
			case 0:
					outer.getList(page);
				break;
			case 1:
					outer.postResult();
				break;
			}
			super.handleMessage(msg);
		}

	}
	private void doRefresh() {
		// The refresh indicator is closed at once and again in postResult. currentPage is reset so
		// that the next load-more asks for page 1.
		lv.onRefreshComplete();
		currentPage = 0;
		AddItemToContainer(currentPage,1);
	}
	private void getLocation(){
		String strJsonLocate = SettingUtil.getInstance(getActivity().getApplicationContext()).getLocation();
		// Both the current position and the chosen city are stored in settings as JSON and parsed
		// back here.
		locateInfo = (CityEntity) JsonParser.getInstance(getActivity().getApplicationContext()).jsonToObject(strJsonLocate, CityEntity.class);
		String strJsonCity = SettingUtil.getInstance(getActivity().getApplicationContext()).getCity();
		city = (CityEntity) JsonParser.getInstance(getActivity().getApplicationContext()).jsonToObject(strJsonCity, CityEntity.class);
	}
	/**
	 * post info for getDaziList
	 */
	public String postInfoForDazi(String page) {
		// A signed-out user sends an empty phone number.
		String PhoneNum = "";
		if(member != null){
			PhoneNum = member.PhoneNum;
		}
		// Fixed default coordinates are sent when no saved location could be parsed. Otherwise the
		// string forms of Lontitude and Latitude are sent.
		String CurLongitude = "120.204561";
		if(locateInfo != null){
			CurLongitude = new StringBuilder(String.valueOf(locateInfo.Lontitude)).toString();
		}
		String CurLatitude = "30.214941";
		if(locateInfo != null){
			CurLatitude = new StringBuilder(String.valueOf(locateInfo.Latitude)).toString();
		}
		String ActivityType="0";
		String StartNo = new StringBuilder(String.valueOf(page)).toString();
		String ActivityID="";
		// Unlike the location, city has no fallback; getLocation must have parsed it before this
		// runs.
		String CityID = new StringBuilder(String.valueOf(city.ID)).toString();
		String DistrictID="";
		String AreaID="";
		String currentTime="";
		// The search text comes from SearchActivity's static keyWord, so each request uses
		// whatever value was last stored there.
		String keyword = SearchActivity.keyWord;
		String ActivityStatus = "";
		// The argument order is what JsonUtil.postInfoForGetList expects. The activity type is
		// fixed at "0", and status, district, area, time and activity ID are sent empty.
		String postInfoForVenueList = JsonUtil.postInfoForGetList(PhoneNum,ActivityType,CurLongitude,CurLatitude,ActivityStatus,StartNo,CityID,DistrictID,AreaID,currentTime,keyword,ActivityID);
		return postInfoForVenueList;
	}
	/**
	 * Holds the result list for the grid. Each row binds to mInfos by position through a
	 * ViewHolder, which also handles taps on that row. addItemTop replaces the contents and
	 * addItemLast appends to them.
	 */
	public class STGVAdapter extends BaseAdapter {
		private List<FindDazi> mInfos;
		int w = 0;
		private Context mContext;
		private LayoutInflater inflater;
		public STGVAdapter(Context context) {
			mInfos = new ArrayList<FindDazi>();
			mContext = context;
			inflater = LayoutInflater.from(context);
		}

		public void addItemLast(List<FindDazi> datas) {
			if(datas==null||datas.isEmpty())
				return;
			mInfos.addAll(datas);
			notifyDataSetChanged();
		}
		public void addItemTop(List<FindDazi> datas) {
			if(!mInfos.isEmpty()){
				mInfos.clear();
			}
			if(datas!=null&&!datas.isEmpty()){
				mInfos.addAll(datas);
			}
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mInfos == null ? 0 : mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh ;
			// A row is inflated and its child views looked up only once. After that the holder is
			// reused through the view's tag.
			if(convertView  == null){
				vh = new ViewHolder() ;
				convertView = inflater.inflate(R.layout.infos_list, null);
				vh.ac_pic = (RoundAngelImage) convertView.findViewById(R.id.ac_pic);
				vh.ac_nickname = (TextView) convertView.findViewById(R.id.ac_nickname);
				vh.ac_head = (ImageView) convertView.findViewById(R.id.ac_head);
				vh.ac_title =  (TextView) convertView.findViewById(R.id.ac_title);
				vh.ac_add= (TextView) convertView.findViewById(R.id.ac_add);
				vh.ac_time= (TextView) convertView.findViewById(R.id.ac_time);
				vh.ac_cost = (TextView) convertView.findViewById(R.id.ac_cost);
				vh.ac_jion = (CircleButton) convertView.findViewById(R.id.ac_join);
				vh.ac_jioned = (CircleButton) convertView.findViewById(R.id.ac_joined);
				vh.img_have = (LinearLayout) convertView.findViewById(R.id.mate_img);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// The position is set on every bind, because a recycled holder may now show a
			// different row. Both reset and onClick read it.
			vh.position = position ;
			vh.reset() ;
			return convertView;
		}

		class ViewHolder implements View.OnClickListener{
			public int position ;
			TextView ac_nickname;
			RoundAngelImage ac_pic;
			ImageView ac_head;
			TextView ac_title;
			TextView ac_add;
			TextView ac_time;
			TextView ac_cost;
			CircleButton ac_jion;
			CircleButton ac_jioned;
			LinearLayout img_have;
			public void reset(){
				// Each bind rewrites every view, because a recycled row still shows the previous
				// item's content.
				FindDazi info = mInfos.get(position);
				try{
					if(info!=null){
						if(info.ActivityImageURL != null && !info.ActivityImageURL.isEmpty()){
							// Only the first image is shown. Its size comes from the text after
							// the last '?', written as width x height with x in either case. For
							// example, a.jpg?640X480 becomes ?640x480, which gives width 640 and
							// height 480. Without a '?' or an x the size stays 1 by 1.
							String imgurl =info.ActivityImageURL.get(0);
							String width = "1", height="1";
							if (imgurl.contains("?")) {
								String temp = imgurl.substring(
										imgurl.lastIndexOf("?"));
								if (temp.contains("x") || temp.contains("X")) {
									if (temp.contains("X")) {
										temp = temp.replace("X", "x");
									}
									width = temp.substring(1, temp.indexOf("x"));
									height = temp.substring(temp.indexOf("x") + 1);
								}
							}
							ac_pic.setImageWidth(Integer.parseInt(width));
							ac_pic.setImageHeight(Integer.parseInt(height));
							ProtocolManager.getInstance(mContext).disPlay(ac_pic, imgurl, 7);
							// A row with an image gets a plain colour behind it; a row without one
							// gets a background drawable, and the image view is emptied.
							img_have.setBackgroundColor(mContext.getResources().getColor(R.color.mate_top_bg));
						}else{
							img_have.setBackgroundResource(R.drawable.img_list_bg_top);
							ac_pic.setImageBitmap(null);
						}
						ImageLoader.getInstance().displayImage(info.PhotoURL, ac_head,options);
						ac_nickname.setText(info.Organiser);
						
						ac_add.setText(info.ActivityAddress);
						ac_time.setText(info.ActivityPeriod);
						ac_title.setText(info.ActivityTitle);
						// Cost type "0" shows the per-person price. "1" and every other value each
						// show fixed text.
						if("0".equals(info.ActivityCostType)){
							ac_cost.setText("￥" + info.ActivityCost+"/人");
						}else if("1".equals(info.ActivityCostType)){
							ac_cost.setText("免费");
						}else{
							ac_cost.setText("面议");
						}
							
						// With no status, both buttons are hidden. Status "0" or "1" shows the
						// join button, except in two cases: a signed-in organiser sees neither
						// button, and a signed-in member whose Applied is not "0" (null included)
						// sees the applied button. Statuses 4 to 7 show fixed text on the second
						// button, and any other status hides both buttons.
						if(info.ActivityStatus == null||info.ActivityStatus.equals("")){
							ac_jioned.setVisibility(View.GONE);
							ac_jion.setVisibility(View.GONE);
						}else if (info.ActivityStatus.equals("0") || info.ActivityStatus.equals("1")){
							if(WhApplication.isLogin){
								if(member != null){
									if(member.PhoneNum.equals(info.OrganiserRegisterPhoneNum)){
										ac_jioned.setVisibility(View.GONE);
										ac_jion.setVisibility(View.GONE);
									}else{
										if(info.Applied != null && info.Applied.equals("0")){
											ac_jion.setText("申请加入");
											ac_jion.setVisibility(View.VISIBLE);
											ac_jioned.setVisibility(View.GONE);
										}else{
											ac_jioned.setText("已 报 名");
											ac_jioned.setVisibility(View.VISIBLE);
											ac_jion.setVisibility(View.GONE);
										}
									}
								}else{
									ac_jion.setText("申请加入");
									ac_jion.setVisibility(View.VISIBLE);
									ac_jioned.setVisibility(View.GONE);
								}
							}else{
								ac_jion.setText("申请加入");
								ac_jion.setVisibility(View.VISIBLE);
								ac_jioned.setVisibility(View.GONE);
							}
						}else if(info.ActivityStatus.equals("4")){
							setState("已 解 散");
						}else if(info.ActivityStatus.equals("5")){
							setState("人数已满");
						}else if(info.ActivityStatus.equals("6")){
							setState("招募结束");
						}else if(info.ActivityStatus.equals("7")){
							setState("已 结 束");
						}else{
							setState("");
						}
						// Every tappable view in the row shares this holder as its click listener.
						setclickListner();
						}
				}catch(Exception e){
					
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
			 * Only the join button branches. A signed-in user opens the apply screen with the
			 * whole item; otherwise the login screen opens. Any other view, the applied button
			 * included, opens the detail screen with the item's ID and status and Entance "1".
			 */
			@Override
			public void onClick(View v) {
				Bundle bundle ;
				 switch (v.getId()) {
				case R.id.ac_join:
					if(WhApplication.isLogin){
						bundle = new Bundle();
	        			bundle.putSerializable("DaziInfo", mInfos.get(position));
	        			turnToNextActivity(ApplyJoinDaziActivity.class,bundle);
					}else{
						goLogin();
					}
        			break;
				default:
					String daziID = mInfos.get(position).ActivityID;
					String daziStatus = mInfos.get(position).ActivityStatus;
					bundle = new Bundle();
					bundle.putString("DaziID",daziID);
				    bundle.putString("Entance","1");
				    bundle.putString("Status",daziStatus);
					turnToNextActivity(FindMatesInfoActivity.class, bundle);
					break;
				}
			}
			/**
			 * An empty state hides both buttons. Otherwise the text goes on the second button,
			 * which is shown alone.
			 */
			private void setState(String state) {
				if(state.equals("")){
					ac_jion.setVisibility(View.GONE);
					ac_jioned.setVisibility(View.GONE);
				}else{
					ac_jioned.setText(state);
					ac_jion.setVisibility(View.GONE);
					ac_jioned.setVisibility(View.VISIBLE);
				}
			}
			
	        
			private void IsLogin(final FindDazi dazi) {
		    	//判断是否登陆，是否已报名
		    	String UserName = SettingUtil.getInstance(getActivity().getApplicationContext()).getUserName();
		    	if(dazi.OrganiserRegisterPhoneNum.equals(UserName)){//判断是否是自己发布的活动，如果是则不显示按钮
		    		ac_jion.setVisibility(View.GONE);
		    		ac_jioned.setVisibility(View.GONE);
		    	}else{
		    		//判断该活动是否已报名
	    			if(dazi.Applied.equals("0")){
	    				ac_jion.setVisibility(View.VISIBLE);
			    		ac_jioned.setVisibility(View.GONE);
	    				ac_jion.setOnClickListener(new View.OnClickListener() {
			    			 
							@Override
			    			public void onClick(View v) {
			    				Bundle bundle = new Bundle();
			    				bundle.putSerializable("DaziInfo",dazi);
			    				turnToNextActivity(ApplyJoinDaziActivity.class,bundle);
			    			}
			    		});
	    			}else{
	    				ac_jion.setVisibility(View.GONE);
			    		ac_jioned.setVisibility(View.VISIBLE);
			    		ac_jioned.setEnabled(false);
	    			}
		    	}
		    }
		    private void NotLogin() {
		    	ac_jioned.setVisibility(View.GONE);
				ac_jion.setEnabled(true);
		    	ac_jion.setVisibility(View.VISIBLE);
		    	ac_jion.setText("申请加入");
		    	ac_jion.setOnClickListener(new View.OnClickListener() {
	    			 
		    		@Override
		        	public void onClick(View v) {
		        		Bundle bundle = new Bundle();
		        		bundle.putInt("BookLogin", 0);
		        		turnToNextActivity(LoginActivity.class,bundle);
		        	}
		        });
		    }
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		
	}
	
}
