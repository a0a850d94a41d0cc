/*
 * Shows the user's push messages in a pull-to-refresh list with paging and a clear-all action. The
 * member is read from stored JSON in onCreate, and its phone number goes into every request.
 * reFresh resets to page 0 and replaces the shown list through recallBack. loadMore requests the
 * current page and appends through loadlBack, and ClearAllMsg sends page -1 to the clear endpoint.
 * msgLists is what the adapter displays; msgList holds only the latest response.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.adapter.MessageAdapter;
import com.valredex.sports.entity.Member;
import com.valredex.sports.entity.MessageEntity;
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

public class MessageActivity extends WHBaseActivity implements
		View.OnClickListener, VPullListView.OnRefreshLoadingMoreListener,
		VPullListView.ListViewScrollListener {

	@ViewInject(click = "onClick", id = R.id.returnback)
	ImageButton back;

	@ViewInject(id = R.id.text)
	TextView title;

	@ViewInject(click = "onClick", id = R.id.clear_msg)
	TextView clear_msg;

	@ViewInject(id = R.id.msg_list)
	VPullListView msg_list;

	@ViewInject(id = R.id.no_msg)
	TextView no_msg;

	MessageAdapter adapter;

	List<MessageEntity> msgList;
	Member mem;

	/**
	 * Next page to request; it advances by one after each non-empty response.
	 */
	int page = 0;

	/**
	 * Backing list given to the adapter. It is cleared and refilled in place so the adapter keeps
	 * the same reference.
	 */
	List<MessageEntity> msgLists = new ArrayList<MessageEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message);
		FinalActivity.initInjectedView(this);

		title.setText("消息");

		clear_msg.setVisibility(View.VISIBLE);

		msg_list.setOnRefreshListener(this);
		msg_list.setOnSorllListener(this);

		String userJson = SettingUtil.getInstance(getApplicationContext())
				.getUser();

		// An empty stored string means no saved user, and mem stays null.
		if (!userJson.equals("")) {
			mem = (Member) JsonParser.getInstance(getApplicationContext())
					.jsonToObject(userJson, Member.class);
		} else {
			mem = null;
		}

		initAdapter();

		reFresh();

	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new MessageAdapter(MessageActivity.this, msgLists);
			msg_list.setAdapter(adapter);

		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void reFresh() {
		if (!Utils.isConnect(this)) {
			dialogConnect();
		} else {
			page = 0;
			String requestJson = JsonUtil.getMsg(mem.PhoneNum, page + "");
			AjaxParams params = new AjaxParams();
			params.put("json", requestJson);
			ProtocolManager.getInstance(this).postJosn(
					UrlConfig.GetPushMessage, params, recallBack);
			showMyDialog();
		}
	}

	private void loadMore() {

		if (msgList != null) {
			msgList.clear();
		}
		String requestJson = JsonUtil.getMsg(mem.PhoneNum, page + "");
		AjaxParams params = new AjaxParams();
		params.put("json", requestJson);
		ProtocolManager.getInstance(this).postJosn(
				UrlConfig.GetPushMessage, params, loadlBack);
		showMyDialog();

	}

	AjaxCallBack<String> recallBack = new AjaxCallBack<String>() {

		// t是响应回来的结果
		public void onSuccess(String t) {
			disMissDialog();
			LogManager.e("t", t);
			msgList = JsonParser.getInstance(MessageActivity.this).getMsg(t);
			if (msgList != null && !msgList.isEmpty()) {
				page++;
				// A response of exactly 20 items, taken as a full page, calls
				// onLoadMoreComplete(false); shorter responses skip that call.
				if (msgList.size() == 20) {
					msg_list.onLoadMoreComplete(false); 
				}
			}
			// A refresh replaces the contents. A null or empty response leaves the list empty, so
			// modify shows the no-message text.
			if (msgLists != null) {
				msgLists.clear();
			}
			if (msgList != null) {
				msgLists.addAll(msgList);
			}

			modify();

			msg_list.onRefreshComplete();

		}

		// 连接失败
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			Toast.makeText(getApplicationContext(), R.string.connect_fail,
					Toast.LENGTH_SHORT).show();
			msg_list.onRefreshComplete();
		}

	};

	AjaxCallBack<String> loadlBack = new AjaxCallBack<String>() {

		// t是响应回来的结果
		public void onSuccess(String t) {
			disMissDialog();
			msgList = JsonParser.getInstance(MessageActivity.this).getMsg(t);
			// Only a non-empty page is appended and advances page, so an empty load-more asks for
			// the same page next time.
			if (msgList != null && !msgList.isEmpty()) {
				page++;
				msgLists.addAll(msgList);
			} 

			msg_list.onLoadMoreComplete(false);

			modify();

		}

		// 连接失败
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			msg_list.onLoadMoreComplete(false);
		}

	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.returnback:
			finish();
			break;

		case R.id.clear_msg:
			dialogNotice();
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		no_msg.setVisibility(View.GONE);
		// Dropping the previous response ensures stale data is not reused if parsing returns
		// nothing.
		msgList = null;
		reFresh();
	}

	@Override
	public void onLoadMore() {
		msgList = null;
		loadMore();
	}

	@Override
	public void onGoTop(boolean isGoTop) {

	}

	private void modify() {

		// When the list is empty, the text is set only while connected; otherwise the no-message
		// view keeps its layout text.
		if (msgLists.isEmpty()) {
			no_msg.setVisibility(View.VISIBLE);
			if (Utils.isConnect(this)) {
				no_msg.setText("暂无消息~");
			}
		} else {
			no_msg.setVisibility(View.GONE);
		}

		initAdapter();
	}

	public void dialogNotice() {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_connect, null);

		// The dialog is shown before setting its content view, and cancelling by outside touch or
		// back is disabled, so only the two buttons close it.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);

		TextView content = (TextView) layout
				.findViewById(R.id.comm_dialog_content);
		content.setText("确定清空全部通知吗？");

		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.setCancelable(false);

		Button bt = (Button) layout.findViewById(R.id.comm_dialog_cancel);
		bt.setText("取消");
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btCheck = (Button) layout.findViewById(R.id.comm_dialog_sure);
		btCheck.setText("确定");
		btCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ClearAllMsg();
			}
		});
	}

	private void ClearAllMsg() {
		// Reuses the message request format with page -1 for the clear endpoint.
		String requestJson = JsonUtil.getMsg(mem.PhoneNum, -1 + "");
		AjaxParams params = new AjaxParams();
		params.put("json", requestJson);
		ProtocolManager.getInstance(this).postJosn(
				UrlConfig.ClearMessage, params, clearBack);
		showMyDialog();
		
	}
	
	AjaxCallBack<String> clearBack = new AjaxCallBack<String>() {

		// t是响应回来的结果
		public void onSuccess(String t) {
			disMissDialog();
			// The local list is emptied only when the response parses as success; on failure the
			// shown messages stay.
			boolean suc = JsonParser.getInstance(MessageActivity.this).parseRegister(t, 0);
			if (suc) {
				msgLists.clear();
				adapter.notifyDataSetChanged();
			}
			
		}

		// 连接失败
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			Toast.makeText(getApplicationContext(), R.string.connect_fail,
					Toast.LENGTH_SHORT).show();
		}

	};
	
	
}
