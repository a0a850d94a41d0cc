/*
 * Lets the user pick a city from a server list, preselecting the located or previously saved city
 * and falling back to the Hangzhou entry. Location is polled through MyHandler: message 0 fires
 * every 500 ms, counts doT down and calls intCurCity, which reads lacateSuccess until it reports 1
 * (located) or 0 (failed). The city list loads asynchronously, so checkLocate re-posts message 1
 * every second until the list is there or its request has failed. Every choice is stored as JSON
 * through SettingUtil.saveCity, and finishResult returns a boolean "Result" extra and clears
 * pending messages.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.adapter.CityAdapter;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.MyLinearLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class SelectCity extends WHBaseActivity implements  View.OnClickListener{
	ImageButton tv_back;
	TextView tv_title;
	ListView city_list;
	TextView curCity;
	TextView nocity;
	MyLinearLayout locate_current;

	List<CityEntity> cityList;
	CityAdapter adapter;

	private CityEntity city;
	private CityEntity locateInfo;


	private MyHandler mHandler;
	/**
	 * True when the intent asks to match against the freshly located city; false matches against
	 * the city already saved.
	 */
	private boolean isFirst=false;
	/**
	 * -1 while locating is pending, 1 after success, 0 after failure; clickLocate behaves
	 * differently for each.
	 */
	private int locateState=-1;
	/**
	 * Poll countdown: each 500 ms tick subtracts one, so from 14 it drops below 0 on the 15th tick
	 * (about 7.5 s), when intCurCity resets it and restarts location.
	 */
	private int doT=14;
	/**
	 * Set when the list request fails, which stops checkLocate from retrying.
	 */
	private boolean cityLoadFailed=false;


	/**
	 * Result codes handed to setResult; the caller also gets the boolean "Result" extra.
	 */
	int Result_OK=0;
	int Result_NO=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read only on a fresh start; after recreation isFirst keeps its default of false.
		if(savedInstanceState==null){
			isFirst=getIntent().getExtras().getBoolean("isFirst");
		}
		setContentView(R.layout.layout_select_city);



		initLocate();

		mHandler=new MyHandler(this);
		tv_back=(ImageButton)findViewById(R.id.city_back);
		tv_title=(TextView)findViewById(R.id.city_text);
		city_list=(ListView)findViewById(R.id.city_list);
		curCity=(TextView)findViewById(R.id.currentcity);
		nocity=(TextView)findViewById(R.id.nocity);
		locate_current=(MyLinearLayout)findViewById(R.id.locate_current);

		tv_title.setText("选择城市");
		curCity.setText("正在定位...");
		locate_current.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		// First location tick after 500 ms, while initCity requests the list in parallel.
		mHandler.sendEmptyMessageDelayed(0, 500);
		initCity();
	}

	private void intCurCity() {
		if (!Utils.isConnect(this)) { //检查网络状态
			dialogConnect();//弹出网络设置提示框
			locateState=0;
			curCity.setText("定位失敗，请点击重试");
		} else {
			// Any state other than 1 or 0 means still pending, so the else branch keeps polling.
			locateState=lacateSuccess();
			if(locateState==1){
				disMissDialog();
				String locationJson = SettingUtil.getInstance(getApplicationContext()).getLocation();
				locateInfo = (CityEntity) JsonParser.getInstance(getApplicationContext()).jsonToObject(locationJson,CityEntity.class);
				curCity.setText(locateInfo.Name);
				checkLocate();
			}else if(locateState==0){
				curCity.setText("定位失敗，请点击重试");
				disMissDialog();
				// Even after a failure the stored location is parsed, so checkLocate still has a
				// name to match.
				String locationJson=SettingUtil.getInstance(getApplicationContext()).getLocation();
				locateInfo =(CityEntity) JsonParser.getInstance(getApplicationContext()).jsonToObject(locationJson, CityEntity.class);
				checkLocate();
			}else{
				// Polling continues in both cases; only when the countdown has run out is location
				// started again.
				if(doT<0){
					doT=14;
					initLocate();
				}
				mHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}


	private void checkLocate() { //判断城市选择是否存在
		int cur=-1; // 定位到杭州市，选择杭州市
		int HangPo=-1;
		// The list has not loaded yet, so matching is retried every second until it has or the
		// request fails.
		if(adapter==null || cityList==null || cityList.isEmpty()){
			if(!cityLoadFailed)
				mHandler.sendEmptyMessageDelayed(1, 1000);
			return;
		}
		if(isFirst){
			// The else-if records Hangzhou only before an exact match, and the break ends the
			// scan. Example: list [Beijing, 杭州, Shanghai] with Shanghai located gives HangPo=1,
			// then cur=2, and cur wins.
			for(int i=0;i<cityList.size();i++){
				if(locateInfo.Name.equals(cityList.get(i).Name)){
					cur=i;
					break;
				}else if(cityList.get(i).Name.equals("杭州")){
					HangPo=i;
				}
			}
		}else{

			String cityJson = SettingUtil.getInstance(getApplicationContext()).getCity();
			city=(CityEntity)JsonParser.getInstance(getApplicationContext()).jsonToObject(cityJson, CityEntity.class);
			for(int i=0;i<cityList.size();i++){
				if(city!=null && city.Name.equals(cityList.get(i).Name)){
					cur=i;
					break;
				}else if(cityList.get(i).Name.equals("杭州")){
					HangPo=i;
				}
			}
		}
		// If neither index was found, city keeps whatever it already held, and that value is still
		// saved below.
		if(cur!=-1){
			city=cityList.get(cur);
			adapter.setCurrentPosition(cur);
		}else if(HangPo!=-1){
			city=cityList.get(HangPo);
			adapter.setCurrentPosition(HangPo);
			nocity.setVisibility(View.VISIBLE);
		}
		String cityInfo = JsonParser.getInstance(getApplicationContext()).ObjectToJson(city);
		SettingUtil.getInstance(getApplicationContext()).saveCity(cityInfo);
	}

	private void initCity() { //获取城市列表
		String getroot = JsonUtil.getRootMessage();
		ProtocolManager.getInstance(getApplicationContext()).getJson(
				UrlConfig.CityInfo+getroot,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						cityList = null;
						cityList = JsonParser.getInstance(getApplicationContext()).getCityList(t);
						// An empty or unparsable list returns before initData, so the adapter
						// stays null and checkLocate keeps retrying each second.
						if (cityList == null || cityList.isEmpty())
							return;
						initData();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Without this flag the one-second checkLocate retry would keep running.
						cityLoadFailed=true;
						Toast.makeText(getApplicationContext(), "获取城市列表失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void initData() {
		adapter = new CityAdapter(this,cityList);
		city_list.setAdapter(adapter);
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A tapped row is saved and highlighted at once and the screen closes with Result
				// true.
				String cityInfo = JsonParser.getInstance(getApplicationContext()).ObjectToJson(cityList.get(position));
				SettingUtil.getInstance(getApplicationContext()).saveCity(cityInfo);
				adapter.setCurrentPosition(position);
				finishResult(true);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_back:
			backOperate();
			break;
		case R.id.locate_current:
			clickLocate();
			break;
		default:
			break;
		}
	}

	private void clickLocate() {
		// Only after a successful fix does tapping the current-location row repeat the matching
		// and close the screen; here Hangzhou is recorded on every pass until a match is found.
		if(locateState==1){
			int cur=-1; // 定位到杭州市，选择杭州市
			int HangPo=-1;
			if(adapter==null || cityList==null || cityList.isEmpty())
				return;
			for(int i=0;i<cityList.size();i++){
				if(locateInfo!=null && locateInfo.Name.equals(cityList.get(i).Name)){
					cur=i;
					break;
				}
				if(cityList.get(i).Name.equals("杭州")){
					HangPo=i;
				}
			}
			if(cur!=-1){
				city=cityList.get(cur);
				adapter.setCurrentPosition(cur);
			}else {
				city=cityList.get(HangPo);
				adapter.setCurrentPosition(HangPo);
				nocity.setVisibility(View.VISIBLE);
			}
			String cityInfo = JsonParser.getInstance(getApplicationContext()).ObjectToJson(city);
			SettingUtil.getInstance(getApplicationContext()).saveCity(cityInfo);
			finishResult(true);
		}else if(locateState==0){
			curCity.setText("正在定位...");
			initLocate();
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
	}


	@Override
	public void onBackPressed() {
		backOperate();
		// backOperate sets the result and finishes first; the default back handling runs
		// afterwards.
		super.onBackPressed();
	}
	private void backOperate() {
		// When no city has ever been saved, a fixed Hangzhou entry is stored and the caller is
		// told to reload.
		if((SettingUtil.getInstance(getApplicationContext()).getCity()).equals("")){
			String cityInfo="{\"Name\":\"杭州\",\"ID\":12177,\"Latitude\":0.0,\"Lontitude\":0.0}";
			SettingUtil.getInstance(getApplicationContext()).saveCity(cityInfo);
			finishResult(true);
		}else{
			finishResult(false);
		}
	}
	private void finishResult(boolean flag){
		Intent intent=new Intent();
		Bundle bunle=new Bundle();
		if(flag){
			bunle.putBoolean("Result", true);
			intent.putExtras(bunle);
			setResult(Result_OK, intent);
		}else{
			bunle.putBoolean("Result", false);
			intent.putExtras(bunle);
			setResult(Result_NO, intent);
		}
		// Drops queued poll and retry messages so they are not handled after the screen closes.
		mHandler.removeCallbacksAndMessages(null);
		finish();
	}
	/**
	 * Holds the activity weakly so queued messages do not keep it alive; if it has been collected,
	 * the null dereference is swallowed by the catch.
	 */
	static class MyHandler extends Handler{
		private WeakReference<SelectCity> mOuter;

		public MyHandler(SelectCity select){
			mOuter=new WeakReference<SelectCity>(select);
		}
		@Override
		public void handleMessage(Message msg) {
			try{
				SelectCity outer=mOuter.get();
				switch (msg.what) {
				// Message 0 is the location poll tick; message 1 is the city-list matching retry.
				case 0:
					outer.doT=outer.doT-1;
					outer.intCurCity();
					break;
				case 1:
					outer.checkLocate();
					break;

				default:
					break;
				}
			}catch(Exception e){

			}
			super.handleMessage(msg);
		}
	}
}
