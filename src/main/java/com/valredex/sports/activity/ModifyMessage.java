/*
 * Lets a logged-in user edit one profile field (email, nickname or personal signature), chosen by
 * the "message" string from the launching intent or from saved state. onCreate loads the stored
 * user JSON into mem, and initView sets the title and hint for the chosen field and attaches a
 * watcher that shows how many of 20 characters remain. A save tap validates the input for that
 * field, builds a JSON body with JsonUtil.postModifyInfo and posts it to UrlConfig.EDITINFO. When
 * the server reply parses as success, SaveCurrent writes the value into mem, stores the
 * re-serialized user and closes the screen.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ModifyMessage extends WHBaseActivity implements View.OnClickListener{
	@ViewInject(click = "onClick",id = R.id.clear_msg)
	TextView save;
	@ViewInject(click = "onClick",id = R.id.back_text)
	TextView back_text;
	@ViewInject(id = R.id.fontNum)
	TextView fontNum;
	@ViewInject(id = R.id.returnback)
	ImageButton back;
	@ViewInject(id = R.id.text)
	TextView title;
	@ViewInject(id = R.id.mo_edittext1)
	EditText mo_edittext1;
	/**
	 * Selects the edited field; initView, doSave and SaveCurrent each compare it against "email",
	 * "nickname" and "charicter", so those literals must stay identical in all three.
	 */
	private String message = "";
	private Member mem;
	private String phoneNum = "";
	private String inputStr = "";
	private String memStr = "";
	private String postmodifyinfo = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		FinalActivity.initInjectedView(this);
		// A first launch reads the field from the intent extras; after recreation it comes from
		// the bundle written by onSaveInstanceState, so the choice survives rotation.
		if(savedInstanceState == null){
			message = (String) this.getIntent().getExtras().getString("message");
		}else{
			message = (String) savedInstanceState.getString("message");
		}
		// mem is only filled when logged in and the stored user string is non-empty; doSave and
		// SaveCurrent both read its fields.
		if(WhApplication.isLogin){
			memStr = SettingUtil.getInstance(getApplicationContext()).getUser();
			if(!memStr.equals("")){
				mem = (Member) JsonParser.getInstance(getApplicationContext()).jsonToObject(memStr,Member.class);
			}else{
				mem = null;
			}
		}
		initView();
	}
	private void initView(){
		back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setText("取消");
		save.setVisibility(View.VISIBLE);
		save.setText("保存");
		if(message.equals("email")){
			title.setText("绑定邮箱");
			mo_edittext1.setHint("输入邮箱");
		}else if(message.equals("nickname")){
			title.setText("昵称");
			mo_edittext1.setHint("输入昵称(2~20位)");
		}else if(message.equals("charicter")){
			title.setText("个性签名");
			mo_edittext1.setHint("输入个性签名(限制20字)");
		}
		mo_edittext1.addTextChangedListener(textWatcher);
	}
	/**
	 * Counts the trimmed length and shows 20 minus it, e.g. 7 characters show 13 and 23 characters
	 * show -3, since nothing here caps the input; the label is only rewritten when the length
	 * differs from the last one seen.
	 */
	TextWatcher textWatcher=new TextWatcher(){
		int beforeLength=0;
		String pass="";
		int remain = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			pass=mo_edittext1.getText().toString().trim();
			if (pass.length()!= beforeLength) {
				beforeLength = pass.length();
				remain = 20 - beforeLength;
					fontNum.setText(remain + "");   
			}   
			if (pass.length() == 0) {
				beforeLength = 0;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// Both buttons ignore a tap when isFastDoubleClick reports true, so a quick repeat cannot
		// finish twice or post the save twice.
		switch(v.getId()){
		case R.id.back_text:
			if(TimeCommonUtils.isFastDoubleClick()){
				
			}else{
				finish();
			}
			break;
		case R.id.clear_msg:
			if(TimeCommonUtils.isFastDoubleClick()){
				
			}else{
				doSave();
			}
			break;
		}
	}
	private boolean checkEmail(String email){
		boolean suc = false;
		String emailStr = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(emailStr);
		Matcher m = p.matcher(email);
		suc = m.matches();
		return suc;
	}
	/**
	 * Each failed check shows a toast and returns before any network work; postModifyInfo takes
	 * the nickname in its 2nd, the email in its 4th and the signature in its 5th slot, with the
	 * other slots left empty; a nickname must be 2 to 20 trimmed characters, so "A" is rejected.
	 */
	private void doSave(){
		phoneNum = mem.PhoneNum;
		inputStr = mo_edittext1.getText().toString().trim();
		if(message.equals("email")){
			if(checkEmail(inputStr)){
				postmodifyinfo = JsonUtil.postModifyInfo(phoneNum, "", "", inputStr, "", "",null,null);
			}else{
				showToast("请输入正确的邮箱");
				return;
			}
		}else if(message.equals("nickname")){
			if(inputStr.length()>=2&&inputStr.length()<=20){
				postmodifyinfo = JsonUtil.postModifyInfo(phoneNum, inputStr, "", "", "", "",null,null);
			}else{
				showToast("请输入2~20位的昵称");
				return;
			}
		}else if(message.equals("charicter")){
			if(inputStr.equals("")){
				showToast("请输入签名");
				return;
			}else{
				postmodifyinfo = JsonUtil.postModifyInfo(phoneNum, "", "", "", inputStr, "",null,null);
			}
		}
		if (!Utils.isConnect(this)) {
			dialogConnect();
		}else{
			AjaxParams params = new AjaxParams();
			// The progress dialog opened here is dismissed by both the failure and the success
			// callback.
			showMyDialog();
			params.put("json", postmodifyinfo);
			ProtocolManager.getInstance(this).postJosn(UrlConfig.EDITINFO,
					params, new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showToast(strMsg);
							disMissDialog();
						}

						@Override
						public void onSuccess(String t) {// 请求成功的时候调用方法
							super.onSuccess(t);
							disMissDialog();
							// Only a reply that parseRegister accepts updates the local copy, so
							// the stored user changes just after the server has taken the edit.
							boolean suc = JsonParser.getInstance(ModifyMessage.this).parseRegister(t, 0);
							if(suc){
								//写入到本地,用json的方式保存
								SaveCurrent();
							}else{
								showToast("保存失败");
							}
						}

					});
		}
	}
	/**
	 * Sets the one member field named by message to the trimmed text read in doSave, then
	 * serializes the whole member and passes it to saveUser as the stored user before closing.
	 */
	private void SaveCurrent(){
		if(message.equals("email")){
			mem.Email = inputStr;
		}else if(message.equals("nickname")){
			mem.NickName = inputStr;
		}else if(message.equals("charicter")){
			mem.PersonalDescription = inputStr;
		}
		memStr = JsonParser.getInstance(getApplicationContext()).ObjectToJson(mem);
		SettingUtil.getInstance(getApplicationContext()).saveUser(memStr);
		finish();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("message", message);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
