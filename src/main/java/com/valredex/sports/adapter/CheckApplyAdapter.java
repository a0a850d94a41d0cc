/*
 * Lists members who applied to join an activity and lets the organiser accept or reject each
 * pending one. Each row's holder binds an ApplyMember, loads the photo on a worker thread, and
 * gets it back through its own Handler. For pending members it wires accept and reject buttons.
 * Accept posts straight to the server through rejectOrAcceptApply. Reject first opens
 * rejectDialog, whose radio buttons, text watcher and confirm button keep the shared rejectReason
 * field current before the same request is sent. On a successful reply the member's status is
 * changed locally and the list is redrawn.
 */
package com.valredex.sports.adapter;

import com.valredex.sports.config.UrlConfig;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.entity.ApplyMember;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.manager.HttpDown;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.view.CircleImage;
import com.valredex.sports.view.EditTextLengthIndicate;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CheckApplyAdapter extends BaseAdapter implements OnClickListener
{
	public Context context;
	public List<ApplyMember>recs;
	/**
	 * The activity under review: its ActivityID goes into each request and its ActivityTitle into
	 * the dialog text.
	 */
	private FindDazi acticity;
	/**
	 * True until any radio button is checked in any reject dialog; while true, opening a dialog
	 * presets the reason to "人数已满". Nothing sets it back to true.
	 */
	private boolean checkedFlag = true;
	/**
	 * The most recently opened reject dialog; the cancel button and the success callback dismiss
	 * it.
	 */
	Dialog dialog;
	EditText reason3_reason;
	/**
	 * Reason sent with the next request, written through setReason. It is read when a request is
	 * built, so an accept also sends whatever reason was last stored.
	 */
	public String rejectReason;
	
	public CheckApplyAdapter(Context context, List<ApplyMember>recs,FindDazi acticity)
	{
		this.context = context;
		this.recs = recs;
		this.acticity =acticity;
	}
	
	@Override
	public int getCount() {
		int size=0;
		if(recs != null && recs.size()>0){
			size = recs.size();
		}
		return size;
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
		Holder holder;
		if(convertView == null)
		{	
			convertView = LayoutInflater.from(context).inflate(R.layout.item_check_apply, null);
			holder = new Holder();
			holder.join_item_image =(CircleImage)convertView.findViewById(R.id.join_item_image);
			holder.join_item_nickname=(TextView) convertView.findViewById(R.id.join_item_nickname);
			holder.join_item_phone=(TextView) convertView.findViewById(R.id.join_item_phone);
			holder.join_item_name=(TextView) convertView.findViewById(R.id.join_item_name);
			holder.message_line = (LinearLayout)convertView.findViewById(R.id.message_line);
			holder.message=(TextView) convertView.findViewById(R.id.message);
			holder.reject=(Button) convertView.findViewById(R.id.reject);
			holder.allow=(Button) convertView.findViewById(R.id.allow);
			holder.status=(TextView) convertView.findViewById(R.id.status);
			holder.foot_view = (TextView)convertView.findViewById(R.id.foot_view);
			//视图中的控件初始化
			convertView.setTag(holder);
		}else{
			//通过Tag复用（重新绑定）视图
			holder = (Holder)convertView.getTag();
		}
		// 更新视图上的数据
		holder.position = position;
		holder.reset();
		return convertView;
	}
	
	class Holder
	{
		public int position;
		Drawable drawable;
		public CircleImage join_item_image;
		public TextView join_item_nickname;
		public TextView join_item_phone;
		public TextView join_item_name;
		public LinearLayout message_line;
		public TextView message;
		public Button reject;
		public Button allow;	
		public TextView status;
		public TextView foot_view;
		
		/**
		 * Built together with the holder, so it runs on the thread that created the row. The arg1
		 * check drops a photo whose row has since been recycled: a download started for position 3
		 * that arrives after the view moved to position 9 is ignored.
		 */
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0 && msg.arg1 == position){	
					drawable = (Drawable) msg.obj;
					if(drawable != null){
						join_item_image.setImageDrawable(drawable);
					}else{
						join_item_image.setImageResource(R.drawable.icon);
					}
				}
			};
		};
		
		public void reset()
		{
			// Any exception during binding is caught and ignored, leaving the remaining widgets as
			// last bound.
			try{	
				final ApplyMember applyMember = recs.get(position);
				// Only URLs starting with "www" or "http" are downloaded; any other value,
				// including null, shows the default icon at once.
				if(applyMember.PhotoURL!=null
						&&(applyMember.PhotoURL.startsWith("www")
						|| applyMember.PhotoURL.startsWith("http"))){
					final String url = applyMember.PhotoURL;
					final int pos = position;
					// The photo is downloaded off the UI thread and handed back in the message,
					// tagged with its row position. The message is sent even when the download throws, so the
					// handler still sets an image, and a null drawable falls back to the default
					// icon.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Drawable d = null;
							try {
								d = HttpDown.downLoad(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msgMessage=new Message();
							msgMessage.what = 0;
							msgMessage.arg1 = pos;
							msgMessage.obj = d;
							handler.sendMessage(msgMessage);
						}
					}).start();
				}else{
					join_item_image.setImageResource(R.drawable.icon); 
				}

				join_item_nickname.setText(applyMember.NickName);
				join_item_phone.setText(applyMember.ActorContact);
				if(applyMember.ActorName!=null && !applyMember.ActorName.equals("")){
					join_item_name.setVisibility(View.VISIBLE);
					join_item_name.setText("姓名："+applyMember.ActorName);
				}else{
					join_item_name.setVisibility(View.GONE);
				}
				
				if(applyMember.ActorMessage!=null && !applyMember.ActorMessage.equals("")){
					message_line.setVisibility(View.VISIBLE);
					message.setText(applyMember.ActorMessage);
				}else{
					message_line.setVisibility(View.GONE);
				}
					
				// Status "0" (pending) shows the reject and allow buttons. "1" to "4" hide them
				// and show a coloured label: passed, joined, rejected, quit. An empty, null or
				// other value changes none of the three widgets, so they keep what this recycled
				// view last showed.
				if(applyMember.ActorStatus!=null && !applyMember.ActorStatus.equals("")){
					if(applyMember.ActorStatus.equals("0")){
						// For a pending member both listeners are set again on each bind, so a
						// recycled view acts on the member now at this position.
						final ApplyMember applyer = applyMember;
						reject.setVisibility(View.VISIBLE);
						reject.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								rejectDialog(applyer);
							}
						});
						
						allow.setVisibility(View.VISIBLE);
						allow.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								rejectOrAcceptApply(applyer,"1");
							}
						});
						status.setVisibility(View.GONE);
					}
					if(applyMember.ActorStatus.equals("1")){
						reject.setVisibility(View.GONE);
						allow.setVisibility(View.GONE);
						status.setVisibility(View.VISIBLE);
						status.setText("已通过");
						status.setTextColor(context.getResources().getColor(R.color.pass));
					}
					if(applyMember.ActorStatus.equals("2")){
						reject.setVisibility(View.GONE);
						allow.setVisibility(View.GONE);
						status.setVisibility(View.VISIBLE);
						status.setText("已参加");
						status.setTextColor(context.getResources().getColor(R.color.jioned));
					}
					if(applyMember.ActorStatus.equals("3")){
						reject.setVisibility(View.GONE);
						allow.setVisibility(View.GONE);
						status.setVisibility(View.VISIBLE);
						status.setText("已拒绝");
						status.setTextColor(context.getResources().getColor(R.color.reject));
					}
					if(applyMember.ActorStatus.equals("4")){
						reject.setVisibility(View.GONE);
						allow.setVisibility(View.GONE);
						status.setVisibility(View.VISIBLE);
						status.setText("已退出");
						status.setTextColor(context.getResources().getColor(R.color.lightBlack));
					}
				}
				
				// The footer view shows only under the last row.
				if(position == recs.size()-1){
					foot_view.setVisibility(View.VISIBLE);
				}else{
					foot_view.setVisibility(View.GONE);
				}
			}catch (Exception e) {}
		}
	}
	
	/**
	 * Builds the JSON body through JsonUtil from the applicant's ActorID, the activity's
	 * ActivityID, the result code ("1" accept, "0" reject) and the current rejectReason, then
	 * posts it as the "json" form field.
	 */
	private void rejectOrAcceptApply(final ApplyMember applyer,final String inspectResult)
	{
		final ApplyMember applyerInfo = applyer;
		String ActorID = applyer.ActorID;
		String ActivityID = acticity.ActivityID;
		String InspectResult = inspectResult;
		String RejectReason = rejectReason;
		String ROAString = JsonUtil.rejectOrAccept(ActorID,ActivityID,InspectResult,RejectReason);
		
		AjaxParams params = new AjaxParams();
		params.put("json", ROAString);
		ProtocolManager.getInstance(context).postJosn(UrlConfig.REJECTORACCEPT, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// Only a reply that parseEditInfo accepts updates the local status: result "0"
				// becomes status "3" and "1" becomes "1". notifyDataSetChanged then rebinds the
				// row to show the label instead of the buttons. A failed request or a rejected
				// reply leaves the member unchanged and shows no message.
				boolean suc = JsonParser.getInstance(context).parseEditInfo(t);
				if(suc){
					Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
					if(inspectResult.equals("0"))
						applyerInfo.ActorStatus="3";
					else if(inspectResult.equals("1"))
						applyerInfo.ActorStatus="1";
					if(dialog!= null){
						dialog.dismiss();
					}
					notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo,  String strMsg)
			{
			}
		});
	}
	
	/**
	 * The reason sent is the option checked on confirm: "人数已满", or the typed text for "其他理由".
	 */
	public void rejectDialog(final ApplyMember applyer) 
	{
		final ApplyMember applyerInfo = applyer;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this custom layout receive the soft
		// keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Not cancelable, so only the cancel button, the confirm button or a successful request
		// closes the dialog.
		dialog.setCancelable(false);
		
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText("拒绝理由");
		
		TextView tv1 = (TextView) layout.findViewById(R.id.dia_content);
		tv1.setVisibility(View.VISIBLE);
		tv1.setText("确定拒绝"+applyer.NickName+"对搭子"+acticity.ActivityTitle+"的申请加入？请选择拒绝理由？");
		
		LinearLayout addview = (LinearLayout) layout.findViewById(R.id.addviews);
		addview.setVisibility(View.VISIBLE);
		
		reason3_reason = (EditText) layout.findViewById(R.id.reason3_reason);
		// Each dialog adds a listener, but the watcher is one shared field that reads
		// reason3_reason, which points at the EditText of the most recently opened dialog.
		reason3_reason.addTextChangedListener(watcher);
		
		EditTextLengthIndicate self_info_restricts = (EditTextLengthIndicate) layout.findViewById(R.id.self_info_restricts);
		self_info_restricts.bindEditText(reason3_reason, 100);
			
		RadioGroup rg = (RadioGroup) layout.findViewById(R.id.dia_rg);
		
		((RadioButton) layout.findViewById(R.id.reason1)).setText("人数已满");
		((RadioButton) layout.findViewById(R.id.reason2)).setVisibility(View.GONE);
		RadioButton reason3 = (RadioButton) layout.findViewById(R.id.reason3);
		reason3.setText("其他理由");
		
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{		
				// This local variable shadows the field; setReason writes the field. Choosing
				// "其他理由" stores the text typed so far.
				String rejectReason="";
				switch (checkedId)
				{		
					case R.id.reason1:
						checkedFlag=false;
						rejectReason="人数已满";
						break;
						
					case R.id.reason3:
						checkedFlag=false;
						rejectReason=reason3_reason.getText().toString();
						break;
				}
				setReason(rejectReason);
			}
		});
		
		if(checkedFlag)  
			setReason("人数已满");
		
		final Button bt = (Button) layout.findViewById(R.id.dia_cancel);
		bt.setVisibility(View.VISIBLE);
		bt.setEnabled(true);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
			}
		});
		
		Button btCheck = (Button) layout.findViewById(R.id.dia_sure);
		btCheck.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				// Confirm works out the reason again from the checked option, so values stored by
				// earlier callbacks do not matter here. A typed reason under 6 characters after
				// trimming shows a toast and keeps the dialog open: "  full " trims to "full",
				// which has 4.
				if(reason3.isChecked()){
					setReason(reason3_reason.getText().toString().trim());
					if(rejectReason.length()<6){
						Toast.makeText(context, "请输入不少于6个字符", Toast.LENGTH_SHORT).show();
						return;
					}
				}else
					setReason("人数已满");
				// The dialog is dismissed at once, without waiting for the reply.
				rejectOrAcceptApply(applyerInfo,"0");
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Caps the reason at MAX_CHAR characters and copies the trimmed text into rejectReason on
	 * every change, even when reason3 is not the checked option.
	 */
	TextWatcher watcher = new TextWatcher() {
		private int MAX_CHAR = 100;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			reason3_reason.setEnabled(true);
			Editable editable = reason3_reason.getText();
			int len = editable.length();
			setReason(reason3_reason.getText().toString().trim());
			// Over the limit, the text is cut to its first 100 characters. setText fires this
			// method again; that nested call stores the cut text as the reason and skips this
			// branch. Example: pasting up to 105 characters with the cursor at 105 leaves 100
			// characters, the cursor at 100 and the toast. A cursor at 40 stays at 40, with no
			// toast.
			if (len > MAX_CHAR) {
				
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				String newStr = str.substring(0, MAX_CHAR);
				reason3_reason.setText(newStr);
				editable = reason3_reason.getText();
				
				//新字符串的长度
				int newLen = editable.length();
				//旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
					Toast.makeText(context,"请输入小于100个字符", Toast.LENGTH_SHORT).show();
				}
				//设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};
	
	public void setReason(String reason){
		this.rejectReason = reason;
	}

	@Override
	public void onClick(View v) {
		
	}
}
