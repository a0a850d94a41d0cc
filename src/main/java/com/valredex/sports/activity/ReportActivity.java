/*
 * Shows a report form for the entry whose ID arrives in the intent extra "DaziID", and posts the
 * report to UrlConfig.MateOrUser. initview fills the contact field from the stored member JSON and
 * reads that ID. onClick sends the commit button to commitMessage. commitMessage sends only when
 * the description is non-blank and the ID is non-empty. A progress dialog stays up while the
 * request runs and is dismissed in both callbacks.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ReportActivity extends WHBaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.suggest_text)
	TextView title;
	@ViewInject(click = "onClick", id = R.id.suggest_back)
	ImageView back;
	@ViewInject(id = R.id.contract_way)
	EditText contract_way;
	@ViewInject(id = R.id.message_suggest)
	EditText message_suggest;
	@ViewInject(click = "onClick", id = R.id.commit_suggest)
	Button commit_suggest;
	@ViewInject(id = R.id.version_message)
	TextView version_message;

	Member member;

	/**
	 * Stays empty unless the intent extra is read; commitMessage does nothing at all while it is
	 * empty.
	 */
	String DaziID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initview();
	}

	private void initview() {
		// Binds the @ViewInject fields and routes their clicks to onClick, so it has to run before
		// any field is used.
		FinalActivity.initInjectedView(this);
		title.setText("举报");
		try {
			String userJson = SettingUtil.getInstance(getApplicationContext())
					.getUser();
			if (!userJson.equals("")) {
				member = (Member) JsonParser.getInstance(getApplicationContext())
						.jsonToObject(userJson, Member.class);
			} else {
				member = null;
			}
			contract_way.setText(member.PhoneNum);
			// Any exception thrown in this block skips the remaining steps and leaves DaziID
			// empty, which disables submission.
			DaziID = new String(getIntent().getExtras().getString("DaziID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		message_suggest.setHint("请详细描述举报原因与内容");
	}

	@Override
	public void onClick(View v) {
		// Taps that TimeCommonUtils.isFastDoubleClick reports as too quick are ignored, for both
		// the back and the commit button.
		if (!TimeCommonUtils.isFastDoubleClick())
			switch (v.getId()) {
			case R.id.suggest_back:
				finish();
				break;
			case R.id.commit_suggest:
				commitMessage();
				break;
			}
	}

	private void commitMessage() {
		// The check trims, so whitespace-only text counts as empty, but the message is sent
		// untrimmed below while the contact field is trimmed.
		if (message_suggest.getText().toString().trim().isEmpty()) {
			showToast("尚未填写举报内容");
		} else if (!DaziID.equals("")) {
			if (!Utils.isConnect(this)) {
				dialogConnect();
			} else {
				showMyDialog();
				String message = message_suggest.getText().toString();
				String contract = contract_way.getText().toString().trim();
				// The stored member's phone number identifies the sender; the contact field is
				// only what the user typed.
				String phone = member.PhoneNum;
				String postsuggestmessage = JsonUtil.postReportMessage(phone,
						DaziID, message, contract);
				AjaxParams params = new AjaxParams();
				params.put("json", postsuggestmessage);
				ProtocolManager.getInstance(ReportActivity.this).postJosn(
						UrlConfig.MateOrUser,
						params, new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								// The dialog is dismissed before parsing, so it closes whatever
								// the reply contains.
								disMissDialog();
								boolean suc = JsonParser.getInstance(
										ReportActivity.this).parseCheckDynamicPwd(
										t);
								// A failed result shows the server's message through
								// parseCheckDynamicPwd; an unreadable reply shows nothing.
								if (suc) {
									Toast.makeText(ReportActivity.this,
											"感谢您的宝贵意见，回复结果请关注您留下的联系方式",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// A transport failure also closes the dialog and reports the error
								// number through showConnectFailToast.
								disMissDialog();
								showConnectFailToast(errorNo);
							}
						});
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
