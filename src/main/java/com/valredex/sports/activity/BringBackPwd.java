/*
 * Resets a forgotten password by phone number: the user requests a verification code, enters it
 * with a new password, and the screen posts both and, on success, logs the member in. Taps on the
 * code button go through MyHandler as a GETCODE message to doGetDynamicPwd, which disables the
 * button and starts a 60-second countdown that MyHandler drives with delayed TIME_REDUCE messages
 * until changeBtnState re-enables it. doRegister validates phone, code and password, hashes the
 * password with MD5 and posts it; a result of "0" saves the credentials and member JSON, sets the
 * login flag and closes LoginActivity and this screen. The watcher shows the password-visibility
 * checkbox only while the password field has text.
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

import com.valredex.sports.ActivityStack;
import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.entity.Member;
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

public class BringBackPwd extends WHBaseActivity implements View.OnClickListener{
	/**
	 * Message codes for MyHandler: TIME_REDUCE ticks the countdown, GETCODE triggers the code
	 * request.
	 */
	private static final int TIME_REDUCE = 0x01;
	private static final int GETCODE = 0x02;
	@ViewInject(id=R.id.text) TextView title;
	@ViewInject(id=R.id.find_phone) EditText find_phone;
	@ViewInject(id=R.id.find_dynamic_pwd) EditText find_dynamic_pwd;
	@ViewInject(id=R.id.find_pwd) EditText find_pwd;
	@ViewInject(click="onClick",id=R.id.find_gain_dynamic_pwd) Button find_gain_dynamic_pwd;
	@ViewInject(click="onClick",id=R.id.find_save) Button find_save;
	@ViewInject(click="onClick",id=R.id.img_pwd_watch) CheckBox img_pwd_watch;
	@ViewInject(click="onClick",id=R.id.returnback) ImageButton back;
	
	/**
	 * Holds only a weak reference to the activity, so pending countdown messages do not keep a
	 * finished screen reachable.
	 */
	private MyHandler mHandler;
	
	private String phone = "";
	private String code = "";
	private String pwd = "";
	
	/**
	 * Seconds left before another code may be requested; decremented once per TIME_REDUCE and
	 * reset to 60 by changeBtnState(true).
	 */
	private int timeCnt=60;//获取验证码时间记录
	private Member member;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bringbackpwd);
		FinalActivity.initInjectedView(this);
		title.setText("找回密码");
		
		find_pwd.addTextChangedListener(watcher);

		mHandler = new MyHandler(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_gain_dynamic_pwd:
			// 获取动态效验码
			if(find_gain_dynamic_pwd.isEnabled())
				mHandler.sendEmptyMessage(GETCODE);
			break;
		case R.id.img_pwd_watch:
			//查看密码
			set_See_Pwd_ImageButton();
			break;
		case R.id.find_save:
			// 提交重置密码
			if(!TimeCommonUtils.isFastDoubleClick())
				doRegister();
			break;
		case R.id.returnback:
			if(!TimeCommonUtils.isFastDoubleClick())
				finish();
			break;
		default:
			break;
		}	
	}

	/**
	 * 获取验证码
	 */
	private void doGetDynamicPwd(){
		phone = find_phone.getText().toString().trim();	
		if(!EditTextCheck.checkPhone(phone)) {
			showToast("请输入正确的电话号码");
			return;
		}
		if(!Utils.isConnect(this)) {
			dialogConnect();
			return;
		}
		// The button is disabled and the countdown started before the request is sent, so the
		// countdown runs its full length whether the request succeeds or fails.
		changeBtnState(false);
		showMyDialog();
		String gainCheckCode = JsonUtil.getCheckCode(phone, 4);
		AjaxParams params = new AjaxParams();
		params.put("json", gainCheckCode);
		ProtocolManager.getInstance(this).postJosn(UrlConfig.REGISTER_GET_AUTH, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				disMissDialog();
				boolean success = JsonParser.getInstance(BringBackPwd.this).parseCheckDynamicPwd(t);
				if(success) {
					showToast("动态密码已经发送到您手机上");
				}
			}
		
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				disMissDialog();
				showConnectFailToast(errorNo);
			}
		});
	}
	
	/**
	 * 密码重置
	 */
	private void doRegister(){
		phone = find_phone.getText().toString().trim();
		if(!EditTextCheck.checkPhone(phone)) {
			showToast("请输入正确的电话号码");
			return;
		}
		
		code = find_dynamic_pwd.getText().toString().trim();
		// The code must be exactly 6 characters; the new password must be 6 to 16 characters after
		// trimming and contain no Chinese characters per checkPwdContainChinese.
		if(code.equals("") || code.length() != 6) {
			showToast("请输入正确的验证码");
			return;
		}
		
		pwd = find_pwd.getText().toString().trim();
		if(pwd.equals("") || pwd.length() < 6 || pwd.length() > 16) {
			showToast("请输入正确的密码");
			return;
		}
		
		//密码不能含有中文
		boolean flag = EditTextCheck.checkPwdContainChinese(pwd);
		if(flag){
			showToast("请输入正确的密码");
			return;
		}
		
		// The server receives the MD5 hash; the entered text stays in pwd, which is saved as the
		// login password on success.
		String pwdStr = "";
		try {
			pwdStr = MD5.getMD5(pwd);
		}catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if(!Utils.isConnect(this)) {
			dialogConnect();
			return;
		}
		
		showMyDialog();
		String postbringback = JsonUtil.postBringBack(phone, code, pwdStr);
		AjaxParams params= new  AjaxParams();
		params.put("json", postbringback);
		ProtocolManager.getInstance(this).postJosn(UrlConfig.FINDPWD, params, new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				disMissDialog();
				showConnectFailToast(errorNo);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				disMissDialog();
				// returnMember yields the result code: "0" is success, and a code containing "5"
				// opens dialogDongJie with everything after its first character.
				String result = JsonParser.getInstance(BringBackPwd.this).returnMember(t);
				if(result.equals("0")){
					member = JsonParser.getInstance(BringBackPwd.this).returnMemberInfo(t);
					if(member != null){
						// PhoneNum is copied from getMID so screens that read PhoneNum from the
						// stored user, such as the join form, get the account's phone number.
						member.PhoneNum = member.getMID();
						//保存登陆帐号和密码
						SettingUtil.getInstance(BringBackPwd.this).saveUserName(phone);
						SettingUtil.getInstance(BringBackPwd.this).saveLoginPwd(pwd);
						
						String memberStr = JsonParser.getInstance(getApplicationContext()).ObjectToJson(member);
						
						// This stored member JSON is what other screens parse back to get the
						// logged-in user.
						SettingUtil.getInstance(getApplicationContext()).saveUser(memberStr);
						
						//更新标记为已登陆
						WhApplication.isLogin = true;
						//关闭登陆界面
						if (ActivityStack.contain(LoginActivity.class)) {
							ActivityStack.remove(LoginActivity.class);
						}
						finish();
					}
					
				} else {
					//被冻结
					if(result.contains("5")){
						dialogDongJie(result.substring(1),0);
					}
				}
				
			}
		});
	}
	
	@Override
	protected void onCancel() {
		super.onCancel();
	}

	@Override
	protected void onSure() {
		super.onSure();
	}
	
	/**
	 * 改变获取验证码时按钮的状态
	 * 
	 * @param flag
	 *            {@link Boolean}
	 */
	public void changeBtnState(boolean flag) {
		// true restores the idle button and resets the counter; false disables it and posts the
		// first TIME_REDUCE, which starts the countdown.
		if(flag){
			find_gain_dynamic_pwd.setEnabled(true);
			find_gain_dynamic_pwd.setText("获取验证码");
			find_gain_dynamic_pwd.setBackgroundResource(R.drawable.circle_black_40);
			timeCnt = 60;
		} else {
			find_gain_dynamic_pwd.setEnabled(false);
			find_gain_dynamic_pwd.setBackgroundResource(R.drawable.circle_gray_40);
			mHandler.sendEmptyMessage(TIME_REDUCE);
		}
	}
	
	
	/*
	 * 设置是否查看密码
	 */
	private void set_See_Pwd_ImageButton(){
		// Switches between plain-text and masked input types, then puts the cursor after the last
		// character.
		if (img_pwd_watch.isChecked()) {
			find_pwd
					.setInputType(InputType.TYPE_CLASS_TEXT);
			find_pwd.setSelection(find_pwd.getText().toString()
					.length());
		} else {
			find_pwd
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			find_pwd.setSelection(find_pwd.getText().toString()
					.length());
		}
	}
	
	static class MyHandler extends Handler {
		private WeakReference<BringBackPwd> mOuter;
		public MyHandler(BringBackPwd activity) {
			mOuter=new WeakReference<BringBackPwd>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped and the countdown
			// stops.
			BringBackPwd outer=mOuter.get();
			if(outer!=null){
				switch (msg.what) {
				case TIME_REDUCE:
					// Example: from 60, each tick decrements and reschedules itself 1000 ms later,
					// showing "59s", "58s" and so on; the tick that reaches 0 calls
					// changeBtnState(true) instead of rescheduling, about 60 seconds after the
					// first.
					outer.timeCnt--;
					if (outer.timeCnt == 0) {
						outer.changeBtnState(true);
					} else {
						outer.find_gain_dynamic_pwd.setText(outer.timeCnt + "s");
						sendEmptyMessageDelayed(TIME_REDUCE, 1000);
					}
					break;
				case GETCODE:
					outer.doGetDynamicPwd();
					break;
				default:
					break;
				}
			}
			
		}
	}
	
	TextWatcher watcher = new TextWatcher() {
		// Trimmed length seen on the previous change; any change in length makes the visibility
		// checkbox visible.
		int beforeLength = 0;
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
	    String s2= find_pwd.getText().toString().trim();
		if (beforeLength!=s2.length()) {
			img_pwd_watch.setVisibility(View.VISIBLE);
			beforeLength=s2.length();
		}
		// When the field becomes empty, the checkbox is unchecked and hidden and the field goes
		// back to masked input, so the next password starts hidden.
		if (s2.length() == 0) {
			beforeLength=s2.length();
			img_pwd_watch.setChecked(false);
			img_pwd_watch.setVisibility(View.GONE);
			find_pwd
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		
	}};
	
}
