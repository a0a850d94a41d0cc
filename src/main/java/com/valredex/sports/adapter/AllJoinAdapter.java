/*
 * Lists the activities the member has joined, one row per FindDazi in recs, each with title,
 * period, price and an action that depends on its status. getView reuses rows through Holder,
 * whose reset binds the item at the row's position. A pending entry (status "0") offers quitting
 * through GiveUpDialog and exit. Rejected, quit, disbanded, ended or frozen entries offer deleting
 * through deleteDialog and delete. Both requests post JSON from JsonUtil.exitActicity with the
 * member's phone number. On success, quitting marks the item "4" and deleting removes it from
 * recs; the list then redraws.
 */
package com.valredex.sports.adapter;

import com.valredex.sports.config.UrlConfig;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LogManager;
import com.valredex.sports.view.EditTextLengthIndicate;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AllJoinAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Supplies the phone number sent with both quit and delete requests.
	 */
	private Member member;
	public List<FindDazi> recs;
	public Context context;

	public AllJoinAdapter(Context context, List<FindDazi> recs, Member member) {
		super();
		this.context = context;
		this.recs = recs;
		this.member = member;
	}

	/**
	 * Index of the row whose part4 panel is expanded; -1 expands none.
	 */
	private int selection = -1;

	/**
	 * Redraws every visible row so that the expanded panel follows the new index.
	 */
	public void setSelection(int po) {
		selection = po;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// A null list and an empty list both give 0 rows.
		return recs != null && recs.size() > 0 ? recs.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the FindDazi; callers that need the item read recs.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_alljoin_dazi, null);
			holder = new Holder();
			holder.join_item_title = (TextView) convertView.findViewById(R.id.join_item_title);
			holder.join_item_price = (TextView) convertView.findViewById(R.id.join_item_price);
			holder.join_item_dateandtime = (TextView) convertView.findViewById(R.id.join_item_dateandtime);
			holder.join_item_status = (TextView) convertView.findViewById(R.id.join_item_status);
			holder.join_item_join = (Button) convertView.findViewById(R.id.join_item_join);
			holder.join_item_join_delete = (Button) convertView.findViewById(R.id.join_item_join_delete);
			holder.footer_line = convertView.findViewById(R.id.footer_line);
			holder.part4 = (LinearLayout) convertView.findViewById(R.id.part4);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The position is updated on every call because a recycled holder still carries the row it
		// showed before. A failure in reset is swallowed so one bad item does not stop the list;
		// that row keeps whatever was bound before the failure.
		holder.position = position;

		try {
			holder.reset();
		} catch (Exception e) {
		}

		return convertView;
	}

	/**
	 * 自定义DialogView
	 * 
	 * @param daziInfo
	 */
	private void deleteDialog(final FindDazi daziInfo) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_order_delete, null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		// The content view is set only after show(), because showing an AlertDialog installs its
		// own layout, which would replace an earlier setContentView.
		dialog.show();
		dialog.getWindow().setContentView(layout);

		// 取消按钮
		Button bt = (Button) layout.findViewById(R.id.dia_delete_cancel);
		bt.setEnabled(true);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btSure = (Button) layout.findViewById(R.id.dia_delete_sure);
		btSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delete(daziInfo);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除已加入的活动
	 * 
	 * @param dazi
	 */
	private void delete(final FindDazi dazi) {
		// Reuses the quit request builder with an empty reason.
		String deleteStr = JsonUtil.exitActicity(dazi.ActivityID, member.PhoneNum, "");

		AjaxParams params = new AjaxParams();
		params.put("json", deleteStr);
		ProtocolManager.getInstance(context).postJosn(UrlConfig.DeleteJoinedMate,
				params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// A response that does not parse as success shows nothing; only a network failure
				// triggers the toast.
				boolean suc = JsonParser.getInstance(context).parseSuccess(t);
				if (suc) {
					deleteflag = true;
					try {
						// Removal matches the captured item by FindDazi equality, so the index it
						// had when the dialog opened does not matter. setSelection(-1) collapses
						// any expanded panel, because the positions shift.
						recs.remove(dazi);
						setSelection(-1);
						notifyDataSetChanged();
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
	 * 弹出放弃的界面
	 */
	boolean exitflag = false;
	boolean deleteflag = false;
	boolean checkflag = true;
	String exitReason = "";// 存储退出原因的字符串
	/**
	 * Free-text box of the most recently opened quit dialog. The shared watcher edits this field,
	 * so only one dialog's box is tracked at a time.
	 */
	EditText reason3_reason;

	/**
	 * Shows a quit dialog with three reasons and posts the chosen one through exit once it is
	 * confirmed. exitReason is reset each time the dialog opens, so a reason left from an earlier
	 * dialog is never reused.
	 */
	private void GiveUpDialog(final FindDazi daziInfo) {
		exitflag = false;
		exitReason = "";
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		// AlertDialog blocks the soft keyboard when its own content has no text field; clearing
		// this flag lets reason3_reason bring it up.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText("退出申请");
		TextView tv = (TextView) layout.findViewById(R.id.dia_content);
		tv.setText("为什么退出申请了呢？");

		// 只显示3个退出理由
		LinearLayout addviews = (LinearLayout) layout.findViewById(R.id.addviews);
		addviews.setVisibility(View.VISIBLE);
		RadioGroup rg = (RadioGroup) layout.findViewById(R.id.dia_rg);
		RadioButton reason1 = (RadioButton) layout.findViewById(R.id.reason1);
		reason1.setText("申请错了");
		RadioButton reason2 = (RadioButton) layout.findViewById(R.id.reason2);
		reason2.setText("没有空了");
		final RadioButton reason3 = (RadioButton) layout.findViewById(R.id.reason3);
		reason3.setText("其他");
		reason3_reason = (EditText) layout.findViewById(R.id.reason3_reason);
		reason3_reason.addTextChangedListener(watcher);
		EditTextLengthIndicate self_info_restricts = (EditTextLengthIndicate) layout
				.findViewById(R.id.self_info_restricts);
		self_info_restricts.bindEditText(reason3_reason, 60);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The second option stores a longer text than its label. Choosing "other" leaves
				// exitReason unchanged; the typed text is read only when the confirm button is
				// pressed.
				switch (checkedId) {
				case R.id.reason1:
					checkflag = false;
					exitReason = "申请错了";
					break;

				case R.id.reason2:
					checkflag = false;
					exitReason = "有事无法参加";
					break;

				case R.id.reason3:
					checkflag = false;
					break;
				}
				setReason(exitReason);
			}
		});

		// Covers a layout that checks the first option by default, since the listener fires only
		// on later changes.
		if (reason1.isChecked()) {
			setReason("申请错了");
		}
		Button bt = (Button) layout.findViewById(R.id.dia_cancel);
		bt.setVisibility(View.VISIBLE);
		bt.setEnabled(true);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btSure = (Button) layout.findViewById(R.id.dia_sure);

		btSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// 当选择为3 的时候
				if (reason3.isChecked()) {
					String reason = reason3_reason.getText().toString();
					setReason(reason);
				}
				
				// Needs at least four characters. Both preset reasons pass (4 and 6 characters).
				// Typing "abc" under "other" keeps the dialog open and shows the toast. With
				// nothing selected, exitReason is still empty, so the toast also appears.
				if (exitReason.length() > 3) {
					exit(daziInfo);
					dialog.dismiss();
				}else {
					Toast.makeText(context, "请输入不少于4个字符", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Caps the free-text reason at 60 characters. Example: pasting up to 65 characters with the
	 * cursor at the end keeps the first 60, moves the cursor to 60 and shows a toast. If the
	 * cursor was at 10, the tail is still cut, but the cursor stays at 10 and no toast appears.
	 * The setText call re-enters this watcher, but the new length is 60, so the branch does not
	 * run again.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			reason3_reason.setEnabled(true);
			int cnLen = 60;
			Editable editable = reason3_reason.getText();
			int len = editable.length();
			if (len > cnLen) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, cnLen);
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
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void setReason(String reason) {
		exitReason = reason;
	}

	public void exit(final FindDazi dazi) {
		// Sends exitReason as it stands at the time of the call, so GiveUpDialog must set it
		// first.
		String getreason = JsonUtil.exitActicity(dazi.ActivityID, member.PhoneNum, exitReason);
		LogManager.e("AllPublish_dismiss", getreason);
		AjaxParams params = new AjaxParams();
		params.put("json", getreason);
		ProtocolManager.getInstance(context).postJosn(UrlConfig.QuitActivity,
				params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				boolean suc = JsonParser.getInstance(context).parseSuccess(t);
				if (suc) {
					Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
					// Marking the item "4" locally makes reset redraw the row as quit with a
					// delete button, without reloading from the server.
					dazi.ActivityStatus = "4";
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(context, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	class Holder {
		public TextView join_item_title;
		public TextView join_item_price;
		public TextView join_item_dateandtime;
		public TextView join_item_status;
		public Button join_item_join;
		public Button join_item_join_delete;
		public LinearLayout part4;

		public int position;
		public View footer_line;
		public FindDazi daziInfo;

		/**
		 * Binds daziInfo at the current position; position must be set first and must lie within
		 * recs.
		 */
		public void reset() {

			daziInfo = recs.get(position);
			if (position == selection) {
				part4.setVisibility(View.VISIBLE);
			} else
				part4.setVisibility(View.GONE);
			// The footer line appears only under the last row.
			if (position == recs.size() - 1) {
				footer_line.setVisibility(View.VISIBLE);
			} else
				footer_line.setVisibility(View.GONE);

			String price = "";
			// Cost type "0" shows the per-person price; for example, cost "30" gives "￥30/人". Type
			// "1" shows free, and any other value shows negotiable.
			if (daziInfo.ActivityCostType.equals("0")) {
				price = "￥" + daziInfo.ActivityCost + "/人";
			} else if (daziInfo.ActivityCostType.equals("1")) {
				price = "免费";
			} else
				price = "面议";
			join_item_price.setText(price);

			join_item_title.setText(daziInfo.ActivityTitle);
			join_item_dateandtime.setText(daziInfo.ActivityPeriod);

			// The status checks are separate ifs on codes "0" to "6". A code outside these changes
			// none of the three views, so a recycled row keeps what it showed before. Each branch
			// copies the item into a final local, so the listener it installs acts on this row's
			// item; binding again replaces the listener left by a recycled view.
			if (daziInfo.ActivityStatus.equals("0")) {// 待审核
				final FindDazi dazi = daziInfo;
				join_item_status.setVisibility(View.GONE);
				join_item_join.setVisibility(View.VISIBLE);
				join_item_join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GiveUpDialog(dazi);
					}
				});
				join_item_join_delete.setVisibility(View.GONE);
			}
			// An approved entry offers no action.
			if (daziInfo.ActivityStatus.equals("1")) {// 通过
				join_item_status.setText("已通过");
				join_item_status.setTextColor(context.getResources().getColor(R.color.pass));
				join_item_status.setVisibility(View.VISIBLE);
				join_item_join.setVisibility(View.GONE);
				join_item_join_delete.setVisibility(View.GONE);
			}
			if (daziInfo.ActivityStatus.equals("2")) {// 拒绝
				final FindDazi dazi = daziInfo;
				join_item_status.setText("已被拒绝");
				join_item_status.setTextColor(context.getResources().getColor(R.color.reject));
				join_item_status.setVisibility(View.VISIBLE);
				join_item_join.setVisibility(View.GONE);
				join_item_join_delete.setVisibility(View.VISIBLE);
				join_item_join_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog(dazi);
					}
				});
			}
			if (daziInfo.ActivityStatus.equals("4")) {// 已退出
				final FindDazi dazi = daziInfo;
				join_item_status.setText("已退出");
				join_item_status.setTextColor(context.getResources().getColor(R.color.dismiss));
				join_item_status.setVisibility(View.VISIBLE);
				join_item_join.setVisibility(View.GONE);
				join_item_join_delete.setVisibility(View.VISIBLE);
				join_item_join_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog(dazi);
					}
				});
			}
			if (daziInfo.ActivityStatus.equals("3")) {// 招募解散
				final FindDazi dazi = daziInfo;
				join_item_status.setText("招募解散");
				join_item_status.setTextColor(context.getResources().getColor(R.color.dismiss));
				join_item_status.setVisibility(View.VISIBLE);
				join_item_join.setVisibility(View.GONE);
				join_item_join_delete.setVisibility(View.VISIBLE);
				join_item_join_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog(dazi);
					}
				});
			}
			if (daziInfo.ActivityStatus.equals("5")) {// 已结束
				final FindDazi dazi = daziInfo;
				join_item_status.setText("已结束");
				join_item_status.setTextColor(context.getResources().getColor(R.color.dismiss));
				join_item_status.setVisibility(View.VISIBLE);
				join_item_join.setVisibility(View.GONE);
				join_item_join_delete.setVisibility(View.VISIBLE);
				join_item_join_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog(dazi);
					}
				});
			}
			if (daziInfo.ActivityStatus.equals("6")) {// 已冻结
				final FindDazi dazi = daziInfo;
				join_item_status.setText("已冻结");
				join_item_status.setTextColor(context.getResources().getColor(R.color.dismiss));
				join_item_status.setVisibility(View.VISIBLE);
				join_item_join.setVisibility(View.GONE);
				join_item_join_delete.setVisibility(View.VISIBLE);
				join_item_join_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog(dazi);
					}
				});
			}
		}

	}

	/**
	 * Row buttons get their own listeners in reset, so this adapter-level method handles no
	 * clicks.
	 */
	@Override
	public void onClick(View view) {

	}

}
