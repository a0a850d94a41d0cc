/*
 * Edits the user's favourite sports: a draggable upper grid holds the chosen ones and a lower grid
 * the rest, and a tap moves an item between them. The chosen list starts as the stored member's
 * SportsEventsInfo. getSportsData fetches every sport from UrlConfig.SPORTS and splits it between
 * the two grids. The back button and back key both call saveSelect, which posts the chosen IDs to
 * UrlConfig.EDITINFO, stores the member locally on success and closes once the server replies.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.adapter.DragAdapter;
import com.valredex.sports.adapter.OtherAdapter;
import com.valredex.sports.entity.Member;
import com.valredex.sports.entity.SportsCategory;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.DragGridEdit;
import com.valredex.sports.view.OtherGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SelectSportActivity extends WHBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SportsCateLayout";

	private DragGridEdit userGrid;
	private OtherGridView otherGrid;
	private DragAdapter userAdapter;
	private OtherAdapter otherAdapter;

	@ViewInject(click = "onClick",id = R.id.returnback)
	ImageButton back;

	String sportAttr = "0";
	/**
	 * onItemClick ignores taps while this is true.
	 */
	boolean isMove = false;
	private List<SportsCategory> sports;
	private List<SportsCategory> userSports;
	/**
	 * Starts empty and is filled from the member's sports, then replaced once the full list
	 * arrives.
	 */
	private List<SportsCategory> otherSports = new ArrayList<SportsCategory>();

	Member member;

	String userJson = "";
	String phoneNum = "";
	/**
	 * Rebuilt on each save from the grid's current order.
	 */
	List<String> sportsID = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sportscate_popupwindow);
		FinalActivity.initInjectedView(this);
		
		initViews();
	}

	private void initViews() {
		userJson = SettingUtil.getInstance(getApplicationContext()).getUser();
		if (!userJson.equals("")) {
			member = (Member) JsonParser.getInstance(getApplicationContext())
					.jsonToObject(userJson, Member.class);
		} else {
			member = null;
		}
		((TextView)findViewById(R.id.text)).setText("爱好");
		userGrid = (DragGridEdit) findViewById(R.id.userGridView);
		otherGrid = (OtherGridView) findViewById(R.id.otherGridView);
		// The same list object as member.SportsEventsInfo, so changing one changes what saveMember
		// writes.
		userSports = member.SportsEventsInfo;

		userAdapter = new DragAdapter(this, userSports);
		userGrid.setAdapter(userAdapter);
		userGrid.setOnItemClickListener(this);
		// Until the full list loads, the lower grid shows the member's own sports.
		if(userSports!=null)otherSports.addAll(userSports);
		otherAdapter = new OtherAdapter(this, otherSports);
		otherGrid.setAdapter(otherAdapter);
		otherGrid.setOnItemClickListener(this);
		getSportsData();
	}
	
	/**
	 * 通知全部adapter刷新
	 */
	public void notifyAllAdapter(){
		if(otherAdapter != null){
			otherAdapter.setData(otherSports);
		}
		if(userAdapter != null){
			// Removes the first element, which is the "全部" entry getSportsData inserts just before
			// calling this; the entry therefore never reaches the grid.
			if(userSports != null && userSports.size()>0) {
				userSports.remove(0);
			}
			userAdapter.setData(userSports);
		}
	}

	private void getSportsData() {
		if (!Utils.isConnect(this)) {
			dialogConnect();
		} else {
			String getSports=JsonUtil.getSports("");
			AjaxParams params=new AjaxParams();
			params.put("json", getSports);
			ProtocolManager.getInstance(this).postJosn(UrlConfig.SPORTS, params, 
					new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					if(sports != null)sports.clear();
					sports=JsonParser.getInstance(SelectSportActivity.this).getSportsCateList(t);
					if(sports!=null){
						if(userSports == null){
							// A member with no sports gets the first ten as chosen. Example: 25
							// sports give 10 chosen and 15 others; 6 give all 6 chosen and none
							// left over.
							int index = 10;
							if(sports.size()<10) index = sports.size();
							userSports=sports.subList(0,index);
							// subList is a view backed by sports, and the member now points at
							// that same view.
							member.SportsEventsInfo = userSports; // saveMember stores the member's list
							otherSports.addAll(sports.subList(index, sports.size()));
						}else if(otherSports != null){
							otherSports.clear();
							otherSports = new ArrayList<SportsCategory>();
							// What remains of the full list after removing the chosen ones becomes
							// the lower grid.
							sports.removeAll(userSports);
							otherSports.addAll(sports);
						}
						SportsCategory all = new SportsCategory();
						all.SportsEvents = "全部";
						all.SportsEventsID = "0";
						// Inserted at index 0 only for notifyAllAdapter to strip off again.
						userSports.add(0, all);
						
						notifyAllAdapter();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					showConnectFailToast(errorNo);
				}
				
			});
		}
		
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId()){
		case R.id.returnback:
			saveSelect();
			break;
		}
	}
	
	private void saveSelect(){
		if (!Utils.isConnect(this)) {
			dialogConnect();
		}else{
			sportsID.clear();
			try{
				// IDs follow the upper grid's order; an exception ends the loop and keeps the IDs
				// collected so far.
				for(int i=0;i<userAdapter.getData().size();i++)
				{
					sportsID.add(((SportsCategory)userAdapter.getData().get(i)).SportsEventsID);
				}
			}catch (Exception e) {
			}
			phoneNum = member.PhoneNum;
			// Only the sports ID list is filled; every other profile field is sent as an empty
			// string.
			String postmodifyinfo=JsonUtil.postModifyInfo(phoneNum, "", "", "", "", "", sportsID, null);
			AjaxParams params=new AjaxParams();
			params.put("json", postmodifyinfo);
			ProtocolManager.getInstance(SelectSportActivity.this).postJosn(UrlConfig.EDITINFO, params, new AjaxCallBack<String>(){

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
                    showToast(strMsg);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					boolean suc=JsonParser.getInstance(SelectSportActivity.this).parseRegister(t,0);
					if(suc){
						
						saveMember();
					}else{
						showToast("保存失败");
					}
					// The screen closes after any server reply, successful or not; on a network
					// failure it stays open and shows the error text.
					finish();
				}
				
			});
	}
	}
	private void saveMember(){
		String memberStr=JsonParser.getInstance(getApplicationContext()).ObjectToJson(member);
		SettingUtil.getInstance(getApplicationContext()).saveUser(memberStr);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves first, then lets the default back handling close the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			saveSelect();
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/** list view 点击
	 * item点击后，数据转换
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if (isMove) {
			return;
		}
		switch (parent.getId()) { 
		case R.id.userGridView:
			final SportsCategory channel1 = ((DragAdapter) parent.getAdapter()).getItem(position);// 点击点数据源
			// 延时50ms后移动该项
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						otherAdapter.addItem(channel1);//这里修改新的数据源
						userAdapter.setRemove(position);
						userAdapter.remove_position = position;
						userAdapter.remove();
					}catch (Exception localException) {
					}
				}
			}, 50L);
			break;
		case R.id.otherGridView:
			final SportsCategory channel = ((OtherAdapter) parent.getAdapter()).getItem(position);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						// The upper grid is capped at 16 items; a 17th is refused with a toast and
						// stays in the lower grid.
						if(userAdapter.getData().size() < 16){
							userAdapter.addItem(channel);
							otherAdapter.setRemove(position);
							otherAdapter.remove_position = position;
							otherAdapter.remove();
						}else{
							Toast.makeText(SelectSportActivity.this.getApplicationContext(), "最多只能添加16个", Toast.LENGTH_SHORT).show();
						}
					}catch (Exception localException) {
					}
				}
			}, 50L);
			break;
		default:
			break;
		}
	}


}
