/*
 * Shows the signed-in member's joined activities in a pull-to-refresh list, paging through the
 * GETJOINED endpoint. onCreate restores or loads the member, wires the list listeners and starts a
 * first refresh. A refresh resets page to 0 and replaces joinLists, while a load-more appends the
 * next batch requested with the current page. Both success callbacks end in modify(), which
 * toggles the empty-state text and creates or notifies the one adapter that shares joinLists.
 * Tapping a row opens the detail screen unless the activity status is "6", which shows a
 * frozen-activity notice instead.
 */
package com.valredex.sports.dazi;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.adapter.AllJoinAdapter;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LogManager;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.VPullListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AllJoinDazi extends WHBaseActivity implements AdapterView.OnItemClickListener,VPullListView.OnRefreshLoadingMoreListener,VPullListView.ListViewScrollListener,AdapterView.OnItemLongClickListener{

	public static final String TAG = "ALL_JOIN_DAZI";
	@ViewInject(id=R.id.all_dazi_list)
	private VPullListView all_dazi_list;
	/**
	 * Index of the next batch to request; it is static, so every instance of this class shares it.
	 * reFresh resets it to 0 and each non-empty batch advances it by one.
	 */
	private static int page = 0;
	/**
	 * Handed to the adapter by reference, so it is changed in place with clear and addAll rather
	 * than reassigned.
	 */
	private List<FindDazi> joinLists = new ArrayList<FindDazi>();
	/**
	 * Most recent batch parsed from a response; set to null before each new request.
	 */
	private List<FindDazi> joinListNew;
	
	Member member=null;
	
	AllJoinAdapter allJoinAdapter;
	
	@ViewInject(id=R.id.list_null)
	TextView list_null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_publishandjoin_dazi);
		
		FinalActivity.initInjectedView(this);
		
		// A Member saved by onSaveInstanceState takes priority; otherwise the stored user JSON is
		// parsed, and an empty stored value leaves member null.
		if(savedInstanceState!=null){
			member=(Member) savedInstanceState.getSerializable("Member");	
		}else{
			String User=SettingUtil.getInstance(getApplicationContext()).getUser();
			if(!User.equals("")){
				member=((Member)JsonParser.getInstance(getApplicationContext()).jsonToObject(User, Member.class));
			}else{
				member=null;
			}
		}
		
		all_dazi_list.setOnRefreshListener(this);
		all_dazi_list.setOnSorllListener(this);
		all_dazi_list.setOnItemClickListener(this);
		all_dazi_list.setOnItemLongClickListener(this);
		// Creates the adapter around the still-empty joinLists, so later initAdapter calls from
		// modify() only notify it.
		initAdapter();
		reFresh();
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// List positions run one ahead of joinLists indexes, so position 1 maps to element 0.
		FindDazi dazi = joinLists.get(position-1);
		if(dazi.ActivityStatus.equals("6")){
			String dialog = "因为您参与的找搭子"+"\""+dazi.ActivityTitle+"\""+"有违反相关规定的行为，已被冻结。如有疑问，请联系网站客服。";
			dialogDongJie(dialog, 0);
		}else{
			String daziID = dazi.ActivityID;
			String daziStatus = dazi.ActivityStatus;
			Bundle bundle = new Bundle();
			bundle.putString("DaziID",daziID);
			// "Entance" value "3" tells the detail screen which list opened it; AllPublishDazi
			// sends "2" under the same key.
			bundle.putString("Entance", "3");
			LogManager.e("published", dazi.ActivityStatus+"|"+daziStatus);
			bundle.putString("Status", daziStatus);
			turnToNextActivity(FindMatesInfoActivity.class,bundle);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Uses the same one-position offset as onItemClick; returning true consumes the long
		// press.
		allJoinAdapter.setSelection(position-1);
		return true;
	}
	private void initAdapter(){
		if(allJoinAdapter ==null){
			allJoinAdapter = new AllJoinAdapter(AllJoinDazi.this, joinLists ,member);
			all_dazi_list.setAdapter(allJoinAdapter);
		}else{
			allJoinAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh() {
		// Hides the empty-state text while reloading; modify() shows it again if the new result is
		// empty.
		list_null.setVisibility(View.GONE);
		joinListNew = null;
		reFresh();
	}
	private void reFresh(){
		// Restarts paging, so a refresh after pages 0 to 2 were loaded asks for start "0" again.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("json", getAllOrders(page));
		ProtocolManager.getInstance(this).postJosn(
				UrlConfig.GETJOINED, params, refreshCallBack);
	}
	/**
	 * Replaces the list with the first batch. page goes from 0 to 1 only when at least one item is
	 * parsed, so the next load-more asks for start "1"; an empty or unparsable response leaves
	 * page at 0 and still clears the list.
	 */
	AjaxCallBack<String> refreshCallBack = new AjaxCallBack<String>() {
		public void onSuccess(String t) {
			disMissDialog();
			joinListNew = JsonParser.getInstance(AllJoinDazi.this).getDaziList(t);
			if (joinListNew != null && !joinListNew.isEmpty()) {
				page++;
				// Only a first batch of exactly 10 items calls onLoadMoreComplete(false); a
				// shorter one skips it.
				if(joinListNew.size() == 10){
					all_dazi_list.onLoadMoreComplete(false);
				}
			}
			if(joinLists!=null){
				joinLists.clear();
			}
			if(joinListNew!=null){
				joinLists.addAll(joinListNew);
			}

			all_dazi_list.onRefreshComplete();
			modify();
		};

		// Leaves the current list untouched, and any exception from the UI calls is swallowed.
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			try {
				all_dazi_list.onRefreshComplete();
				// page only advances on a non-empty success, so after a failed refresh it stays 0.
				disMissDialog();
				Toast.makeText(AllJoinDazi.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();			
			} catch (Exception e) {
			}
		};
	};
	@Override
	public void onLoadMore() {
		joinListNew = null;
		loadMore();
	}
	private void loadMore(){

		// onLoadMore sets joinListNew to null just before this, so the clear is normally skipped.
		if(joinListNew != null ){
			joinListNew.clear();
		}
		AjaxParams params = new AjaxParams();
		params.put("json", getAllOrders(page));
		ProtocolManager.getInstance(this).postJosn(UrlConfig.GETJOINED, params, loadMoreCallBack);
	}
	/**
	 * Appends the next batch. page advances only when the batch is non-empty, so an empty response
	 * makes the next load-more repeat the same start number.
	 */
	AjaxCallBack<String> loadMoreCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			disMissDialog();
			joinListNew = JsonParser.getInstance(AllJoinDazi.this).getDaziList(t);
			if (joinListNew != null && !joinListNew.isEmpty()) {
				page++;
				joinLists.addAll(joinListNew);
				
			}
			// Runs whether or not any items arrived.
			all_dazi_list.onLoadMoreComplete(false);
			modify();
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			try {
				disMissDialog();
				Toast.makeText(getApplicationContext(), R.string.connect_fail, Toast.LENGTH_SHORT).show();
				all_dazi_list.onLoadMoreComplete(false);
			} catch (Exception e) {
			}
		}
	};
	 /**
	  * Builds the request JSON from the member's phone number and the page as a decimal string,
	  * for example page 2 gives "2". It also shows the progress dialog that each callback
	  * dismisses, and member must be non-null because its PhoneNum is read directly.
	  */
	 private String getAllOrders(int page){
			String phoneNum = member.PhoneNum ;
			String startNO = new StringBuilder(String.valueOf(page)).toString();
			showMyDialog();
			String getjoin = JsonUtil.getPublish(phoneNum, startNO);
			return getjoin;
		}
	 
	/**
	 * When joinLists is empty the empty-state view is shown, and its text is set only while a
	 * connection exists, otherwise it keeps its current text; the adapter is refreshed in either
	 * case.
	 */
	private void modify(){
		if(joinLists.isEmpty()){
			list_null.setVisibility(View.VISIBLE);
			if(Utils.isConnect(this)){
				list_null.setText("您还没有参与任何搭子活动");
			}
		}else{
			list_null.setVisibility(View.GONE);
		}
		initAdapter();
	}
	@Override
	public void onGoTop(boolean isGoTop) {
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the member without parsing the stored user again.
		outState.putSerializable("Member", member);
	}
}
