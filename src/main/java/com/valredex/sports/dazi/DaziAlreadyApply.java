/*
 * Shows the members who have applied to one activity, whose id arrives in the launching intent's
 * "ActivityID" extra. On creation the views are injected, the adapter is bound to the applicants
 * list, and one page request is posted. The callback parses the reply, appends any new members to
 * that same list and asks the adapter to redraw. The page counter and the one-time empty-result
 * toast are state shared between the request builder and the callback.
 */
package com.valredex.sports.dazi;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.adapter.ApplyDaziAdapter;
import com.valredex.sports.entity.ApplyMember;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.view.GridViewDataLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/*
 * 已报名成员
 */

public class DaziAlreadyApply extends WHBaseActivity implements
		View.OnClickListener, GridViewDataLoader.OnCompletedListener {

	@ViewInject(id = R.id.returnback, click = "onClick")
	ImageButton back;
	@ViewInject(id = R.id.text)
	TextView title;
	/**
	 * 异步加载
	 */
	private GridViewDataLoader loader;
	/**
	 * 页码
	 */
	private int page = 0;
	@ViewInject(id = R.id.appplyied)
	GridView appplyied;
	String activityID;
	boolean flag = true;
	ApplyDaziAdapter applyAdapter;
	List<ApplyMember> applicantsNew;
	/**
	 * Backing list handed to the adapter; replies are appended to it and it is never replaced, so
	 * the adapter keeps seeing the same object.
	 */
	List<ApplyMember> applicants = new ArrayList<ApplyMember>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_applyied);
		initView();
	}

	private void initView() {
		FinalActivity.initInjectedView(this);
		title.setText("查看报名");
		// If the intent has no extras, getExtras returns null and this line throws.
		activityID = getIntent().getExtras().getString("ActivityID");
		page = 0;
		initAdapter();
		loadMore();
	}

	private void initAdapter() {
		if (applyAdapter == null) {
			applyAdapter = new ApplyDaziAdapter(this, applicants);
			appplyied.setAdapter(applyAdapter);
		} else {
			applyAdapter.notifyDataSetChanged();
		}
	}

	private void loadMore() {
		// The page number travels as a decimal string inside the JSON body, so page 0 is sent as
		// "0".
		String postForApplicant = JsonUtil.getApplicant(activityID, page + "");
		AjaxParams params = new AjaxParams();
		params.put("json", postForApplicant);
		ProtocolManager.getInstance(this).postJosn(
				UrlConfig.ALREADYAPPLYDAZI,
				params, callBack);
	}

	AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			// addAll below copied the old elements into applicants, so clearing the previous batch
			// does not remove them from the list shown.
			if (null != applicantsNew) {
				applicantsNew.clear();
			}
			applicantsNew = JsonParser.getInstance(DaziAlreadyApply.this)
					.getApplicantList(t);
			if (null == applicantsNew || applicantsNew.isEmpty()) {
				// flag limits the invitation toast to the first empty reply.
				if (flag) {
					flag = false;
					Toast.makeText(DaziAlreadyApply.this, "赶紧第一个加入吧",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// The page advances only when rows arrive, so after a first non-empty reply for
				// page 0 the next request would ask for page 1.
				page++;
				applicants.addAll(applicantsNew);
			}
			// Runs on both branches, so an empty reply still refreshes the grid.
			initAdapter();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			Toast.makeText(DaziAlreadyApply.this, R.string.connect_fail,
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnback:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCompletedSucceed(List<String> strList) {
	}

	@Override
	public void onCompletedFailed(String ActivityID) {
	}

	@Override
	public void getCount(int count) {
	}
}
