/*
 * First registration step, which collects a phone number and an SMS verification code. The
 * get-code button posts GETCODE to the handler, and doGetDynamicPwd validates the phone, checks
 * connectivity, starts the countdown and requests a code. The countdown runs as TIME_REDUCE
 * messages one second apart, which decrement timeCnt until it reaches zero and the button is
 * enabled again. The next button checks the inputs and passes phone and code to RegisterActivity2.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.EditTextCheck;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;

import java.lang.ref.WeakReference;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 注册
 * 
 * @className RegisterActivity
 */
public class RegisterActivity extends WHBaseActivity implements View.OnClickListener {
	/* 倒计时 */
	private int						timeCnt		= 60;
	/**
	 * These fields are filled by FinalActivity.initInjectedView; click="onClick" sends their taps
	 * to onClick below.
	 */
	@ViewInject(id = R.id.text)
	TextView						title;						// 标题
	@ViewInject(id =R.id.register_dynamic_pwd)
	EditText						dynamicPwd;
	@ViewInject(id = R.id.reg_phone)
	EditText						reg_phone;					// 电话号码
	@ViewInject(id=R.id.reg_next,click="onClick")
	Button							reg_next;					// 下一步
	@ViewInject(id = R.id.returnback, click = "onClick")
	ImageButton						back;
	@ViewInject(id = R.id.register_gain_dynamic_pwd, click = "onClick")
	Button							gain_dynamic_pwd;
	/**
	 * Handler message codes: TIME_REDUCE is one countdown tick, GETCODE starts a code request.
	 */
	private static final int		TIME_REDUCE			= 1;
	private static final int		GETCODE				= 2;
	private MyHandler				mHandler;
	private Bundle					bundle				= null;
	private String					phone				= "";
	private String					code				= "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		// Injection must run after setContentView, because the views are looked up in the inflated
		// layout.
		FinalActivity.initInjectedView(this);
		title.setText("注册");
		mHandler = new MyHandler(this);
	}
	
	/**
	 * Holds the activity only weakly, so pending delayed ticks do not keep it alive; once it is
	 * gone, messages are dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<RegisterActivity> mOuter;
		
		public MyHandler(RegisterActivity activity) {
			mOuter = new WeakReference<RegisterActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			RegisterActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
					case TIME_REDUCE:
						outer.timeCnt = outer.timeCnt - 1;
						// Starting from 60, the first tick shows "59s". Each tick queues the next
						// one a second later. The tick that reaches 0 queues nothing more and
						// re-enables the button.
						if (outer.timeCnt == 0) {
							outer.changeBtnState(true);
						} else {
							outer.gain_dynamic_pwd.setText(new StringBuilder(String.valueOf(outer.timeCnt)).append("s").toString());
							outer.mHandler.sendEmptyMessageDelayed(TIME_REDUCE, 1000);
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
	
	/**
	 * 更新验证码获取按钮状态
	 * 
	 * @param isClickable 当前按钮是否可以点击
	 */
	public void changeBtnState(boolean isClickable) {
		if (isClickable) {
			gain_dynamic_pwd.setEnabled(true);
			gain_dynamic_pwd.setText("获取验证码");
			gain_dynamic_pwd.setBackgroundResource(R.drawable.circle_black_40);
			// Resetting here makes the next countdown start again at 60.
			timeCnt = 60;
		} else {
			gain_dynamic_pwd.setEnabled(false);
			gain_dynamic_pwd.setBackgroundResource(R.drawable.circle_gray_40);
			// The first tick is sent immediately, so the label switches to a countdown at once.
			mHandler.sendEmptyMessage(TIME_REDUCE);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (!TimeCommonUtils.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.register_gain_dynamic_pwd:
					// While the countdown runs the button is disabled, so taps do not request
					// another code.
					if (gain_dynamic_pwd.isEnabled()) { // 如果可点击即进行获取验证码操作
						mHandler.sendEmptyMessage(GETCODE);
					}
					break;
				case R.id.returnback:
					finish();
					break;
				case R.id.reg_next:
					nextReg();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 下一步注册第一步
	 */
	private void nextReg() {
		phone = reg_phone.getText().toString().trim();
		code = dynamicPwd.getText().toString().trim();
		if (!EditTextCheck.checkPhone(phone)) {
			Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
		} else if (code.equals("") || code.length() != 6) {
			Toast.makeText(this, "请输入正确验证码", Toast.LENGTH_SHORT).show();
		} else {
			bundle = new Bundle();
			// The keys "RegPhone" and "Code" must match the ones RegisterActivity2 reads.
			bundle.putString("RegPhone", phone);
			bundle.putString("Code", code);
			turnToNextActivity(RegisterActivity2.class, bundle);
		}
	}
	
	/**
	 * 获取动态密码
	 */
	private void doGetDynamicPwd() {
		phone = reg_phone.getText().toString().trim();
		if (!EditTextCheck.checkPhone(phone)) {
			showToast("请输入正确的电话号码");
		} else if (!Utils.isConnect(this)) {
			dialogConnect();
			return;
		} else {
			// The countdown starts before the request, so it runs whatever the server answers.
			changeBtnState(false);
			// The request body is built from the phone number with type 1 and sent as the "json"
			// parameter.
			code = JsonUtil.getCheckCode(phone, 1);
			AjaxParams params = new AjaxParams();
			params.put("json", code);
			ProtocolManager.getInstance(RegisterActivity.this).postJosn(UrlConfig.REGISTER_GET_AUTH, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					// The confirmation toast appears only when the parser accepts the reply;
					// failures show a toast chosen by error number.
					boolean suc = JsonParser.getInstance(RegisterActivity.this).parseCheckDynamicPwd(t);
					if (suc) {
						showToast("验证码已经发送到您手机上");
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					showConnectFailToast(errorNo);
				}
			});
		}
	}
}
