/*
 * Lists the activities the signed-in member has published, paging through the GETREPUBLISHED
 * endpoint in a pull-to-refresh list. onCreate parses the stored user and, only when one exists,
 * injects the views and wires the list. onResume then reloads from page 0 each time the screen
 * comes to the foreground. A refresh replaces publshLists and a load-more appends to it, and both
 * success paths end in modify(), which toggles the empty-state text and notifies the adapter
 * sharing that list. Tapping a row opens the detail screen unless its status is "2", which shows a
 * frozen-activity notice.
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
import com.valredex.sports.adapter.AllPublishAdapter;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.VPullListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AllPublishDazi extends WHBaseActivity implements AdapterView.OnItemClickListener,VPullListView.OnRefreshLoadingMoreListener,VPullListView.ListViewScrollListener,AdapterView.OnItemLongClickListener{

	public static final String TAG = "ALL_PUBLISH_DAZI";
	@ViewInject(id=R.id.all_dazi_list)
	private VPullListView all_dazi_list;
	/**
	 * Static, so all instances share it; it holds the next batch index, reset by reFresh and
	 * advanced once per non-empty batch.
	 */
	private static int page = 0;
	private List<FindDazi> publshLists = new ArrayList<FindDazi>();
	private List<FindDazi> publshListNew;
	
	Member member=null;
	
	AllPublishAdapter allPublishAdapter;
	
	@ViewInject(id=R.id.list_null)
	TextView list_null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_publishandjoin_dazi);
		String User=SettingUtil.getInstance(getApplicationContext()).getUser();
		if(!User.equals("")){
			member=((Member)JsonParser.getInstance(getApplicationContext()).jsonToObject(User, Member.class));
		}else{
			member=null;
		}
		// Without a member, no views are injected and no list listeners or adapter are set up.
		if(member!=null){
			initView();
		}
	}
		
	private void initView(){
		FinalActivity.initInjectedView(this);
		all_dazi_list.setOnRefreshListener(this);
		all_dazi_list.setOnSorllListener(this);
		all_dazi_list.setOnItemClickListener(this);
		all_dazi_list.setOnItemLongClickListener(this);
		initAdapter();
	}
	

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position runs one ahead of the publshLists index, so position 1 is element 0.
		final FindDazi dazi = publshLists.get(position-1);
		// Here status "2" blocks navigation, while the joined list uses "6"; a row with a null
		// status falls through to the detail screen.
		if(dazi!=null&&dazi.ActivityStatus!=null&&dazi.ActivityStatus.equals("2")){
			String dialog = "因为您发布的活动"+"\""+dazi.ActivityTitle+"\""+"有违反相关规定的行为，已被冻结。如有疑问，请联系网站客服。";
			dialogDongJie(dialog, 0);
		}else{
			String daziID = dazi.ActivityID;
			String daziStatus = dazi.ActivityStatus;
			Bundle bundle = new Bundle();
			bundle.putString("DaziID",daziID);
			// "Entance" value "2" identifies this list as the caller.
			bundle.putString("Entance", "2");
			bundle.putString("Status", daziStatus);
			turnToNextActivity(FindMatesInfoActivity.class,bundle);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the one right after onCreate, so returning from the
		// detail screen shows fresh data.
		reFresh();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same one-position offset as onItemClick; returning true consumes the long press.
		allPublishAdapter.setSelection(position-1);
		return true;
	}
	private void initAdapter(){
		if(allPublishAdapter ==null){
			allPublishAdapter = new AllPublishAdapter(AllPublishDazi.this, publshLists ,member);
			all_dazi_list.setAdapter(allPublishAdapter);
		}else{
			allPublishAdapter.notifyDataSetChanged();
		}
	}
	
	private void reFresh(){
		// Restarts paging at the first batch.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("json", getAllPublish(page));
		ProtocolManager.getInstance(this).postJosn(
				UrlConfig.GETREPUBLISHED, params, refreshCallBack);
	}
	
	@Override
	public void onRefresh() {
		list_null.setVisibility(View.GONE);
		publshListNew = null;
		reFresh();
	}

	/**
	 * Replaces the list with the first batch. page reaches 1 only when that batch is non-empty,
	 * and exactly 10 items calls onLoadMoreComplete(false). No dialog is dismissed here because
	 * getAllPublish shows none.
	 */
	AjaxCallBack<String> refreshCallBack = new AjaxCallBack<String>() {
		public void onSuccess(String t) {
			publshListNew = JsonParser.getInstance(AllPublishDazi.this).getDaziList(t);
			if (publshListNew != null && !publshListNew.isEmpty()) {
				page++;
				if(publshListNew.size() == 10){
					all_dazi_list.onLoadMoreComplete(false);
				}
			}
			if(publshLists!=null){
				publshLists.clear();
			}
			if(publshListNew!=null){
				publshLists.addAll(publshListNew);
			}

			all_dazi_list.onRefreshComplete();
			modify();
		};

		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// page only advances on a non-empty success, so a failed refresh leaves it at 0.
			// Shows the message passed to the callback, while load-more reports by error number
			// instead.
			Toast.makeText(getApplicationContext(), strMsg , Toast.LENGTH_SHORT).show();
			all_dazi_list.onRefreshComplete();
		};
	};
	@Override
	public void onLoadMore() {
		publshListNew = null;
		loadMore();
		
	}
	private void loadMore(){

		// onLoadMore nulls publshListNew first, so this clear is normally skipped.
		if(publshListNew != null ){
			publshListNew.clear();
		}
		AjaxParams params = new AjaxParams();
		params.put("json", getAllPublish(page));
		ProtocolManager.getInstance(this).postJosn(UrlConfig.GETREPUBLISHED, params, loadMoreCallBack);
	}
	/**
	 * Appends the next batch. An empty batch leaves page unchanged, so the next load-more requests
	 * the same start number.
	 */
	AjaxCallBack<String> loadMoreCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			publshListNew= JsonParser.getInstance(AllPublishDazi.this).getDaziList(t);
			if (publshListNew != null && !publshListNew.isEmpty()) {
				page++;
				publshLists.addAll(publshListNew);
			}
			all_dazi_list.onLoadMoreComplete(false);
			modify();
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			showConnectFailToast(errorNo);

			all_dazi_list.onLoadMoreComplete(false);
		}
	};
	 /**
	  * Builds the request JSON from the member's phone number and the page as a string, for
	  * example page 1 gives "1". member must be non-null here because PhoneNum is read directly.
	  */
	 private String getAllPublish(int page){
			String phonenum = member.PhoneNum ;
			String publishStartno = new StringBuilder(String.valueOf(page)).toString();
			String publishStr = JsonUtil.getPublish(phonenum, publishStartno);
			return publishStr;
		}
	 
	@Override
	public void onGoTop(boolean isGoTop) {
		
	}
	
	
	/**
	 * An empty list shows the empty-state view, with its text set only when connected; the adapter
	 * is notified either way.
	 */
	private void modify(){
		if(publshLists.isEmpty()){
			list_null.setVisibility(View.VISIBLE);
			if(Utils.isConnect(this)){
				list_null.setText("您还没有发布活动");
			}
		}else{
			list_null.setVisibility(View.GONE);
		}
		initAdapter();
	}
}
