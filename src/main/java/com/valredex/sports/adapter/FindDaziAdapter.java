/*
 * Renders FindDazi activity posts as list rows. getView looks up each row's views once into a
 * ViewHolder, and reset then fills the text, starts a background download of the organiser's
 * avatar, builds a horizontal image strip and sets the join controls from ActivityStatus and login
 * state. Each download posts its result to the holder's Handler, which drops any result whose URL
 * no longer matches currentUrl because rows are recycled. The join and login clicks cast context
 * to WHBaseActivity to open the next screen, so the adapter must be built with such an activity.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.ApplyJoinDaziActivity;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.dazi.ImageAdapter;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.manager.HttpDown;
import com.valredex.sports.util.Append;
import com.valredex.sports.util.DoubleToDouble;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.view.CircleImage;

import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FindDaziAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private LayoutInflater mInflater;
	SimpleDateFormat format = new SimpleDateFormat("mm/dd,HH:MM");
	/**
	 * The caller's list is stored directly; getCount returns 0 for null or empty.
	 */
	private List<FindDazi> recs;
	
	public FindDaziAdapter(Context c, List<FindDazi> info) {
		this.recs = info;
		this.context = c;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return (recs!=null && !recs.isEmpty())?recs.size():0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Views are looked up only when a row is first inflated and are then cached in the
			// holder carried by the tag.
			convertView = mInflater.inflate(R.layout.item_finddazi, null);
			holder.top_new = (LinearLayout) convertView.findViewById(R.id.top_new);
			holder.organiser = (TextView) convertView.findViewById(R.id.finddazi_item_username);
			holder.activityPeriod = (TextView) convertView.findViewById(R.id.finddazi_item_dateandtime);
			holder.photoURL = (CircleImage) convertView.findViewById(R.id.finddazi_item_photo);
			holder.activityPlace = (TextView) convertView.findViewById(R.id.finddazi_item_place);
			holder.activityExplain = (TextView) convertView.findViewById(R.id.finddazi_item_activityexplain);
			holder.activityDistance =(TextView) convertView.findViewById(R.id.finddazi_item_distance);
			holder.activityCostType =(TextView) convertView.findViewById(R.id.finddazi_item_price);
			holder.activityTitle =(TextView) convertView.findViewById(R.id.finddazi_item_pname);
			holder.finddazi_item_join =(TextView) convertView.findViewById(R.id.finddazi_item_join);
			holder.finddazi_item_joined =(TextView) convertView.findViewById(R.id.finddazi_item_joined);
			holder.activityImageURL = (HListView) convertView.findViewById(R.id.finddazi_item_pictureShow);
			holder.line_pic = (LinearLayout) convertView.findViewById(R.id.line_pic);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder )convertView.getTag();
		}
		
		// reset reads recs at this position, so position must be set first.
		holder.position= position;
		holder.reset();
		
		return convertView;
	}
	
	class ViewHolder {
		public int position;
		public LinearLayout top_new;
		public TextView organiser;//发起人
		public TextView activityTitle;//活动主题
		public TextView activityPeriod;//活动日期
		public CircleImage photoURL;//发起人头像
		public TextView activityPlace;//活动地点
		public TextView activityExplain;
		public TextView activityDistance;
		public TextView activityCostType;//费用类型
		public TextView finddazi_item_join;//加入
		public TextView finddazi_item_joined;//已申请或活动状态
		public LinearLayout line_pic;
		
		public HListView activityImageURL;
		Drawable drawable;
		FindDazi find;
		/**
		 * URL of the avatar last requested for this row, or null when the default icon is shown;
		 * the Handler compares incoming results against it.
		 */
		String currentUrl;
		/**
		 * Replaced on each bind by the list that Append.getUrl returns.
		 */
		List<String> urlList = new ArrayList<String>();//活动图片


		public void reset() {	
			
			try {
				// An index out of range throws here, and the outer catch only prints it.
				find=(FindDazi)recs.get(position);

				if (find != null) {

					organiser.setText(find.Organiser);
					activityPeriod.setText(find.ActivityPeriod);
                    activityTitle.setText(find.ActivityTitle);
                    
                    // An avatar is fetched only when PhotoURL starts with "www" or "http";
                    // otherwise the default icon is shown and currentUrl is cleared, so any
                    // download still running is ignored.
                    if(find.PhotoURL != null &&(find.PhotoURL.startsWith("www")||find.PhotoURL.startsWith("http"))){
					String url_withoutsize = find.PhotoURL;
					// The size tag and the extension are appended rather than inserted: a URL
					// ending in "/a.jpg" becomes ".../a.jpg_80x80.jpg". A URL with no '.' makes
					// substring(-1) throw, and reset stops there.
					final String url = url_withoutsize
							+ "_80x80"
							+ url_withoutsize
									.substring(url_withoutsize
											.lastIndexOf("."));
					 currentUrl = url;
					 // Each bind starts a new thread so the download runs off the main thread; the
					 // result comes back only through handler.
					 new Thread(new Runnable() {

					 @Override
					 public void run() {
					 Drawable d = null;
					 try {
					 // A failed download leaves d null, which the Handler turns into the default
					 // icon.
					 d = HttpDown.downLoad(url);
					 } catch (Exception e) {
					 e.printStackTrace();
					 }
					 
					 Message msgMessage = new Message();
					 msgMessage.what = 0;
					 // The requested URL travels with the drawable so the Handler can tell whether
					 // the row still wants it.
					 msgMessage.obj = new Object[]{url, d};
					 handler.sendMessage(msgMessage);
					 }
					 }).start();
                    }else{
                    	currentUrl = null;
                    	photoURL.setImageResource(R.drawable.icon);
                    }
                    
					activityPlace.setText(find.ActivityPlace);
					
					// Cost code "0" shows a per-person price, "1" shows a captain-pays label, and
					// any other code shows a negotiable label; a null code leaves the text from
					// the row's previous binding.
					if(find.ActivityCostType != null){
						if(find.ActivityCostType.equals("0")){
							activityCostType.setText("￥"+find.ActivityCost+"元/人");
						}else if(find.ActivityCostType.equals("1")){
							activityCostType.setText("队长买单");
						}else{
							activityCostType.setText("面议");
						}
					}					

					// An empty explanation hides the view so it takes no space.
					if(!find.ActivityExplain.equals("")){
						activityExplain.setVisibility(View.VISIBLE);
						activityExplain.setText(find.ActivityExplain);
					}else{
						activityExplain.setVisibility(View.GONE);
					}
					
					if(!find.ActivityDistance.equals("")){
						String result=	DoubleToDouble.convertToDouble(find.ActivityDistance);
						if(result.contains(".")){
							activityDistance.setText(result);
						}else{
							activityDistance.setText(result);
						}						
					}else{
						activityDistance.setText("");
					}
					
					
					if(urlList != null && !urlList.isEmpty()){					
						urlList.clear();				
					}
					// The strip is shown only when image URLs exist, and each bind builds a new
					// ImageAdapter for it.
					if (find.ActivityImageURL!=null && !find.ActivityImageURL.isEmpty()) {		
						line_pic.setVisibility(View.VISIBLE);
						urlList = Append.getUrl(find.ActivityImageURL);
						ImageAdapter ia = new ImageAdapter(context,urlList,0);
						activityImageURL.setVisibility(View.VISIBLE);						
						activityImageURL.setAdapter(ia);

					} else {
						
						activityImageURL.setVisibility(View.GONE);
						line_pic.setVisibility(View.GONE);
					}
					
					
					// A null or empty status gets the same login-based handling as "0" and "1";
					// any unlisted non-empty code hides both controls through setState("").
					if(find.ActivityStatus != null && !find.ActivityStatus.equals("")){
						if(find.ActivityStatus.equals("0") ||find.ActivityStatus.equals("1")){//可申请
							if(WhApplication.isLogin){//登录状态下显示加入，已加入等状态
								IsLogin(find);
							}else{
								NotLogin();
							}
						}else if(find.ActivityStatus.equals("4")){//已解散
							setState("已解散");
						}else if(find.ActivityStatus.equals("5")){//已满
							setState("人数已满");
						}else if(find.ActivityStatus.equals("6")){//招募结束
							setState("招募结束");
						}else if(find.ActivityStatus.equals("7")){//已结束
							setState("已结束");
						}else{
							setState("");
						}
					}else{
						if(WhApplication.isLogin){
							IsLogin(find);
						}else{
							NotLogin();
						}
					}

				}			

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * A Handler built with no arguments uses the looper of the thread that creates it; holders
		 * are created in getView, so handleMessage runs on that same thread.
		 */
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					Object[] result = (Object[]) msg.obj;
					// A recycled row that has moved on to another URL, or to the default icon,
					// ignores the late result.
					if (!result[0].equals(currentUrl)) {
						return;
					}
					drawable = (Drawable) result[1];
					if (drawable != null) {
						photoURL.setImageDrawable(drawable);
					} else {
						photoURL.setImageResource(R.drawable.icon);
					}
				}
			}
		};
		
		/**
		 * The organiser sees neither control on their own post. Other logged-in users get a join
		 * button that passes this FindDazi to ApplyJoinDaziActivity when Applied is "0", and a
		 * disabled applied label otherwise.
		 */
		private void IsLogin(FindDazi find) {
			final FindDazi dazi = find;
			String phone = SettingUtil.getInstance(context.getApplicationContext()).getUserName();
			// The organiser's phone is compared with the stored user name; a null
			// OrganiserRegisterPhoneNum throws, and the exception is caught in reset.
			if(dazi.OrganiserRegisterPhoneNum.equals(phone)){
				finddazi_item_join.setVisibility(View.GONE);
				finddazi_item_joined.setVisibility(View.GONE);
			}else{					
				if(dazi.Applied.equals("0")){
					finddazi_item_join.setVisibility(View.VISIBLE);
					finddazi_item_joined.setVisibility(View.GONE);
					finddazi_item_join.setOnClickListener(new View.OnClickListener() {
	

			 			@Override
	

			 			public void onClick(View arg0) {
	

			 				Bundle b = new Bundle();
	

			 				b.putSerializable("DaziInfo",dazi);
	

			 				((WHBaseActivity)context).turnToNextActivity(ApplyJoinDaziActivity.class, b);
	

			 			}
	

			 		});					
				}else{//已加入					
					finddazi_item_join.setVisibility(View.GONE);
					finddazi_item_joined.setVisibility(View.VISIBLE);	
					finddazi_item_joined.setText("已申请");
					finddazi_item_joined.setEnabled(false);
				}				
			}
		}
		
		/**
		 * An empty state hides both controls; any other text is shown on the disabled status label
		 * and the join button is hidden.
		 */
		private void setState(String state){
			if(state.equals("")){
				finddazi_item_join.setVisibility(View.GONE);
				finddazi_item_joined.setVisibility(View.GONE);
			}else{
				finddazi_item_join.setVisibility(View.GONE);
				finddazi_item_joined.setVisibility(View.VISIBLE);
				finddazi_item_joined.setText(state);
				finddazi_item_joined.setEnabled(false);
			}			
		}
		
		/**
		 * Logged-out users always see an enabled apply button that opens LoginActivity with
		 * "BookLogin" set to 0.
		 */
		private void NotLogin() {	
			finddazi_item_joined.setVisibility(View.GONE);
			
			finddazi_item_join.setEnabled(true);
			finddazi_item_join.setVisibility(View.VISIBLE);				
			finddazi_item_join.setText("申请加入");
			finddazi_item_join.setOnClickListener(new View.OnClickListener() {

 			@Override

 			public void onClick(View arg0) {
 				Bundle b = new Bundle();
 				b.putInt("BookLogin", 0);
 				((WHBaseActivity)context).turnToNextActivity(LoginActivity.class, b);

 			}

 		});
		}
		
		
	}



	@Override
	public void onClick(View arg0) {
		
	}

}
