/*
 * Second registration step, which takes a nickname, a password and agreement to the terms,
 * together with the phone and code from the first step. Phone and code come from intent extras, or
 * from saved state after re-creation. The save button posts message 1 to the handler, which runs
 * doRegister to validate the input, hash the password with MD5 and post the registration. On
 * success, the credentials and a registration flag are stored, message 2 sends the analytics
 * report, and the login screen opens. The text watcher and the eye checkbox control whether the
 * password is visible.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tendcloud.appcpa.TalkingDataAppCpa;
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

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 注册 第二步
 * 
 * @className RegisterActivity2
 */
public class RegisterActivity2 extends WHBaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.text)
	TextView	title;							// 标题
	@ViewInject(id = R.id.reg_nickname)
	EditText	reg_nickname;
	@ViewInject(id = R.id.reg_pw)
	EditText	reg_pw;
	@ViewInject(id = R.id.img_pwd_watch, click = "onClick")
	CheckBox	img_pwd_watch;
	@ViewInject(id = R.id.reg_save, click = "onClick")
	Button		save;
	@ViewInject(id = R.id.returnback, click = "onClick")
	ImageButton	back;
	@ViewInject(id = R.id.readprotocol, click = "onClick")
	TextView	readprotocol;
	@ViewInject(id = R.id.agreecheck, click = "onClick")
	CheckBox	agreeckeck;
	private MyHandler mHandler;
	private String	phone	= "";
	private String	code	= "";
	private String	nickname= "";
	private String	pwd	= "";
	
	/**
	 * Shows the eye toggle as soon as the trimmed password changes length. When the field becomes
	 * empty, it hides and unchecks the toggle and masks the input again; for example, typing "a"
	 * shows the toggle and deleting it hides the toggle.
	 */
	TextWatcher	watcher	= new TextWatcher() {
							int	beforeLength	= 0;
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int countNum) {
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								String pass = reg_pw.getText().toString().trim();
								if (pass.length() != beforeLength) {
									beforeLength = pass.length();
									img_pwd_watch.setVisibility(View.VISIBLE);
								}
								if (pass.length() == 0) {
									beforeLength = 0;
									img_pwd_watch.setChecked(false);
									img_pwd_watch.setVisibility(View.GONE);
									reg_pw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
								}
							}
						};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same rule as the first step: extras on a fresh start, saved state after re-creation.
		if (savedInstanceState == null) {
			phone = getIntent().getExtras().getString("RegPhone");
			code = getIntent().getExtras().getString("Code");
		} else {
			phone = savedInstanceState.getString("RegPhone");
			code = savedInstanceState.getString("Code");
		}
		setContentView(R.layout.activity_register2);
		FinalActivity.initInjectedView(this);
		title.setText("注册");
		mHandler = new MyHandler(this);
		// The watcher is attached after injection, because reg_pw is only set by initInjectedView.
		reg_pw.addTextChangedListener(watcher);
	}
	
	static class MyHandler extends Handler {
		private WeakReference<RegisterActivity2> mOuter;
		
		public MyHandler(RegisterActivity2 activity) {
			mOuter = new WeakReference<RegisterActivity2>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			RegisterActivity2 outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
					// Message 1 runs the registration and message 2 runs the success report, both
					// on the handler's thread.
					case 1:
						outer.doRegister();
						break;
					case 2:
						outer.sendToTrace();
						break;
					default:
						break;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (!TimeCommonUtils.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.returnback:
					finish();
					break;
				case R.id.reg_save:
					mHandler.sendEmptyMessage(1);
					break;
				case R.id.img_pwd_watch:
					init();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Switches the field between plain text and password masking to match the eye checkbox, then
	 * puts the cursor back at the end of the text.
	 */
	private void init() {
		if (img_pwd_watch.isChecked()) {
			reg_pw.setInputType(InputType.TYPE_CLASS_TEXT);
			reg_pw.setSelection(reg_pw.getText().toString().length());
		} else {
			reg_pw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			reg_pw.setSelection(reg_pw.getText().toString().length());
		}
	}
	
	private void doRegister() {
		nickname = reg_nickname.getText().toString().trim();
		pwd = reg_pw.getText().toString().trim();
		
		// Checks run in order and only the first failure is shown. The nickname must be 2 to 20
		// characters, and the password 6 to 16 characters with no Chinese; for example, "abc12" (5
		// characters) is rejected.
		if (!(EditTextCheck.checkPhone(phone))) {
			showToast("请输入正确的电话号码");
		} else if (Utils.isEmpty(code)) {
			showToast("验证码不正确");
		} else if (!(nickname.length() >= 2 && nickname.length() <= 20)) {
			showToast("请输入正确的昵称");
		} else if (!(pwd.length() >= 6 && pwd.length() <= 16) || EditTextCheck.checkPwdContainChinese(pwd)) {
			showToast("请输入正确的密码");
		} else if (!agreeckeck.isChecked()) {
			showToast("请同意运动世界服务协议");
		} else {
			if (!Utils.isConnect(RegisterActivity2.this)) {
				dialogConnect();
				return;
			}
			// The request carries only the MD5 of the password; the raw pwd is kept for the local
			// save after success.
			String pw = "";
			try {
				pw = MD5.getMD5(pwd);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			showMyDialog();
			String postfoundationinfo = JsonUtil.postRegisterInfo(phone, code, nickname, pw);
			AjaxParams params = new AjaxParams();
			params.put("json", postfoundationinfo);
			ProtocolManager.getInstance(RegisterActivity2.this).postJosn(UrlConfig.REGISTER, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					disMissDialog();
					showToast(strMsg);
				}
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					disMissDialog();
					boolean suc = JsonParser.getInstance(RegisterActivity2.this).parseRegister(t,1);
					if (suc) {
						// Phone, raw password and registration flag 1 are stored before the login
						// screen opens.
						SettingUtil.getInstance(RegisterActivity2.this).saveUserName(phone);
						SettingUtil.getInstance(RegisterActivity2.this).saveLoginPwd(pwd);
						SettingUtil.getInstance(RegisterActivity2.this).saveRegister(1);
						mHandler.sendEmptyMessage(2);
						turnToActivity(LoginActivity.class);
					}
				}
			});
		}
	}
	
	/**
	 * 注册成功数据上报
	 */
	private void sendToTrace() {
		// The report is wrapped so that any exception it throws does not disturb the registration
		// flow.
		try {
			TalkingDataAppCpa.onRegister(phone);
		} catch (Exception e) {}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only phone and code are saved, because nickname and password are read from the views
		// when the user submits.
		super.onSaveInstanceState(outState);
		outState.putString("RegPhone", phone);
		outState.putString("Code", code);
	}
}
