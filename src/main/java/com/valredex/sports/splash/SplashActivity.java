/*
 * Launch screen that goes full-screen, sets the channel from an asset file and starts the push SDK
 * when either the saved id or the push id is empty. It then shows either a three-page guide, when
 * the stored guide version differs from the current version code, or a fading logo that opens
 * MainActivity after two seconds. startApp sets isFirst, which initApp and gotoMain read and which
 * is passed on as the "isFirst" extra. MyHandler runs the messages: 1 opens the main screen and 4
 * re-enables the guide button.
 */
package com.valredex.sports.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.adapter.MainFragmentPagerAdapter;
import com.valredex.sports.citypicker.FileUtil;
import com.valredex.sports.config.ConfigManager;
import com.valredex.sports.service.PostPush;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.SettingUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends WHBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	// Set to false by CrashExitHandler before it schedules the restart after a crash.
	public static boolean flag = true;
	private boolean isFirst = false;
	private List<ImageView> dots;
	private ViewPager m_vp;  
	private ArrayList<Fragment> fragmentList;  
	private fragment1 mfragment1; 
	private fragment2 mfragment2; 
	private fragment3 mfragment3; 
	private MyHandler handler;
	TextView nowGO;
	PushManager pushManager;

	  @Override
	   public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);  
		  this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		  WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		  DisplayUtil.init(this);
		  getChannelId();
		  // Both branches do the same thing. For example, a saved id with an empty push id still
		  // reaches the second branch and starts the SDK.
		  if(SettingUtil.getInstance(this).getWHID().equals("")){
			  pushManager = PushManager.getInstance();
			  pushManager.initialize(getApplicationContext());
		  }else if(SettingUtil.getInstance(this).getPushID().equals("")){
			  pushManager = PushManager.getInstance();
			  pushManager.initialize(getApplicationContext());
		  }
		  startApp();
	   }
	
	private void getChannelId(){
		String channel_str = "";
		try {  
			channel_str = FileUtil.readAssets(getApplicationContext(), "tdconfig.json");  
        }catch (Exception e){  
        	
        }finally{
        	// The fixed default channel is used when the asset is missing or empty. It is also
        	// used when the JSON lacks "td_channel_id".
        	if(channel_str != null&&!channel_str.equals("")){
        		try {
        			WhApplication.PackageSource = new JSONObject(channel_str).getString("td_channel_id");
        		}catch (JSONException e) {
        			e.printStackTrace();
        			 WhApplication.PackageSource = "zhejiangwanhang";
        		}
        	}else{
        		WhApplication.PackageSource = "zhejiangwanhang";
        	}
        }
	}
	
	@Override
		protected void onResume() {
			super.onResume();
	}
	
	public void startApp(){
		handler = new MyHandler(this);
		// For example, a stored value of 5 with a current version code of 6 shows the guide. Once
		// gotoMain saves 6, the next launch shows the logo instead.
		if(ConfigManager.getVersionCode(SplashActivity.this)!=SettingUtil.getInstance(getApplicationContext()).isShowedUserGuide()){
			 
				setContentView(R.layout.layout_guid);
				nowGO = (TextView)findViewById(R.id.now);
				nowGO.setOnClickListener(this);
				isFirst = true;
				m_vp = (ViewPager) findViewById(R.id.images_viewpager);  
				mfragment1 = new fragment1();  
				mfragment2 = new fragment2();  
				mfragment3 = new fragment3();  
				fragmentList = new ArrayList<Fragment>();  
				fragmentList.add(mfragment1);  
				fragmentList.add(mfragment2); 
				fragmentList.add(mfragment3); 
				m_vp.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));  
				m_vp.setOnPageChangeListener(this);
				dots = new ArrayList<ImageView>();
				dots.add((ImageView)findViewById(R.id.dot1));
				dots.add((ImageView)findViewById(R.id.dot2));
				dots.add((ImageView)findViewById(R.id.dot3));
			
		}else{
			isFirst = false;
			setContentView(R.layout.activity_splash);
			Animation alphaAnimation = null;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The logo is 68% of the screen width, so a 1080 px screen gives (int) 734.4 = 734 px.
			lp.width = (int) (DisplayUtil.getScreenWidth() * 0.68);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			ImageView view = (ImageView) findViewById(R.id.pointer);
			view.setLayoutParams(lp);
			// Fades from 10% to full opacity over 1500 ms, and fillAfter keeps it opaque. The 2000
			// ms delay in initApp leaves it fully shown for about 500 ms.
			alphaAnimation = new AlphaAnimation(0.1f, 1f);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setDuration(1500);
			view.startAnimation(alphaAnimation);
		}
		initApp();
	}
	
	private void initApp(){
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Stored before PostPush runs, because postServer reads the id back through
		// WhApplication.getUDID.
		String udid = TelephonyMgr.getDeviceId();  
		WhApplication.setUDID(udid);
		if(!isFirst){
			handler.sendEmptyMessageDelayed(1, 2000);
		}else{
			// On the guide path nothing is posted with a delay; instead the device id is uploaded
			// at once with an empty push id.
			PostPush post = new PostPush(this);
			post.postServer("",WhApplication.getUDID());
		}
		
	}
	

	public void gotoMain(){
		Bundle b = new Bundle();
		if(isFirst){
			// Saving the current version code keeps the guide from showing again until the version
			// code changes.
			SettingUtil.getInstance(getApplicationContext()).saveShowedUserGuideState(ConfigManager.getVersionCode(SplashActivity.this));
			b.putBoolean("isFirst", true);
			turnToActivity(MainActivity.class,b);
		}else{
			b.putBoolean("isFirst", false);
			turnToActivity(MainActivity.class,b);
		}
	}
	
	
    static class MyHandler extends Handler {
		/**
		 * A weak reference, so the delayed messages still queued do not keep the activity alive.
		 */
		private WeakReference<SplashActivity> mOuter;  
		public MyHandler(SplashActivity activity){  
	          mOuter=new WeakReference<SplashActivity>(activity);  
	    } 
		 
		    @Override  
	        public void handleMessage(Message msg) {  
	    	final SplashActivity outer=mOuter.get();  
	           switch (msg.what) {  
	   		case 1:
	   			outer.gotoMain();
	   			break;
	   		case 4:
	   			outer.nowGO.setEnabled(true);
	   			break;
	   		}
	      }
	}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

    
    
    
    
    

	@Override
	public void onPageScrollStateChanged(int arg0) {// 当前滑动状态
		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {// 当前滑动位置
		// Highlights the dot whose index equals the page position. The list holds three dots,
		// matching the three fragments.
		for(int i = 0; i<dots.size(); i++){
			if(i == arg0){
				dots.get(i).setImageResource(R.drawable.img_splanshdot_pressed);
			}else{
				dots.get(i).setImageResource(R.drawable.img_splanshdot);
			}
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		
		
	}
	

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.now:
			// Disabled first so a second tap cannot queue another open. Message 4 turns it back on
			// after 1000 ms.
			nowGO.setEnabled(false);
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessageDelayed(4, 1000);
			
			break;
		}
		
	}

	

   /**
    * The empty body does not call super, so the back key does nothing on this screen.
    */
   public void onBackPressed() {
		
   }

  
   

}
