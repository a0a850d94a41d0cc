/*
 * Feedback screen that collects a message and a contact, validates them, and posts them to the
 * feedback endpoint as a JSON form field. onCreate fills the contact field with the member's phone
 * when logged in, and builds a line of app version, Android release and device model. initVersion
 * sets androidVersion and phoneType, and commitMessage later sends them with the feedback. The
 * screen closes only when the server reply parses as success.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.EditTextCheck;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SuggestActivity extends WHBaseActivity implements View.OnClickListener{
	@ViewInject(id = R.id.suggest_text)
	TextView title;//标题
	@ViewInject(click = "onClick", id = R.id.suggest_back)
	ImageView back;//返回键
	@ViewInject(click = "onClick", id = R.id.commit_suggest)
	Button commit_suggest;//提交意见按钮
	@ViewInject(id = R.id.version_message)
	TextView version_message;
	@ViewInject(id = R.id.message_suggest)
	EditText  message_suggest;//反馈意见
	@ViewInject(id = R.id.contract_way)//联系方式
	EditText contract_way;
	/**
	 * Stays null when logged out or when no user is cached. The contact field then starts empty
	 * and the submitted phone is empty.
	 */
	private Member member = null;
	String phone,message,contact,androidVersion,phoneType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initview();
	}

	/**
	 * 界面初始化
	 */
	private void initview() {
		FinalActivity.initInjectedView(this);
		title.setText("意见反馈");
		// An exception anywhere here skips the remaining steps, including initVersion.
		try {
			if(WhApplication.isLogin){
			String str = SettingUtil.getInstance(
					getApplicationContext()).getUser();
			if (!str.equals("")) {
				member = (Member) JsonParser.getInstance(
						getApplicationContext()).jsonToObject(str,
						Member.class);
			} else {
				member = null;
			}
			}
			if(member!=null){
				contract_way.setText(member.PhoneNum);
			}else{
				contract_way.setText("");
			}
			initVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获得手机信息
	 */
	private void initVersion(){
	    // No separator is added, so release "9" yields "Android9".
	    androidVersion = "Android"+Build.VERSION.RELEASE;
	    phoneType =Build.MODEL;
		// Label has the form app name + "v" + app version + "/" + androidVersion + "/" + model.
		String ver_message = "运动世界v"+WhApplication.getAppVer()+"/"+androidVersion+"/"+phoneType;
		version_message.setText(ver_message);
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (!TimeCommonUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.suggest_back://返回键
				finish();
				break;
			case R.id.commit_suggest://提交按钮
				commitMessage();
				break;
			}
		}
	}
	/**
	 * 提交数据
	 */
	private void commitMessage() {
		// Reset on every submit so a previous value never leaks into the request.
		phone = "";
		message = message_suggest.getText().toString();
		// Only the contact is trimmed. The message is checked for emptiness as typed.
		contact = contract_way.getText().toString().trim();
		 if(message.isEmpty()){
			 showToast("尚未填写反馈意见");
		 }else if(contact.equals("")){
			 showToast("请留下联系方式");
		 }else if(!contact.contains("@") && EditTextCheck.checkPwdContainChinese(contact)){
		 		showToast("请留下正确的联系方式");
		 }else{
			// When offline, only the connection dialog appears and no request is sent.
			if (!Utils.isConnect(SuggestActivity.this)) {
				dialogConnect();
			} else {
				showMyDialog();
				if(member!=null){
					phone = member.PhoneNum;
				}
				// JsonUtil builds the body from the five values, and it travels as the single
				// "json" form parameter.
				String postsuggestmessage = JsonUtil.postSuggestMessage(phone ,message,contact,androidVersion,phoneType);
				AjaxParams params = new AjaxParams();
				params.put("json", postsuggestmessage);
				ProtocolManager.getInstance(SuggestActivity.this).postJosn(
						UrlConfig.FEEDBACKSUGGEST, params,
						new AjaxCallBack<String>() {

							@Override
							public void onSuccess(String t) {
								disMissDialog();
								boolean flag = JsonParser.getInstance(
										SuggestActivity.this)
										.parseCheckDynamicPwd(t);
							   // A false result only dismisses the loading dialog and keeps the
							   // screen open so the user can retry.
							   if(flag){
								   showToast("感谢您的宝贵意见，回复结果请关注您留下的联系方式");
								   finish();
							   }
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								disMissDialog();
								// The toast text is chosen from errorNo.
								showConnectFailToast(errorNo);
							}
						});
			}
		 }
	}
}
