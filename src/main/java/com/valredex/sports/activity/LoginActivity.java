/*
 * Checks the phone number and password and starts login through the inherited login call, closing
 * the screen once onLoginSuccess finds WhApplication.isLogin set. onResume refills the phone field
 * from the stored user name and, when the stored register flag is 1, logs in at once with the
 * stored password. Every button is guarded against fast double taps.
 */
package com.valredex.sports.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.util.EditTextCheck;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 登录页面
 */
public class LoginActivity extends WHBaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private String phoneNum = "";

	@ViewInject(id = R.id.login_text)
	TextView title;

	@ViewInject(id = R.id.log_phone)
	EditText log_phone;

	@ViewInject(id = R.id.pwd)
	EditText pwd;

	@ViewInject(click = "onClick", id = R.id.login_back)
	ImageView back;

	@ViewInject(click = "onClick", id = R.id.findpwd)
	Button findpwd;

	@ViewInject(click = "onClick", id = R.id.login)
	Button login;

	@ViewInject(click = "onClick", id = R.id.register_now)
	Button register_now;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		FinalActivity.initInjectedView(this);
		title.setText("登录");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on each resume, so a number saved while away appears when the user returns.
		phoneNum = SettingUtil.getInstance(this).getUserName();
		log_phone.setText(phoneNum);
		if (SettingUtil.getInstance(this).getRegister() == 1) {
			// Clearing the flag before logging in makes the automatic login happen only once per
			// registration.
			SettingUtil.getInstance(this).saveRegister(0);
			pwd.setText(SettingUtil.getInstance(this).getLoginPwd());
			doLogin();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				finish();
			}
			break;
		case R.id.register_now:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				turnToNextActivity(RegisterActivity.class);
			}
			break;
		case R.id.login:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				doLogin();
			}
			break;
		case R.id.findpwd:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				FindPwd();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击找回密码，跳转到找回密码界面
	 */
	public void FindPwd() {
		turnToNextActivity(BringBackPwd.class);
	}

	private void doLogin() {
		// Trimmed input is used both for the check and for the request.
		phoneNum = log_phone.getText().toString().trim();
		if (!EditTextCheck.checkPhone(phoneNum)) {
			showToast("请输入正确的手机号");
		} else {
			String password = pwd.getText().toString().trim();
			// Accepts 6 to 20 characters inclusive after trimming: 5 is rejected, 20 is accepted.
			if (password.length() < 6 || password.length() > 20) {
				showToast("请输入正确的密码");
			} else {
				if (!Utils.isConnect(this)) {
					dialogConnect();
				} else {
					showMyDialog();
					login(phoneNum, password, "1");
				}
			}
		}
	}

	@Override
	protected void onLoginSuccess() {
		// Closes only when the flag is set, so a failed login leaves the form open.
		if (WhApplication.isLogin) {
			finish();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false does not consume the event, so normal touch handling goes on.
		return false;
	}
}
