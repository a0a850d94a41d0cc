/*
 * Lists the members who applied to one activity, which arrives in the intent extras under
 * "Acticity", paging through the AreadyApply endpoint. initView injects the views, shows the title
 * bar, reads the activity and starts a refresh. A refresh resets page to 0 and replaces
 * applicants, while a load-more appends the next batch. Both success paths call modify(), which
 * picks an empty-state message by connectivity and notifies the adapter sharing the applicants
 * list. The back button finishes the screen.
 */
package com.valredex.sports.dazi;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.adapter.CheckApplyAdapter;
import com.valredex.sports.entity.ApplyMember;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.VPullListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CheckApply extends WHBaseActivity implements View.OnClickListener,VPullListView.OnRefreshLoadingMoreListener,VPullListView.ListViewScrollListener{

	@ViewInject(click="onClick", id=R.id.returnback)
	ImageButton back;
	
	@ViewInject(id=R.id.top)
	LinearLayout top;
	@ViewInject(id=R.id.text)
	TextView title;
	@ViewInject(id=R.id.all_dazi_list)
	VPullListView all_dazi_list;
	@ViewInject(id=R.id.list_null)
	TextView list_null;
	
	FindDazi activity;
	List<ApplyMember> applicants = new ArrayList<ApplyMember>();
	List<ApplyMember> applicantNew;
	CheckApplyAdapter checkApplyAdapter;
	
	/**
	 * An instance field here, unlike the static counters in the two dazi list screens; it holds
	 * the next batch index.
	 */
	int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_publishandjoin_dazi);
		initView();
	}
	
	private void initView(){
		FinalActivity.initInjectedView(this);
		top.setVisibility(View.VISIBLE);
		title.setText("查看报名");
		// The extras must contain a FindDazi under "Acticity"; its ActivityID is read for every
		// request.
		activity = (FindDazi) getIntent().getExtras().getSerializable("Acticity");

		all_dazi_list.setOnRefreshListener(this);
		all_dazi_list.setOnSorllListener(this);
		// The adapter is built around the empty applicants list before the first request returns.
		initAdapter();
		reFresh();
	}
	private void initAdapter(){
		if(checkApplyAdapter ==null){
			checkApplyAdapter = new CheckApplyAdapter(this, applicants ,activity);
			all_dazi_list.setAdapter(checkApplyAdapter);
		}else{
			checkApplyAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh() {
		list_null.setVisibility(View.GONE);
		applicantNew = null;
		reFresh();
	}
	@Override
	public void onLoadMore() {
		applicantNew = null;
		loadMore();
	}
	/** 刷新*/
	private void reFresh(){
		// Restarts at the first batch; the dialog shown before posting is dismissed by either
		// callback.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("json", getApplicantForDazi(page));
		showMyDialog();
		ProtocolManager.getInstance(this).postJosn(
				UrlConfig.AreadyApply, params, callBack);
	}
	/**
	 * A full batch here is 20 items, not 10 as in the dazi lists. page goes from 0 to 1 only when
	 * at least one applicant is parsed, and an empty result still clears the list.
	 */
	AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
		public void onSuccess(String t) {
			disMissDialog();
			applicantNew = JsonParser.getInstance(CheckApply.this).getApplicantList(t);
			if (applicantNew != null && !applicantNew.isEmpty()) {
				page++;
				if(applicantNew.size() == 20){
					all_dazi_list.onLoadMoreComplete(false);
				}
			}
			if(applicants!=null){
				applicants.clear();
			}
			if(applicantNew!=null){
				applicants.addAll(applicantNew);
			}

			all_dazi_list.onRefreshComplete();
			modify();
		};
		// The existing applicants are kept; the refresh header reset swallows exceptions, and the
		// toast is shown regardless.
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			try {
				all_dazi_list.onRefreshComplete();
			} catch (Exception e) {
			}
			Toast.makeText(CheckApply.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		};
	};
	/** 加载更多*/
	private void loadMore(){
		// onLoadMore nulls applicantNew first, so this clear is normally skipped.
		if(applicantNew != null ){
			applicantNew.clear();
		}
		AjaxParams params = new AjaxParams();
		params.put("json", getApplicantForDazi(page));
		showMyDialog();
		ProtocolManager.getInstance(this).postJosn(UrlConfig.AreadyApply, params, loadMoreCallBack);
	}
	/**
	 * Appends the next batch; an empty batch keeps page unchanged, so the same start number is
	 * requested again.
	 */
	AjaxCallBack<String> loadMoreCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			disMissDialog();
			applicantNew = JsonParser.getInstance(CheckApply.this).getApplicantList(t);
			if (applicantNew != null && !applicantNew.isEmpty()) {
				page++;
				applicants.addAll(applicantNew);
				
			}
			all_dazi_list.onLoadMoreComplete(false);
			modify();
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			try {
				disMissDialog();
				all_dazi_list.onLoadMoreComplete(false);
			} catch (Exception e) {
			}

		}
	};
	/**
	 * Builds the request from the activity ID and the page as a string, for example page 3 gives
	 * "3"; activity must already be set by initView.
	 */
	public String getApplicantForDazi(int page){
		String ActivityID = activity.ActivityID;
		String StartNo = new StringBuilder(String.valueOf(page)).toString() ;
		String postForApplicant = JsonUtil.getApplicant(ActivityID, StartNo);
		return postForApplicant;
	}
	

	/**
	 * Unlike the dazi lists, both branches set the empty text: a no-applicants message when
	 * connected, otherwise a prompt to check the network.
	 */
	private void modify(){
		if(applicants.isEmpty()){
			list_null.setVisibility(View.VISIBLE);
			if(Utils.isConnect(this)){
				list_null.setText("没有人报名~");
			}else{
				list_null.setText("请检查网络连接~");
			}
		}else{
			list_null.setVisibility(View.GONE);
		}
		initAdapter();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**  滚动到顶部*/
	@Override
	public void onGoTop(boolean isGoTop) {
	}
	@Override
	public void onClick(View v) {
		// Only the back button is registered for clicks, and it closes this screen.
		switch (v.getId()) {
		case R.id.returnback:
			finish();
			break;
		default:
			break;
		}
	}
}
