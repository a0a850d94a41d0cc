/*
 * Changes the account password: the user types the old and new password, and a watcher on the
 * new-password field shows a checkbox that toggles whether it is visible. A save tap checks the
 * length and content rules, hashes both passwords with MD5 and posts them with the stored user
 * name to UrlConfig.MODIFYPWD. On a reply that parseCheckDynamicPwd accepts, it shows a toast,
 * passes the plain new password to saveLoginPwd and closes the screen.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.EditTextCheck;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.MD5;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;

import java.security.NoSuchAlgorithmException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ModifyPwd extends WHBaseActivity implements View.OnClickListener{
	@ViewInject(click = "onClick",id = R.id.returnback)
	ImageButton back;
	@ViewInject(id = R.id.text)
	TextView title;
	@ViewInject(id = R.id.modify_pw_old)
	EditText modify_oldpwd;
	@ViewInject(id = R.id.modify_pw)
	EditText modify_newpwd;
	@ViewInject(click = "onClick",id = R.id.modify_save)
	Button modify_save;
	@ViewInject(click = "onClick",id = R.id.img_modifypwd_watch)
	CheckBox see_newpwd;
	private String pwdOld = "";
	private String pwdNew = "";
	private String pwdOldCode = "";
	private String pwdNewCode = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		FinalActivity.initInjectedView(this);
		title.setText("修改密码");
		modify_newpwd.addTextChangedListener(watcher);
	}
	/**
	 * The visibility checkbox appears once the trimmed text changes length; when the field is
	 * emptied it is unchecked and hidden, and the field is forced back to password input so the
	 * next entry starts masked.
	 */
	TextWatcher watcher = new TextWatcher() {
		int beforeLength = 0;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
					
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			String pwd = modify_newpwd.getText().toString().trim();
			if(beforeLength != pwd.length()){  
				beforeLength = pwd.length();
				see_newpwd.setVisibility(View.VISIBLE);
			}
			if(pwd.length() == 0){
				beforeLength = pwd.length();
				see_newpwd.setChecked(false);
				see_newpwd.setVisibility(View.GONE);
				modify_newpwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	};
	/**
	 * Back and save ignore a fast double click; the checkbox tap is not guarded and toggles
	 * visibility each time.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.returnback:
			if(TimeCommonUtils.isFastDoubleClick()){
				
			}else{
				finish();
			}
			break;
		case R.id.modify_save:
			if(TimeCommonUtils.isFastDoubleClick()){
				
			}else{
				doSave();
			}
			break;
		case R.id.img_modifypwd_watch:
			setSeePwdImageButton();
			break;
		}
	}
	/**
	 * The rules are an old password of 6 to 20 trimmed characters and a new one of 6 to 16 that
	 * contains no Chinese and passes checkPwd; every failure shows the same toast and stops, e.g.
	 * a 17-character new password is rejected before hashing.
	 */
	private void doSave(){
		pwdOld = modify_oldpwd.getText().toString().trim();
		pwdNew = modify_newpwd.getText().toString().trim();
		if(pwdOld.length()<6||pwdOld.length()>20){
			showToast("请输入正确的密码");
			return;
		}
		if(pwdNew.length()<6||pwdNew.length()>16){
			showToast("请输入正确的密码");
			return;
		}else{
			if(EditTextCheck.checkPwdContainChinese(pwdNew)){
				showToast("请输入正确的密码");
				return;
			}else{
				boolean suc = EditTextCheck.checkPwd(pwdNew);
				if(suc){
					
				}else{
					showToast("请输入正确的密码");
					return;
				}
			}
		}
		// If the MD5 algorithm is unavailable, the hash falls back to an empty string, the trace
		// is printed and the flow continues.
		try {
			pwdOldCode = MD5.getMD5(pwdOld);
		} catch (NoSuchAlgorithmException e1) {
			pwdOldCode = "";
			e1.printStackTrace();
		}
		try {
			pwdNewCode = MD5.getMD5(pwdNew);
		} catch (NoSuchAlgorithmException e1) {
			pwdNewCode = "";
			e1.printStackTrace();
		}
		if (!Utils.isConnect(this)) {
			dialogConnect();
		}else{
			// The account is identified by the stored user name, not by anything typed on this
			// screen.
			String phonenum = SettingUtil.getInstance(getApplicationContext()).getUserName();
			String postfoundationinfo = JsonUtil.postModifyPwdInfo(phonenum, pwdOldCode, pwdNewCode);
			AjaxParams params = new AjaxParams();
			params.put("json", postfoundationinfo);
			ProtocolManager.getInstance(this).postJosn(UrlConfig.MODIFYPWD,
					params, new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showToast(strMsg);
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							boolean suc = JsonParser.getInstance(ModifyPwd.this).parseCheckDynamicPwd(t);
							if(suc){
								showToast("修改成功");
								SettingUtil.getInstance(ModifyPwd.this).saveLoginPwd(pwdNew);
								finish();
							}
						}
					});
		}
	}
	/**
	 * A checked box switches to plain text input and an unchecked one switches to password input;
	 * in both cases the cursor is placed at the end of the current text.
	 */
	private void setSeePwdImageButton() {
		if (see_newpwd.isChecked()) {
			modify_newpwd.setInputType(InputType.TYPE_CLASS_TEXT);
			modify_newpwd.setSelection(modify_newpwd.getText().toString()
					.length());
		} else {
			modify_newpwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			modify_newpwd.setSelection(modify_newpwd.getText().toString()
					.length());
		}
	}
}
