/*
 * Lists the activities a member has published, giving each row a status label and buttons picked
 * from its ActivityStatus code, and lets the member view applicants, disband an open recruitment
 * or delete the entry (statuses 1, 2, 6 and 7). getView caches child views in a Holder per row,
 * and Holder.reset rebinds it from recs. setSelection expands one row's button strip. Dialog
 * actions post JSON through ProtocolManager. On success they either remove the entry from recs or
 * set its status to "7", then redraw. The disband dialog, the length watcher and dismiss share the
 * fields reason3_reason and dismissReason, so dismiss sends whatever reason was stored last.
 */
package com.valredex.sports.adapter;

import com.valredex.sports.config.UrlConfig;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.dazi.CheckApply;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LocationUtil;
import com.valredex.sports.view.EditTextLengthIndicate;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AllPublishAdapter extends BaseAdapter implements OnClickListener, OnLongClickListener{

	public Context context;
	public List<FindDazi> recs;
	public LocationUtil locate;
	public Member member;
	/**
	 * The text box of the disband dialog opened most recently; watcher reads and trims this field,
	 * so only that latest box is tracked.
	 */
	EditText reason3_reason;
	/**
	 * Read by the disband confirm button: when true the dialog closes without sending anything and
	 * the flag goes back to false.
	 */
	boolean flag = false;

	public AllPublishAdapter(Context context, List<FindDazi> recs, Member member) {
		this.context = context;
		this.recs = recs;
		this.member = member;
	}

	/**
	 * Index of the row whose button strip part3 is shown; -1 shows it on no row.
	 */
	private int selection = -1;

	/**
	 * Redraws every row so each reset compares its own position with the new value.
	 */
	public void setSelection(int po) {
		selection = po;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns zero for both a null and an empty list, so the list draws no rows instead of
		// failing.
		return recs != null && recs.size() > 0 ? recs.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the FindDazi; code that needs the entry reads recs
		// directly.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are inflated and looked up only for new rows. Recycled rows reuse the Holder from
		// the tag, so reset must overwrite every state a previous row may have left.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_allpublish_dazi, null);
			holder = new Holder();
			holder.finddazi_item_status = (TextView) convertView
					.findViewById(R.id.finddazi_item_status);
			holder.finddazi_item_pname = (TextView) convertView
					.findViewById(R.id.finddazi_item_pname);
			holder.finddazi_item_title = (TextView) convertView
					.findViewById(R.id.finddazi_item_title);
			holder.finddazi_item_endtime = (TextView) convertView
					.findViewById(R.id.finddazi_item_endtime);
			holder.publishdazi_item_dismiss = (Button) convertView
					.findViewById(R.id.publishdazi_item_dismiss);
			holder.publishdazi_item_look = (Button) convertView
					.findViewById(R.id.publishdazi_item_look);
			holder.publish_delete = (Button) convertView
					.findViewById(R.id.publish_delete);
			holder.part3 = (LinearLayout) convertView.findViewById(R.id.part3);
			holder.foot_line = (View) convertView.findViewById(R.id.foot_line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// position has to be set before reset, which reads recs.get(position).
		holder.position = position;
		holder.reset();
		return convertView;
	}

	/**
	 * Opens CheckApply with the entry stored under the key "Acticity"; the cast requires context
	 * to be a WHBaseActivity.
	 */
	public void checkApply(FindDazi dazi) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("Acticity", dazi);
		((WHBaseActivity) context).turnToNextActivity(CheckApply.class, bundle);
	}
	
	/****
	 * 删除对话框
	 */
	private void deleteDialog(final FindDazi dazi){
		// Only the sure button calls delete, and it closes the dialog straight away without
		// waiting for the server reply.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_dialog_order_delete, null);
		
		final Dialog dialog = new AlertDialog.Builder(context).create();
		
		dialog.show();
		dialog.getWindow().setContentView(layout);
		
		Button bt = (Button) layout.findViewById(R.id.dia_delete_cancel);
		bt.setEnabled(true);
		bt.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		Button btSure = (Button) layout.findViewById(R.id.dia_delete_sure);
		btSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delete(dazi);
				
				dialog.dismiss();
				
			}
		});
	}
	
	/****
	 * 删除方法
	 */
	private void delete(final FindDazi deletedazi){
		// The request carries the activity id, the member's phone number and an empty third field,
		// so member must be non-null here.
		String deleteStr = JsonUtil.exitActicity(deletedazi.ActivityID, member.PhoneNum, "");
		AjaxParams params = new AjaxParams();
		params.put("json", deleteStr);
		ProtocolManager.getInstance(context).postJosn(UrlConfig.DeleteIssuedMate, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				boolean suc = JsonParser.getInstance(context).parseSuccess(t);
				if (suc) {
					try {
						// recs.remove matches by equals. setSelection(-1) then collapses any
						// expanded row and redraws. An exception here is swallowed, leaving the
						// list as it was.
						recs.remove(deletedazi);
						setSelection(-1);
					} catch (Exception e) {
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(context, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/***
	 * 解散弹窗
	 */
	public void dismissDialog(final FindDazi dazi){
		// A one-element array lets the anonymous listener change a value declared in this method;
		// "0" means no radio button has been picked yet.
		final String[] checkflag = new String[1];
		checkflag[0] = "0";
		LayoutInflater inflater = LayoutInflater.from(context);		
		
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog, null);
		
		
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();		
		dialog.getWindow().setContentView(layout);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside the
		// AlertDialog. Making the dialog not cancelable leaves the two buttons as the only way to
		// close it.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.setCancelable(false);
		
		
		
		TextView tv = (TextView) layout.findViewById(R.id.title);
		RadioButton reason3 = (RadioButton) layout.findViewById(R.id.reason3);
		tv.setText("解散招募");
		
		final FindDazi daziInfo = dazi;
		TextView tv1 = (TextView) layout.findViewById(R.id.dia_content);
		// A null ApplyNumber is shown as "0" in the prompt.
		String num = daziInfo.ApplyNumber;
		if (daziInfo.ApplyNumber == null) {
			num = "0";
		}
		tv1.setText("该活动已有"+num+"报名,请选择或填写解散理由");
		
		LinearLayout addviews = (LinearLayout) layout.findViewById(R.id.addviews);
		addviews.setVisibility(View.VISIBLE);		
		// Stores this dialog's box in the adapter field that watcher uses; the length indicator is
		// bound to the same 60-character limit.
		reason3_reason = (EditText) layout.findViewById(R.id.reason3_reason);
		reason3_reason.addTextChangedListener(watcher);
		
		EditTextLengthIndicate self_info_restricts = (EditTextLengthIndicate) layout.findViewById(R.id.self_info_restricts);
		self_info_restricts.bindEditText(reason3_reason, 60);
		
		RadioGroup rg = (RadioGroup) layout.findViewById(R.id.dia_rg);
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				String dismissReason = "";
				// reason1 and reason2 store fixed text. reason3 stores an empty string, and its
				// typed text is read only when sure is pressed.
				switch (checkedId) {
				case R.id.reason1:
					checkflag[0] = "1";
					dismissReason = "活动信息发布错误";
					break;
				case R.id.reason2:
					checkflag[0] = "1";
					dismissReason ="有事无法参加";
					break;
				case R.id.reason3:
					checkflag[0] = "1";
					break;

				default:
					break;
				}
				
				setReason(dismissReason);
			}
		});
		
		// This runs right after the listener is attached, before the user can pick anything, so
		// checkflag is still "0" and the first fixed reason becomes the default.
		if (checkflag[0].equals("0")) {
			setReason("活动信息发布错误");
		}
		
		Button bt = (Button) layout.findViewById(R.id.dia_cancel);
		bt.setVisibility(View.VISIBLE);
		bt.setEnabled(true);
		bt.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		Button bt1 = (Button) layout.findViewById(R.id.dia_sure);
		bt1.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// With reason3 checked, the trimmed typed text replaces the stored reason.
				if (reason3.isChecked()) {
					setReason(reason3_reason.getText().toString().trim());
				}
				
				// dismiss is sent only when the trimmed reason is longer than 5 characters. For
				// example, "有事无法参加" has 6 and passes, while five typed characters show the toast
				// and keep the dialog open.
				if (flag) {
					dialog.dismiss();
				    flag = false;
				} else if(dismissReason.trim().length()>5)
				  {
					
					dismiss(daziInfo);
					dialog.dismiss();
				}else {
					Toast.makeText(context, "请输入不小于6个字符", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * The last reason stored by setReason. It is shared across dialogs and read by dismiss when it
	 * builds the request.
	 */
	public String dismissReason;
	
	//字数限制
	TextWatcher watcher = new TextWatcher() {
		// Cuts any text over maxLength down to its first 60 characters; pasting 65 characters, for
		// example, keeps 60. The nested setText fires this watcher again, but the length is then
		// 60, so it stops there. The cursor moves to the new end, with a toast, only when it lay
		// past it.
		int maxLength = 60;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			reason3_reason.setEnabled(true);
			Editable editable = reason3_reason.getText();
			int len = editable.length();
			if (len > maxLength) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, maxLength);
				reason3_reason.setText(newStr);
				editable = reason3_reason.getText();
				// 新字符串的长度
				int newLen = editable.length();
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
					Toast.makeText(context, "请输入小于60个字符", Toast.LENGTH_SHORT).show();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	
	public void setReason(String reason){
		dismissReason = reason;
	}

	/**
	 * Sends the activity id with the current dismissReason. When parseRegister accepts the reply,
	 * the entry's status becomes "7", so reset then shows it as disbanded with view and delete
	 * buttons.
	 */
	public void dismiss(final FindDazi dazi){
		 final FindDazi daziInfo = dazi;
		String getreason = JsonUtil.dismissReason(dazi.ActivityID, dismissReason);
		AjaxParams params = new AjaxParams();
		params.put("json", getreason);
		ProtocolManager.getInstance(context).postJosn(UrlConfig.DISMISSMATE, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				boolean suc = JsonParser.getInstance(context).parseRegister(t, 1);
				if (suc) {
					try {
						daziInfo.ActivityStatus = "7";
						notifyDataSetChanged();
						Toast.makeText(context, "活动已解散", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(context, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Per-row cache of child views; daziInfo is the entry for position as of the last reset.
	 */
	class Holder {
		public TextView finddazi_item_status;
		public TextView finddazi_item_pname;
		public TextView finddazi_item_title;
		public TextView finddazi_item_endtime;
		public Button publishdazi_item_dismiss;
		public Button publishdazi_item_look;
		public Button publish_delete;
		public LinearLayout part3;
		public View foot_line;
		public int position;
		FindDazi daziInfo;

		/**
		 * Each status block sets the visibility, enabled state and listeners of the buttons for
		 * that status. The status is compared with equals, so a null ActivityStatus throws and the
		 * catch leaves the remaining views as the recycled row had them.
		 */
		public void reset() {
			try {
				
				daziInfo = recs.get(position);
				// Only the row matching selection shows the expanded strip.
				if (position == selection) {
					part3.setVisibility(View.VISIBLE);
				} else {
					part3.setVisibility(View.GONE);
				}
				// The foot line is drawn on the last row only.
				if (position == recs.size()-1) {
					foot_line.setVisibility(View.VISIBLE);
				}else {
					foot_line.setVisibility(View.GONE);
				}
				finddazi_item_title.setText(daziInfo.ActivityTitle);
				finddazi_item_pname.setText(daziInfo.SportsEvents);
				finddazi_item_endtime.setText(daziInfo.ActivityPeriod);
				
				// Statuses "0" and "3" both show applied/wanted counts and offer disband and view;
				// delete is hidden.
				if(daziInfo.ActivityStatus.equals ("0")){
					finddazi_item_status.setText("报名中("+daziInfo.ApplyNumber+"/"+daziInfo.RecruitNumber+")");
					finddazi_item_status.setTextColor(context.getResources().getColor(R.color.reject));
					publishdazi_item_dismiss.setVisibility(View.VISIBLE);
					publishdazi_item_dismiss.setEnabled(true);
					// The final copy keeps this row's entry in the listener even after the holder
					// is rebound to another position.
					final FindDazi dazi = daziInfo;
					publishdazi_item_dismiss.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View v) 
						{
							dismissDialog(dazi);
						}
					});
					
					publishdazi_item_look.setVisibility(View.VISIBLE);
					publishdazi_item_look.setEnabled(true);
					publishdazi_item_look.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							checkApply(dazi);
						}
					});
					
					publish_delete.setVisibility(View.GONE);
					publish_delete.setEnabled(false);
				}
				
				// Status "1" hides and disables disband and view and offers delete only.
				if(daziInfo.ActivityStatus.equals ("1")){//打回
					finddazi_item_status.setText("审核未通过");
					finddazi_item_status.setTextColor(context.getResources().getColor(R.color.dismiss));
					publishdazi_item_dismiss.setEnabled(false);
					publishdazi_item_look.setEnabled(false);
					publishdazi_item_dismiss.setVisibility(View.GONE);
					publishdazi_item_look.setVisibility(View.GONE);
					
					publish_delete.setVisibility(View.VISIBLE);
					publish_delete.setEnabled(true);
					final FindDazi dazi = daziInfo;
					publish_delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							deleteDialog(dazi);
						}
					});
				}

				// Status "2" hides disband and view and offers delete, with the same dialog as
				// status "1".
				if(daziInfo.ActivityStatus.equals ("2")){//冻结
					finddazi_item_status.setText("冻结中");
					finddazi_item_status.setTextColor(context.getResources().getColor(R.color.dismiss));
					publishdazi_item_dismiss.setVisibility(View.GONE);
					publishdazi_item_look.setVisibility(View.GONE);
					
					publish_delete.setVisibility(View.VISIBLE);
					publish_delete.setEnabled(true);
					final FindDazi dazi = daziInfo;
					publish_delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							deleteDialog(dazi);
						}
					});
				}

				if(daziInfo.ActivityStatus.equals ("3")){//可以报名
					finddazi_item_status.setText("报名中("+daziInfo.ApplyNumber+"/"+daziInfo.RecruitNumber+")");
					finddazi_item_status.setTextColor(context.getResources().getColor(R.color.reject));
					publishdazi_item_dismiss.setVisibility(View.VISIBLE);
					publishdazi_item_dismiss.setEnabled(true);
					final FindDazi dazi = daziInfo;
					publishdazi_item_dismiss.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View v) 
						{
							dismissDialog(dazi);
						}
					});
					publishdazi_item_look.setVisibility(View.VISIBLE);
					publishdazi_item_look.setEnabled(true);
					publishdazi_item_look.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							checkApply(dazi);
						}
					});
					
					publish_delete.setVisibility(View.GONE);
					publish_delete.setEnabled(false);
				}
				
				// Statuses "4" and "5" offer only the applicant view.
				if(daziInfo.ActivityStatus.equals ("4")){//人数满
					finddazi_item_status.setText("人数已满");
					finddazi_item_status.setTextColor(context.getResources().getColor(R.color.reject));
					publishdazi_item_dismiss.setVisibility(View.GONE);
					publishdazi_item_look.setVisibility(View.VISIBLE);
					publishdazi_item_look.setEnabled(true);
					final FindDazi dazi = daziInfo;
					publishdazi_item_look.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							checkApply(dazi);
						}
					});
					
					publish_delete.setVisibility(View.GONE);
					publish_delete.setEnabled(false);
				}
				
				if(daziInfo.ActivityStatus.equals ("5")){//报名截止
					finddazi_item_status.setText("报名截止");
					finddazi_item_status.setTextColor(context.getResources().getColor(R.color.dismiss));
					publishdazi_item_dismiss.setVisibility(View.GONE);
					publishdazi_item_look.setVisibility(View.VISIBLE);
					publishdazi_item_look.setEnabled(true);
					final FindDazi dazi = daziInfo;
					publishdazi_item_look.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							checkApply(dazi);
						}
					});
					
					publish_delete.setVisibility(View.GONE);
					publish_delete.setEnabled(false);
				}
				
				// Statuses "6" and "7" offer both view and delete.
				if(daziInfo.ActivityStatus.equals ("6")){//已结束
					finddazi_item_status.setText("已结束");
					finddazi_item_status.setTextColor(context.getResources().getColor(R.color.dismiss));
					publishdazi_item_dismiss.setVisibility(View.GONE);
					publishdazi_item_look.setVisibility(View.VISIBLE);
					publishdazi_item_look.setEnabled(true);
					final FindDazi dazi = daziInfo;
					publishdazi_item_look.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							checkApply(dazi);
						}
					});
					
					publish_delete.setVisibility(View.VISIBLE);
					publish_delete.setEnabled(true);
					publish_delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							deleteDialog(dazi);
						}
					});
				}
				
				if(daziInfo.ActivityStatus.equals ("7")){//解散
					finddazi_item_status.setText("招募解散");
					finddazi_item_status.setTextColor(context.getResources().getColor(R.color.dismiss));
					publishdazi_item_dismiss.setVisibility(View.GONE);
					publishdazi_item_look.setVisibility(View.VISIBLE);
					publishdazi_item_look.setEnabled(true);
					final FindDazi dazi = daziInfo;
					publishdazi_item_look.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							checkApply(dazi);
						}
					});
					
					publish_delete.setVisibility(View.VISIBLE);
					publish_delete.setEnabled(true);
					publish_delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							deleteDialog(dazi);
						}
					});
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns false, leaving long clicks unconsumed.
	 */
	@Override
	public boolean onLongClick(View arg0) {
		return false;
	}

	@Override
	public void onClick(View arg0) {
	}

	
}
